/*
 * Drives one arcade game from the menu to the result screen, then checks the computer's tank stats
 * stage by stage, all through the shared helpers of AppTestBase. The first test must run its steps
 * in order. Each section reuses the game, armies and tanks that the section before left behind.
 * The seeded random generator and the Display must be in place before the first frame. The static
 * highscore and game mode in GameThread are reset at the start and checked at the end.
 */
package com.hg.panzerpanic;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;

import com.hg.panzerpanic.game.GameThread;
import com.hg.panzerpanic.game.RenderThread;
import com.hg.panzerpanic.game.gamemodes.Gamemode;
import com.hg.panzerpanic.game.object.Army;
import com.hg.panzerpanic.game.object.Battlefield;
import com.hg.panzerpanic.game.object.Projectile;
import com.hg.panzerpanic.game.object.Tank;
import com.hg.panzerpanic.util.CGPoint;

import gles.Display;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.util.Random;
import java.util.function.BooleanSupplier;

import org.junit.Test;

/**
 * Arcade from the main menu: loading screen, stage popup and countdown, play by touch against the
 * computer's red tanks, the next stage once red is wiped out, the result with the waves survived
 * once blue is, and the result's two buttons. Then the stage table's rows reaching the red tanks.
 */
public class ArcadeTest extends AppTestBase {

	/**
	 * Values of Gamemode.mGameState that the tests wait for or assert.
	 */
	private static final int NEW_STAGE = 2, COUNTDOWN = 3, RESULT = 5;

	@Test
	public void arcadeFromMenuToResultAndBack() throws Exception {
		launch();
		menu(false);
		// The file is deleted and the in-memory best set to 0, so surviving one wave counts as a
		// new best, both in GameThread.mHighscore and in the file.
		File file = new File(main.getFilesDir(), "highscore");
		file.delete();
		GameThread.mHighscore = 0;
		click(R.id.main_btn_one_player);
		// Seeded after the click and before any frame, so the game's random choices, and with them
		// the timed waits below, repeat from run to run.
		GameThread.mRandom = new Random(3);
		display = new Display(RenderThread.mSingleton);
		frames(1);
		// On the first frame the loading screen is drawn and no game mode exists yet; two frames
		// later the mode is in its new-stage state, showing stage number 1.
		assertNull(GameThread.mGamemode);
		assertTrue(drawn(GameThread.mLoadingScreen.name));
		frames(2);
		Gamemode g = GameThread.mGamemode;
		assertEquals(NEW_STAGE, g.mGameState);
		assertTrue(drawn("stage.pvr") && drawn("zahlen_gross_1.pvr"));
		// From the stage popup the state moves to the countdown and then into play, each within
		// 100 frames.
		until(() -> g.mGameState == COUNTDOWN, 100);
		until(g::isIngame, 100);

		// the red tanks come at the blue ones and shoot
		Army blue = g.blue, red = g.red;
		Battlefield bf = Battlefield.getBattlefield();
		// The closest red-to-blue distance before red moves; after a red shell appears and 100
		// more frames, it must have shrunk by more than 20 px.
		float gap = gap(red, blue);
		until(() -> shell(bf, red) != null, 10);
		frames(100);
		assertTrue(gap(red, blue) < gap - 20);

		// a drag pulls the player's tank
		Tank t = blue.tanks.elementAt(1);
		CGPoint p = new CGPoint(t.position.x, t.position.y);
		touchAt(MotionEvent.ACTION_DOWN, bf, p.x, p.y);
		assertSame(t, bf.movee);
		for (int i = 1; i <= 5; i++) touchAt(MotionEvent.ACTION_MOVE, bf, p.x - 20 * i, p.y);
		frames(10);
		touchAt(MotionEvent.ACTION_UP, bf, p.x - 100, p.y);
		assertTrue(t.position.x < p.x - 30);
		frames(25);

		// a flick fires a blue shell that travels and destroys the red tank it hits
		Tank r = red.tanks.elementAt(0);
		// The red tank goes 200 px to the right of the blue tank, on the line of the flick below.
		r.setPosition(new CGPoint(t.position.x + 200, t.position.y));
		r.fireTime = Battlefield.now(); // holds its fire, so no red shell meets ours
		p = new CGPoint(t.position.x, t.position.y);
		// A 60 px flick to the right: the shell exists right after the release and has moved right
		// one frame later.
		touchAt(MotionEvent.ACTION_DOWN, bf, p.x, p.y);
		touchAt(MotionEvent.ACTION_MOVE, bf, p.x + 60, p.y);
		touchAt(MotionEvent.ACTION_UP, bf, p.x + 60, p.y);
		Projectile s = shell(bf, blue);
		assertNotNull(s);
		float x = s.position.x;
		frames(1);
		assertTrue(s.position.x > x);
		// The shell reaches the red tank within 20 frames; the hit removes it from red's list and
		// leaves one wreck.
		until(() -> !red.tanks.contains(r), 20);
		assertEquals(1, bf.wreckage.size());

		// arcade has no ink: a short flick stays a shot with an empty cartridge
		blue.fuelGoal = 0;
		t.shotinput = 2;
		assertTrue(t.canFire());

		// red wiped out: stage 2 with new red tanks
		loseAll(red);
		assertEquals(NEW_STAGE, g.mGameState);
		assertEquals(3, red.tanks.size());
		assertFalse(red.tanks.contains(r));
		frames(1);
		assertTrue(drawn("zahlen_gross_2.pvr"));

		// blue wiped out: the result shows one wave survived and saves it
		until(g::isIngame, 120);
		loseAll(blue);
		assertEquals(RESULT, g.mGameState);
		assertEquals(1, GameThread.mHighscore);
		try (DataInputStream in = new DataInputStream(new FileInputStream(file))) {
			assertEquals(1, in.readInt());
		}
		// The result's wave label and its digit 1 appear after its fades, within 400 frames.
		until(() -> drawn("wellen.pvr"), 400);
		assertTrue(drawn("zahlen_gross_1.pvr"));

		// left: play again
		resultButton(20, () -> g.mGameState == NEW_STAGE);
		assertEquals(3, blue.tanks.size());
		until(g::isIngame, 120);
		loseAll(blue);
		assertEquals(RESULT, g.mGameState);
		assertEquals(1, GameThread.mHighscore); // no wave survived: the best stays
		// red lost too while the result shows: the game stays over
		loseAll(red);
		assertEquals(RESULT, g.mGameState);

		// right: the main menu
		resultButton(460, () -> {
			idle();
			return main.viewID == R.layout.menu_main;
		});
		assertNotNull(main.findViewById(R.id.main_btn_one_player));
		assertNull(GameThread.mGamemode);
	}

	@Test
	public void stageTableRowsReachTheRedTanks() {
		launch();
		menu(false);
		// play returns the game mode once it is in play; every blue tank starts with 5 hitpoints.
		Gamemode g = play(R.id.main_btn_one_player);
		for (Tank b : g.blue.tanks) assertEquals(5, b.hitpoints);
		// stage, hitpoints, engine, gun
		int[][] rows = { { 1, 0, 250, 30 }, { 2, 0, 300, 35 }, { 4, 0, 300, 35 }, { 5, 0, 350, 40 }, { 8, 1, 400, 45 } };
		// stage tracks the current stage: for each row, red is wiped out until that stage is
		// reached (from stage 2, two losses reach stage 4), then every red tank must match the
		// row; stages 3, 6 and 7 pass without a check.
		int stage = 1;
		for (int[] row : rows) {
			for (; stage < row[0]; stage++) loseAll(g.red);
			for (Tank r : g.red.tanks) {
				assertArrayEquals("stage " + stage, new int[] { row[1], row[2], row[3] },
						new int[] { r.hitpoints, r.aiEngineLevel, r.aiGunLevel });
			}
		}
	}

	/** After the result's fades and delay, taps a button at the bottom until done. */
	private void resultButton(float x, BooleanSupplier done) {
		// The result's buttons appear with nochmal.pvr; 150 more frames let the fades and delay
		// pass, then each failed check taps once at (x, 300), for up to 50 checks.
		until(() -> drawn("nochmal.pvr"), 400);
		frames(150);
		until(() -> {
			if (done.getAsBoolean()) return true;
			tap(x, 300);
			return false;
		}, 50);
	}

	/**
	 * The first projectile of army a on the battlefield, or null when it has none.
	 */
	private static Projectile shell(Battlefield bf, Army a) {
		for (Projectile p : bf.projectiles) {
			if (p.army == a) return p;
		}
		return null;
	}

	/** The shortest distance between a tank of a and one of b. */
	private static float gap(Army a, Army b) {
		// Float.MAX_VALUE is also the result when either army has no tanks.
		float min = Float.MAX_VALUE;
		for (Tank s : a.tanks) {
			for (Tank t : b.tanks) {
				min = Math.min(min, (float) Math.hypot(s.position.x - t.position.x, s.position.y - t.position.y));
			}
		}
		return min;
	}
}
