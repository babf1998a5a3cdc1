/*
 * KeyHandler gathers touch events as they arrive and passes them to GameThread.mGamemode when
 * onRun runs, once per game tick. Recorder is a Gamemode that stores each delivered call as a
 * string. tick clears it, runs onRun once and compares the list. KeyHandler's state is static, so
 * the @Before hook cancels and flushes any leftover touch and installs a new Recorder, and @After
 * removes it.
 */
package com.hg.panzerpanic;

import static org.junit.Assert.assertEquals;

import com.hg.panzerpanic.game.GameThread;
import com.hg.panzerpanic.game.gamemodes.Gamemode;
import com.hg.panzerpanic.util.KeyHandler;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * What the current game mode receives from KeyHandler.onRun: the order of press, drag and release
 * within one tick, the touch tolerance, cancelling, and deltas adding up.
 */
public class KeyHandlerTest extends AppTestBase {

	/** Records the touches that GameThread hands on. */
	static class Recorder extends Gamemode {
		final List<String> got = new ArrayList<>();

		protected void onInitGamemode() {}
		public boolean isIngame() { return true; }
		public void onCloseGame() {}
		public void update(float deltaTime) {}
		public void touchesBegan(float x, float y) { got.add("began " + x + " " + y); }
		public void touchesMoved(float dx, float dy, float x, float y) { got.add("moved " + dx + " " + dy + " " + x + " " + y); }
		public void touchesEnded(float x, float y) { got.add("ended " + x + " " + y); }
	}

	private Recorder mode;

	@Before
	public void recorder() {
		// Clears any touch left by another test.
		KeyHandler.onTouchCanceled();
		KeyHandler.onRun();
		GameThread.mGamemode = mode = new Recorder();
	}

	@After
	public void noMode() {
		GameThread.mGamemode = null;
	}

	@Test
	public void pressDragReleaseInOneTick() {
		KeyHandler.onTouchStart(100, 50);
		KeyHandler.onTouchMove(120, 50);
		KeyHandler.onTouchReleased(120, 50);
		// Press, drag and release given within one tick all come out of that tick in that order;
		// the next tick delivers nothing.
		tick("began 100.0 50.0", "moved 20.0 0.0 120.0 50.0", "ended 120.0 50.0");
		tick();
		// Diagonal: x and y offsets of opposite sign are a drag too.
		KeyHandler.onTouchStart(100, 50);
		KeyHandler.onTouchMove(110, 40);
		KeyHandler.onTouchReleased(110, 40);
		tick("began 100.0 50.0", "moved 10.0 -10.0 110.0 40.0", "ended 110.0 40.0");
	}

	@Test
	public void pressAloneAndMoveWithinTolerance() {
		KeyHandler.onTouchStart(100, 50);
		tick("began 100.0 50.0");
		tick();
		// A move of (3, 1) from the press stays within the tolerance and delivers nothing, yet the
		// release arrives at the moved position.
		KeyHandler.onTouchMove(103, 51);
		tick();
		KeyHandler.onTouchReleased(103, 51);
		tick("ended 103.0 51.0");
	}

	@Test
	public void cancelDeliversNothing() {
		// Cancelling drops the whole pending gesture, the press included.
		KeyHandler.onTouchStart(100, 50);
		KeyHandler.onTouchMove(130, 50);
		KeyHandler.onTouchCanceled();
		tick();
		tick();
	}

	@Test
	public void deltasAddUpWithinATick() {
		KeyHandler.onTouchStart(100, 50);
		tick("began 100.0 50.0");
		// moved carries the sum since the last delivery, (10, 0) + (5, 3) = (15, 3), with the
		// latest position; the next delta starts from (115, 53), giving (−3, 2).
		KeyHandler.onTouchMove(110, 50);
		KeyHandler.onTouchMove(115, 53);
		tick("moved 15.0 3.0 115.0 53.0");
		KeyHandler.onTouchMove(112, 55);
		KeyHandler.onTouchReleased(112, 55);
		tick("moved -3.0 2.0 112.0 55.0", "ended 112.0 55.0");
	}

	/** One game tick: onRun must deliver exactly these calls. */
	private void tick(String... expected) {
		mode.got.clear();
		KeyHandler.onRun();
		assertEquals(Arrays.asList(expected), mode.got);
	}
}
