/*
 * Keeps an Anchored sprite and a Box2D body in step. update copies the body's pose into pixels and
 * degrees, while setPosition and setAngle write the sprite and the body together, each keeping the
 * other half of the body's pose.
 */
package com.hg.panzerpanic.game.object.classes;

import com.hg.panzerpanic.game.object.Battlefield;
import com.hg.panzerpanic.util.CGPoint;

import org.jbox2d.common.Vec2;
import org.jbox2d.dynamics.Body;

/**
 * Sprite that follows a physics body. The body works in physics units (Battlefield.PHYSICS_SCALE
 * of a pixel) and radians; its local +y is the sprite's up.
 */
public class Physical extends Anchored {

	public Body body;

	public void update(float dt) {
		Vec2 p = body.getPosition();
		position.x = p.x / Battlefield.PHYSICS_SCALE;
		position.y = p.y / Battlefield.PHYSICS_SCALE;
		angle = (float) (body.getAngle() * 180.0 / Math.PI);
	}

	public void setPosition(CGPoint p) {
		position.x = p.x;
		position.y = p.y;
		body.setXForm(new Vec2(p.x * Battlefield.PHYSICS_SCALE, p.y * Battlefield.PHYSICS_SCALE), body.getAngle());
	}

	public void setAngle(float degrees) {
		angle = degrees;
		body.setXForm(body.getPosition(), (float) (degrees * Math.PI / 180.0));
	}
}
