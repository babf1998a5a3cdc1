/*
 * Builds an Army directly with no game running and steps its update and HUD methods by hand. In
 * the ink test the goal is checked before fuel, because update moves the goal by the action's cost
 * and eases fuel toward it. The HUD test reads the private mHUDPosition by reflection. It sets
 * RenderThread.mWidth first, since player two's positions follow the screen width.
 */
package com.hg.panzerpanic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.hg.panzerpanic.game.RenderThread;
import com.hg.panzerpanic.game.object.Army;
import com.hg.panzerpanic.util.CGPoint;

import java.lang.reflect.Field;

import org.junit.Test;

/**
 * Army's ink (move and fire costs on the goal, easing of the fuel toward it, the empty snap, never
 * below 0) and its HUD sliding in and out on its side of the screen.
 */
public class ArmyTest extends AppTestBase {

	@Test
	public void inkCostsEasingAndEmpty() {
		Army a = Army.initWithInkAndAmmoAndBoom(0, 0, 0);
		// Half a second of moving costs 0.125 of the goal while fuel stays at 1 for that update;
		// each fire costs 0.5; both clamp at 0, as 0.1 minus a full second of moving shows.
		a.update(0.5f, Army.mMove);
		assertEquals(0.875f, a.fuelGoal, 1e-6f);
		assertEquals(1f, a.fuel, 0);
		a.update(0, Army.mFire);
		assertEquals(0.375f, a.fuelGoal, 1e-6f);
		a.update(0, Army.mFire);
		assertEquals(0, a.fuelGoal, 0);
		a.fuelGoal = 0.1f;
		a.update(1, Army.mMove);
		assertEquals(0, a.fuelGoal, 0);

		// An idle update closes a tenth of the gap between fuel and goal: 1 toward 0.5 gives 0.95,
		// and 0.012 toward 0 gives 0.0108; the next update from 0.0108 snaps to 0.
		a.fuelGoal = 0.5f;
		a.update(0.04f, Army.mIdle);
		assertEquals(0.95f, a.fuel, 1e-6f);
		a.fuelGoal = 0;
		a.fuel = 0.012f;
		a.update(0.04f, Army.mIdle);
		assertEquals(0.0108f, a.fuel, 1e-6f);
		a.update(0.04f, Army.mIdle);
		assertEquals(0, a.fuel, 0);
	}

	@Test
	public void hudSlidesInAndOut() throws Exception {
		RenderThread.mWidth = 480;
		Army a = Army.initWithInkAndAmmoAndBoom(0, 0, 0);
		a.mPlayer = Army.sOne;
		// Player one's HUD is hidden at (-64, -64) and the first update covers 10 % of the way to
		// the origin, reaching -57.6.
		a.moveHUDPosition(false);
		assertHud(a, -64, -64);
		assertFalse(a.updateHUDPosition());
		assertHud(a, -57.6f, -57.6f);
		// The gap is 64·0.9^k after k updates; 64·0.9^40 ≈ 0.95 is the first gap under 1, so 39
		// updates after the first one return false before the snap.
		assertEquals(39, slide(a)); // 10 % a step until within 1, then the snap
		assertHud(a, 0, 0);
		a.moveHUDPosition(true);
		slide(a);
		assertHud(a, -64, -64);

		// Player two mirrors this on the right edge: hidden at the width plus 64, shown at the
		// width minus 22.
		a.mPlayer = Army.sTwo;
		a.moveHUDPosition(false);
		assertHud(a, 480 + 64, -64);
		slide(a);
		assertHud(a, 480 - 22, 0);
		a.moveHUDPosition(true);
		slide(a);
		assertHud(a, 480 + 64, -64);
	}

	/** Updates until the HUD arrives; returns the steps before the last. */
	private static int slide(Army a) {
		int n = 0;
		while (!a.updateHUDPosition()) n++;
		return n;
	}

	private static void assertHud(Army a, float x, float y) throws Exception {
		// mHUDPosition is private, so it is read by reflection; the 1e-3 tolerance absorbs float
		// error from the 10 % steps.
		Field f = Army.class.getDeclaredField("mHUDPosition");
		f.setAccessible(true);
		CGPoint p = (CGPoint) f.get(a);
		assertEquals(x, p.x, 1e-3f);
		assertEquals(y, p.y, 1e-3f);
	}
}
