/*
 * Creates and draws the ground marks left by shots and explosions. Three static factories each
 * pick a random crater or muzzle-flash texture, set a random rotation and a slight random scale or
 * mirroring, and copy the army's boom color. initTextures must run before any factory, because
 * every factory indexes the static texture arrays. Drawing sits between configRenderPipeline and
 * revertRenderPipeline, which switch to multiplicative blending with an additive texture mode and
 * back. Each blotch has a 3-second bleach phase counted from its timestamp, then a 10-second fade,
 * after which isDry returns true.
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

public class Blotch extends Anchored {

	/*
	 * Static constants
	 */
	public static final float BLEACHING_START = -.20f;
	public static final float BLEACHING_END = 0.0f;
	public static final float SPREADING_START = .35f;
	public static final float SPREADING_END = 1.0f;
	public static final float FADE_START = 1.0f;
	public static final float FADE_END = 0.0f;
	public static final float BLEACH_DURATION = 3.0f;
	public static final float SPREAD_DURATION = .1f;
	public static final float FADE_DURATION = 10.0f;
	public static final int BLOTCH_SCALE_VARIANCE_PERCENT = 20;

	/*
	 * Static external members
	 */
	public static Texture2D[] rounds, obliques, larges;

	/*
	 * Static external methods
	 */
	public static void initTextures(GL10 gl) {
		rounds = TextureManager.getTextures("krater_%d.pvr", 1, 20);
		obliques = TextureManager.getTextures("muendungsfeuer_%d.pvr", 1, 9);
		larges = TextureManager.getTextures("riesenkrater_%d.pvr", 1, 5);
	}

	public static void configRenderPipeline(GL10 gl) {
		// Blending einschalten
		gl.glEnable(GL10.GL_BLEND);
		// The result is source color times destination color, so a blotch tints the pixels already
		// drawn beneath it instead of covering them.
		gl.glBlendFunc(GL10.GL_DST_COLOR, GL10.GL_ZERO);

		// Texturing einschalten
		gl.glEnable(GL10.GL_TEXTURE_2D);
		gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
		gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
		gl.glMatrixMode(GL10.GL_MODELVIEW);

		// Speziellen Texturmodus einstellen
		gl
				.glTexEnvx(GL10.GL_TEXTURE_ENV, GL10.GL_TEXTURE_ENV_MODE,
						GL10.GL_ADD);
	}

	/**
	 * Restores the alpha blend function and MODULATE texture mode, the same states
	 * Debris.drawPaper sets after its lines. The states enabled in configRenderPipeline stay
	 * enabled.
	 */
	public static void revertRenderPipeline(GL10 gl) {
		// Ursprüngliche Blendfunktionen wieder einstellen
		gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);

		// Ursprünglichen Texturmodus wieder einstellen
		gl.glTexEnvx(GL10.GL_TEXTURE_ENV, GL10.GL_TEXTURE_ENV_MODE,
				GL10.GL_MODULATE);
	}

	public static Blotch initWithVectorAndArmy(CGPoint vector, Army anArmy) {
		Blotch obj = new Blotch();
		obj._initWithVectorAndArmy(vector, anArmy);
		return obj;
	}

	public static Blotch initWithArmy(Army anArmy) {
		Blotch obj = new Blotch();
		obj._initWithArmy(anArmy);
		return obj;
	}

	public static Blotch initHugeWithArmy(Army anArmy) {
		Blotch obj = new Blotch();
		obj._initHugeWithArmy(anArmy);
		return obj;
	}

	/*
	 * Members
	 */
	public Texture2D tex;
	public float r;
	public float g;
	public float b;

	Army army;
	public float timestamp;
	boolean oblique;

	/*
	 * Private methods
	 */
	private Blotch() {
	}

	/**
	 * Muzzle-flash variant, which takes its orientation from the vector. The angle is atan2 in
	 * degrees minus 90, so a vector along +y gives 0 and one along +x gives -90.
	 */
	private void _initWithVectorAndArmy(CGPoint vector, Army anArmy) {
		Random rnd = GameThread.mRandom;

		// Superclass' setup
		timestamp = Battlefield.now();
		// nextInt(length) picks uniformly among the loaded textures; an empty array makes nextInt
		// throw.
		tex = obliques[rnd.nextInt(obliques.length)];
		setSize(tex.pixelsWide, tex.pixelsHigh);
		anchor = 68;
		oblique = true;

		// Calculate angle according to given vector
		angle = (float) (Math.atan2(vector.y, vector.x) * 180.0 / Math.PI - 90.0);

		// Determine scale
		float sclX = 1 + rnd.nextInt(10)
				/ 100f;
		// Both factors lie in 1.00..1.09 because nextInt(10) gives 0..9 hundredths. Only X is
		// randomly mirrored here, so the flash keeps pointing along the vector.
		sclX *= rnd.nextInt(2) == 1 ? 1 : -1;
		float sclY = 1 + rnd.nextInt(10)
				/ 100f;
		setScale(sclX, sclY);

		army = anArmy;
		r = army.boomRed;
		g = army.boomGreen;
		b = army.boomBlue;
	}

	private void _initWithArmy(Army anArmy) {
		Random rnd = GameThread.mRandom;

		// Superclass' setup
		timestamp = Battlefield.now();
		tex = rounds[rnd.nextInt(rounds.length)];
		setSize(tex.pixelsWide, tex.pixelsHigh);
		anchor = 66;
		oblique = false;

		// Determine angle and scale
		angle = rnd.nextInt(360);
		// Round craters get a whole-degree rotation from 0 to 359 and are mirrored independently
		// on both axes.
		float sclX = 1 + rnd.nextInt(10)
				/ 100f;
		sclX *= rnd.nextInt(2) == 1 ? 1 : -1;
		float sclY = 1 + rnd.nextInt(10)
				/ 100f;
		sclY *= rnd.nextInt(2) == 1 ? 1 : -1;
		setScale(sclX, sclY);

		army = anArmy;
		r = army.boomRed;
		g = army.boomGreen;
		b = army.boomBlue;
	}

	/**
	 * Same steps as _initWithArmy but drawn from the large crater textures.
	 */
	private void _initHugeWithArmy(Army anArmy) {
		Random rnd = GameThread.mRandom;

		// Superclass' setup
		timestamp = Battlefield.now();
		tex = larges[rnd.nextInt(larges.length)];
		setSize(tex.pixelsWide, tex.pixelsHigh);
		anchor = 66;
		oblique = false;

		// Determine angle and scale
		angle = rnd.nextInt(360);
		float sclX = 1 + rnd.nextInt(10)
				/ 100f;
		sclX *= rnd.nextInt(2) == 1 ? 1 : -1;
		float sclY = 1 + rnd.nextInt(10)
				/ 100f;
		sclY *= rnd.nextInt(2) == 1 ? 1 : -1;
		setScale(sclX, sclY);

		army = anArmy;
		r = army.boomRed;
		g = army.boomGreen;
		b = army.boomBlue;
	}

	/*
	 * Public methods
	 */
	public void draw(GL10 gl) {
		// The push/pop pair keeps this blotch's transform out of the next draw.
		gl.glPushMatrix();

		// During the first BLEACH_DURATION seconds the color offset goes from -0.2 to 0 (-0.1
		// after 1.5 s), while the scale goes from 0.35 to 1.0 over SPREAD_DURATION. After that,
		// alpha goes from 1 to 0 over FADE_DURATION, counted from the end of the bleach phase.
		float now = Battlefield.now();
		// Immediately after creation, blotches should simulate an explosion
		// effect, using the following phases:
		if (now - timestamp < BLEACH_DURATION) {
			// bleaching out
			float col = Util.lerp(BLEACHING_START, BLEACHING_END, now
					- timestamp, BLEACH_DURATION);
			// spreading out
			float scale = Util.lerp(SPREADING_START, SPREADING_END, now
					- timestamp, SPREAD_DURATION);
			// The offset is added to all three channels, so at t=0 a color of (0.8, 0.5, 0.5) is
			// drawn as (0.6, 0.3, 0.3).
			gl.glColor4f(r + col, g + col, b + col, 1.0f);
			applyTransformWithScale(scale);
		} else {
			// fading out
			float alpha = Util.lerp(FADE_START, FADE_END, now
					- (timestamp + BLEACH_DURATION), FADE_DURATION);
			gl.glColor4f(r, g, b, alpha);
			applyTransform();
		}

		tex.draw(gl);

		gl.glPopMatrix();
	}

	public boolean isDry() {
		// True once 13 s (3 bleach plus 10 fade) have passed since creation.
		return (Battlefield.now() > (timestamp + BLEACH_DURATION + FADE_DURATION));
	}

}
