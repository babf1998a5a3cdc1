/*
 * Serves as the GLSurfaceView renderer and config chooser. It sets up flat 2D GL state and a
 * pixel-sized orthographic projection. On each frame it waits for the game thread's frame, lets
 * GameThread paint it, samples the frame rate and then releases the game thread. The last
 * constructed instance is kept statically so getL can hand out its GL handle.
 */
package com.hg.panzerpanic.game;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.opengl.GLSurfaceView;
import android.os.SystemClock;

import com.hg.panzerpanic.gfx.util.NumericSprite;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.opengles.GL10;

public class RenderThread implements GLSurfaceView.Renderer,GLSurfaceView.EGLConfigChooser {

	/**
	 * Frame time in milliseconds, which GameThread divides by 1000 to get its update step.
	 */
	public static float frameT = 40;
	public static BitmapFactory.Options sBitmapOptions = new BitmapFactory.Options();
	public static int mWidth;
	public static int mHeight;
	private Paint mLabelPaint;

	private int mFrames;
	private int mMsPerFrame;
	private static final int SAMPLE_PERIOD_FRAMES = 12;
	private static final float SAMPLE_FACTOR = 1 / (float) SAMPLE_PERIOD_FRAMES;
	private long mStartTime;

	private Context mContext;

	private NumericSprite mNumericSprite;
	
	public static RenderThread mSingleton;

	public RenderThread(Context c) {
		mSingleton=this;
		mContext = c;
		mLabelPaint = new Paint();
		mLabelPaint.setTextSize(32);
		mLabelPaint.setAntiAlias(true);
		mLabelPaint.setARGB(0xff, 0xff, 0x00, 0x00);
		
	}
	
	private GL10 gl;

	/* RENDER FUNCTIONS */

	// Opengl state
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		this.gl=gl;
		gl.glDisable(GL10.GL_DITHER);
		gl.glHint(GL10.GL_PERSPECTIVE_CORRECTION_HINT, GL10.GL_FASTEST);
		gl.glClearColor(1f, 1f, 1f, 1);
		gl.glShadeModel(GL10.GL_FLAT);
		gl.glDisable(GL10.GL_DEPTH_TEST);
	}

	// view
	public void onSurfaceChanged(GL10 gl, int width, int height) {
		gl.glMatrixMode(GL10.GL_PROJECTION);
		gl.glLoadIdentity();
		// Maps one unit to one pixel, with the origin at the bottom-left and the surface size as
		// the span.
		gl.glOrthof(0, width, 0, height, 0.0f, 1.0f);

		mWidth = width;
		mHeight = height;
		gl.glEnableClientState(GL10.GL_VERTEX_ARRAY); 
		gl.glEnableClientState( GL10.GL_TEXTURE_COORD_ARRAY ); 

		

	}

	// graphics
	public void onDrawFrame(GL10 gl) {
		// The game thread stays blocked in putFrame until getFrame below, so the world is never
		// updated while it is being drawn.
		FrameSync.queryFrame();
			
		GameThread.mSingleton.onPaint(gl);
		drawMsPF(gl);

		FrameSync.getFrame();
	}

	public EGLConfig chooseConfig(EGL10 egl, EGLDisplay display) {

		// Request a config without a depth buffer.
		int[] attributes = new int[] { EGL10.EGL_DEPTH_SIZE, 0, EGL10.EGL_NONE };
		// Only the first matching config is taken; if none matches, configs[0] stays null.
		EGLConfig[] configs = new EGLConfig[1];
		int[] result = new int[1];
		egl.eglChooseConfig(display, attributes, configs, 1, result);
		return configs[0];
	}

	/**
	 * Samples the frame rate every SAMPLE_PERIOD_FRAMES frames. Called from onDrawFrame
	 */
	private void drawMsPF(GL10 gl) {

		long time = SystemClock.uptimeMillis();
		if (mStartTime == 0) {
			mStartTime = time;
		}

		if (++mFrames == SAMPLE_PERIOD_FRAMES) {
			mFrames = 0;
			long delta = time - mStartTime;
			mStartTime = time;
			// For example, 12 frames over 480 ms give 480 × 1/12 = 40 ms each, so the stored value
			// is 1000 / 40 = 25 per second.
			mMsPerFrame = (int) (1000 / (delta * SAMPLE_FACTOR));

		}
	}
	public static GL10 getGL() {
		return mSingleton.gl;
	}

}
