/*
 * Runs the game as an Android activity. It opens on the splash layout, and startGame swaps in a GL
 * surface drawn by a RenderThread while a GameThread runs the game. viewID records the screen on
 * view: a menu's R.layout id, or -1 for the game surface, and the back key acts on it. A full wake
 * lock is taken in onStart and onResume and released in onPause, onStop and onDestroy. Music, the
 * surface and the game thread are paused and resumed together.
 */
package com.hg.panzerpanic;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.PowerManager;
import android.view.KeyEvent;
import android.widget.LinearLayout;

import com.selrorio.AdViewLayout;
import com.hg.panzerpanic.game.GameThread;
import com.hg.panzerpanic.game.RenderThread;
import com.hg.panzerpanic.game.gamemodes.Gamemode;
import com.hg.panzerpanic.gfx.GLSurface;
import com.hg.panzerpanic.util.Sound;
import com.hg.panzerpanic.views.SplashView;

/**
 * Einstiegspunkt dieses Spiels.
 */
public class Main extends Activity {

	/**
	 * Set in onCreate so other code can reach the running activity.
	 */
	public static Main mInstance;

    private PowerManager pm;
    private PowerManager.WakeLock mWakeLock;
    
	private GLSurface mGLSurfaceView;
	
	/**
	 * Holds an R.layout id for menu screens or -1 once the game surface is shown; onKeyDown
	 * branches on it.
	 */
	public int viewID;
	
	static {
		// Runs once, when the class is first initialized, so the native library is loaded before
		// any lifecycle method.
		System.loadLibrary("PanzerPanic");
	}

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		
		mInstance = this;
		viewID = R.layout.splash;
		
		// Im ersten Intent (-> Splashscreen) wird noch kein Spiel geladen.
		setContentView(R.layout.splash);
		
		// Werbebanner einblenden.
		initView();
		
	}
	
	/**
	 * Startet das Spiel
	 * hier wird ein GLSurface erzeugt
	 * 
	 */
	public void startGame() {		
		// Instanziieren des Synchronisationsthread.
		GameThread.create(this);
		 
		// Initialisierung des Spiels
		mGLSurfaceView = new GLSurface(this);
		
		// Instanzieren des Grafiksynchronisationsthread.
		RenderThread renderer = new RenderThread(this);
		
		// Jetzt wird der 3D rendering thread dem GLSurviewView angefügt
		mGLSurfaceView.setEGLConfigChooser(renderer);
		mGLSurfaceView.setRenderer(renderer);
		mGLSurfaceView.setId(R.id.surfaceview);
		
		// -1 makes the back key ask the game to close instead of moving between menus.
		viewID = -1;
		setContentView(mGLSurfaceView);

		// Werbebanner hinzufügen
		initView();
		
		// Spielthread starten
		try {
			// Started last, once the surface and renderer are attached.
			GameThread.mSingleton.start();
		} catch (Exception e) {
		}
	}

    public void onStart() {
        super.onStart();

        // The manager and lock are created once and kept across stop/start cycles.
        if (pm == null) {
            pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        }
        if (mWakeLock == null) {
            mWakeLock = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK, getClass().getName());
        }
        // Wake locks count references by default, so the isHeld check keeps a second acquire from
        // needing a second release.
        if (!mWakeLock.isHeld()) {
            mWakeLock.acquire();
        }
    }

	/**
	 * Wird die Game View wieder in den Vordegrund gebracht, wird die 
	 * Wake lock Funktion wieder aktiv gesetzt, die Musik fortgesetzt
	 * und das Spiel fortgesetzt.
	 */
	public void onResume() {
		super.onResume();
		
        if (mWakeLock != null && !mWakeLock.isHeld()) {
            mWakeLock.acquire();
        }
        
        // Hintergrundmusik spielen
        if(Sound.soundEnabled && Sound.soundsPaused) {
			Sound.playSound(Sound.mMainTheme);	
			Sound.soundsPaused = false;
		}
		
		// Stays null until startGame, so on splash and menu screens only the wake lock and music
		// are handled.
		if (mGLSurfaceView != null) {
			mGLSurfaceView.onResume();
			
			// Systemdarstellung des Spiels wieder herstellen
			GameThread.onSystemResume();
			
			try {
				synchronized(this) {
					// Wakes any thread that called wait() on this activity's monitor.
					notifyAll();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public void onPause() {
		super.onPause();
				
        if (mWakeLock != null && mWakeLock.isHeld()) {
            mWakeLock.release();
        }
        
		// Pausiere die Musik
		if(Sound.soundEnabled && !Sound.soundsPaused) {	
				Sound.pauseSounds();
		}

		if (mGLSurfaceView != null) {
			mGLSurfaceView.onPause();
			
			// Spiel pausieren
			GameThread.onSystemPause();
		}
	}

	public void onStop() {
		super.onStop();

        if (mWakeLock != null && mWakeLock.isHeld()) {
            mWakeLock.release();
        }        		
	}
	
	public void onDestroy() {
		super.onDestroy();
		
	    if (mWakeLock != null && mWakeLock.isHeld()) {
	        mWakeLock.release();
	    }
	    
		// Prozess beenden
        android.os.Process.killProcess(android.os.Process.myPid());
	}

    public boolean onKeyDown(int keyCode, KeyEvent msg) {
        boolean processed = false;
        
        switch(keyCode) {
            case KeyEvent.KEYCODE_BACK:
             	// From the help screen, back shows the main menu and sets viewID to menu_main. A
             	// second back then calls onDestroy, which releases the lock and kills the process.
             	switch(viewID) {
             		case R.layout.menu_help:
                        viewID = R.layout.menu_main;
                        this.setContentView(SplashView.mainMenu);
                        break;
                    case R.layout.splash:
                    case R.layout.menu_main:
                    	onDestroy();
                    	break;
             		case -1:         	        
             			// In game, back only raises a flag; the game mode decides when to close.
             			Gamemode.getGamemode().mFlagRequestCloseGame = true;
             			break;
             		default:
             			break;
             	}
                processed = true;
                break;
            case KeyEvent.KEYCODE_SEARCH:
             	if(mGLSurfaceView != null) {
             		// On menus the key is still consumed but sets nothing.
             		Gamemode.mFlagNextTank = true;             		
             	}
            	processed = true;
            	break;
            default:
                break;
        }
        
        // Returning true for back and search stops the system's default handling, such as
        // finishing the activity on back.
        if (processed) {
        	return true;
        } else {
        	return false;
        }
    }
    
    /**
     * addContentView lays the banner over the current content. setContentView drops it, which is
     * why onCreate and startGame call this after each switch.
     */
    public void initView() {
    	// AdView 播放广告
    	//  1）构建AdViewLayout实例
        final AdViewLayout adViewLayout = new AdViewLayout(this,
                "YOUR_ADVIEW_SDK_KEY");

        // 2）创建广告布局参数
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);

        // 3）在Activity中增加广告视图
        addContentView(adViewLayout, layoutParams);
        
    }
}
