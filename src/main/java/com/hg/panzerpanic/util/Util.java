/*
 * Static maths helpers: lerp drives Smoke's growth and fade over its lifetime, and getVecAngle
 * gives the turn between two vectors.
 */
package com.hg.panzerpanic.util;

import org.jbox2d.common.Vec2;

public class Util {

	/**
	 * Runs linearly from 'from' at t = 0 to 'to' at t = duration and holds 'to' afterwards.
	 */
	public static float lerp(float from, float to, float t, float duration) {
		if (t >= duration) {
			return to;
		}
		// From 0.5 to 1.5 over 2 s, t = 0.5 gives 0.75.
		return from + (to - from) * t / duration;
	}

	/**
	 * Angle in degrees, counter-clockwise as glRotatef, that turns b so it points along a.
	 */
	public static float getVecAngle(Vec2 a, Vec2 b) {
		return (float) ((Math.atan2(a.y, a.x) - Math.atan2(b.y, b.x)) * 180.0 / Math.PI);
	}
}
