// Stand-in for JBox2D 2.0's PolygonDef; the polygon goes to dyn4j.
package org.jbox2d.collision.shapes;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.dyn4j.geometry.Convex;
import org.dyn4j.geometry.Geometry;
import org.dyn4j.geometry.Polygon;
import org.dyn4j.geometry.Vector2;
import org.dyn4j.geometry.hull.MonotoneChain;
import org.jbox2d.common.Vec2;

/**
 * A convex polygon in body coordinates. The body gets the convex hull of the vertices.
 */
public class PolygonDef extends ShapeDef {

	private final List<Vec2> vertices = new ArrayList<Vec2>();

	public void addVertex(Vec2 v) {
		vertices.add(new Vec2(v.x, v.y));
	}

	/** Moves the vertices so that the centroid of their polygon is the origin. */
	public void centrify() {
		Vector2 c = Geometry.getAreaWeightedCenter(hull());
		for (Vec2 v : vertices) {
			v.x -= c.x;
			v.y -= c.y;
		}
	}

	/** Replaces the vertices by their convex hull, counter-clockwise. */
	public void convexify() {
		Vector2[] hull = hull();
		vertices.clear();
		for (Vector2 p : hull) {
			vertices.add(new Vec2((float) p.x, (float) p.y));
		}
	}

	private Vector2[] hull() {
		Vector2[] points = new Vector2[vertices.size()];
		for (int i = 0; i < points.length; i++) {
			points[i] = new Vector2(vertices.get(i).x, vertices.get(i).y);
		}
		return new MonotoneChain().generate(points);
	}

	@Override
	public List<? extends Convex> geometry() {
		// Any number and order of vertices works here because the hull is taken; JBox2D expects at
		// most eight convex, counter-clockwise vertices.
		return Collections.singletonList(new Polygon(hull()));
	}
}
