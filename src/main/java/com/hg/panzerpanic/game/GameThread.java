/*
 * Runs the game logic on its own singleton thread. Each pass handles keys, advances the active
 * Gamemode by one fixed step, then blocks in FrameSync.putFrame until the renderer has drawn the
 * result, so updating and drawing take turns. The render thread calls onPaint, which creates the
 * Gamemode on the GL thread after showing a loading texture. Touch input is forwarded to the
 * Gamemode, and the high score is kept in a private file as one int.
 */
package com.hg.panzerpanic.game;

import android.content.Context;
import android.content.res.Resources;

import com.hg.panzerpanic.game.gamemodes.Gamemode;
import com.hg.panzerpanic.game.gamemodes.GamemodeArcade;
import com.hg.panzerpanic.game.gamemodes.GamemodeVersus;
import com.hg.panzerpanic.game.powerups.Powerup;
import com.hg.panzerpanic.gfx.util.Texture2D;
import com.hg.panzerpanic.gfx.util.TextureManager;
import com.hg.panzerpanic.util.KeyHandler;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Random;

import javax.microedition.khronos.opengles.GL10;

public class GameThread extends Thread {
	private static final String TAG = "GameThread";
	
	public static Gamemode mGamemode;
	public static boolean startArcade=false;

	public static int mHighscore;
	private static boolean mFrameAvailable;
	private static boolean mIsAlive;
	public static boolean resetTextures=false;

	public static Random mRandom;

	public static GameThread mSingleton;
	
	public static Resources mResources;
	public static Context mContext;
	
	public static Texture2D mLoadingScreen;

	/**
	 * Allows creation of this class from outside of this class, but will ensure
	 * that we only have one instance available.
	 * 
	 * @return the single instance
	 */
	public static GameThread create(Context c) {
		// Only the first call stores the Context and creates the Random; later calls return the
		// existing instance and ignore their argument.
		if (mSingleton == null) {
			mSingleton = new GameThread();
			mResources = c.getResources();
			mRandom = new Random();
			mContext=c;
		}
		return mSingleton;
	}

	private GameThread() {
		mFrameAvailable = false;
		mIsAlive = true;
	}

	public static void setGamemode(int gameMode,GL10 gl) {
		// The mode is picked by startArcade alone, and gl is handed to its constructor.
		if (startArcade) mGamemode = new GamemodeArcade(gl);
		else mGamemode = new GamemodeVersus(gl); 

		Powerup.makeAvailable();
	}

	@Override
	public void run() {
		while (mIsAlive) {
			if (mGamemode != null) {
				KeyHandler.onRun();
				// frameT is a float, so 40 / 1000 gives a step of 0.04 rather than integer zero.
				mGamemode.update(RenderThread.frameT / 1000);
			}

			// Also runs before any Gamemode exists, so the renderer still gets a frame in which to
			// draw the loading screen.
			FrameSync.putFrame();
		}

	}

	public void onPaint(GL10 gl) {
		if (mGamemode != null) {

			gl.glClear(GL10.GL_COLOR_BUFFER_BIT);
			mGamemode.draw(gl);
			// The loading texture is released on the first frame in which the Gamemode is drawn.
			if (mLoadingScreen!=null) {
				TextureManager.removeTexture(gl, "loading.pvr", null);
				mLoadingScreen=null;
			}
			
		}else {	
			// The first frame without a Gamemode only loads the loading texture, and the next one
			// creates the Gamemode, so the loading screen has been drawn once before setGamemode
			// runs.
			if (mLoadingScreen==null) {
				mLoadingScreen=TextureManager.getTexture("loading.pvr");
			}else {
				setGamemode(0,gl);
			}
			gl.glMatrixMode(GL10.GL_MODELVIEW);
			gl.glPushMatrix();
			gl.glLoadIdentity();
			gl.glEnable(GL10.GL_TEXTURE_2D);
			mLoadingScreen.draw(gl);
			gl.glPopMatrix();
			
		}
	}

	public static void touchPressed(float x, float y) {
		mGamemode.touchesBegan(x, y);
	}

	public static void touchDragged(float difX, float difY, float x, float y) {
		mGamemode.touchesMoved(difX, difY, x, y);
	}
	
	public static void touchReleased(float x, float y) {
		mGamemode.touchesEnded(x, y);
	}
	
	//ANDROID SPECIFIC
	public static void onSystemPause() {
		try {
			mSingleton.wait();
		} catch (Exception e) {

		}
	}
	
	public static void onSystemResume() {
		resetTextures=true;
	}

	public static void loadHighscore(Context c) {
		FileInputStream recordStore = null;
		// Reset first, so a missing or unreadable file leaves the score at 0; the stored value is
		// one big-endian int.
		mHighscore = 0;
		try {
			recordStore = c.openFileInput("highscore");
			DataInputStream data = new DataInputStream(recordStore);

			mHighscore = data.readInt();

		} catch (Exception e) {
		} finally {
			try {
				recordStore.close();
			} catch (Exception e) {
			}

		}
	}

	public static boolean saveHighscore(int score) {
		// An equal score is still written and reported as true, and true is returned even if the
		// write fails.
		if (score < mHighscore)
			return false;

		mHighscore = score;
		FileOutputStream recordstore = null;
		try {

			ByteArrayOutputStream d = new ByteArrayOutputStream();
			DataOutputStream data = new DataOutputStream(d);
			data.writeInt(mHighscore);

			recordstore = mContext.openFileOutput("highscore", Context.MODE_PRIVATE);
			recordstore.write(d.toByteArray());
			
		} catch (Exception e) {
		} finally {
			try {
				recordstore.close();
			} catch (Exception e) {
			}
		}
		return true;
	}
}
