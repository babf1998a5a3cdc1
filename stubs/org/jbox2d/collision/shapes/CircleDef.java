// Stand-in for JBox2D 2.0's CircleDef: a circle around the body origin.
package org.jbox2d.collision.shapes;

import java.util.Collections;
import java.util.List;

import org.dyn4j.geometry.Circle;
import org.dyn4j.geometry.Convex;

public class CircleDef extends ShapeDef {

	/**
	 * Starts at 0 here, unlike JBox2D, where a new CircleDef has radius 1.
	 */
	public float radius;

	@Override
	public List<? extends Convex> geometry() {
		return Collections.singletonList(new Circle(radius));
	}
}
