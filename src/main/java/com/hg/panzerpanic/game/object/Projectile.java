/*
 * A fired shell. The factory doubles the given velocity, builds a small, fully bouncing JBox2D
 * bullet body moving at that speed, and tags the body with the projectile. Each update explodes it
 * once its speed falls below 20, when live is cleared, or when the gamemode is no longer in game.
 * explode applies a blast, leaves a crater in the army's color, removes the shell from the
 * battlefield's projectile list and destroys the body. configRenderPipeline sets alpha blending
 * with the additive texture mode; revertRenderPipeline only returns the texture mode to MODULATE.
 */
package com.hg.panzerpanic.game.object;

import com.hg.panzerpanic.game.GameThread;
import com.hg.panzerpanic.game.object.classes.Physical;
import com.hg.panzerpanic.gfx.util.Texture2D;
import com.hg.panzerpanic.gfx.util.TextureManager;
import com.hg.panzerpanic.util.Sound;

import javax.microedition.khronos.opengles.GL10;

import org.jbox2d.collision.shapes.CircleDef;
import org.jbox2d.common.Vec2;
import org.jbox2d.dynamics.BodyDef;

public class Projectile extends Physical {

	public static final float BLASTIMPULSE = 1500f;
	
	public static final float BLASTRADIUS = 10f;
	
	static Texture2D bullet, vignette;
	Vec2 velocity;
	float red, green, blue;
	public Army army;
	Battlefield battlefield;
	public boolean live;
	
	public static void initTextures(GL10 gl) {
		bullet = TextureManager.getTexture("geschoss_1.pvr");
		vignette = TextureManager.getTexture("geschoss_1s.pvr");
	}
	
	public static void configRenderPipeline(GL10 gl) {
		// Blending einschalten
		gl.glEnable(GL10.GL_BLEND);
		gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
		
		// Texturing einschalten
		gl.glEnable(GL10.GL_TEXTURE_2D);
		gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
		gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
		gl.glMatrixMode(GL10.GL_MODELVIEW);
		
		// Speziellen Texturmodus einstellen
		gl.glTexEnvx(GL10.GL_TEXTURE_ENV, GL10.GL_TEXTURE_ENV_MODE, GL10.GL_ADD);
	}
	
	public static void revertRenderPipeline(GL10 gl) {
		
		// Ursprünglichen Texturmodus wieder einstellen
		gl.glTexEnvx(GL10.GL_TEXTURE_ENV, GL10.GL_TEXTURE_ENV_MODE, GL10.GL_MODULATE);
	}
	
	public static Projectile initWithArmyAndVelocityAndBattlefield(Army anArmy,
			Vec2 aVelocity, Battlefield aBattlefield) {
		Projectile proj = new Projectile();
		proj._initWithArmyAndVelocityAndBattlefield(anArmy, aVelocity, aBattlefield);
		return proj;
	}
	
	private Projectile() {
	}
	
	private void _initWithArmyAndVelocityAndBattlefield(Army anArmy, Vec2 aVelocity,
			Battlefield aBattlefield) {
		velocity = aVelocity;
		// mulLocal scales the caller's Vec2 in place, so the vector passed in is doubled as well.
		velocity.mulLocal(2);
		battlefield = aBattlefield;
		
		army = anArmy;
		red = army.ammoRed;
		green = army.ammoGreen;
		blue = army.ammoBlue;
		
		anchor = 66;
		setSize(bullet.pixelsWide, bullet.pixelsHigh);
		
		BodyDef bodyDef = new BodyDef();
		bodyDef.position.set(position.x * Battlefield.PHYSICS_SCALE,
				position.y * Battlefield.PHYSICS_SCALE);
		// The body angle is in radians, while the sprite angle field is in degrees offset by -90.
		// For example, velocity (0, 5) gives π/2 and 0 degrees.
		bodyDef.angle = (float) (Math.atan2(velocity.y, velocity.x));
		angle = (float) (bodyDef.angle * 180f / Math.PI - 90.0);
		bodyDef.linearDamping = 2f;
		bodyDef.angularDamping = 10f;
		
		CircleDef shapeDef = new CircleDef();
		shapeDef.radius = 0.5f;
		shapeDef.density = 4.0f;
		shapeDef.friction = 0.3f;
		// A restitution of 1 keeps the full speed through bounces. Linear damping lowers the speed
		// toward the threshold checked in update.
		shapeDef.restitution = 1.0f;
		
		body = Battlefield.world.createBody(bodyDef);
		body.createShape(shapeDef);
		body.setMassFromShapes();
		// Bullet mode makes JBox2D use continuous collision, so a fast shell is checked against
		// bodies it would otherwise pass between steps.
		body.setBullet(true);
		body.setLinearVelocity(velocity);
		body.setUserData(this);
		
		live = true;
	}

	@Override
	public void update(float dt) {
		super.update(dt);
		Vec2 vel = body.getLinearVelocity();
		// 400 is 20 squared, which avoids a square root.
		if (vel.lengthSquared() < 400.0f || live == false || !GameThread.mGamemode.isIngame()) {
			explode();
		}
	}

	public void drawVignette(GL10 gl) {
		gl.glPushMatrix();
		gl.glColor4f(red, green, blue, 1.0f);
		// sin(now) spans -1..1 over a period of 2π seconds.
		float s = (float) Math.sin(Battlefield.now());
		applyTransformWithScale(s);
		vignette.draw(gl);
		gl.glPopMatrix();
	}
	
	public void drawBullet(GL10 gl) {
		gl.glPushMatrix();
		gl.glColor4f(red, green, blue, 1.0f);
		// (sin(40t) + 9) / 10 makes the bullet scale pulse between 0.8 and 1.0.
		float s = (float) (Math.sin(Battlefield.now() * 40.0f) + 9) / 10.0f;
		applyTransformWithScale(s);
		bullet.draw(gl);
		gl.glPopMatrix();
	}

	public void explode() {
		battlefield.explosion(position, BLASTIMPULSE, BLASTRADIUS);

		// Blotch erstellen
		Blotch bolly = Blotch.initWithArmy(army);
		bolly.position.x = position.x;
		bolly.position.y = position.y;
		
		battlefield.blotches.addElement(bolly);
		battlefield.projectiles.removeElement(this);
		
		Battlefield.world().destroyBody(body);
		// The ground-hit sound plays only while live is still set, that is, when the shell slowed
		// down or the game stopped. When live was cleared elsewhere, no sound plays.
		if (live) Sound.playSound(Sound.mProjectileHitGround);
	}

}
