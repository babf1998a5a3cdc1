/*
 * Starts each mode through the menu and then waits frame by frame on the battlefield's boxes list.
 * The arcade test makes blue nearly unkillable so the game is still in play when the crate timer
 * runs out. The versus test seeds the random generator, taps away the player popup and kills a
 * tank of the other army to release the crate. It then moves the crate into a drag's path and
 * watches the turbo icon appear and vanish.
 */
package com.hg.panzerpanic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;

import com.hg.panzerpanic.game.GameThread;
import com.hg.panzerpanic.game.RenderThread;
import com.hg.panzerpanic.game.gamemodes.Gamemode;
import com.hg.panzerpanic.game.object.Army;
import com.hg.panzerpanic.game.object.Battlefield;
import com.hg.panzerpanic.game.object.PowerupBox;
import com.hg.panzerpanic.game.object.Tank;
import com.hg.panzerpanic.util.CGPoint;
import com.hg.panzerpanic.util.Sound;

import gles.Display;

import java.util.Random;

import org.junit.Test;

/**
 * Crates: in arcade one falls 60 to 120 s of play after the start; in versus one falls after the
 * first kill, and a tank of the current army driving into it gets its powerup, here a turbo that
 * shows in the army's HUD while it lasts and ends by itself.
 */
public class CratesTest extends AppTestBase {

	/**
	 * The game state while the player popup shows.
	 */
	private static final int DISPLAY_PLAYER = 3;

	@Test
	public void arcadeCrateFallsOnItsTimer() {
		launch();
		menu(false);
		Gamemode g = play(R.id.main_btn_one_player);
		for (Tank b : g.blue.tanks) b.hitpoints = 1000; // holds out against red for two minutes
		Battlefield bf = Battlefield.getBattlefield();
		// Measured on the battlefield clock from the start of play; the upper bound leaves a small
		// margin above 120 s.
		float start = bf.now;
		until(() -> !bf.boxes.isEmpty(), 3100);
		float time = bf.now - start;
		assertTrue(time + " s", time >= 60 && time <= 120.05f);
		frames(1);
		assertTrue(drawn("box_s.pvr"));
	}

	@Test
	public void versusCrateAfterFirstKillGivesATurbo() {
		launch();
		menu(true);
		click(R.id.main_btn_two_player);
		// Seeded right after the click, before the mode exists, so the versus setup repeats from
		// run to run.
		GameThread.mRandom = new Random(5);
		display = new Display(RenderThread.mSingleton);
		until(() -> GameThread.mGamemode != null, 5);
		Gamemode g = GameThread.mGamemode;
		// n counts the frames spent in the popup state, so a tap falls on every tenth one.
		int[] n = { 0 };
		until(() -> {
			// "player starts" popup: tapped away
			if (g.mGameState == DISPLAY_PLAYER && ++n[0] % 10 == 0) {
				tap(240, 160);
			}
			return g.isIngame();
		}, 600);

		Battlefield bf = Battlefield.getBattlefield();
		Army own = g.currentArmy, other = own == g.red ? g.blue : g.red;
		assertTrue(bf.boxes.isEmpty());
		Tank k = other.tanks.elementAt(0);
		// Damage above hitpoints destroys the tank by the next frame, which drops exactly one
		// crate.
		k.damage = k.hitpoints + 1;
		frames(1);
		assertEquals(1, bf.boxes.size());

		// the crate in the path of the own tank on screen, which drives outward into it
		until(() -> bf.camera.x == bf.cameraGoal.x && bf.camera.y == bf.cameraGoal.y, 60);
		Tank t = own.tanks.elementAt(0);
		for (Tank o : own.tanks) {
			if (Math.abs(o.position.x - bf.camera.x - 240) + Math.abs(o.position.y - bf.camera.y - 160) < 10) t = o;
		}
		CGPoint p = new CGPoint(t.position.x, t.position.y);
		// The sign of x points away from x = 0, so the crate sits 100 px that way and the drag
		// runs in 20 px steps up to 200 px in the same direction.
		float s = Math.signum(p.x);
		PowerupBox box = bf.boxes.elementAt(0);
		box.setPosition(new CGPoint(p.x + s * 100, p.y));
		lastCandidate(); // turbo
		touchAt(MotionEvent.ACTION_DOWN, bf, p.x, p.y);
		for (int i = 1; i <= 10; i++) touchAt(MotionEvent.ACTION_MOVE, bf, p.x + s * 20 * i, p.y);
		// The drag is held until the crate is gone, then released; the turbo sound plays and the
		// tank's turbo is above 0.
		until(() -> bf.boxes.isEmpty(), 100);
		touchAt(MotionEvent.ACTION_UP, bf, p.x + s * 200, p.y);
		assertTrue(Sound.mPowerupTurbo.isPlaying());
		assertTrue(t.turbo > 0);
		assertTrue(drawn("icon_powerup_turbo_p.pvr"));

		// The turbo icon stays drawn for 10 s of battlefield time, within 0.1 s, and the turbo has
		// ended when it goes.
		float start = bf.now;
		until(() -> !drawn("icon_powerup_turbo_p.pvr"), 300);
		assertTrue(t.turbo <= 0);
		assertEquals(10, bf.now - start, 0.1);
	}
}
