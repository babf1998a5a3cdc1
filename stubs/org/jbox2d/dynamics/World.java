// Stand-in for JBox2D 2.0's World, handing the physics to a dyn4j world.
package org.jbox2d.dynamics;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.dyn4j.dynamics.Settings;
import org.dyn4j.dynamics.contact.Contact;
import org.dyn4j.world.ContactCollisionData;
import org.dyn4j.world.WorldCollisionData;
import org.dyn4j.world.listener.ContactListenerAdapter;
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
	/** Pairs of shapes that touched during the last step. */
	private Map<List<Shape>, ContactPoint> touching = new HashMap<List<Shape>, ContactPoint>();
	/** Pairs of shapes that touched at some time during the current step, in the order found. */
	private final Set<List<Shape>> found = new LinkedHashSet<List<Shape>>();

	public World(AABB worldAABB, Vec2 gravity, boolean doSleep) {
		world.setGravity(gravity.x, gravity.y);
		world.getSettings().setAtRestDetectionEnabled(doSleep);
		// dyn4j may find an overlap when the step begins and solve it within the same step
		world.addContactListener(new ContactListenerAdapter<org.dyn4j.dynamics.Body>() {
			@Override
			public void begin(ContactCollisionData<org.dyn4j.dynamics.Body> d, Contact contact) {
				found.add(pair(d));
			}
		});
	}

	private static List<Shape> pair(ContactCollisionData<org.dyn4j.dynamics.Body> d) {
		return Arrays.asList((Shape) d.getFixture1().getUserData(), (Shape) d.getFixture2().getUserData());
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
		// Its touching pairs are reported removed only at the next step; JBox2D's destroyBody
		// reports them at once.
		if (!world.removeBody(b.body)) return;
		if (b.prev != null) b.prev.next = b.next;
		else bodies = b.next;
		if (b.next != null) b.next.prev = b.prev;
		b.prev = b.next = null;
	}

	/**
	 * Advances dt seconds, then tells the listener which shapes touch: a pair that touched at any
	 * time of the step counts as touching, also one that the step has pushed apart again.
	 */
	public void step(float dt, int iterations) {
		Settings s = world.getSettings();
		s.setVelocityConstraintSolverIterations(iterations);
		s.setPositionConstraintSolverIterations(iterations);
		s.setMaximumTranslation(MAX_SPEED * dt);
		found.clear();
		world.step(1, dt);

		for (Iterator<WorldCollisionData<org.dyn4j.dynamics.Body>> i = world.getCollisionDataIterator(); i.hasNext();) {
			WorldCollisionData<org.dyn4j.dynamics.Body> d = i.next();
			if (d.isManifoldCollision()) found.add(pair(d));
		}
		Map<List<Shape>, ContactPoint> now = new HashMap<List<Shape>, ContactPoint>();
		List<ContactPoint> added = new ArrayList<ContactPoint>();
		List<ContactPoint> kept = new ArrayList<ContactPoint>();
		for (List<Shape> pair : found) {
			ContactPoint p = touching.remove(pair);
			if (p == null) {
				p = new ContactPoint();
				p.shape1 = pair.get(0);
				p.shape2 = pair.get(1);
				added.add(p);
			} else {
				kept.add(p);
			}
			now.put(pair, p);
		}
		Map<List<Shape>, ContactPoint> gone = touching;
		touching = now;
		// The listener is called after the step, once per shape pair and removals first; JBox2D
		// calls it during the step, once per contact point.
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
