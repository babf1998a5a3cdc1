/*
 * Smoke puffs are sprites with a random texture and turn, placed on a copy of a point. Each update
 * ages the puff, lifts it and grows it. draw fades it by the same age. At LIFETIME the puff
 * removes itself from Battlefield's smoke list.
 */
package com.hg.panzerpanic.game.object;

import com.hg.panzerpanic.game.GameThread;
import com.hg.panzerpanic.game.object.classes.Anchored;
import com.hg.panzerpanic.gfx.util.Texture2D;
import com.hg.panzerpanic.gfx.util.TextureManager;
import com.hg.panzerpanic.util.CGPoint;
import com.hg.panzerpanic.util.Util;

import java.util.Random;

import javax.microedition.khronos.opengles.GL10;

/**
 * Puff of smoke from a damaged or destroyed tank. It rises, grows and fades, then takes itself out
 * of the battlefield's smoke list.
 */
public class Smoke extends Anchored {

	public static final float LIFETIME = 2.0f;
	public static final float RISE_SPEED = 20.0f; // Pixel pro Sekunde
	public static final float SCALE_START = 0.5f;
	public static final float SCALE_END = 1.5f;
	public static final float ALPHA_START = 0.7f;
	public static final float ALPHA_END = 0.0f;

	static Texture2D[] puffs;

	public static void initTextures(GL10 gl) {
		puffs = TextureManager.getTextures("rauch_b%d.pvr", 1, 5);
	}

	public static Smoke initWithPosition(CGPoint aPosition) {
		Smoke smoke = new Smoke();
		smoke._initWithPosition(aPosition);
		return smoke;
	}

	Texture2D tex;
	float age;

	private Smoke() {
	}

	private void _initWithPosition(CGPoint aPosition) {
		Random rnd = GameThread.mRandom;

		tex = puffs[rnd.nextInt(puffs.length)];
		setSize(tex.pixelsWide, tex.pixelsHigh);
		// Centred anchor, so the puff grows and turns about its middle.
		anchor = 66;
		setScale(SCALE_START, SCALE_START);

		// A copy of the point, so a tank that moves on does not drag its smoke with it.
		position = new CGPoint(aPosition.x, aPosition.y);
		angle = rnd.nextInt(360);
	}

	public void update(float dt) {
		age += dt;
		position.y += RISE_SPEED * dt;
		// At age 1 s the scale is 0.5 + 1.0 * 1/2 = 1.0. From 2 s on it stays 1.5.
		float s = Util.lerp(SCALE_START, SCALE_END, age, LIFETIME);
		setScale(s, s);

		if (age >= LIFETIME) {
			// The puff is gone after the update in which age first reaches LIFETIME. By then it
			// has risen 40 pixels.
			Battlefield.getBattlefield().smoke.removeElement(this);
		}
	}

	public void draw(GL10 gl) {
		gl.glPushMatrix();
		// Alpha falls from 0.7 at age 0 to 0.35 at 1 s and 0 at 2 s.
		gl.glColor4f(1.0f, 1.0f, 1.0f, Util.lerp(ALPHA_START, ALPHA_END, age, LIFETIME));
		applyTransform();
		tex.draw(gl);
		gl.glPopMatrix();
	}
}
