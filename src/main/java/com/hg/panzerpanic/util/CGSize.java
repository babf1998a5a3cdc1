/*
 * Mutable width,height pair; Anchored.setSize changes it in place.
 */
package com.hg.panzerpanic.util;

/**
 * A size in pixels.
 */
public class CGSize {

	public float width, height;

	public CGSize(float width, float height) {
		this.width = width;
		this.height = height;
	}
}
