// Stand-in for JBox2D 2.0's World, handing the physics to a dyn4j world.
package org.jbox2d.dynamics;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.dyn4j.dynamics.Settings;
import org.dyn4j.world.WorldCollisionData;
import org.jbox2d.collision.AABB;
import org.jbox2d.collision.shapes.Shape;
import org.jbox2d.common.Vec2;
import org.jbox2d.dynamics.contacts.ContactPoint;

/**
 * Bodies, their steps and contacts. dyn4j needs no world box, so the AABB is not used.
 */
public class World {

	/** Fastest speed of a body, physics units per second. */
	private static final float MAX_SPEED = 200f;

	final org.dyn4j.world.World<org.dyn4j.dynamics.Body> world = new org.dyn4j.world.World<org.dyn4j.dynamics.Body>();
	private Body bodies;
	private ContactListener listener;
	/** Pairs of shapes that touched after the last step. */
	private Map<List<Shape>, ContactPoint> touching = new HashMap<List<Shape>, ContactPoint>();

	public World(AABB worldAABB, Vec2 gravity, boolean doSleep) {
		world.setGravity(gravity.x, gravity.y);
		world.getSettings().setAtRestDetectionEnabled(doSleep);
	}

	public void setContactListener(ContactListener l) {
		listener = l;
	}

	public Body createBody(BodyDef def) {
		Body b = new Body(this, def);
		world.addBody(b.body);
		b.next = bodies;
		if (bodies != null) bodies.prev = b;
		bodies = b;
		return b;
	}

	/** A body that is no longer in the world is left alone. */
	public void destroyBody(Body b) {
		if (!world.removeBody(b.body)) return;
		if (b.prev != null) b.prev.next = b.next;
		else bodies = b.next;
		if (b.next != null) b.next.prev = b.prev;
		b.prev = b.next = null;
	}

	/** Advances dt seconds, then tells the listener which shapes touch. */
	public void step(float dt, int iterations) {
		Settings s = world.getSettings();
		s.setVelocityConstraintSolverIterations(iterations);
		s.setPositionConstraintSolverIterations(iterations);
		s.setMaximumTranslation(MAX_SPEED * dt);
		world.step(1, dt);

		Map<List<Shape>, ContactPoint> now = new HashMap<List<Shape>, ContactPoint>();
		List<ContactPoint> added = new ArrayList<ContactPoint>();
		List<ContactPoint> kept = new ArrayList<ContactPoint>();
		for (Iterator<WorldCollisionData<org.dyn4j.dynamics.Body>> i = world.getCollisionDataIterator(); i.hasNext();) {
			WorldCollisionData<org.dyn4j.dynamics.Body> d = i.next();
			if (!d.isManifoldCollision()) continue;
			Shape s1 = (Shape) d.getFixture1().getUserData();
			Shape s2 = (Shape) d.getFixture2().getUserData();
			List<Shape> pair = Arrays.asList(s1, s2);
			ContactPoint p = touching.remove(pair);
			if (p == null) {
				p = new ContactPoint();
				p.shape1 = s1;
				p.shape2 = s2;
				added.add(p);
			} else {
				kept.add(p);
			}
			now.put(pair, p);
		}
		Map<List<Shape>, ContactPoint> gone = touching;
		touching = now;
		if (listener == null) return;
		for (ContactPoint p : gone.values()) listener.remove(p);
		for (ContactPoint p : added) listener.add(p);
		for (ContactPoint p : kept) listener.persist(p);
	}

	/** The newest body; Body.getNext walks the rest. */
	public Body getBodyList() {
		return bodies;
	}
}
