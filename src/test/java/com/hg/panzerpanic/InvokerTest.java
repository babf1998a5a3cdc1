/*
 * Builds the Invoker activity with Robolectric's full setup and checks that its surfaceview
 * container holds one child, an AdViewLayout.
 */
package com.hg.panzerpanic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;

import com.selrorio.AdViewLayout;
import com.selrorio.Invoker;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * The ad demo screen: the sound prompt layout with the banner in its surfaceview container.
 */
public class InvokerTest extends AppTestBase {

	@Test
	public void showsPromptWithBanner() {
		Invoker invoker = Robolectric.buildActivity(Invoker.class).setup().get();
		assertNotNull(invoker.findViewById(R.id.menu_ask_sound));
		ViewGroup surface = invoker.findViewById(R.id.surfaceview);
		assertEquals(1, surface.getChildCount());
		assertTrue(surface.getChildAt(0) instanceof AdViewLayout);
	}
}
