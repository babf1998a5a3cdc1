// Stand-in for JBox2D 2.0's Body, moved by a dyn4j body.
package org.jbox2d.dynamics;

import org.dyn4j.geometry.Convex;
import org.dyn4j.geometry.MassType;
import org.dyn4j.geometry.Transform;
import org.dyn4j.geometry.Vector2;
import org.jbox2d.collision.shapes.Shape;
import org.jbox2d.collision.shapes.ShapeDef;
import org.jbox2d.common.Vec2;
import org.jbox2d.common.XForm;

/**
 * A rigid body. Its position is the body origin, in physics units. It is static until
 * setMassFromShapes finds mass in its shapes.
 */
public class Body {

	final org.dyn4j.dynamics.Body body = new org.dyn4j.dynamics.Body();
	private final World world;
	private Shape shapes;
	private Object userData;

	/** Neighbours in the world's body list. */
	Body prev, next;

	Body(World world, BodyDef def) {
		this.world = world;
		body.getTransform().setRotation(def.angle);
		body.getTransform().setTranslation(def.position.x, def.position.y);
		body.setLinearDamping(def.linearDamping);
		body.setAngularDamping(def.angularDamping);
	}

	/** Adds the shape(s) of def; an edge chain gives one shape per edge. Returns the newest. */
	public Shape createShape(ShapeDef def) {
		for (Convex c : def.geometry()) {
			shapes = new Shape(this, body.addFixture(c, def.density, def.friction, def.restitution), shapes);
		}
		// keeps the mass type (static until setMassFromShapes) but brings centre and reach up
		// to date, which continuous collision needs
		body.updateMass();
		return shapes;
	}

	/** Mass from the shapes' density; with none the body stays static. */
	public void setMassFromShapes() {
		body.setMass(MassType.NORMAL);
	}

	public void setBullet(boolean flag) {
		body.setBullet(flag);
	}

	public boolean isBullet() {
		return body.isBullet();
	}

	public boolean isStatic() {
		return body.getMass().isInfinite();
	}

	public void setLinearVelocity(Vec2 v) {
		body.setLinearVelocity(v.x, v.y);
		body.setAtRest(false);
	}

	public Vec2 getLinearVelocity() {
		Vector2 v = body.getLinearVelocity();
		return new Vec2((float) v.x, (float) v.y);
	}

	public void setUserData(Object data) {
		userData = data;
	}

	public Object getUserData() {
		return userData;
	}

	/** A copy of the body origin. */
	public Vec2 getPosition() {
		Transform t = body.getTransform();
		return new Vec2((float) t.getTranslationX(), (float) t.getTranslationY());
	}

	public float getAngle() {
		return (float) body.getTransform().getRotationAngle();
	}

	/** Puts the body origin at position, turned by angle (radians). */
	public boolean setXForm(Vec2 position, float angle) {
		body.getTransform().setRotation(angle);
		body.getTransform().setTranslation(position.x, position.y);
		body.setAtRest(false);
		// contacts are found again before the next step is solved
		world.world.setUpdateRequired(true);
		// Always true here; JBox2D returns false when the body is frozen or has left the world
		// box.
		return true;
	}

	public XForm getXForm() {
		XForm xf = new XForm();
		xf.position = getPosition();
		xf.angle = getAngle();
		return xf;
	}

	public Shape getShapeList() {
		return shapes;
	}

	/** The force acts during the next step. */
	public void applyForce(Vec2 force, Vec2 worldPoint) {
		body.applyForce(new Vector2(force.x, force.y), new Vector2(worldPoint.x, worldPoint.y));
	}

	public void applyImpulse(Vec2 impulse, Vec2 worldPoint) {
		body.applyImpulse(new Vector2(impulse.x, impulse.y), new Vector2(worldPoint.x, worldPoint.y));
	}

	public Vec2 getWorldLocation(Vec2 localPoint) {
		Vector2 p = body.getWorldPoint(new Vector2(localPoint.x, localPoint.y));
		return new Vec2((float) p.x, (float) p.y);
	}

	/** The next body of the world, or null. */
	public Body getNext() {
		return next;
	}
}
