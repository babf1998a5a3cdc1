/*
 * Calls Battlefield's touch methods directly on the game that play starts; frames run only where
 * frames(1) lets a fired shot go. Positions passed are the tank's field position minus the camera,
 * so they are recomputed after the first shot. Each section starts from TOUCH_STATE_IDLE, which
 * every touchesEnded restores.
 */
package com.hg.panzerpanic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.hg.panzerpanic.game.gamemodes.Gamemode;
import com.hg.panzerpanic.game.object.Battlefield;
import com.hg.panzerpanic.game.object.Tank;

import org.junit.Test;

/**
 * Battlefield's touch states on a running arcade game, between frames: open ground scrolls, an own
 * tank becomes the mover, one step longer than about 31.6 px makes it the shooter, the release
 * fires and charges the ink, a gesture too long for a shot drives again or fires nothing, and
 * every release ends the gesture.
 */
public class BattlefieldTouchTest extends AppTestBase {

	@Test
	public void touchStates() {
		launch();
		menu(false);
		Gamemode g = play(R.id.main_btn_one_player);
		Battlefield bf = Battlefield.getBattlefield();
		Tank t = g.blue.tanks.elementAt(0);
		// the tank in screen coordinates, y up
		float x = t.position.x - bf.camera.x, y = t.position.y - bf.camera.y;

		// No own tank lies 150 px to the right of this one, so the press scrolls.
		bf.touchesBegan(x + 150, y);
		assertEquals(Battlefield.TOUCH_STATE_SCROLLER, bf.touchState);
		bf.touchesEnded(x + 150, y);
		assertEquals(Battlefield.TOUCH_STATE_IDLE, bf.touchState);

		// a flick: mover, then shooter, and the release fires
		bf.touchesBegan(x, y);
		assertEquals(Battlefield.TOUCH_STATE_MOVER, bf.touchState);
		assertSame(t, bf.movee);
		assertTrue(t.selected);
		assertEquals(2, t.aiStrategy);
		bf.touchesMoved(30, 10, x + 30, y + 10); // exactly 1000 px², still driving
		assertEquals(Battlefield.TOUCH_STATE_MOVER, bf.touchState);
		// The offset from the press is now (62, 10): 3844 + 100 = 3944 px², past the 1000 limit,
		// so the tank moves from movee to shootee.
		bf.touchesMoved(32, 0, x + 62, y + 10);
		assertEquals(Battlefield.TOUCH_STATE_SHOOTER, bf.touchState);
		assertSame(t, bf.shootee);
		assertNull(bf.movee);
		// The release fires at the battlefield's current time and lowers blue's ink goal by 0.5.
		float ink = g.blue.fuelGoal;
		bf.touchesEnded(x + 62, y + 10);
		assertTrue(t.shouldFire);
		assertEquals(bf.now, t.fireTime, 0);
		assertEquals(ink - 0.5f, g.blue.fuelGoal, 1e-6f);
		assertNull(bf.shootee);
		assertEquals(Battlefield.TOUCH_STATE_IDLE, bf.touchState);
		// One frame lets the shot leave before the tank's position is read again.
		frames(1);

		// a seventh move event is too long for a shot: the tank drives again
		x = t.position.x - bf.camera.x;
		y = t.position.y - bf.camera.y;
		// flick's first move is 34 px, past the limit, and five one-pixel moves follow; six events
		// keep the shooter, and the seventh turns the gesture back into driving.
		flick(bf, x, y, 6);
		assertEquals(Battlefield.TOUCH_STATE_SHOOTER, bf.touchState);
		bf.touchesMoved(1, 0, x + 40, y);
		assertEquals(Battlefield.TOUCH_STATE_MOVER, bf.touchState);
		assertSame(t, bf.movee);
		assertNull(bf.shootee);
		bf.touchesEnded(x + 40, y);
		assertNull(bf.movee);
		assertFalse(t.selected);
		assertEquals(Battlefield.TOUCH_STATE_IDLE, bf.touchState);

		// released as the seventh event: no shot, no ink
		flick(bf, x, y, 6);
		ink = g.blue.fuelGoal;
		bf.touchesEnded(x + 40, y);
		assertFalse(t.shouldFire);
		assertFalse(t.selected);
		assertEquals(ink, g.blue.fuelGoal, 0);
		assertNull(bf.shootee);
		assertEquals(Battlefield.TOUCH_STATE_IDLE, bf.touchState);
	}

	/** Presses the tank at (x, y), flicks it 34 px and moves on until n move events. */
	private static void flick(Battlefield bf, float x, float y, int n) {
		bf.touchesBegan(x, y);
		bf.touchesMoved(34, 0, x + 34, y);
		for (int i = 1; i < n; i++) bf.touchesMoved(1, 0, x + 34 + i, y);
	}
}
