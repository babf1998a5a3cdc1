/*
 * Battlefield holds the playfield for one game. It builds a repeating paper quad and two endzone
 * line quads for drawing, and a zero-gravity JBox2D world enclosed by a static edge loop. It also
 * keeps the lists of tanks, debris, smoke, projectiles, powerup boxes and blotches. The
 * constructor stores itself as the static instance behind getBattlefield() and now(), and replaces
 * the static world. reset rebuilds the scenery, update advances time, the camera, touch-driven
 * movement and physics and then every object, and draw paints fixed layers under a camera
 * translation. The touch handlers drive a small state machine (idle, scroller, mover, shooter)
 * that update and draw read through movee, shootee and the camera.
 */
package com.hg.panzerpanic.game.object;

import com.hg.panzerpanic.game.GameThread;
import com.hg.panzerpanic.game.RenderThread;
import com.hg.panzerpanic.game.boxContactListener;
import com.hg.panzerpanic.game.gamemodes.Gamemode;
import com.hg.panzerpanic.game.powerups.Powerup;
import com.hg.panzerpanic.gfx.util.Texture2D;
import com.hg.panzerpanic.util.CGPoint;
import com.hg.panzerpanic.util.CGSize;
import com.hg.panzerpanic.util.Sound;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.Iterator;
import java.util.Random;
import java.util.Vector;

import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;

import org.jbox2d.collision.AABB;
import org.jbox2d.collision.shapes.EdgeChainDef;
import org.jbox2d.common.Vec2;
import org.jbox2d.dynamics.Body;
import org.jbox2d.dynamics.BodyDef;
import org.jbox2d.dynamics.World;

/**
 * The <code>Battlefield</code> class defines the battlefield coordinate system.
 * Simulates <code>Blotch</code>es on the battlefield.
 */
public class Battlefield {

	/** Logging tag Name */
	@SuppressWarnings("unused")
	private static final String TAG = "Battlefield";
	
	/**
	 * reset multiplies this into its blotch target, so at 0 the loop there never runs: a size of 0
	 * is never below 0.
	 */
	public static final int BLACK_BLOTCH_DENSITY = 0;

	/**
	 * update adds dt / 30 to fb_fade each frame, so a full fade from 0 to 1 takes 30 seconds of
	 * accumulated dt.
	 */
	public static final float FB_FADE_SPEED = 30.0f;

	/**
	 * Set to the current time whenever update drops a dried blotch.
	 */
	static float fb_age = 0.0f;

	/**
	 * Set true by the constructor; while false, update holds fb_fade at 0.
	 */
	static boolean fb_fading = false;

	/**
	 * Game time in seconds, summed from dt in update; also used as the fire timestamp in
	 * touchesEnded.
	 */
	public float now = 0.0f;

	static int obo = 0;
	static int fbo = 0;
	static int fbt = 0;
	/**
	 * Fade amount advanced in update and clamped to at most 1.0.
	 */
	static float fb_fade = 0.0f;

	static boolean gritty = false;

	/**
	 * Only assigned in reset, so it stays null until reset has run.
	 */
	public Vector<Blotch> dried;
	Texture2D endzone;
	FloatBuffer fbcoordinates;
	public Vector<Blotch> blotches;
	public Vector<Smoke> smoke;
	public Vector<Projectile> projectiles;
	public Vector<Tank> tanks;
	public Vector<Debris> scenery;

	public Vector<Debris> wreckage;
	/**
	 * Offset added to touch coordinates to reach battlefield coordinates, and subtracted by draw's
	 * translation. The initial value of minus half the screen puts the battlefield origin at the
	 * screen centre.
	 */
	public CGPoint camera;
	/**
	 * Target that camera eases toward in update; scrolling moves it and clamps it to the field.
	 */
	public CGPoint cameraGoal;
	public Vector<PowerupBox> boxes;
	public static final float kDefaultFPS = 60.0f;
	/**
	 * Latest constructed instance, overwritten by each constructor call.
	 */
	private static Battlefield mBattlefield;

	/**
	 * Converts battlefield pixels to physics units, so a pixel point (100, 50) becomes (10, 5) in
	 * the world.
	 */
	public static final float PHYSICS_SCALE = 0.1f;

	public static final int DRY_BLOTCH_PRESERVE_COUNT = 4;

	public static final float DRY_BLOTCH_COMMIT_DELAY = 0.5f;

	public static final int DRY_BLOTCH_COMMIT_THRESHOLD = 8;

	/**
	 * Works out to 8 + 4 = 12.
	 */
	public static final int DRY_BLOTCH_COMMIT_FORCE_THRESHOLD = DRY_BLOTCH_COMMIT_THRESHOLD
			+ DRY_BLOTCH_PRESERVE_COUNT;

	/**
	 * Static and replaced by every constructor call, so only the newest battlefield's world is
	 * reachable.
	 */
	public static World world; // OWNED

	/**
	 * Tank being dragged; while set, update pushes it toward the current touch point.
	 */
	public Tank movee = null;

	/**
	 * Tank whose aim is being set by a drag gesture; touchesEnded decides whether it fires.
	 */
	public Tank shootee = null;

	private Gamemode mGamemode = null;

	/**
	 * One of the TOUCH_STATE constants below; the touch handlers move it between them.
	 */
	public int touchState = TOUCH_STATE_IDLE;

	public static final int TOUCH_STATE_IDLE = 0;
	public static final int TOUCH_STATE_SCROLLER = 1;
	public static final int TOUCH_STATE_MOVER = 2;
	public static final int TOUCH_STATE_SHOOTER = 3;

	/** Touch coordinates of the latest event */
	public float mTouchX, mTouchY;

	/** Touch coordinates of previous move event */
	public float mTouchLastX, mTouchLastY;
	/**
	 * Passed to Tank.getSpeed to scale the drive force applied in update.
	 */
	public static final float FORCE = 100.0f;

	/**
	 * Iteration count given to world.step on every update.
	 */
	public static final int PHYSICS_ITERATIONS = 10;

	public static float now() {
		return getBattlefield().now;
	}

	public static World world() {
		return world;
	}

	/**
	 * Battlefield dimensions in pixels; the field is centred on the origin, spanning minus half to
	 * plus half of each side.
	 */
	public CGSize size;

	FloatBuffer vertices;
	FloatBuffer coordinates;
	Texture2D texture;
	FloatBuffer linevertices;
	FloatBuffer linecoordinates;

	public Battlefield(GL10 gl, Gamemode g, CGSize s) {

		mBattlefield = this;
		mGamemode = g;
		fb_fading = true;
		size = s;

		texture = Texture2D.loadTexture("papier_a.pvr", gl, false);

		gl.glBindTexture(GL10.GL_TEXTURE_2D, texture.name);
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_S,
				GL10.GL_REPEAT);
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_T,
				GL10.GL_REPEAT);

		// Repeat counts for the paper texture, which wraps with GL_REPEAT, so a 1024-wide field
		// with a 256-pixel texture tiles it 4 times.
		float texh = size.height / texture.pixelsHigh;
		float texw = size.width / texture.pixelsWide;

		float[] vertexbuffer = new float[8];

		// Corners are bottom-left, bottom-right, top-left, top-right, the order a four-vertex
		// triangle strip needs to cover the quad.
		vertexbuffer[0] = -size.width / 2f;
		vertexbuffer[1] = -size.height / 2f;

		vertexbuffer[2] = size.width / 2f;
		vertexbuffer[3] = -size.height / 2f;

		vertexbuffer[4] = -size.width / 2f;
		vertexbuffer[5] = size.height / 2f;

		vertexbuffer[6] = size.width / 2f;
		vertexbuffer[7] = size.height / 2f;

		vertices = ByteBuffer.allocateDirect(vertexbuffer.length * 4)
				.order(ByteOrder.nativeOrder()).asFloatBuffer();

		vertices.put(vertexbuffer);
		vertices.position(0);

		float[] coordinatebuffer = new float[8];

		coordinatebuffer[0] = 0;
		// The bottom vertices get v = texh and the top ones v = 0, so the texture is flipped
		// vertically relative to the vertex order.
		coordinatebuffer[1] = texh;

		coordinatebuffer[2] = texw;
		coordinatebuffer[3] = texh;

		coordinatebuffer[4] = 0;
		coordinatebuffer[5] = 0;

		coordinatebuffer[6] = texw;
		coordinatebuffer[7] = 0;

		coordinates = ByteBuffer.allocateDirect(coordinatebuffer.length * 4)
				.order(ByteOrder.nativeOrder()).asFloatBuffer();

		coordinates.put(coordinatebuffer);
		coordinates.position(0);

		endzone = Texture2D.loadTexture("bleistiftlinie_1.pvr", gl, false);

		gl.glBindTexture(GL10.GL_TEXTURE_2D, endzone.name);
		// S is clamped so the line texture appears once across its width, while T repeats along
		// the full field height.
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_S,
				GL11.GL_CLAMP_TO_EDGE);
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_T,
				GL10.GL_REPEAT);

		float[] linebuffer = new float[8];

		// The line quad is as wide as the endzone texture, centred on x = 0, and spans the whole
		// field height; draw then translates it to each side.
		linebuffer[0] = -endzone.pixelsWide / 2;
		linebuffer[1] = -size.height / 2;

		linebuffer[2] = endzone.pixelsWide / 2;
		linebuffer[3] = -size.height / 2;

		linebuffer[4] = -endzone.pixelsWide / 2;
		linebuffer[5] = size.height / 2;

		linebuffer[6] = endzone.pixelsWide / 2;
		linebuffer[7] = size.height / 2;

		linevertices = ByteBuffer.allocateDirect(linebuffer.length * 4)
				.order(ByteOrder.nativeOrder()).asFloatBuffer();

		linevertices.put(linebuffer);
		linevertices.position(0);

		float[] coordlinebuffer = new float[8];

		coordlinebuffer[0] = 0;
		// v runs to height / pixelsHigh so the pencil line tiles vertically, while u covers the
		// texture exactly once from 0 to 1.
		coordlinebuffer[1] = size.height / endzone.pixelsHigh;

		coordlinebuffer[2] = 1;
		coordlinebuffer[3] = size.height / endzone.pixelsHigh;

		coordlinebuffer[4] = 0;
		coordlinebuffer[5] = 0;

		coordlinebuffer[6] = 1;
		coordlinebuffer[7] = 0;

		linecoordinates = ByteBuffer.allocateDirect(coordlinebuffer.length * 4)
				.order(ByteOrder.nativeOrder()).asFloatBuffer();

		linecoordinates.put(coordlinebuffer);
		linecoordinates.position(0);

		// Each object class loads its shared textures here, before any instance of it is created.
		Blotch.initTextures(gl);
		blotches = new Vector<Blotch>(50);

		Smoke.initTextures(gl);
		smoke = new Vector<Smoke>(10);

		Projectile.initTextures(gl);
		projectiles = new Vector<Projectile>(50);

		Tank.initTextures(gl);
		tanks = new Vector<Tank>(6);

		Powerup.initTextures(gl);
		PowerupBox.initTextures(gl);

		Debris.initTextures(gl);
		scenery = new Vector<Debris>(50);
		wreckage = new Vector<Debris>(50);

		camera = new CGPoint(-(RenderThread.mWidth>>1), -(RenderThread.mHeight>>1));
		cameraGoal = new CGPoint(-(RenderThread.mWidth>>1), -(RenderThread.mHeight>>1));

		// The physics bounds extend 0.1 units past the scaled field edges, so the boundary edge
		// loop lies inside the world's box.
		AABB WorldAABB = new AABB();
		WorldAABB.lowerBound.set(0 - size.width / 2f * PHYSICS_SCALE - 0.1f, 0 - size.height
				/ 2f * PHYSICS_SCALE - 0.1f);
		WorldAABB.upperBound.set(size.width / 2f * PHYSICS_SCALE + 0.1f,
				size.height / 2f * PHYSICS_SCALE + 0.1f);

		// Gravity is zero because bodies move on a flat field seen from above; doSleep lets bodies
		// at rest stop being simulated.
		Vec2 gravity = new Vec2(0.0f, 0.0f);
		boolean doSleep = true;
		world = new World(WorldAABB, gravity, doSleep);

		world.setContactListener(new boxContactListener());

		float[] vs = new float[8];

		// Corners in scaled units, in the order bottom-left, top-left, top-right, bottom-right;
		// setIsLoop joins the last back to the first to close the wall.
		vs[0] = -size.width / 2f * PHYSICS_SCALE;
		vs[1] = -size.height / 2f * PHYSICS_SCALE;

		vs[2] = -size.width / 2f * PHYSICS_SCALE;
		vs[3] = size.height / 2f * PHYSICS_SCALE;

		vs[4] = size.width / 2f * PHYSICS_SCALE;
		vs[5] = size.height / 2f * PHYSICS_SCALE;

		vs[6] = size.width / 2f * PHYSICS_SCALE;
		vs[7] = -size.height / 2f * PHYSICS_SCALE;

		// static loop of edges enclosing the battlefield
		BodyDef bd = new BodyDef();
		Body ground = world.createBody(bd);
		EdgeChainDef shape = new EdgeChainDef();
		shape.setIsLoop(true);

		for (int i = 0; i < 4; i++) {
			Vec2 tmp = new Vec2();
			tmp.set(vs[i * 2], vs[i * 2 + 1]);
			shape.addVertex(tmp);
		}

		ground.createShape(shape);

		boxes = new Vector<PowerupBox>(5);
	}

	private native void doDraw1();

	/**
	 * Draws the tiled paper quad modulated by the current colour, then disables texturing. The
	 * vertex and texcoord client arrays stay enabled for the drawing that follows inside draw's
	 * camera transform.
	 */
	public void drawBlotchCanvas(GL10 gl) {
		gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
		gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
		gl.glEnable(GL10.GL_TEXTURE_2D);

		gl.glBindTexture(GL10.GL_TEXTURE_2D, texture.name);
		gl.glTexEnvf(GL10.GL_TEXTURE_ENV, GL10.GL_TEXTURE_ENV_MODE,
				GL10.GL_MODULATE);

		gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, coordinates);
		gl.glVertexPointer(2, GL10.GL_FLOAT, 0, vertices);
		gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);

		gl.glDisable(GL10.GL_TEXTURE_2D);

		gl.glActiveTexture(GL10.GL_TEXTURE0);
		gl.glClientActiveTexture(GL10.GL_TEXTURE0);
	}

	/**
	 * Rebuilds a fresh board: recentres the camera goal, empties the blotch lists, deletes all
	 * debris, and calls delete on each tank and box. It then places new obstacle pairs and random
	 * neutral blotches.
	 */
	public void reset() {

		cameraGoal = new CGPoint(-(RenderThread.mWidth>>1), -(RenderThread.mHeight>>1));

		blotches = new Vector<Blotch>(50);
		dried = new Vector<Blotch>(50);

		// Iterates backwards so removing by index does not shift the elements not yet visited.
		for (int i = scenery.size() - 1; i >= 0; i--) {
			Debris d = scenery.elementAt(i);
			d.delete();
			scenery.removeElementAt(i);
		}

		for (int i = wreckage.size() - 1; i >= 0; i--) {
			Debris d = wreckage.elementAt(i);
			d.delete();
			wreckage.removeElementAt(i);
		}

		for (int i = tanks.size() - 1; i >= 0; i--) {
			Tank t = tanks.elementAt(i);
			t.delete();
		}

		for (int i = boxes.size() - 1; i >= 0; i--) {
			PowerupBox b = boxes.elementAt(i);
			b.delete();
		}

		Random r = GameThread.mRandom;

		// Each pass adds two obstacles mirrored through the origin. For a 1000-pixel-wide field,
		// nextInt(500) might give 300, which is halved to 150, and the twin is then placed at
		// -150. An angle of 270 gives the twin (270 + 180) % 360 = 90.
		for (int i = 0; i < 2; i++) {

			Debris debby1 = Debris.initAsObstacle();
			Debris debby2 = debby1.clone();
			debby1.setPosition(new CGPoint(r.nextInt((int) (size.width - size.width / 2f)), r.nextInt((int) (size.height - size.height / 2f))));
			debby1.setPosition(new CGPoint(debby1.position.x/2f, debby1.position.y/2f));
			debby1.setAngle(r.nextInt(360));

			debby2.setPosition(new CGPoint(- debby1.position.x, - debby1.position.y ));
			debby2.setAngle(((int)debby1.angle + 180)%360);

			scenery.addElement(debby1);
			scenery.addElement(debby2);
		}

		float texh = size.height / texture.pixelsHigh;
		float texw = size.width / texture.pixelsWide;

		// Targets one blotch per texture tile times the density, drawing each as a directed or an
		// undirected neutral blotch at random.
		while (blotches.size() < texh * texw * BLACK_BLOTCH_DENSITY) {

			Blotch blotch;

			if (r.nextInt(2) == 1) {
				blotch = Blotch.initWithVectorAndArmy(new CGPoint(1, 0),
						mGamemode.neutral);
			} else {
				blotch = Blotch.initWithArmy(mGamemode.neutral);
			}

			blotch.angle = r.nextInt(360);

			// abs of (nextInt(w) - w / 2) yields values from 0 to w / 2, so these blotches land
			// only in the positive quadrant.
			blotch.position = new CGPoint(Math.abs(r.nextInt((int) size.width)
					- size.width / 2f), Math.abs(r
					.nextInt((int) size.height)
					- size.height / 2f));
			
			blotches.add(blotch);

		}
	}

	/**
	 * Per-frame step. It advances the fade and the clock and eases the camera. It drops dried
	 * blotches and drives a dragged tank toward the finger, then updates the current army and
	 * steps physics. Only after that does it update tanks, debris, smoke, projectiles and boxes,
	 * so they read the post-step body state.
	 */
	public void update(float dt) {

		if (fb_fading) {
			fb_fade += dt / FB_FADE_SPEED;
			if (fb_fade > 1.0f) {
				fb_fade = 1.0f;
			}
		} else {
			fb_fade = 0.0f;
		}

		now += dt;

		// camera smoothing, normalized to 60 fps frames
		float filter = 0.85f;
		// The filter is 0.85 raised to dt * 60, so the easing per second is the same at any frame
		// rate. At dt = 1/60 it is 0.85, and at dt = 1/30 it is 0.7225, the same as two 60 fps
		// frames.
		float CAMERA_FILTER = (float) Math.pow(filter, dt / (1.0f / kDefaultFPS));

		camera.x = camera.x * CAMERA_FILTER
				+ cameraGoal.x * (1.0f - CAMERA_FILTER);
		camera.y = camera.y * CAMERA_FILTER
				+ cameraGoal.y * (1.0f - CAMERA_FILTER);

		// Snaps to the goal once within half a pixel, so the exponential easing does not creep
		// forever.
		if (Math.abs(camera.x - cameraGoal.x) < 0.5f)
			camera.x = cameraGoal.x;

		if (Math.abs(camera.y - cameraGoal.y) < 0.5f)
			camera.y = cameraGoal.y;

		// update blotches
		for (int i = blotches.size() - 1; i >= 0; i--) {
			Blotch blotch = blotches.elementAt(i);

			if (blotch.isDry()) {
				fb_age = now;
				blotches.removeElementAt(i);
			}
		}

		if (movee != null) {

			// Screen touch plus camera gives battlefield pixels, which are scaled into physics
			// units for pick.
			CGPoint global = new CGPoint(mTouchX + camera.x, mTouchY + camera.y);
			Vec2 globalvec = new Vec2(global.x * PHYSICS_SCALE, global.y
					* PHYSICS_SCALE);

			// While pick returns false the tank is driven, with the fast or normal engine loop
			// chosen by whether turbo is above zero. Otherwise both drive sounds stop.
			if (!movee.pick(globalvec)) {

				if (movee.turbo <= 0 ) {
					Sound.stopSound(Sound.mTankDriveFast);
					Sound.playSound(Sound.mTankDrive);
				} else {
					Sound.stopSound(Sound.mTankDrive);
					Sound.playSound(Sound.mTankDriveFast);
				}

				// The vector from tank to finger is not normalised, so a farther touch gives a
				// proportionally larger force. It also becomes the tank's aim before being scaled
				// in place by getSpeed.
				Vec2 incident = new Vec2((global.x - movee.position.x)
						* PHYSICS_SCALE, (global.y - movee.position.y)
						* PHYSICS_SCALE);

				movee.aim = incident;

				incident.mulLocal(movee.getSpeed(FORCE));

				// The force is applied at the body-local point (0, 2.5) rather than the centre, so
				// pulling sideways also turns the tank.
				movee.body.applyForce(incident, movee.body
						.getWorldLocation(new Vec2(0.0f, 2.5f)));

				mGamemode.currentArmy.update(dt, Army.mMove);
			} else {
				Sound.stopSound(Sound.mTankDrive);
				Sound.stopSound(Sound.mTankDriveFast);
			}
		} else {
			Sound.stopSound(Sound.mTankDrive);
			Sound.stopSound(Sound.mTankDriveFast);
		}

		if (mGamemode.currentArmy != null) {

			mGamemode.currentArmy.update(dt, Army.mIdle);
			mGamemode.currentArmy.update(dt);
		}

		// Runs after the drive force is applied so this frame's force takes effect in this step.
		world.step(dt, PHYSICS_ITERATIONS);

		// update bodies
		for (int i = tanks.size() - 1; i >= 0; i--) {
			Tank t = tanks.elementAt(i);

			t.update(dt);

		}

		// update bodies
		for (Iterator<Debris> iterator = scenery.iterator(); iterator.hasNext();) {
			Debris d = iterator.next();

			d.update(dt);

		}

		// update bodies
		for (Iterator<Debris> iterator = wreckage.iterator(); iterator.hasNext();) {
			Debris d = iterator.next();

			d.update(dt);
		}

		for (int i = smoke.size() - 1; i >= 0; i--) {
			smoke.elementAt(i).update(dt);
		}

		for (int i = projectiles.size() - 1; i >= 0; i--) {
			Projectile p = projectiles.elementAt(i);

			p.update(dt);
		}

		for (int i = boxes.size() - 1; i >= 0; i--) {
			PowerupBox w = boxes.elementAt(i);

			w.update(dt);
		}
	}

	/**
	 * Paints under a camera translation in this order: paper, the native pass, endzone lines, all
	 * vignettes, debris paper layers, boxes, tank bodies, tank turrets, smoke and projectiles.
	 * Later layers cover earlier ones. Bodies and turrets use separate passes so every turret sits
	 * above every hull.
	 */
	public void draw(GL10 gl) {

		gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
		gl.glTexEnvf(GL10.GL_TEXTURE_ENV, GL10.GL_TEXTURE_ENV_MODE,
				GL10.GL_MODULATE);
		gl.glColor4f(1.0f, 1.0f, 1.0f, 1.0f);

		// ---------------------------------------------------------------

		gl.glMatrixMode(GL10.GL_MODELVIEW);
		gl.glPushMatrix();

		gl.glTranslatef(-camera.x, -camera.y, 0.0f);

		drawBlotchCanvas(gl);

		doDraw1();

		// ---------------------------------------------------------------

		gl.glPushMatrix();

		gl.glEnable(GL10.GL_BLEND);
		// DST_COLOR with ZERO multiplies the line texture into what is already drawn, so the lines
		// can only darken the paper.
		gl.glBlendFunc(GL10.GL_DST_COLOR, GL10.GL_ZERO);

		gl.glColor4f(1.0f, 1.0f, 1.0f, 1.0f);
		gl.glVertexPointer(2, GL10.GL_FLOAT, 0, linevertices);
		gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, linecoordinates);
		gl.glBindTexture(GL10.GL_TEXTURE_2D, endzone.name);

		gl.glTranslatef(-size.width / 2f + 100, 0.0f, 0.0f);
		gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);
		gl.glTranslatef(size.width - 200, 0.0f, 0.0f);
		gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);

		// Restores normal alpha blending before the popMatrix, for the layers below.
		gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
		gl.glPopMatrix();

		// ---------------------------------------------------------------

		for (Iterator<Debris> iterator = scenery.iterator(); iterator.hasNext();) {
			Debris d = iterator.next();

			if (d.isVisible(camera)) {
				d.drawVignette(gl);
			}
		}

		for (Iterator<Debris> iterator = wreckage.iterator(); iterator
				.hasNext();) {
			Debris d = iterator.next();

			if (d.isVisible(camera)) {
				d.drawVignette(gl);
			}
		}

		for (Iterator<PowerupBox> iterator = boxes.iterator(); iterator
				.hasNext();) {
			PowerupBox s = iterator.next();

			s.drawVignette(gl);
		}

		for (Iterator<Tank> iterator = tanks.iterator(); iterator.hasNext();) {
			Tank t = iterator.next();

			if (t.isVisible(camera)) {
				t.drawVignette(gl);
			}
		}

		// ---------------------------------------------------------------

		for (Iterator<Debris> iterator = scenery.iterator(); iterator.hasNext();) {
			Debris d = iterator.next();

			if (d.isVisible(camera)) {
				d.drawPaper(gl);
			}
		}

		for (Iterator<Debris> iterator = wreckage.iterator(); iterator
				.hasNext();) {
			Debris d = iterator.next();

			if (d.isVisible(camera)) {
				d.drawPaper(gl);
			}
		}

		for (Iterator<PowerupBox> iterator = boxes.iterator(); iterator
				.hasNext();) {
			PowerupBox w = iterator.next();

			w.draw(gl);
		}

		Tank.configRenderPipeline(gl);

		for (Iterator<Tank> iterator = tanks.iterator(); iterator.hasNext();) {
			Tank t = iterator.next();

			if (t.isVisible(camera)) {
				t.drawBody(gl);
			}
		}

		Tank.revertRenderPipeline(gl);
		Tank.configRenderPipeline(gl);

		for (Iterator<Tank> iterator = tanks.iterator(); iterator.hasNext();) {
			Tank t = iterator.next();

			if (t.isVisible(camera)) {

				t.drawTurret(gl);
			}
		}

		Tank.revertRenderPipeline(gl);

		for (int i = smoke.size() - 1; i >= 0; i--) {
			Smoke s = smoke.elementAt(i);

			if (s.isVisible(camera)) {
				s.draw(gl);
			}
		}

		Projectile.configRenderPipeline(gl);

		for (Iterator<Projectile> iterator = projectiles.iterator(); iterator
				.hasNext();) {
			Projectile p = iterator.next();

			if (p.isVisible(camera)) {
				p.drawBullet(gl);
			}
		}

		Projectile.revertRenderPipeline(gl);

		// ---------------------------------------------------------------

		gl.glPopMatrix();
	}

	/**
	 * Pushes every dynamic, non-bullet body within radius physics units away from the blast point.
	 * The impulse is impulse / distance, with distance clamped to at least 1, so impulse 50 gives
	 * 50 at distance 0.5 and 10 at distance 5. A body exactly at the centre (distance 0) gets
	 * nothing.
	 */
	public void explosion(CGPoint position, float impulse, float radius) {

		Vec2 ground_zero = new Vec2(position.x * PHYSICS_SCALE, position.y
				* PHYSICS_SCALE);

		for (Body body = world.getBodyList(); body != null; body = body
				.getNext()) {

			if (body.isBullet() || body.isStatic())
				continue;

			Vec2 obstacle = body.getPosition();
			Vec2 incident = obstacle.sub(ground_zero);
			float length = incident.length();
			// Normalising happens after the length is read, so the scaling below uses the real
			// distance.
			incident.normalize();

			if (length > 0 && length < radius) {

				if (length < 1) {
					length = 1;
				}

				incident.mulLocal(impulse / length);
				
				Random r_ = GameThread.mRandom;

				// The application point is jittered by nextInt(20) - 10 times 0.1, between -1.0
				// and 0.9 units on each axis, which adds random spin.
				body.applyImpulse(incident, new Vec2(
						obstacle.x + (r_.nextInt(20) - 10) * 0.1f,
						obstacle.y + (r_.nextInt(20) - 10) * 0.1f));
			}
		}
	}

	/**
	 * Clears any drag or aim reference to the tank and drops the matching touch state, so update
	 * and touchesEnded never touch a removed tank.
	 */
	public void removeTank(Tank tank) {
		if (movee == tank) {
			movee = null;
			if (touchState == TOUCH_STATE_MOVER)
				touchState = TOUCH_STATE_IDLE;
		}

		if (shootee == tank) {
			shootee = null;
			if (touchState == TOUCH_STATE_SHOOTER)
				touchState = TOUCH_STATE_IDLE;
		}

		tanks.removeElement(tank);
	}

	public void removeBox(PowerupBox box) {
		boxes.removeElement(box);
	}

	/**
	 * Converts the touch into physics units and selects the first tank of the current army that
	 * pick accepts, entering mover state. A touch on no such tank starts scrolling instead.
	 */
	public void touchesBegan(float x, float y) {

		mTouchLastX = mTouchX = x;
		mTouchLastY = mTouchY = y;

		// convert touch coordinates to local (battlefield) coordinates by
		// adding the camera position.
		float localX = x + camera.x;
		float localY = y + camera.y;

		// world coordinates of the point
		Vec2 _loc = new Vec2(localX * PHYSICS_SCALE, localY * PHYSICS_SCALE);

		boolean active = false;
		for (Tank tank : tanks)
			if (tank.army == mGamemode.currentArmy && tank.pick(_loc)) {
				movee = tank;
				touchState = TOUCH_STATE_MOVER;
				movee.selected = true;
				movee.aiStrategy = 2;
				active = true;
				break;
			}

		if (!active) {
			touchState = TOUCH_STATE_SCROLLER;
		}
	}

	/**
	 * Ends a gesture. In shooter state the offset since the last move is added to the aim, and
	 * canFire decides whether the tank fires, which timestamps the shot with now, or is
	 * deselected. Every path ends in idle state.
	 */
	public void touchesEnded(float x, float y) {

		if (movee != null) {
			movee.selected = false;
			movee = null;
		}

		if (touchState == TOUCH_STATE_SHOOTER) {

			float ux = x - mTouchX;
			float uy = y - mTouchY;

			shootee.aim = new Vec2(shootee.aim.x + ux, shootee.aim.y + uy);
			shootee.shotinput++;

			if (shootee.canFire()) {
				shootee.shouldFire = true;
				shootee.fireTime = now;
				mGamemode.currentArmy.update(0, Army.mFire);
			} else {
				shootee.shouldFire = false;
				shootee.selected = false;
			}
			shootee = null;
		}
		touchState = TOUCH_STATE_IDLE;
	}

	/**
	 * Handles a drag. In scroller state it moves the camera goal. In mover state it switches to
	 * shooter when one move is long enough. In shooter state it accumulates aim and falls back to
	 * mover when canFire refuses.
	 */
	public void touchesMoved(float dx, float dy, float x, float y) {

		mTouchLastX = mTouchX;
		mTouchLastY = mTouchY;

		mTouchX = x;
		mTouchY = y;

		if (touchState == TOUCH_STATE_SCROLLER) {
			cameraGoal.x = cameraGoal.x - dx;
			cameraGoal.y = cameraGoal.y - dy;

			// The clamp keeps the screen inside the field. With a 1000-wide field and a 480-wide
			// screen, x stays within -500 to 20, and rounding keeps the goal on whole pixels.
			cameraGoal.x = Math.round(Math.max(-size.width / 2f, Math.min(
					cameraGoal.x, size.width / 2f - RenderThread.mWidth)));
			cameraGoal.y = Math.round(Math.max(-size.height / 2f, Math.min(
					cameraGoal.y, size.height / 2f - RenderThread.mHeight)));

		} else if (touchState == TOUCH_STATE_MOVER) {

			Vec2 incident = new Vec2(dx, dy);

			// A squared length above 1000, roughly a 31.6-pixel jump in one move event, turns the
			// drag into aiming. That move vector becomes the initial aim.
			if (incident.lengthSquared() > 1000f) {
				shootee = movee;
				movee = null;
				touchState = TOUCH_STATE_SHOOTER;
				shootee.aim = incident;
				shootee.shotinput = 1;
			}
		} else if (touchState == TOUCH_STATE_SHOOTER) {

			shootee.aim = new Vec2(shootee.aim.x + dx, shootee.aim.y + dy);
			shootee.shotinput++;
			if (!shootee.canFire()) {
				movee = shootee;
				shootee = null;
				touchState = TOUCH_STATE_MOVER;
			}
		}
	}
	
	/**
	 * Returns the instance stored by the most recent constructor call, or null before the first
	 * one.
	 */
	public static Battlefield getBattlefield() {
		return mBattlefield;
	}
}
