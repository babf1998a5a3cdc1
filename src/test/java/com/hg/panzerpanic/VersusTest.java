/*
 * Plays versus matches through the touch screen. The static helpers here (versus, startRound,
 * wipeOut, dismissResult and flick) are also used by TankTest, and each takes the AppTestBase to
 * drive. Progress is read from Gamemode.mGameState, compared with the state numbers below, and
 * from the texture names bound() reports for the last frame. scores() parses the score digits out
 * of those names. Taps at (240, 160) hit the centre of Display's 480x320 screen.
 */
package com.hg.panzerpanic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;

import com.hg.panzerpanic.game.GameThread;
import com.hg.panzerpanic.game.RenderThread;
import com.hg.panzerpanic.game.gamemodes.Gamemode;
import com.hg.panzerpanic.game.gamemodes.GamemodeVersus;
import com.hg.panzerpanic.game.object.Army;
import com.hg.panzerpanic.game.object.Battlefield;
import com.hg.panzerpanic.game.object.Tank;
import com.hg.panzerpanic.util.CGPoint;

import gles.Display;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;

/**
 * Versus from the main menu: round popup, countdown, "player starts" popup closed by a tap, a turn
 * that ends when the ink runs out, round results when an army is wiped out, the match won at three
 * rounds, then play again and, after a second match, back to the main menu.
 */
public class VersusTest extends AppTestBase {

	/**
	 * These are the mGameState values that the waits and assertions compare against.
	 */
	static final int NEW_ROUND = 2, DISPLAY_PLAYER = 3, COUNTDOWN = 4, INGAME = 5, RESULT = 6, RESULT_GAME = 7;
	/**
	 * The pattern captures a single digit, so scores() reads 0 to 9 per army.
	 */
	static final Pattern SCORE = Pattern.compile("hs_zahlen_v2_(\\d)_p.pvr");

	@Test
	public void matchToThreeRoundsThenPlayAgainAndMenu() {
		launch();
		menu(false);
		versus(this);
		Gamemode g = GameThread.mGamemode;
		Army first = g.currentArmy, second = first == g.red ? g.blue : g.red;

		// The player's turn: two flicks empty the ink and hand over to the other army.
		for (int shot = 1; shot <= 2; shot++) {
			flick(this, nearest(first), 50, 0);
			// Each flick takes half the ink, so fuelGoal is 0.5 after the first flick and 0 after
			// the second.
			assertEquals(1 - shot * 0.5f, first.fuelGoal, 1e-4);
		}
		until(() -> g.mGameState == DISPLAY_PLAYER, 100);
		// By the time the turn passes, fuel has followed fuelGoal down to 0, and the other army
		// starts with full ink.
		assertEquals(0, first.fuel, 0);
		assertEquals(second, g.currentArmy);
		assertEquals(1, second.fuelGoal, 0);
		frames(1);
		assertTrue(bound().containsAll(Arrays.asList(player(second), "start.pvr")));
		// As in dismissResult, 55 frames pass before the tap so that the popup has arrived.
		frames(55);
		tap(240, 160);
		until(() -> g.mGameState == INGAME, 100);

		// Three rounds lost by the first army: the second scores each, the loser starts the next.
		for (int round = 1; round <= 3; round++) {
			if (round > 1) {
				// The loser of the last round starts the next one, so first is the current army
				// again.
				startRound(this, round);
				assertEquals(first, g.currentArmy);
			}
			wipeOut(this, first);
			assertEquals(RESULT, g.mGameState);
			assertEquals(first, g.currentArmy);
			frames(1);
			assertTrue(bound().containsAll(Arrays.asList(player(second), "gewinnt_p.pvr")));
			int n = round;
			// Blue's score comes first in the list. For example, after round 2 with blue winning,
			// the list is [2, 0].
			assertEquals(second == g.blue ? Arrays.asList(n, 0) : Arrays.asList(0, n), scores());
			// A tank lost while the result shows scores nothing more.
			Tank hit = second.tanks.elementAt(0);
			hit.damage = hit.hitpoints + 1;
			// Two frames with the lost tank must leave both the state and the scores as they were.
			frames(2);
			assertEquals(RESULT, g.mGameState);
			assertEquals(second == g.blue ? Arrays.asList(n, 0) : Arrays.asList(0, n), scores());
			dismissResult(this);
		}

		// Three round wins end the match: the winner shows, then the two buttons.
		until(() -> g.mGameState == RESULT_GAME, 100);
		until(() -> bound().contains("nochmal.pvr"), 600);
		assertTrue(bound().containsAll(Arrays.asList(player(second), "gewinnt_p.pvr", "btn_ok.pvr", "btn_cancel.pvr")));
		frames(170);
		// 170 frames after the buttons appear, the left button at (40, 290) is tapped.
		tap(40, 290);
		// Playing again goes straight to the popup for round 1, with both scores reset to 0.
		assertEquals(NEW_ROUND, g.mGameState);
		frames(1);
		assertTrue(bound().containsAll(Arrays.asList("runde.pvr", "zahlen_gross_1.pvr")));
		assertEquals(Arrays.asList(0, 0), scores());

		// A second match, then the right button returns to the main menu.
		for (int round = 1; round <= 3; round++) {
			startRound(this, round);
			// Whoever starts loses each round and the loser starts the next, so the same army
			// loses all three rounds and the match ends.
			wipeOut(this, g.currentArmy);
			dismissResult(this);
		}
		until(() -> bound().contains("nochmal.pvr"), 700);
		frames(170);
		// The right button at (440, 290) leaves the game; after idle, the menu layout and its
		// two-player button are back.
		tap(440, 290);
		idle();
		assertNotNull(main.findViewById(R.id.main_btn_two_player));
		assertEquals(R.layout.menu_main, main.viewID);
	}

	/** The camera goes to the current army's tank nearest the screen's centre. */
	@Test
	public void focusOnTheTankNearestTheCentre() {
		launch();
		menu(false);
		versus(this);
		Gamemode g = GameThread.mGamemode;
		Battlefield bf = Battlefield.getBattlefield();
		// The screen's centre is the battlefield's origin; one tank near it, one near the corner.
		bf.camera.x = -RenderThread.mWidth / 2;
		bf.camera.y = -RenderThread.mHeight / 2;
		for (Tank t : g.currentArmy.tanks) t.setPosition(new CGPoint(400, 400));
		g.currentArmy.tanks.elementAt(0).setPosition(new CGPoint(30, 20));
		// This tank sits at screen (40, 30), which is 330 px from the centre by nearest's measure,
		// compared with 50 px for the tank at (30, 20).
		g.currentArmy.tanks.elementAt(1).setPosition(new CGPoint(bf.camera.x + 40, bf.camera.y + 30));
		g.checkTankFocus(null);
		// The goal moves the camera by the chosen tank's offset from the centre: (30 - 240, 20 -
		// 160) = (-210, -140).
		assertEquals(30 + bf.camera.x, bf.cameraGoal.x, 0);
		assertEquals(20 + bf.camera.y, bf.cameraGoal.y, 0);
	}

	/** From the main menu into versus, through round popup, countdown and "player starts". */
	static void versus(AppTestBase t) {
		t.click(R.id.main_btn_two_player);
		// Display calls the render thread's surface callbacks at once, so the frames drawn through
		// it reach the game's renderer.
		t.display = new Display(RenderThread.mSingleton);
		t.until(() -> GameThread.mGamemode instanceof GamemodeVersus, 5);
		startRound(t, 1);
	}

	/** Round popup with its number, countdown, "player starts" closed by a tap, then play. */
	static void startRound(AppTestBase t, int round) {
		Gamemode g = GameThread.mGamemode;
		t.until(() -> g.mGameState == NEW_ROUND, 5);
		t.frames(1);
		// One frame after NEW_ROUND, the popup's textures include the round's number, for example
		// zahlen_gross_2.pvr in round 2.
		assertTrue(t.bound().containsAll(Arrays.asList("runde.pvr", "zahlen_gross_" + round + ".pvr")));
		t.until(() -> g.mGameState == COUNTDOWN, 100);
		t.until(() -> g.mGameState == DISPLAY_PLAYER, 300);
		t.frames(1);
		assertTrue(t.bound().containsAll(Arrays.asList(player(g.currentArmy), "start.pvr")));
		t.tap(240, 160);
		t.until(() -> g.mGameState == INGAME, 100);
	}

	/** Every tank of the army takes damage beyond its hitpoints, as shell hits add it. */
	static void wipeOut(AppTestBase t, Army army) {
		t.loseAll(army);
		assertEquals(0, army.tanks.size());
	}

	/** Taps the round result away once it has arrived; it moves out and the next state starts. */
	static void dismissResult(AppTestBase t) {
		Gamemode g = GameThread.mGamemode;
		t.frames(55);
		t.tap(240, 160);
		t.until(() -> g.mGameState != RESULT, 100);
	}

	/** A flick from the tank by (dx, dy) screen pixels: a shot on release. */
	static void flick(AppTestBase t, Tank tank, float dx, float dy) {
		CGPoint cam = Battlefield.getBattlefield().camera;
		// Touch y grows downward while battlefield y grows upward, so y is flipped against the
		// screen height. For example, camera (-240, 150) and tank (-80, 310) give screen (160,
		// 160).
		float x = tank.position.x - cam.x, y = RenderThread.mHeight - (tank.position.y - cam.y);
		t.touch(MotionEvent.ACTION_DOWN, x, y);
		t.touch(MotionEvent.ACTION_MOVE, x + dx, y + dy);
		// A single move event between down and up keeps shotinput low enough for the release to
		// count as a shot.
		t.touch(MotionEvent.ACTION_UP, x + dx, y + dy);
	}

	/** The army's tank nearest to the middle of the screen. */
	static Tank nearest(Army army) {
		CGPoint cam = Battlefield.getBattlefield().camera;
		Tank best = null;
		for (Tank tank : army.tanks) {
			// The strict comparison keeps the earlier tank on a tie, and an army with no tanks
			// gives null.
			if (best == null || dist(tank, cam) < dist(best, cam)) best = tank;
		}
		return best;
	}

	private static float dist(Tank tank, CGPoint cam) {
		// This is the Manhattan distance, in battlefield pixels, from the tank to the screen's
		// centre, which is the camera plus half the screen size.
		return Math.abs(tank.position.x - cam.x - RenderThread.mWidth / 2) + Math.abs(tank.position.y - cam.y - RenderThread.mHeight / 2);
	}

	static String player(Army army) {
		// Any army other than blue, including null, is taken as red.
		return army == GameThread.mGamemode.blue ? "blau_p.pvr" : "rot_p.pvr";
	}

	/** The scores that the last frame showed: player one (blue), player two (red). */
	private List<Integer> scores() {
		List<Integer> s = new ArrayList<Integer>();
		for (String name : bound()) {
			Matcher m = SCORE.matcher(name);
			// matches() must match the whole name, so only score textures are counted, and they
			// are listed in bound()'s order.
			if (m.matches()) s.add(Integer.parseInt(m.group(1)));
		}
		return s;
	}
}
