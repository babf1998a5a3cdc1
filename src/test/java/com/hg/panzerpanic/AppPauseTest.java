package com.hg.panzerpanic;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.hg.panzerpanic.util.Sound;

import org.junit.Test;

/**
 * Pausing the app stops the theme and remembers it; resuming plays it again.
 */
public class AppPauseTest extends AppTestBase {

	@Test
	public void pauseStopsAndResumePlaysTheTheme() {
		launch();
		menu(true);
		assertTrue(Sound.mMainTheme.isPlaying());
		controller.pause();
		assertFalse(Sound.mMainTheme.isPlaying());
		assertTrue(Sound.soundsPaused);
		controller.resume();
		assertTrue(Sound.mMainTheme.isPlaying());
		assertFalse(Sound.soundsPaused);
	}
}
