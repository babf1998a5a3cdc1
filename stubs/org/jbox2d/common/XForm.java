// Stand-in for JBox2D 2.0's XForm: a body's position and rotation.
package org.jbox2d.common;

/**
 * Position and angle (radians) of a body, as handed to Shape.testPoint.
 */
public class XForm {

	public Vec2 position = new Vec2();

	/**
	 * JBox2D's XForm holds a rotation matrix R, not an angle.
	 */
	public float angle;
}
