/*
 * Calls Util.lerp and Util.getVecAngle directly with fixed numbers, without starting the app.
 */
package com.hg.panzerpanic.util;

import static org.junit.Assert.assertEquals;

import org.jbox2d.common.Vec2;
import org.junit.Test;

/**
 * Util's easing, on which blotches and smoke fade and spread, and the angle that turns the enemy
 * indicator's up arrow toward an enemy.
 */
public class UtilTest {

	@Test
	public void lerpRunsFromStartToEndAndHoldsIt() {
		assertEquals(-0.2f, Util.lerp(-0.2f, 0.0f, 0.0f, 3.0f), 1e-6);
		// Half the duration gives the midpoint: -0.2 + 0.2 x 1.5 / 3 = -0.1. Past the duration,
		// the end value holds.
		assertEquals(-0.1f, Util.lerp(-0.2f, 0.0f, 1.5f, 3.0f), 1e-6);
		assertEquals(0.0f, Util.lerp(-0.2f, 0.0f, 3.0f, 3.0f), 1e-6);
		assertEquals(0.0f, Util.lerp(-0.2f, 0.0f, 7.0f, 3.0f), 1e-6);
	}

	@Test
	public void upArrowTurnsTowardTargetInEachQuadrant() {
		Vec2 up = new Vec2(0, 100);
		// These are 3-4-5 triangles, one per quadrant, so each target's unit vector is exactly (x
		// / 5, y / 5).
		float[][] targets = { { 3, 4 }, { -3, 4 }, { -3, -4 }, { 3, -4 } };
		for (float[] t : targets) {
			double a = Math.toRadians(Util.getVecAngle(new Vec2(t[0], t[1]), up));
			// glRotatef turns counter-clockwise: up (0, 1) becomes (-sin a, cos a).
			assertEquals(t[0] / 5, -Math.sin(a), 1e-5);
			assertEquals(t[1] / 5, Math.cos(a), 1e-5);
		}
	}
}
