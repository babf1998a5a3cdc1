// Stand-in for JBox2D 2.0's Vec2 (the members the game calls).
package org.jbox2d.common;

/**
 * A 2D vector in physics units.
 */
public class Vec2 {

	public float x, y;

	public Vec2() {
	}

	public Vec2(float x, float y) {
		this.x = x;
		this.y = y;
	}

	public Vec2 set(float x, float y) {
		this.x = x;
		this.y = y;
		return this;
	}

	/** Returns a new vector; this one stays as it is. */
	public Vec2 mul(float a) {
		return new Vec2(x * a, y * a);
	}

	public Vec2 mulLocal(float a) {
		x *= a;
		y *= a;
		return this;
	}

	/** Returns this - v as a new vector. */
	public Vec2 sub(Vec2 v) {
		return new Vec2(x - v.x, y - v.y);
	}

	public float length() {
		return (float) Math.sqrt(x * x + y * y);
	}

	public float lengthSquared() {
		return x * x + y * y;
	}

	/** Scales this to length 1 and returns the old length; a zero vector stays zero. */
	public float normalize() {
		float length = length();
		// Any non-zero length is scaled here; JBox2D returns 0 and leaves a vector shorter than
		// its epsilon unchanged.
		if (length > 0) {
			x /= length;
			y /= length;
		}
		return length;
	}
}
