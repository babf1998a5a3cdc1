/*
 * Lets one producer thread and one render thread hand over frames in lockstep under a single lock.
 * putFrame publishes a frame and blocks until getFrame marks it drawn, and queryFrame blocks until
 * a frame is published.
 */
package com.hg.panzerpanic.game;

import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class FrameSync {

	private final static Lock mLock = new ReentrantLock();
	private final static Condition mFrameCalculated = mLock.newCondition();
	private final static Condition mFrameRendered = mLock.newCondition();

	/**
	 * True from putFrame until getFrame, and read or written only while mLock is held.
	 */
	private static boolean mFrameAvailable = false;

	public static void putFrame() {
		mLock.lock();
		try {
			while (mFrameAvailable)
				mFrameRendered.await();
			mFrameAvailable = true;
			mFrameCalculated.signal();
			// The producer stays blocked here, with the lock released, until getFrame signals, so
			// it cannot start its next frame while this one is being drawn.
			mFrameRendered.await();
		} catch (Exception ie) {
		} finally {
			mLock.unlock();
		}
	}

	public static void queryFrame() {
		mLock.lock();
		try {
			while (!mFrameAvailable)
				mFrameCalculated.await();
		} catch (Exception ie) {
		} finally {
			mLock.unlock();
		}
	}

	public static void getFrame() {

		mLock.lock();
		try {
			mFrameAvailable = false;
			mFrameRendered.signal();
		} catch (Exception ie) {
		} finally {
			mLock.unlock();
		}
	}

}
