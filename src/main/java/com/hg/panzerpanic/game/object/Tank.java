/*
 * Builds a tank as a rectangular Box2D body sized to its art, then each update syncs the sprite
 * from the body, destroys the tank once damage exceeds hitpoints, advances the track-link
 * animation, lets the computer steer red tanks in arcade, fires when shouldFire is set and puffs
 * smoke by damage. Firing and destruction push shells, flashes, wrecks, craters and smoke into the
 * battlefield's lists. Drawing is split into shadow, body and turret passes, each tinting line art
 * over paper art. initTextures must run before any tank is created, since the constructor sizes
 * the body from the textures.
 */
package com.hg.panzerpanic.game.object;

import com.hg.panzerpanic.game.GameThread;
import com.hg.panzerpanic.game.RenderThread;
import com.hg.panzerpanic.game.object.classes.Physical;
import com.hg.panzerpanic.gfx.util.Texture2D;
import com.hg.panzerpanic.gfx.util.TextureManager;
import com.hg.panzerpanic.util.CGPoint;
import com.hg.panzerpanic.util.Sound;

import java.util.Random;

import javax.microedition.khronos.opengles.GL10;

import org.jbox2d.collision.shapes.PolygonDef;
import org.jbox2d.common.Vec2;
import org.jbox2d.dynamics.BodyDef;

/**
 * Tank of an army: driven by a player's finger or, in arcade, by the computer for the red army.
 * Hull, tracks and turret are paper textures with lines tinted in the army's colour; the first
 * player's army uses the art numbered 1, the other army the art numbered 2.
 */
public class Tank extends Physical {

	/** Hits a tank takes beyond this number destroy it; GamemodeArcade sets its own. */
	public static final int HITPOINTS = 2;

	/**
	 * Impulse and radius handed to battlefield.explosion when the tank is destroyed.
	 */
	public static final float BLASTIMPULSE = 3000f;

	public static final float BLASTRADIUS = 15f;

	/** Drive force factor while turbo > 0 */
	public static final float TURBO_FACTOR = 2.0f;

	/** Move events a flick may take and still be a shot */
	public static final int MAX_SHOT_INPUT = 6;

	/** Seconds between the computer's shots, plus up to one second at random */
	public static final float AI_FIRE_INTERVAL = 3.0f;

	/** Seconds between two puffs of a tank with one hit; more hits, more smoke */
	public static final float SMOKE_INTERVAL = 0.6f;

	/** Puffs left by a destroyed tank */
	public static final int WRECK_SMOKE = 3;

	/** Shell radius (0.5 physics units) in pixels, plus one */
	public static final float SHELL_CLEARANCE = 6.0f;

	/** Pixels after which the track links look the same again */
	public static final float LINK_PITCH = 4.0f;

	/*
	 * Static members
	 */
	static Texture2D shadow, links;
	/**
	 * Each array is indexed by variant. The P textures are drawn plain white, the L textures
	 * tinted by drawLines.
	 */
	static Texture2D[] hullsP, hullsL, turretsP, turretsL, tracksP, tracksL;

	/*
	 * Static methods
	 */
	public static void initTextures(GL10 gl) {
		shadow = TextureManager.getTexture("schatten.pvr");
		hullsP = TextureManager.getTextures("rumpf_%dp.pvr", 1, 2);
		hullsL = TextureManager.getTextures("rumpf_%dl.pvr", 1, 2);
		turretsP = TextureManager.getTextures("turm_%dp.pvr", 1, 2);
		turretsL = TextureManager.getTextures("turm_%dl.pvr", 1, 2);
		tracksP = TextureManager.getTextures("kette_%dp.pvr", 1, 2);
		tracksL = TextureManager.getTextures("kette_%dl.pvr", 1, 2);
		links = TextureManager.getTexture("glieder_l.pvr");
	}

	/**
	 * Sets the state that drawBody and drawTurret assume: alpha blending, 2D texturing, vertex and
	 * texcoord arrays, and the modelview matrix as current.
	 */
	public static void configRenderPipeline(GL10 gl) {
		// Blending einschalten
		gl.glEnable(GL10.GL_BLEND);
		gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);

		// Texturing einschalten
		gl.glEnable(GL10.GL_TEXTURE_2D);
		gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
		gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
		gl.glMatrixMode(GL10.GL_MODELVIEW);
	}

	/**
	 * Leaves alpha blending, modulate mode and opaque white. Otherwise whatever is drawn next
	 * would take the colour of the last drawLines call.
	 */
	public static void revertRenderPipeline(GL10 gl) {
		gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
		gl.glTexEnvx(GL10.GL_TEXTURE_ENV, GL10.GL_TEXTURE_ENV_MODE, GL10.GL_MODULATE);
		gl.glColor4f(1.0f, 1.0f, 1.0f, 1.0f);
	}

	public static Tank initWithArmyAndBattlefield(Army anArmy, Battlefield aBattlefield) {
		Tank tank = new Tank();
		tank._initWithArmyAndBattlefield(anArmy, aBattlefield);
		return tank;
	}

	/*
	 * Members
	 */
	public Army army;
	/**
	 * Starts along +y, so the turret faces the front of an unturned tank until something aims it.
	 */
	public Vec2 aim = new Vec2(0, 1);
	/**
	 * Hits taken. update destroys the tank once this exceeds hitpoints, and each hit shortens the
	 * time between puffs.
	 */
	public int damage;
	public int hitpoints;
	/**
	 * Draws the hull lines in the army's explosion colour. update clears it after a shot.
	 */
	public boolean selected;
	/**
	 * canFire compares this count with MAX_SHOT_INPUT.
	 */
	public int shotinput;
	/**
	 * Consumed by the next update, which fires along aim and clears it.
	 */
	public boolean shouldFire;
	/**
	 * Time after which the computer may fire again. It starts at creation, so the first computer
	 * shot comes more than AI_FIRE_INTERVAL later.
	 */
	public float fireTime;
	/**
	 * Seconds of turbo left, written each frame by the turbo Powerup. While above zero, getSpeed
	 * doubles the force.
	 */
	public float turbo;
	public int aiStrategy;
	public int aiEngineLevel;
	public int aiGunLevel;

	Battlefield battlefield;
	int id;
	/**
	 * 0 for the first player's army, 1 otherwise.
	 */
	int variant;
	/**
	 * Starts at 0, so the first update with damage puffs at once.
	 */
	float smokeTime;
	/**
	 * Offset of the link texture along the tank's length, in pixels.
	 */
	float linkPhase;

	private Tank() {
	}

	private void _initWithArmyAndBattlefield(Army anArmy, Battlefield aBattlefield) {
		army = anArmy;
		battlefield = aBattlefield;
		variant = army.mPlayer == Army.sOne ? 0 : 1;
		hitpoints = HITPOINTS;
		fireTime = Battlefield.now();

		// The body covers hull and tracks, whatever size the art has.
		anchor = 66;
		// The larger of hull and track in each direction. A 40x56 hull on 44x52 tracks gives a
		// 44x56 tank.
		setSize(Math.max(hullsP[variant].pixelsWide, tracksP[variant].pixelsWide),
				Math.max(hullsP[variant].pixelsHigh, tracksP[variant].pixelsHigh));

		BodyDef bodyDef = new BodyDef();
		// position is still (0, 0) here, so the body starts at the origin until setPosition moves
		// body and sprite together.
		bodyDef.position.set(position.x * Battlefield.PHYSICS_SCALE,
				position.y * Battlefield.PHYSICS_SCALE);
		bodyDef.angle = angle;
		// Stops by itself once no longer pulled
		bodyDef.linearDamping = 3.0f;
		bodyDef.angularDamping = 3.0f;

		body = Battlefield.world().createBody(bodyDef);

		// Half extents in physics units. The box is centred on the body's origin, which lines up
		// with the centred anchor.
		float hw = size.width / 2.0f * Battlefield.PHYSICS_SCALE;
		float hh = size.height / 2.0f * Battlefield.PHYSICS_SCALE;
		PolygonDef shapeDef = new PolygonDef();
		shapeDef.addVertex(new Vec2(-hw, -hh));
		shapeDef.addVertex(new Vec2(hw, -hh));
		shapeDef.addVertex(new Vec2(hw, hh));
		shapeDef.addVertex(new Vec2(-hw, hh));
		shapeDef.density = 1.0f;
		shapeDef.friction = 0.4f;
		shapeDef.restitution = 0.2f;

		body.createShape(shapeDef);
		// Mass follows from box area at density 1, so larger art makes a heavier tank.
		body.setMassFromShapes();
		// Lets code that holds only the body get back to this Tank.
		body.setUserData(this);
	}

	/**
	 * The id picks the wreck: Army numbers its tanks 0..5 and extra tanks 7.
	 */
	public void setID(int anID) {
		// With ids 0..5 the wrecks differ per tank. destroy takes id % 6.
		id = anID;
	}

	/**
	 * True when the point, in physics units, lies on the tank.
	 */
	public boolean pick(Vec2 point) {
		// Tests against the body's current transform, so a turned tank is picked by its turned
		// box.
		return body.getShapeList().testPoint(body.getXForm(), point);
	}

	public float getSpeed(float force) {
		// With turbo left, a force of 100 becomes 200.
		return turbo > 0 ? force * TURBO_FACTOR : force;
	}

	/**
	 * A flick stays a shot while it is short and, outside arcade, the army has ink left.
	 */
	public boolean canFire() {
		// A flick with 7 move events is no shot. Outside arcade a shot also needs fuelGoal above
		// zero.
		return shotinput <= MAX_SHOT_INPUT && (GameThread.startArcade || army.fuelGoal > 0);
	}

	@Override
	public void update(float dt) {
		// Position and angle come from the body first, so everything below works on this step's
		// pose.
		super.update(dt);

		if (damage > hitpoints) {
			destroy();
			// destroy has destroyed the body and removed the tank, so nothing below may run.
			return;
		}

		// Track links run with the speed along the tank's forward axis (local +y).
		Vec2 v = body.getLinearVelocity();
		double a = angle * Math.PI / 180.0;
		// Dot product of the velocity with local +y turned by angle, (-sin a, cos a). At 90
		// degrees that axis is (-1, 0), so v = (-2, 0) gives forward 2.
		float forward = (float) (-v.x * Math.sin(a) + v.y * Math.cos(a));
		// forward / PHYSICS_SCALE * dt is the pixels moved this step. The remainder keeps the
		// offset within one pitch, between -4 and 4 since Java's % keeps the sign, and a shift by
		// a whole pitch looks the same.
		linkPhase = (linkPhase + forward / Battlefield.PHYSICS_SCALE * dt) % LINK_PITCH;

		// In arcade the red army has no player.
		if (GameThread.startArcade && aiStrategy == 0 && army == GameThread.mGamemode.red) {
			attackNearestEnemy();
		}

		if (shouldFire) {
			// A copy of aim is passed, so aim itself is never handed to the projectile.
			fire(new Vec2(aim.x, aim.y));
			shouldFire = false;
			selected = false;
		}

		if (damage > 0) {
			smokeTime -= dt;
			if (smokeTime <= 0) {
				// One hit gives a puff every 0.6 s, two hits every 0.3 s.
				smokeTime = SMOKE_INTERVAL / damage;
				battlefield.smoke.addElement(Smoke.initWithPosition(position));
			}
		}
	}

	/**
	 * The computer drives toward the nearest blue tank with aiEngineLevel as force and fires at it
	 * at intervals with aiGunLevel as shell speed.
	 */
	private void attackNearestEnemy() {
		Tank target = null;
		float nearest = Float.MAX_VALUE;
		for (Tank t : GameThread.mGamemode.blue.tanks) {
			float dx = t.position.x - position.x;
			float dy = t.position.y - position.y;
			// Compares squared distances; on a tie the earlier tank in the list stays the target.
			if (dx * dx + dy * dy < nearest) {
				nearest = dx * dx + dy * dy;
				target = t;
			}
		}
		if (target == null) {
			// With no blue tanks left, the tank neither drives nor fires this update.
			return;
		}

		// The pixel offset to the target, turned into physics units. It sets both where the turret
		// points and where the tank pulls.
		aim = new Vec2((target.position.x - position.x) * Battlefield.PHYSICS_SCALE,
				(target.position.y - position.y) * Battlefield.PHYSICS_SCALE);

		// Pulled at the same point as a player's tank
		Vec2 force = new Vec2(aim.x, aim.y);
		force.normalize();
		force.mulLocal(getSpeed(aiEngineLevel));
		// The point is 2.5 physics units ahead of the centre along local +y, so the pull drags the
		// nose first and the tank turns toward the target.
		body.applyForce(force, body.getWorldLocation(new Vec2(0.0f, 2.5f)));

		float now = Battlefield.now();
		if (now - fireTime > AI_FIRE_INTERVAL) {
			// A tank created at time 10 fires once now passes 13. With a random 0.4 it next fires
			// after 16.4.
			fireTime = now + GameThread.mRandom.nextFloat();
			Vec2 velocity = new Vec2(aim.x, aim.y);
			velocity.normalize();
			// The shell velocity is aim scaled to length aiGunLevel.
			fire(velocity.mulLocal(aiGunLevel));
		}
	}

	/**
	 * Fires a shell, which flies at twice the given velocity (physics units per second), from
	 * just outside the hull, with a muzzle flash at the hull's edge.
	 */
	private void fire(Vec2 velocity) {
		Random rnd = GameThread.mRandom;

		Vec2 dir = new Vec2(velocity.x, velocity.y);
		// Unit direction used for the spawn offset, the shell's angle and the flash.
		dir.normalize();
		// Radius of the circle around the hull, so the shell is clear of it in every direction
		float r = (float) Math.sqrt(size.width * size.width + size.height * size.height) / 2.0f;

		// For a 40x60 tank, r = sqrt(1600 + 3600) / 2 ≈ 36.1, so the shell starts about 42.1
		// pixels from the centre.
		Projectile shell = Projectile.initWithArmyAndVelocityAndBattlefield(army, velocity, battlefield);
		shell.setPosition(new CGPoint(position.x + dir.x * (r + SHELL_CLEARANCE),
				position.y + dir.y * (r + SHELL_CLEARANCE)));
		// Minus 90 so the shell's local +y points along dir. Direction (1, 0) gives -90 degrees.
		shell.setAngle((float) (Math.atan2(dir.y, dir.x) * 180.0 / Math.PI - 90.0));
		battlefield.projectiles.addElement(shell);

		// Mündungsfeuer
		Blotch flash = Blotch.initWithVectorAndArmy(new CGPoint(dir.x, dir.y), army);
		// The flash sits on the hull's circle, short of the shell's start.
		flash.position.x = position.x + dir.x * r;
		flash.position.y = position.y + dir.y * r;
		battlefield.blotches.addElement(flash);

		Sound.playSound(rnd.nextInt(2) == 0 ? Sound.mTankFire1 : Sound.mTankFire2);
	}

	private void destroy() {
		Random rnd = GameThread.mRandom;

		battlefield.explosion(position, BLASTIMPULSE, BLASTRADIUS);
		Sound.playSound(rnd.nextInt(2) == 0 ? Sound.mTankExplodes1 : Sound.mTankExplodes2);

		// Wrack
		Debris wreck = Debris.initAsWreckWithKeyAndArmy("wrack_" + (id % 6 + 1), army);
		// The key above runs from wrack_1 to wrack_6; id 7 gives 7 % 6 + 1 = 2. The wreck then
		// takes the tank's last pose.
		wreck.setPosition(position);
		wreck.setAngle(angle);
		battlefield.wreckage.addElement(wreck);

		// Krater
		Blotch crater = Blotch.initHugeWithArmy(army);
		crater.position.x = position.x;
		crater.position.y = position.y;
		battlefield.blotches.addElement(crater);

		// WRECK_SMOKE puffs start together at the tank's position, each with its own random
		// texture and turn.
		for (int i = 0; i < WRECK_SMOKE; i++) {
			battlefield.smoke.addElement(Smoke.initWithPosition(position));
		}

		// Removed before the gamemode is told, so onTankDestroyed already sees the army without
		// this tank.
		delete();
		GameThread.mGamemode.onTankDestroyed(this);
	}

	/**
	 * Destroys the body and takes the tank out of its army and the battlefield.
	 */
	public void delete() {
		// The body is destroyed here. update returns right after destroy so it is not read again.
		Battlefield.world.destroyBody(body);
		army.tanks.removeElement(this);
		battlefield.removeTank(this);
	}

	/**
	 * True when the tank's centre is on the screen whose lower left corner is camera.
	 */
	public boolean indicatorVisible(CGPoint camera) {
		// Only the centre counts and the edges are inclusive, unlike isVisible, which counts the
		// whole sprite.
		return position.x >= camera.x && position.x <= camera.x + RenderThread.mWidth
				&& position.y >= camera.y && position.y <= camera.y + RenderThread.mHeight;
	}

	public void drawVignette(GL10 gl) {
		// Schatten
		gl.glMatrixMode(GL10.GL_MODELVIEW);
		gl.glPushMatrix();
		// The offset is added before the turn, so the shadow falls down and to the right whatever
		// the heading.
		applyTransformWithOffset(new CGPoint(2, -2));
		drawCentred(gl, shadow);
		gl.glPopMatrix();
	}

	public void drawBody(GL10 gl) {
		gl.glPushMatrix();
		applyTransform();

		// Ketten, die Glieder laufen beim Fahren mit
		drawPaper(gl, tracksP[variant]);
		// Tracks first, so the hull is drawn over them.
		drawLines(gl, tracksL[variant], army.tankRed, army.tankGreen, army.tankBlue);
		gl.glPushMatrix();
		// Moves the links along the tank's length by linkPhase, inside the already turned frame.
		gl.glTranslatef(0.0f, linkPhase, 0.0f);
		drawLines(gl, links, army.tankRed, army.tankGreen, army.tankBlue);
		gl.glPopMatrix();

		// Rumpf, ausgewählt in der Explosionsfarbe der Armee
		drawPaper(gl, hullsP[variant]);
		// A selected tank's hull lines take the explosion colour; the tracks keep the tank colour.
		if (selected) {
			drawLines(gl, hullsL[variant], army.boomRed, army.boomGreen, army.boomBlue);
		} else {
			drawLines(gl, hullsL[variant], army.tankRed, army.tankGreen, army.tankBlue);
		}

		gl.glPopMatrix();
	}

	public void drawTurret(GL10 gl) {
		gl.glPushMatrix();
		applyTransform();

		// Turm um die Mitte des Panzers in Richtung aim drehen
		float aimAngle = (float) (Math.atan2(aim.y, aim.x) * 180.0 / Math.PI - 90.0);
		// applyTransform already turned by angle, so turning by aimAngle - angle about the centre
		// leaves the turret at aimAngle on screen. A tank at 30 degrees aiming (0, 1) turns its
		// turret by -30.
		gl.glTranslatef(size.width / 2.0f, size.height / 2.0f, 0.0f);
		gl.glRotatef(aimAngle - angle, 0.0f, 0.0f, 1.0f);
		gl.glTranslatef(-size.width / 2.0f, -size.height / 2.0f, 0.0f);

		drawPaper(gl, turretsP[variant]);
		drawLines(gl, turretsL[variant], army.tankRed, army.tankGreen, army.tankBlue);

		gl.glPopMatrix();
	}

	private void drawPaper(GL10 gl, Texture2D paper) {
		// White, so under modulate the paper keeps its own texel colours.
		gl.glColor4f(1.0f, 1.0f, 1.0f, 1.0f);
		drawCentred(gl, paper);
	}

	/**
	 * Lines tinted with the given colour, as Debris.drawPaper draws them.
	 */
	private void drawLines(GL10 gl, Texture2D lines, float red, float green, float blue) {
		// In ADD mode the fragment colour is texel plus tint, clamped. White texels give white and
		// black line texels give the tint.
		gl.glTexEnvf(GL10.GL_TEXTURE_ENV, GL10.GL_TEXTURE_ENV_MODE, GL10.GL_ADD);
		// This blend multiplies the framebuffer by that colour. White leaves the paper beneath
		// unchanged, and lines darken it to the tint.
		gl.glBlendFunc(GL10.GL_DST_COLOR, GL10.GL_ZERO);
		gl.glColor4f(red, green, blue, 1.0f);
		drawCentred(gl, lines);
		// Back to modulate and alpha blending, which drawPaper and the rest of drawing expect.
		gl.glTexEnvx(GL10.GL_TEXTURE_ENV, GL10.GL_TEXTURE_ENV_MODE, GL10.GL_MODULATE);
		gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
	}

	/**
	 * Draws a texture centred on the tank's size, inside applyTransform's frame.
	 */
	private void drawCentred(GL10 gl, Texture2D tex) {
		gl.glPushMatrix();
		// Centres art that is smaller than the tank. A 32-pixel-wide texture on a 40-pixel-wide
		// tank is shifted by 4.
		gl.glTranslatef((size.width - tex.pixelsWide) / 2.0f, (size.height - tex.pixelsHigh) / 2.0f, 0.0f);
		tex.draw(gl);
		gl.glPopMatrix();
	}
}
