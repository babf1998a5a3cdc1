/*
 * Uses a versus game from VersusTest.versus and calls Powerup.createPowerup directly on the
 * current army's tanks. lastCandidate is called before each run of draws, and every assert follows
 * from the fixed order of candidates.
 */
package com.hg.panzerpanic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;

import com.hg.panzerpanic.game.GameThread;
import com.hg.panzerpanic.game.object.Army;
import com.hg.panzerpanic.game.object.Tank;
import com.hg.panzerpanic.game.powerups.Powerup;

import org.junit.Test;

/**
 * The crates' pool: a drawn kind leaves it until it is empty, an army never gets a tenth tank, and
 * a new game from the menu starts with every kind again. The draw always takes the last candidate
 * (repair, extra tank, ink, turbo in that order).
 */
public class PowerupTest extends AppTestBase {

	@Test
	public void poolEmptiesRefillsAndStartsFullInANewGame() {
		launch();
		menu(false);
		VersusTest.versus(this);
		Army a = GameThread.mGamemode.currentArmy;
		Tank t = a.tanks.elementAt(0), u = a.tanks.elementAt(1);
		lastCandidate();
		// Turbo is drawn first, then ink, which fills the goal from 0.2 to 1.
		Powerup.createPowerup(t);
		assertTrue(t.turbo > 0);
		a.fuelGoal = 0.2f;
		Powerup.createPowerup(t);
		assertEquals(1, a.fuelGoal, 0);

		// with nine tanks only repair is left to draw, then the pool refills without the tank
		while (a.tanks.size() < 9) a.createTank();
		t.damage = 1;
		Powerup.createPowerup(t);
		assertEquals(0, t.damage);
		assertEquals(9, a.tanks.size());
		Powerup.createPowerup(u);
		assertTrue(u.turbo > 0);
		assertEquals(9, a.tanks.size());

		// back to the menu and into a new game: turbo, drawn last, is there again
		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		frames(1);
		idle();
		VersusTest.versus(this);
		Tank n = GameThread.mGamemode.currentArmy.tanks.elementAt(0);
		lastCandidate();
		Powerup.createPowerup(n);
		assertTrue(n.turbo > 0);
	}
}
