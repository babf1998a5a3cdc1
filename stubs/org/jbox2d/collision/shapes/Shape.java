// Stand-in for JBox2D 2.0's Shape: one dyn4j fixture of a body.
package org.jbox2d.collision.shapes;

import org.dyn4j.dynamics.BodyFixture;
import org.dyn4j.geometry.Transform;
import org.dyn4j.geometry.Vector2;
import org.jbox2d.common.Vec2;
import org.jbox2d.common.XForm;
import org.jbox2d.dynamics.Body;

public class Shape {

	private final Body body;
	private final BodyFixture fixture;
	private final Shape next;

	/** Made by Body.createShape; not JBox2D API. */
	public Shape(Body body, BodyFixture fixture, Shape next) {
		this.body = body;
		this.fixture = fixture;
		this.next = next;
		fixture.setUserData(this);
	}

	public Body getBody() {
		return body;
	}

	/** Tells whether the world point p lies in this shape placed by xf. */
	public boolean testPoint(XForm xf, Vec2 p) {
		Transform t = new Transform();
		t.setRotation(xf.angle);
		t.setTranslation(xf.position.x, xf.position.y);
		return fixture.getShape().contains(new Vector2(p.x, p.y), t);
	}

	/** The next shape of the same body, or null. */
	public Shape getNext() {
		return next;
	}
}
