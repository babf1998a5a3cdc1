package com.hg.panzerpanic.util;

import com.hg.panzerpanic.game.GameThread;

/**
 * Collects touch events into static state; onRun turns them into GameThread calls once per tick,
 * then clears the per-tick deltas and flags.
 */
public class KeyHandler {
  
  private static final String TAG = KeyHandler.class.getSimpleName();
  
  private static int mCurrentTouchState;
  /** The current touch x coordinate. */
  private static float mTouchX;
  
  /** the current touch y coordinate. */
  private static float mTouchY;
  
  private static float mTouchStartX;
  private static float mTouchStartY;
  
  private static float mTouchDiffX;
  private static float mTouchDiffY;
  
  private static boolean mStateChanged;
  
  /**
   * Both start true and onRun sets them back to true. False means a press or drag arrived since
   * the last onRun that GameThread has not been told about yet.
   */
  private static boolean mHandlePressed = true;
  private static boolean mHandleDragged = true;
  
  /** Touch states. */
  private static final int TOUCH_STATE_NONE = 0;
  private static final int TOUCH_STATE_PRESSED = 1;
  private static final int TOUCH_STATE_RELEASED = 2;
  private static final int TOUCH_STATE_DRAGGED = 3;
  
  private static final int CONFIG_INPUT_TOUCH_TOLERANCE = 5;
  
  public KeyHandler() {
  }

  public static void onTouchStart(float x, float y) {
    mTouchX = mTouchStartX = x;
    mTouchY = mTouchStartY = y;
    mCurrentTouchState = TOUCH_STATE_PRESSED;
    mStateChanged = true;
    
    mHandlePressed = false;
  }
  
  public static void onTouchReleased(float x, float y) {
    mCurrentTouchState = TOUCH_STATE_RELEASED;
    mStateChanged = true;
    mTouchX = x;
    mTouchY = y;
  }
  
  public static void onTouchCanceled() {
    mCurrentTouchState = TOUCH_STATE_NONE;
    mStateChanged = false;
  }
  public static void onTouchMove(float x, float y) {
    // Deltas add up across moves until onRun zeroes them, so several moves in one tick become one
    // drag. For example, x moves of +3 then +4 give mTouchDiffX 7.
    mTouchDiffX += x -mTouchX;
    mTouchDiffY += y -mTouchY;
    mTouchX = x;
    mTouchY = y;
  
    // The tolerance check runs only until the state first becomes DRAGGED. The state then stays
    // DRAGGED until release.
    if (mCurrentTouchState != TOUCH_STATE_DRAGGED) {
      // Check if the touch has moved further than the tolerance.
      final float movedX = x - mTouchStartX;
      final float movedY = y - mTouchStartY;
      // While the computed offset stays within the tolerance, the touch stays PRESSED and no drag
      // is reported.
      if (Math.abs(movedX) + Math.abs(movedY) > CONFIG_INPUT_TOUCH_TOLERANCE) {
        mCurrentTouchState = TOUCH_STATE_DRAGGED;
        mStateChanged = true;
      }
    }
    if (mCurrentTouchState == TOUCH_STATE_DRAGGED) {
      mHandleDragged = false;
    }
  }
  
  public static void onRun() {
    /*
     * The flags mHandlePressed / mHandleDragged stay true if there is a touch, but no movement.
     * If there is a real movement, the state changes to "TOUCH_STATE_DRAGGED" and the drag
     * is passed on to the gamethread.
     */
    
    switch (mCurrentTouchState) {
      case TOUCH_STATE_PRESSED: {
        if (mStateChanged) {
          GameThread.touchPressed(mTouchStartX,
                                  mTouchStartY);
        }
        break;
      }
      case TOUCH_STATE_DRAGGED: {
        //if touchPressed hasn't been handled (state change from NONE to DRAGGED), this happened very fast by touching and moving the screen very fast
        if (!mHandlePressed) {
          GameThread.touchPressed(mTouchStartX,
                                  mTouchStartY);
        }
        //touch has been dragged
        GameThread.touchDragged(mTouchDiffX, 
                                mTouchDiffY,
                                mTouchX,
                                mTouchY);
        break;
      }
      // A press or drag not yet delivered is sent before the release, so GameThread gets them in
      // the order press, drag, release.
      case TOUCH_STATE_RELEASED: {
        if (!mHandlePressed) {
          GameThread.touchPressed(mTouchStartX,
                                  mTouchStartY);
        }
        //touch hasn't been handled if there was no movement
        if (!mHandleDragged) {
          GameThread.touchDragged(mTouchDiffX, 
                                  mTouchDiffY,
                                  mTouchX,
                                  mTouchY);
        }
        GameThread.touchReleased(mTouchX, mTouchY);
        // Back to NONE, so later ticks send nothing until a new touch starts.
        mCurrentTouchState = TOUCH_STATE_NONE;
      }
    }
    
    mTouchDiffX = 0.0f;
    mTouchDiffY = 0.0f;
    mStateChanged = false;
    mHandlePressed = true;
    mHandleDragged = true;
    
  }
}
