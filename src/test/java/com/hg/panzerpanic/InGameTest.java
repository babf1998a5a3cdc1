/*
 * Plays one arcade game through screen taps, touches and key presses on Main, with frames
 * advancing the game between steps. Taps use the 480x320 screen: the pause button at (460, 300),
 * the score display at (470, 20). The sections share one game, so scrolling first parks the camera
 * at a field corner and the score display then sends it back to the tanks.
 */
package com.hg.panzerpanic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;
import android.view.MotionEvent;

import com.hg.panzerpanic.game.GameThread;
import com.hg.panzerpanic.game.gamemodes.Gamemode;
import com.hg.panzerpanic.game.object.Battlefield;
import com.hg.panzerpanic.game.object.Tank;
import com.hg.panzerpanic.util.CGPoint;

import org.junit.Test;

/**
 * In an arcade game: the pause button stops and restarts the battlefield, a drag on open ground
 * scrolls the camera within the battlefield, the score display and the Search key move it to the
 * next own tank, and Back closes the game to the main menu.
 */
public class InGameTest extends AppTestBase {

	@Test
	public void pauseCameraAndBack() {
		launch();
		menu(false);
		Gamemode g = play(R.id.main_btn_one_player);
		Battlefield bf = Battlefield.getBattlefield();
		frames(60); // the pause button and the score display slide in

		// pause button, bottom right
		tap(460, 300);
		assertTrue(g.mFlagPaused);
		Tank r = g.red.tanks.elementAt(0);
		CGPoint p = new CGPoint(r.position.x, r.position.y);
		// While paused, the battlefield clock and a red tank's position stay exactly the same over
		// 10 frames; unpausing lets the clock run on.
		float now = bf.now;
		frames(10);
		assertEquals(now, bf.now, 0);
		assertEquals(p.x, r.position.x, 0);
		assertEquals(p.y, r.position.y, 0);
		tap(460, 300);
		assertFalse(g.mFlagPaused);
		assertTrue(bf.now > now);

		// a drag on open ground scrolls, up to the battlefield's edges (1024 square)
		float x = bf.cameraGoal.x;
		// Dragging 100 px left moves the camera goal 100 px right.
		touch(MotionEvent.ACTION_DOWN, 400, 160);
		touch(MotionEvent.ACTION_MOVE, 300, 160);
		assertEquals(x + 100, bf.cameraGoal.x, 0);
		// The far drag would carry the goal past the field; it is clamped where the screen's far
		// edges reach 512, giving 512 − 480 and 512 − 320.
		touch(MotionEvent.ACTION_MOVE, -600, 800);
		touch(MotionEvent.ACTION_UP, -600, 800);
		assertEquals(512 - 480, bf.cameraGoal.x, 0);
		assertEquals(512 - 320, bf.cameraGoal.y, 0);
		until(() -> bf.camera.x == bf.cameraGoal.x && bf.camera.y == bf.cameraGoal.y, 60);

		// score display, top right, then Search: the next own tanks
		tap(470, 20);
		assertGoalOn(g.blue.tanks.elementAt(1), bf);
		main.onKeyDown(KeyEvent.KEYCODE_SEARCH, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_SEARCH));
		frames(1);
		assertGoalOn(g.blue.tanks.elementAt(2), bf);
		until(() -> bf.camera.x == bf.cameraGoal.x && bf.camera.y == bf.cameraGoal.y, 60);

		// Back: the main menu
		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// One frame and idle let the game close and the menu layout load before viewID and the
		// mode are checked.
		frames(1);
		idle();
		assertEquals(R.layout.menu_main, main.viewID);
		assertNotNull(main.findViewById(R.id.main_btn_one_player));
		assertNull(GameThread.mGamemode);
	}

	/** The camera goal centres the tank on the 480x320 screen. */
	private static void assertGoalOn(Tank t, Battlefield bf) {
		assertEquals(t.position.x - 240, bf.cameraGoal.x, 1);
		assertEquals(t.position.y - 160, bf.cameraGoal.y, 1);
	}
}
