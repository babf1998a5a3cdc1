// Stand-in for JBox2D 2.0's EdgeChainDef: a chain of edges, handed to dyn4j as links.
package org.jbox2d.collision.shapes;

import java.util.ArrayList;
import java.util.List;

import org.dyn4j.geometry.Convex;
import org.dyn4j.geometry.Geometry;
import org.dyn4j.geometry.Vector2;
import org.jbox2d.common.Vec2;

/**
 * Edges from vertex to vertex; as a loop the last vertex joins the first. Density stays 0, so a
 * body of edges is static.
 */
public class EdgeChainDef extends ShapeDef {

	private final List<Vector2> vertices = new ArrayList<Vector2>();

	private boolean loop;

	public void addVertex(Vec2 v) {
		vertices.add(new Vector2(v.x, v.y));
	}

	public void setIsLoop(boolean isLoop) {
		loop = isLoop;
	}

	@Override
	public List<? extends Convex> geometry() {
		return Geometry.createLinks(vertices, loop);
	}
}
