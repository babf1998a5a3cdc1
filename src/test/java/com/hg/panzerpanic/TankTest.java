/*
 * Drives a versus game with AppTestBase's frames and touches and tests one tank against a tank of
 * the other army. VersusTest.flick fires a real shell through the physics world, and until waits a
 * bounded number of frames for its hit. sideBySide clears the scenery and fixes the camera and
 * both hulls, so each shot's path is known in advance. physics turns battlefield pixels around a
 * tank into the Vec2 that pick takes. The first test changes shared state in a set order, so
 * turbo, shotinput and fuelGoal are put back before the flick needs them.
 */
package com.hg.panzerpanic;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.hg.panzerpanic.game.GameThread;
import com.hg.panzerpanic.game.gamemodes.Gamemode;
import com.hg.panzerpanic.game.object.Army;
import com.hg.panzerpanic.game.object.Battlefield;
import com.hg.panzerpanic.game.object.Blotch;
import com.hg.panzerpanic.game.object.Debris;
import com.hg.panzerpanic.game.object.Projectile;
import com.hg.panzerpanic.game.object.Tank;
import com.hg.panzerpanic.util.CGPoint;

import java.util.Arrays;

import org.jbox2d.common.Vec2;
import org.jbox2d.dynamics.Body;
import org.junit.Test;

/**
 * Tanks in a running game: picking, turbo, when a flick stays a shot, a real shell from a tank's
 * hull to an enemy's, also at point-blank range, destruction, and that in versus nothing acts by
 * itself.
 */
public class TankTest extends AppTestBase {

	@Test
	public void versusTankShootsHitsAndIsDestroyed() {
		launch();
		menu(false);
		VersusTest.versus(this);
		Gamemode g = GameThread.mGamemode;
		Battlefield bf = Battlefield.getBattlefield();
		Army own = g.currentArmy, enemy = own == g.red ? g.blue : g.red;

		// In versus nothing drives itself.
		frames(25);
		// positions packs x, y and angle for each tank, so the array comparison also fails if a
		// tank appears or vanishes, because assertArrayEquals compares lengths.
		float[] before = positions(bf);
		frames(50);
		assertArrayEquals(before, positions(bf), 0.5f);

		Tank shooter = own.tanks.elementAt(0), target = enemy.tanks.elementAt(1);
		// The hull is picked at its centre and 10 px off on both axes, but not 40 px to the right
		// or 40 px below, since battlefield y grows upward.
		assertTrue(shooter.pick(physics(shooter.position, 0, 0)));
		assertTrue(shooter.pick(physics(shooter.position, 10, 10)));
		assertFalse(shooter.pick(physics(shooter.position, 40, 0)));
		assertFalse(shooter.pick(physics(shooter.position, 0, -40)));

		// With turbo 0 the speed equals the force passed in, and turbo 0.5 doubles it; turbo is
		// set back to 0 before the flick below.
		assertEquals(Battlefield.FORCE, shooter.getSpeed(Battlefield.FORCE), 0);
		shooter.turbo = 0.5f;
		assertEquals(2 * Battlefield.FORCE, shooter.getSpeed(Battlefield.FORCE), 0);
		shooter.turbo = 0;

		// A flick stays a shot for a few move events and, outside arcade, while there is ink.
		shooter.shotinput = 2;
		assertTrue(shooter.canFire());
		// A shotinput of 7 is past the move events a flick may take. It is set back to 2 so that
		// only the empty fuelGoal blocks the next check.
		shooter.shotinput = 7;
		assertFalse(shooter.canFire());
		shooter.shotinput = 2;
		own.fuelGoal = 0;
		assertFalse(shooter.canFire());
		// fuelGoal goes back to 1, or the flick below could not fire.
		own.fuelGoal = 1;

		// The shooter 120 px left of the target.
		sideBySide(bf, shooter, target, 120, 90);
		// The camera is at (-240, 150) and the screen is 320 px high, so the shooter at (-80, 310)
		// is touched at screen (160, 160) and the flick ends at (210, 160).
		VersusTest.flick(this, shooter, 50, 0);
		assertEquals(1, bf.projectiles.size());
		Projectile shell = bf.projectiles.elementAt(0);
		assertEquals(own, shell.army);
		// The shell leaves at twice the flick's velocity, less a step's damping.
		assertTrue(shell.body.getLinearVelocity().length() > 1.5f * shooter.aim.length());
		// The shell starts more than 36 px ahead of the hull's centre, and even 5 px behind it the
		// point is off the shooter, so the shell never starts inside its own tank.
		assertTrue(shell.position.x - shooter.position.x > 36);
		assertFalse(shooter.pick(physics(shell.position, -5, 0)));
		Blotch flash = bf.blotches.lastElement();
		assertEquals(68, flash.anchor);
		// Each shell does exactly one damage, does none to the shooter, and is removed from
		// projectiles on impact.
		until(() -> target.damage > 0, 30);
		assertEquals(1, target.damage);
		assertEquals(0, shooter.damage);
		assertFalse(bf.projectiles.contains(shell));
		until(() -> !bf.smoke.isEmpty(), 20);

		// Damage beyond hitpoints: wreck, crater and smoke where it stood, gone from army and field.
		int wrecks = bf.wreckage.size(), smoke = bf.smoke.size();
		// This is computed before destruction, because the target then leaves enemy.tanks. The
		// target is index 1, so a red enemy gives (1 + 3) % 6 + 1 = 5 and a blue one gives 2.
		int wreck = (enemy.tanks.indexOf(target) + (enemy == g.blue ? 0 : 3)) % 6 + 1;
		target.damage = target.hitpoints + 1;
		// One frame is enough for the tank to leave the army, the field and the physics world.
		frames(1);
		assertFalse(enemy.tanks.contains(target));
		assertFalse(bf.tanks.contains(target));
		for (Body b = Battlefield.world.getBodyList(); b != null; b = b.getNext()) {
			assertFalse(b == target.body);
		}
		assertEquals(wrecks + 1, bf.wreckage.size());
		Debris d = bf.wreckage.lastElement();
		assertEquals(target.position.x, d.position.x, 0.01);
		assertEquals(target.position.y, d.position.y, 0.01);
		assertEquals(target.angle, d.angle, 0.01);
		Blotch crater = bf.blotches.lastElement();
		assertTrue(Arrays.asList(Blotch.larges).contains(crater.tex));
		assertEquals(target.position.x, crater.position.x, 0.01);
		assertEquals(target.position.y, crater.position.y, 0.01);
		assertTrue(bf.smoke.size() >= smoke + Tank.WRECK_SMOKE);
		// Versus' onTankDestroyed drops a crate on the first kill.
		assertEquals(1, bf.boxes.size());
		// The wreck's texture appears in bound() only after the following frame has drawn it.
		frames(1);
		assertTrue(bound().contains("wrack_" + wreck + "p.pvr"));
	}

	/** Hulls side by side: the shell leaves the muzzle touching the other army's tank. */
	@Test
	public void pointBlankShotCounts() {
		launch();
		menu(false);
		VersusTest.versus(this);
		Gamemode g = GameThread.mGamemode;
		Battlefield bf = Battlefield.getBattlefield();
		Army own = g.currentArmy, enemy = own == g.red ? g.blue : g.red;
		Tank shooter = own.tanks.elementAt(0), target = enemy.tanks.elementAt(0);

		// The centres are 50 px apart and the shell starts more than 36 px ahead, as the first
		// test shows, so the shell appears already touching the target.
		sideBySide(bf, shooter, target, 50, 0);
		VersusTest.flick(this, shooter, 45, 0);
		assertEquals(1, bf.projectiles.size());
		until(() -> bf.projectiles.isEmpty(), 30);
		assertEquals(1, target.damage);
	}

	/** Open field on screen, the shooter dx px left of the target, both turned by angle. */
	private void sideBySide(Battlefield bf, Tank shooter, Tank target, float dx, float angle) {
		// Scenery is deleted and then cleared, leaving nothing between the hulls. Setting
		// cameraGoal along with camera stops the view from panning, so the tanks' screen
		// coordinates stay fixed for the flick.
		for (Debris d : bf.scenery) d.delete();
		bf.scenery.clear();
		bf.camera.x = bf.cameraGoal.x = -240;
		bf.camera.y = bf.cameraGoal.y = 150;
		shooter.setPosition(new CGPoint(-80, 310));
		shooter.setAngle(angle);
		target.setPosition(new CGPoint(-80 + dx, 310));
		target.setAngle(angle);
		// One frame runs before returning, so the caller's flick sees the field after the move.
		frames(1);
	}

	private static Vec2 physics(CGPoint p, float dx, float dy) {
		// The offsets are battlefield pixels around p, and the sum is scaled by PHYSICS_SCALE into
		// the world units that pick takes.
		return new Vec2((p.x + dx) * Battlefield.PHYSICS_SCALE, (p.y + dy) * Battlefield.PHYSICS_SCALE);
	}

	private static float[] positions(Battlefield bf) {
		float[] p = new float[bf.tanks.size() * 3];
		for (int i = 0; i < bf.tanks.size(); i++) {
			Tank t = bf.tanks.elementAt(i);
			p[i * 3] = t.position.x;
			p[i * 3 + 1] = t.position.y;
			p[i * 3 + 2] = t.angle;
		}
		return p;
	}
}
