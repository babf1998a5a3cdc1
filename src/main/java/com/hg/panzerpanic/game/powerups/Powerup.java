/*
 * Picks, applies and shows crate contents. createPowerup draws a kind from the still available
 * ones, applies it at once to the tank or its army, and hands the Powerup to the army. The army
 * updates turbo powerups through onUpdate, which counts down the tank's turbo and removes the
 * powerup at zero. onDraw lets the army lay out its icons. available is static and shared by both
 * armies, and makeAvailable resets it.
 */
package com.hg.panzerpanic.game.powerups;

import com.hg.panzerpanic.game.GameThread;
import com.hg.panzerpanic.game.object.Army;
import com.hg.panzerpanic.game.object.Tank;
import com.hg.panzerpanic.gfx.util.Texture2D;
import com.hg.panzerpanic.gfx.util.TextureManager;
import com.hg.panzerpanic.util.Sound;

import java.util.Vector;

import javax.microedition.khronos.opengles.GL10;

/**
 * Contents of a crate. A kind that was drawn is not drawn again until a new game starts or every
 * kind has been drawn; the extra tank is never drawn while the army already has MAX_TANKS.
 */
public class Powerup {

	public static final int REPAIR = 0;
	public static final int EXTRA_TANK = 1;
	public static final int INK = 2;
	public static final int TURBO = 3;
	public static final int KINDS = 4;

	/** Type of a powerup that acts at once */
	public static final int TYPE_ACTIVE = 0;
	/** Type of a powerup that lasts (turbo) */
	public static final int TYPE_PASSIVE = 1;

	/** Seconds of turbo */
	public static final float TURBO_TIME = 10.0f;

	/** The score display has ten digits, so an army never gets a tenth tank. */
	public static final int MAX_TANKS = 9;

	static Texture2D[] iconsP, iconsL;
	/**
	 * One flag per kind, indexed by the kind constants. It is false until makeAvailable runs.
	 */
	static boolean[] available = new boolean[KINDS];

	public static void initTextures(GL10 gl) {
		String[] names = { "repair", "tank", "ink", "turbo" };
		iconsP = new Texture2D[KINDS];
		iconsL = new Texture2D[KINDS];
		for (int i = 0; i < KINDS; i++) {
			iconsP[i] = TextureManager.getTexture("icon_powerup_" + names[i] + "_p.pvr");
			iconsL[i] = TextureManager.getTexture("icon_powerup_" + names[i] + "_l.pvr");
		}
	}

	/**
	 * Every kind available again, for a new game.
	 */
	public static void makeAvailable() {
		for (int i = 0; i < KINDS; i++) {
			available[i] = true;
		}
	}

	/**
	 * Draws a kind for the tank that drove into a crate, applies it and hands it to its army.
	 */
	public static void createPowerup(Tank tank) {
		// REPAIR, INK and TURBO are never filtered by army, so after makeAvailable the second list
		// is never empty. An army with 9 tanks and only EXTRA_TANK left gets {REPAIR, INK, TURBO}.
		Vector<Integer> kinds = candidates(tank.army);
		if (kinds.isEmpty()) {
			makeAvailable();
			kinds = candidates(tank.army);
		}
		// Kinds are listed in ascending order, so a random draw that always returns the last index
		// picks the highest available kind.
		int kind = kinds.elementAt(GameThread.mRandom.nextInt(kinds.size()));
		available[kind] = false;

		// Created before the switch because turbo starts from the powerup's time, TURBO_TIME.
		Powerup powerup = new Powerup(kind, tank);
		switch (kind) {
			case REPAIR:
				Sound.playSound(Sound.mPowerupRepair);
				// Clears all hits, which also stops the smoke.
				tank.damage = 0;
				break;
			case EXTRA_TANK:
				Sound.playSound(Sound.mPowerupTank);
				tank.army.createTank();
				break;
			case INK:
				Sound.playSound(Sound.mPowerupInk);
				tank.army.fillInk();
				break;
			case TURBO:
				Sound.playSound(Sound.mPowerupTurbo);
				tank.turbo = powerup.time;
				break;
		}
		// Every kind is handed over, not only turbo. getType tells the army which ones last.
		tank.army.addPowerup(powerup);
	}

	private static Vector<Integer> candidates(Army army) {
		Vector<Integer> kinds = new Vector<Integer>(KINDS);
		for (int i = 0; i < KINDS; i++) {
			// The extra tank is offered only while the army has fewer than MAX_TANKS, so with 8
			// tanks it can still reach 9.
			if (available[i] && !(i == EXTRA_TANK && army.tanks.size() >= MAX_TANKS)) {
				kinds.addElement(i);
			}
		}
		return kinds;
	}

	int kind;
	Tank tank;
	float time;

	private Powerup(int aKind, Tank aTank) {
		kind = aKind;
		tank = aTank;
		time = TURBO_TIME;
	}

	public int getType() {
		return kind == TURBO ? TYPE_PASSIVE : TYPE_ACTIVE;
	}

	/**
	 * Counts the turbo down; once it has run out the powerup takes itself off its army.
	 */
	public void onUpdate(float dt) {
		time -= dt;
		// Written back each frame, so the tank's getSpeed doubles only while time is above zero.
		tank.turbo = time;
		if (time <= 0) {
			tank.army.removePowerup(this);
		}
	}

	/**
	 * Draws the icon with its lower left corner at (x, y) on the screen and returns its width.
	 */
	public float onDraw(GL10 gl, float x, float y) {
		gl.glMatrixMode(GL10.GL_MODELVIEW);
		gl.glPushMatrix();
		// Identity, so x and y are screen pixels whatever the camera.
		gl.glLoadIdentity();
		gl.glTranslatef(x, y, 0.0f);

		gl.glColor4f(1.0f, 1.0f, 1.0f, 1.0f);
		iconsP[kind].draw(gl);

		// Same tint as Tank.drawLines: add the army colour to the line texels, then multiply the
		// paper beneath by the result.
		gl.glTexEnvf(GL10.GL_TEXTURE_ENV, GL10.GL_TEXTURE_ENV_MODE, GL10.GL_ADD);
		gl.glBlendFunc(GL10.GL_DST_COLOR, GL10.GL_ZERO);
		gl.glColor4f(tank.army.tankRed, tank.army.tankGreen, tank.army.tankBlue, 1.0f);
		iconsL[kind].draw(gl);
		gl.glTexEnvx(GL10.GL_TEXTURE_ENV, GL10.GL_TEXTURE_ENV_MODE, GL10.GL_MODULATE);
		gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);

		gl.glPopMatrix();
		// The paper icon's width, so callers can place the next icon to the right.
		return iconsP[kind].pixelsWide;
	}
}
