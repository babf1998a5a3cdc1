// Stand-in for JBox2D 2.0's BodyDef.
package org.jbox2d.dynamics;

import org.jbox2d.common.Vec2;

/**
 * Where a new body starts (physics units, radians) and how fast it loses speed.
 */
public class BodyDef {

	public Vec2 position = new Vec2();

	public float angle;

	public float linearDamping;

	public float angularDamping;
}
