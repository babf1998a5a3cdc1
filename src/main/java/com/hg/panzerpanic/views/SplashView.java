/*
 * Shows the splash screen and, on a background Loader thread, loads the highscore, inflates the
 * main and help menus into static fields and loads the menu theme. This loading happens only while
 * mainMenu is still null. The thread then waits for whatever is left of SPLASH_TIMEOUT and posts
 * the sound question layout to the UI thread. Both constructors start loading, so the splash time
 * counts from construction.
 */
package com.hg.panzerpanic.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.hg.panzerpanic.Main;
import com.hg.panzerpanic.R;
import com.hg.panzerpanic.game.GameThread;
import com.hg.panzerpanic.util.Sound;

public class SplashView extends RelativeLayout {
  /** The number of milliseconds to show splash screen. */
  private static final int SPLASH_TIMEOUT = 3000;
  /** The application context. */
  private Context mContext = null;
  /** The time the view was created. */
  private long mCreationTime;
  
  /** The main menu view. */
  public static View mainMenu = null;
  
  public static View helpMenu = null;
  
  public SplashView(Context context) {
    super(context);
    onCreate(context);
  }

  public SplashView(Context context, AttributeSet attr) {
    super(context, attr);
    onCreate(context);
    
  }
  
  private void onCreate(Context context) {
    mContext = context;
    mCreationTime = System.currentTimeMillis();
    new Loader(this).start();
  }
  
  class Loader extends Thread {
    private View mParent = null;
    
    public Loader(View parent) {
      mParent = parent;
    }
    
    @Override
    public void run() {
      if (mainMenu == null) {
        GameThread.loadHighscore(mContext);

        mainMenu = Main.mInstance.getLayoutInflater().inflate(R.layout.menu_main, null);
        helpMenu = Main.mInstance.getLayoutInflater().inflate(R.layout.menu_help, null);
        Sound.loadMenuSounds(mParent.getContext());
      }

      // If loading took 1200 ms, mainDelay is 3000 - 1200 = 1800 ms of further waiting.
      long mainDelay = SPLASH_TIMEOUT - (System.currentTimeMillis() - mCreationTime);        
     
      try {
        // wait() rejects negative timeouts, so skip waiting once loading took longer
        if (mainDelay > 0) {
          // wait() must be called while holding this object's monitor, hence the synchronized
          // block.
          synchronized (this) {
            wait(mainDelay);
          }
        }
        
      } catch(Exception e) {
        // If the wait fails, the trace is printed and the sound question screen is still shown.
        e.printStackTrace();
      }
      
      // now we load the asksound menu
      Main.mInstance.runOnUiThread(new Runnable() {
        
        public void run() {
          // setContentView has to run on the UI thread, so it is posted from the Loader thread.
          Main.mInstance.setContentView(R.layout.menu_ask_sound);
        }
      });
    }
  }
}
