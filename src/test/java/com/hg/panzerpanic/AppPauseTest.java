/*
 * Drives the launched app through controller.pause and resume. It checks the main theme's player
 * and Sound.soundsPaused in the menu, and in a versus game that the process survives and the
 * gamemode is still in play.
 */
package com.hg.panzerpanic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Process;

import com.hg.panzerpanic.game.GameThread;
import com.hg.panzerpanic.util.Sound;

import org.junit.Test;
import org.robolectric.shadows.ShadowProcess;

/**
 * Pausing the app stops the theme and remembers it; resuming plays it again. In a game, the game
 * stays.
 */
public class AppPauseTest extends AppTestBase {

	@Test
	public void pauseStopsAndResumePlaysTheTheme() {
		launch();
		// Sound on, so the theme plays in the menu.
		menu(true);
		assertTrue(Sound.mMainTheme.isPlaying());
		controller.pause();
		assertFalse(Sound.mMainTheme.isPlaying());
		assertTrue(Sound.soundsPaused);
		controller.resume();
		assertTrue(Sound.mMainTheme.isPlaying());
		assertFalse(Sound.soundsPaused);
	}

	/** Pausing a game keeps the process; after resuming the game goes on. */
	@Test
	public void pauseInGameKeepsTheGame() {
		launch();
		menu(false);
		// Enters a versus game through VersusTest's helper.
		VersusTest.versus(this);
		controller.pause();
		assertFalse(ShadowProcess.wasKilled(Process.myPid()));
		controller.resume();
		// One frame lets the game thread run after resume before its state is read.
		frames(1);
		assertEquals(VersusTest.INGAME, GameThread.mGamemode.mGameState);
	}
}
