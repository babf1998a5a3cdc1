/*
 * Checks Anchored's transforms without a GPU. Each call runs against the FakeGL of a Display built
 * on a new RenderThread, and assertLands replays the recorded translate, scale and rotate calls
 * into a 2D matrix to find where a texture point ends up. The second test moves a 32x64 sprite
 * across each screen edge, as seen from a camera at (100, 50), and checks isVisible on both sides
 * of it.
 */
package com.hg.panzerpanic.game.object.classes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.hg.panzerpanic.AppTestBase;
import com.hg.panzerpanic.game.RenderThread;
import com.hg.panzerpanic.util.CGPoint;

import gles.Display;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/**
 * Where a sprite's texture lands after Anchored's transform, worked out from the GL calls that it
 * makes on the render thread's GL, and when a sprite counts as on screen.
 */
public class AnchoredTest extends AppTestBase {

	/**
	 * This is read when the test object is built, before a test makes its own RenderThread, and it
	 * is put back after each test so later tests find it unchanged.
	 */
	private final RenderThread running = RenderThread.mSingleton;

	@After
	public void restoreRenderer() {
		RenderThread.mSingleton = running;
	}

	@Test
	public void textureLandsOnItsAnchorTurnedScaledAndOffset() {
		display = new Display(new RenderThread(RuntimeEnvironment.getApplication()));
		Anchored s = new Anchored();
		s.position = new CGPoint(100, 50);
		s.setSize(32, 64);

		// 66: the centre on position; 68: the bottom edge's centre.
		s.anchor = 66;
		assertLands(s, () -> s.applyTransform(), 16, 32, 100, 50);
		// With anchor 66, the texture's (0, 0) lands half the size back from position: (100 - 16,
		// 50 - 32).
		assertLands(s, () -> s.applyTransform(), 0, 0, 84, 18);
		s.anchor = 68;
		assertLands(s, () -> s.applyTransform(), 16, 0, 100, 50);
		assertLands(s, () -> s.applyTransform(), 16, 64, 100, 114);

		// Turned counter-clockwise: the top now points left.
		s.angle = 90;
		// From the anchor (16, 0) the top is 64 px up. Turned 90 degrees it points 64 px left, to
		// (36, 50), and at half scale it points 32 px left, to (68, 50).
		assertLands(s, () -> s.applyTransform(), 16, 64, 36, 50);
		assertLands(s, () -> s.applyTransformWithScale(0.5f), 16, 64, 68, 50);

		// A negative scale mirrors about the anchor.
		s.angle = 0;
		s.anchor = 66;
		s.setScale(-1, 2);
		// Corner (0, 0) is (-16, -32) from the centre. Scaled by (-1, 2) it becomes (16, -64), so
		// it lands on (116, -14).
		assertLands(s, () -> s.applyTransform(), 0, 0, 116, -14);
		assertLands(s, () -> s.applyTransform(), 16, 32, 100, 50);

		// The offset shifts in battlefield coordinates, whatever the angle.
		s.setScale(1, 1);
		s.angle = 135;
		assertLands(s, () -> s.applyTransformWithOffset(new CGPoint(2, -2)), 16, 32, 102, 48);
		// The top centre is 32 px from the centre. Turned 135 degrees that offset becomes
		// (-22.6274, -22.6274), which is added to the shifted position (102, 48).
		assertLands(s, () -> s.applyTransformWithOffset(new CGPoint(2, -2)), 16, 64, 79.3726f, 25.3726f);
	}

	@Test
	public void visibleWhileAnyPartIsOnScreen() {
		display = new Display(new RenderThread(RuntimeEnvironment.getApplication()));
		Anchored s = new Anchored();
		s.setSize(32, 64);
		s.anchor = 66;
		CGPoint cam = new CGPoint(100, 50);
		// Taking a 480x320 screen from the camera, it spans x 100 to 580 and y 50 to 370. Each
		// inside position overlaps an edge by 6 or 12 px, and each outside position misses it by
		// 24 or 8 px.
		float[][] inside = { { 90, 210 }, { 590, 210 }, { 340, 30 }, { 340, 390 } };
		float[][] outside = { { 60, 210 }, { 620, 210 }, { 340, 10 }, { 340, 410 } };
		for (int i = 0; i < 4; i++) {
			s.position = new CGPoint(inside[i][0], inside[i][1]);
			assertTrue(s.isVisible(cam));
			s.position = new CGPoint(outside[i][0], outside[i][1]);
			assertFalse(s.isVisible(cam));
		}
		// Scaled up, or standing on its bottom edge below the screen, it reaches in.
		s.setScale(2, 2);
		// At scale 2, position (340, 410) reaches down to 346, which is inside the top edge at
		// 370.
		assertTrue(s.isVisible(cam));
		s.setScale(1, 1);
		s.anchor = 68;
		// Standing on its bottom edge at y = -10, the sprite reaches up to 54, which is 4 px above
		// the bottom edge at 50.
		s.position = new CGPoint(340, -10);
		assertTrue(s.isVisible(cam));
	}

	/** The texture point (u, v) lands on (x, y) after the transform. */
	private void assertLands(Anchored s, Runnable transform, float u, float v, float x, float y) {
		// Clearing first and then starting the matrix at identity means only this transform's
		// calls are replayed.
		display.gl.calls.clear();
		transform.run();
		// The 2D part of the modelview matrix: x' = a x + b y + c, y' = d x + e y + f.
		double a = 1, b = 0, c = 0, d = 0, e = 1, f = 0;
		for (String call : display.gl.calls) {
			// Every call recorded during the transform must carry at least two numeric arguments,
			// since both are parsed before the call's name is checked.
			String[] p = call.substring(call.indexOf('(') + 1, call.length() - 1).split(", ");
			double p0 = Double.parseDouble(p[0]), p1 = Double.parseDouble(p[1]);
			if (call.startsWith("glTranslatef(")) {
				// Each call multiplies the matrix on the right, as GL does, so a translation moves
				// along the axes as they have already been turned and scaled.
				c += a * p0 + b * p1;
				f += d * p0 + e * p1;
			} else if (call.startsWith("glScalef(")) {
				a *= p0;
				d *= p0;
				b *= p1;
				e *= p1;
			} else if (call.startsWith("glRotatef(")) {
				// Only turns about the z axis are accepted, because the 2D matrix cannot hold any
				// other.
				assertEquals("glRotatef(" + p[0] + ", 0.0, 0.0, 1.0)", call);
				double cos = Math.cos(Math.toRadians(p0)), sin = Math.sin(Math.toRadians(p0));
				double na = a * cos + b * sin, nd = d * cos + e * sin;
				b = b * cos - a * sin;
				e = e * cos - d * sin;
				a = na;
				d = nd;
			}
		}
		assertEquals(x, a * u + b * v + c, 1e-3);
		assertEquals(y, d * u + e * v + f, 1e-3);
	}
}
