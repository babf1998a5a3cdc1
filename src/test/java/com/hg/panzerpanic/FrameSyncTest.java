/*
 * Runs FrameSync's static calls on daemon threads and checks which of them are still waiting.
 * putFrame is the game side; queryFrame waits for a put frame, and getFrame releases the putter.
 * blocked counts a thread still alive after 200 ms as waiting, and done requires it to end within
 * 2 s. Because the threads are daemons, one left waiting after a failure does not hold the JVM
 * open.
 */
package com.hg.panzerpanic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.hg.panzerpanic.game.FrameSync;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/**
 * FrameSync's one-frame hand-over between the game thread and the renderer (plain JUnit: its own
 * FrameSync, apart from the game's in the Robolectric sandbox). Short timeouts make a broken
 * hand-over fail rather than hang.
 */
public class FrameSyncTest {

	@Test
	public void putFrameWaitsUntilTheFrameIsTaken() throws Exception {
		// putFrame is still blocked after queryFrame has returned, so only getFrame lets it
		// return.
		Thread put = start(FrameSync::putFrame);
		done(start(FrameSync::queryFrame));
		blocked(put);
		FrameSync.getFrame();
		done(put);
	}

	@Test
	public void queryFrameWaitsForAFrame() throws Exception {
		Thread query = start(FrameSync::queryFrame);
		blocked(query);
		Thread put = start(FrameSync::putFrame);
		done(query);
		FrameSync.getFrame();
		done(put);
	}

	@Test
	public void oneFrameDrawnPerUpdate() throws Exception {
		// The renderer records the update count between query and get; reading 1 to 20 in order
		// means no update ran ahead of the frame before it being taken.
		int[] updates = { 0 };
		List<Integer> drawn = new ArrayList<>();
		Thread game = start(() -> {
			for (int i = 0; i < 20; i++) {
				updates[0]++;
				FrameSync.putFrame();
			}
		});
		Thread renderer = start(() -> {
			for (int i = 0; i < 20; i++) {
				FrameSync.queryFrame();
				drawn.add(updates[0]);
				FrameSync.getFrame();
			}
		});
		done(renderer);
		done(game);
		for (int i = 0; i < 20; i++) assertEquals(i + 1, (int) drawn.get(i));
	}

	private static Thread start(Runnable r) {
		Thread t = new Thread(r);
		t.setDaemon(true);
		t.start();
		return t;
	}

	private static void blocked(Thread t) throws InterruptedException {
		t.join(200);
		assertTrue("returned without its frame", t.isAlive());
	}

	private static void done(Thread t) throws InterruptedException {
		t.join(2000);
		assertFalse("still blocked", t.isAlive());
	}
}
