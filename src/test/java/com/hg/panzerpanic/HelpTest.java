/*
 * Clicks through help on the page views and the next button, with shows checking after each step
 * that exactly one of the four pages is visible. Cam and shoot are advanced by clicking the page
 * itself, move and boxes by next. The second test presses Back on the second page, then reopens
 * help to find it on the first page.
 */
package com.hg.panzerpanic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.view.KeyEvent;
import android.view.View;

import org.junit.Test;

/**
 * The help pages: cam, move, shoot, boxes by tapping the page or next, then the main menu; Back
 * returns to the menu.
 */
public class HelpTest extends AppTestBase {

	@Test
	public void pagesLeadBackToTheMenu() {
		launch();
		menu(false);
		click(R.id.main_btn_help);
		assertNotNull(main.findViewById(R.id.menu_help));
		shows(R.id.help_cam);
		click(R.id.help_cam);
		shows(R.id.help_move);
		click(R.id.help_next);
		shows(R.id.help_shoot);
		click(R.id.help_shoot);
		shows(R.id.help_boxes);
		click(R.id.help_next);
		// After the boxes page, next removes help's layout and viewID names the main menu.
		assertNull(main.findViewById(R.id.menu_help));
		assertNotNull(main.findViewById(R.id.menu_main));
		assertEquals(R.layout.menu_main, main.viewID);
	}

	@Test
	public void backReturnsToTheMenu() {
		launch();
		menu(false);
		click(R.id.main_btn_help);
		click(R.id.help_next);
		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertNotNull(main.findViewById(R.id.menu_main));
		assertEquals(R.layout.menu_main, main.viewID);
		// The help opens on its first page again.
		click(R.id.main_btn_help);
		shows(R.id.help_cam);
	}

	/** Only this page of the four is visible. */
	private void shows(int page) {
		for (int id : new int[] { R.id.help_cam, R.id.help_move, R.id.help_shoot, R.id.help_boxes }) {
			// Hidden pages are INVISIBLE, not GONE.
			assertEquals(id == page ? View.VISIBLE : View.INVISIBLE, main.findViewById(id).getVisibility());
		}
	}
}
