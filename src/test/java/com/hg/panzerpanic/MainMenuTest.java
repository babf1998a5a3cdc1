/*
 * Each test starts Main through launch and menu and reads the menu's views. imageOf returns the
 * drawable resource an ImageView was built from, using Robolectric's shadow. The highscore test
 * writes the file before launch so the menu reads it on start.
 */
package com.hg.panzerpanic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Process;
import android.view.KeyEvent;
import android.widget.ImageView;

import com.hg.panzerpanic.util.Sound;

import java.io.DataOutputStream;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowProcess;

/**
 * The main menu: the stored highscore as digit images, the sound button, and Back ending the app.
 */
public class MainMenuTest extends AppTestBase {

	@Test
	public void showsStoredHighscoreAsDigits() throws Exception {
		// Written as GameThread.saveHighscore writes it.
		try (DataOutputStream out = new DataOutputStream(RuntimeEnvironment.getApplication()
				.openFileOutput("highscore", Context.MODE_PRIVATE))) {
			// 472 splits into hundreds 4, tens 7 and ones 2, each shown as its own image.
			out.writeInt(472);
		}
		launch();
		menu(true);
		assertEquals(R.drawable.hs_4, imageOf(R.id.hs_hundred));
		assertEquals(R.drawable.hs_7, imageOf(R.id.hs_ten));
		assertEquals(R.drawable.hs_2, imageOf(R.id.hs_one));
	}

	@Test
	public void soundButtonSwapsImageAndTheme() {
		launch();
		menu(true);
		// Each click toggles: off swaps the image and stops the main theme, and on brings both
		// back.
		click(R.id.main_btn_sound);
		assertEquals(R.drawable.btn_sound_off, imageOf(R.id.main_btn_sound));
		assertFalse(Sound.mMainTheme.isPlaying());
		click(R.id.main_btn_sound);
		assertEquals(R.drawable.btn_sound_on, imageOf(R.id.main_btn_sound));
		assertTrue(Sound.mMainTheme.isPlaying());
	}

	@Test
	public void backEndsTheApp() {
		launch();
		menu(false);
		assertFalse(ShadowProcess.wasKilled(Process.myPid()));
		// Back on the menu is handled, so onKeyDown returns true, and the process is killed, which
		// ShadowProcess records.
		assertTrue(main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
	}

	private int imageOf(int id) {
		return shadowOf(((ImageView) main.findViewById(id)).getDrawable()).getCreatedFromResId();
	}
}
