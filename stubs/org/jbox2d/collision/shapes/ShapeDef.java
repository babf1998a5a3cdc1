// Stand-in for JBox2D 2.0's ShapeDef; the geometry goes to dyn4j.
package org.jbox2d.collision.shapes;

import java.util.List;

import org.dyn4j.geometry.Convex;

/**
 * What a shape is made of. Density 0 gives no mass.
 */
public abstract class ShapeDef {

	public float density = 0f;

	public float friction = 0.2f;

	public float restitution = 0f;

	/** The dyn4j shapes for Body.createShape (one fixture each); not JBox2D API. */
	public abstract List<? extends Convex> geometry();
}
