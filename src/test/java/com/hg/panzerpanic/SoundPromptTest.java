/*
 * Each test launches the app through AppTestBase, answers the sound prompt with menu(true) or
 * menu(false), then checks that the main menu is present and whether Sound.mMainTheme is playing.
 */
package com.hg.panzerpanic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ImageButton;

import com.hg.panzerpanic.util.Sound;

import org.junit.Test;

/**
 * The sound prompt: either answer leads to the main menu, with the theme playing or silent.
 */
public class SoundPromptTest extends AppTestBase {

	@Test
	public void soundOnPlaysTheTheme() {
		launch();
		menu(true);
		assertNotNull(main.findViewById(R.id.menu_main));
		assertTrue(Sound.mMainTheme.isPlaying());
	}

	@Test
	public void soundOffGivesASilentMenu() {
		launch();
		menu(false);
		assertNotNull(main.findViewById(R.id.menu_main));
		assertFalse(Sound.mMainTheme.isPlaying());
		ImageButton button = main.findViewById(R.id.main_btn_sound);
		// Robolectric's shadow records which resource the drawable was built from, so this checks
		// that the button shows the off image, not just that it has some image.
		assertEquals(R.drawable.btn_sound_off, shadowOf(button.getDrawable()).getCreatedFromResId());
	}
}
