/*
 * Passes each down, up, move and cancel touch on this GL view to the matching KeyHandler call,
 * with y measured from the bottom (RenderThread.mHeight minus the view y), and reports every event
 * as handled.
 */
package com.hg.panzerpanic.gfx;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.view.MotionEvent;

import com.hg.panzerpanic.game.RenderThread;
import com.hg.panzerpanic.util.KeyHandler;

public class GLSurface extends GLSurfaceView {

	public GLSurface(Context c) {
		super(c);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int ev = event.getAction();
		float eX = event.getX();
		float eY = RenderThread.mHeight - event.getY();
		switch (ev) {
			case MotionEvent.ACTION_DOWN:
				KeyHandler.onTouchStart(eX, eY);
				break;
			case MotionEvent.ACTION_UP:
				KeyHandler.onTouchReleased(eX, eY);
				break;
			case MotionEvent.ACTION_MOVE:
				KeyHandler.onTouchMove(eX, eY);
				break;
			case MotionEvent.ACTION_CANCEL:
				KeyHandler.onTouchCanceled();
				break;
		}

        // Blocks the calling thread 16 ms after each event, which spaces out how fast touches
        // reach KeyHandler; an interrupt is ignored.
        try {
            Thread.sleep(16);
        } catch (Exception e) {
        }
        return true;
    }
}
