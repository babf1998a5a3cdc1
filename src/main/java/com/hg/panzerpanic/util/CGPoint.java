/*
 * Mutable x,y pair; holders change the fields in place.
 */
package com.hg.panzerpanic.util;

/**
 * A point in pixels.
 */
public class CGPoint {

	public float x, y;

	public CGPoint(float x, float y) {
		this.x = x;
		this.y = y;
	}
}
