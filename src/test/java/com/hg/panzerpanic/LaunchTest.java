/*
 * splash and soundPrompt from AppTestBase drive the start; in between, hasBanner searches the
 * window's whole view tree, depth first, for an AdViewLayout.
 */
package com.hg.panzerpanic;

import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;

import com.selrorio.AdViewLayout;

import org.junit.Test;

/**
 * The start: the launcher hands over to Main, the splash shows with the ad banner and gives way
 * to the sound prompt.
 */
public class LaunchTest extends AppTestBase {

	@Test
	public void launcherShowsSplashThenSoundPrompt() {
		splash();
		assertTrue(hasBanner(main.getWindow().getDecorView()));
		soundPrompt();
	}

	private static boolean hasBanner(View v) {
		if (v instanceof AdViewLayout) return true;
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				if (hasBanner(g.getChildAt(i))) return true;
			}
		}
		return false;
	}
}
