/*
 * Builds physical wreck and obstacle pieces. initTextures loads the paper, line and shadow
 * textures. While either outline table is null, it also parses a plist of polygon outlines into
 * two tables keyed by name. A wreck is built from a given key and tinted with its army's tank
 * color, while an obstacle picks a random key. Both turn the flat outline into a JBox2D polygon
 * body at the current position. clone makes a fresh body that shares the same outline and
 * textures. Rendering is split into drawVignette for the offset shadow and drawPaper for the
 * sprite, and delete destroys the body.
 */
package com.hg.panzerpanic.game.object;

import com.hg.panzerpanic.game.GameThread;
import com.hg.panzerpanic.game.object.classes.Physical;
import com.hg.panzerpanic.gfx.util.Texture2D;
import com.hg.panzerpanic.gfx.util.TextureManager;
import com.hg.panzerpanic.util.CGPoint;

import java.io.InputStream;
import java.util.Hashtable;

import javax.microedition.khronos.opengles.GL10;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.jbox2d.collision.shapes.PolygonDef;
import org.jbox2d.common.Vec2;
import org.jbox2d.dynamics.BodyDef;

public class Debris extends Physical {

	public static final String TAG = "Debris";
	/*
	 * Static members
	 */
	static Texture2D[] wrecksP, wrecksL, wrecksS;
	static Texture2D[] obstaclesS, obstaclesP;
	static Hashtable<String, float[]> wrecks, obstacles;

	/*
	 * Static methods
	 */
	public static void initTextures(GL10 gl) {
		wrecksP = TextureManager.getTextures("wrack_%dp.pvr", 1, 6);
		wrecksL = TextureManager.getTextures("wrack_%dl.pvr", 1, 6);
		wrecksS = TextureManager.getTextures("wrack_%ds.pvr", 1, 6);
		obstaclesS = TextureManager.getTextures("hindernis_%ds.pvr", 1, 8);
		obstaclesP = TextureManager.getTextures("hindernis_%d.pvr", 1, 8);

		// Both tables are created before parsing, so after a failed parse they are non-null and
		// the plist is not read again. The textures above are reloaded on every call.
		if ((wrecks == null) || (obstacles == null)) {
			InputStream is = null;
			try {
				wrecks = new Hashtable<String, float[]>(20);
				obstacles = new Hashtable<String, float[]>(20);

				// Bezugnahme auf Ursprungsklasse nötig da statische Methode,
				// instanzGameThread wird jedoch nur von GameThread erzeugt
				is = GameThread.mSingleton.getClass()
						.getResourceAsStream("/res/raw/shapes.plist");
				SAXParserFactory factory = SAXParserFactory.newInstance();
				SAXParser parser = factory.newSAXParser();

				// Parsevorgang starten
				parser.parse(is, new SAXDefaultHandler());

			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				try {
					is.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	public static Debris initAsWreckWithKeyAndArmy(String key, Army aarmy) {
		Debris debris = new Debris();
		debris._initAsWreckWithKeyAndArmy(key, aarmy);
		return debris;
	}

	public static Debris initAsObstacle() {
		Debris debris = new Debris();
		debris._initAsObstacle();
		return debris;
	}

	/*
	 * Members
	 */
	float red, green, blue;
	Texture2D vignette;
	Texture2D paper;
	Texture2D lines;
	float shape[];
	Army army;

	/*
	 * Methods
	 */
	private void _initAsWreckWithKeyAndArmy(String key, Army aarmy) {
		// shape is a flat array of x,y pairs in pixel units; an unknown key leaves it null, and
		// shape.length below then throws.
		shape = wrecks.get(key);
		army = aarmy;

		int index = 0;
		try {
			// The number after the last underscore, minus one, selects the textures, so a key
			// ending in "_3" gives index 2. A non-numeric suffix prints a trace and leaves the
			// index at 0.
			index = Integer.parseInt(key.substring(key.lastIndexOf("_") + 1,
					key.length())) - 1;
		} catch (Exception e) {
			e.printStackTrace();
		}

		vignette = wrecksS[index];
		paper = wrecksP[index];
		lines = wrecksL[index];

		anchor = 66;
		setSize(paper.pixelsWide, paper.pixelsHigh);

		BodyDef bodyDef = new BodyDef();
		// Pixel coordinates are multiplied by PHYSICS_SCALE to get world units. The body takes the
		// position and angle held when this runs.
		bodyDef.position.set(position.x * Battlefield.PHYSICS_SCALE,
				position.y * Battlefield.PHYSICS_SCALE);
		bodyDef.angle = angle;
		bodyDef.linearDamping = 3.0f;
		bodyDef.angularDamping = 3.0f;

		body = Battlefield.world().createBody(bodyDef);

		PolygonDef shapeDef = new PolygonDef();
		// Each step consumes one x,y pair, so the array needs an even length.
		for (int i = 0; i < shape.length; i += 2) {
			shapeDef
					.addVertex(new Vec2(
							shape[i + 0] * Battlefield.PHYSICS_SCALE,
							shape[i + 1] * Battlefield.PHYSICS_SCALE));
		}
		shapeDef.centrify();
		shapeDef.convexify();
		// Wrecks get density 6 and damping 3, where obstacles get density 2 and damping 4/5, so
		// wrecks are heavier but slow down less once moving.
		shapeDef.density = 6.0f;
		shapeDef.friction = 0.4f;
		shapeDef.restitution = 0.4f;

		body.createShape(shapeDef);
		body.setMassFromShapes();

		// The tank color tints the line texture in drawPaper.
		red = army.tankRed;
		green = army.tankGreen;
		blue = army.tankBlue;
	}

	private void _initAsObstacle() {
		// Picks by position in the table's current key order; an empty table makes nextInt throw.
		int keyID = GameThread.mRandom.nextInt(obstacles.size());
		Object[] keys = obstacles.keySet().toArray();
		String key = keys[keyID].toString();
		shape = obstacles.get(key);

		int index = 0;
		try {
			index = Integer.parseInt(key.substring(key.lastIndexOf("_") + 1,
					key.length())) - 1;
		} catch (Exception e) {
		}

		// Obstacles get no line texture and no army, so drawPaper takes its plain branch and the
		// color fields stay 0.
		vignette = obstaclesS[index];
		paper = obstaclesP[index];
		lines = null;

		anchor = 66;
		setSize(paper.pixelsWide, paper.pixelsHigh);

		BodyDef bodyDef = new BodyDef();
		bodyDef.position.set(position.x * Battlefield.PHYSICS_SCALE,
				position.y * Battlefield.PHYSICS_SCALE);
		bodyDef.angle = angle;
		bodyDef.linearDamping = 4.0f;
		bodyDef.angularDamping = 5.0f;

		body = Battlefield.world().createBody(bodyDef);

		PolygonDef shapeDef = new PolygonDef();
		for (int i = 0; i < shape.length; i += 2) {
			shapeDef
					.addVertex(new Vec2(
							shape[i + 0] * Battlefield.PHYSICS_SCALE,
							shape[i + 1] * Battlefield.PHYSICS_SCALE));
		}
		shapeDef.centrify();
		shapeDef.convexify();
		shapeDef.density = 2.0f;
		shapeDef.friction = 0.3f;
		shapeDef.restitution = 0.2f;

		body.createShape(shapeDef);
		body.setMassFromShapes();
	}

	/**
	 * The copy shares this instance's outline array and texture objects rather than copying them,
	 * and it gets a new body of its own.
	 */
	@Override
	public Debris clone() {
		Debris debris = new Debris();
		debris._clone(shape, army, vignette, paper, lines);
		return debris;
	}

	private void _clone(float[] ashape, Army aarmy, Texture2D avignette,
			Texture2D apaper, Texture2D alines) {
		shape = ashape;
		army = aarmy;
		vignette = avignette;
		paper = apaper;
		lines = alines;

		anchor = 66;
		setSize(paper.pixelsWide, paper.pixelsHigh);

		// Body erzeugen
		BodyDef bodyDef = new BodyDef();
		bodyDef.position.set(position.x * Battlefield.PHYSICS_SCALE,
				position.y * Battlefield.PHYSICS_SCALE);
		bodyDef.angle = angle;
		// The obstacle physics values are used here, even when a wreck is cloned.
		bodyDef.linearDamping = 4.0f;
		bodyDef.angularDamping = 5.0f;

		body = Battlefield.world().createBody(bodyDef);

		// Form erzeugen
		PolygonDef shapeDef = new PolygonDef();
		for (int i = 0; i < shape.length; i += 2) {
			shapeDef
					.addVertex(new Vec2(
							shape[i + 0] * Battlefield.PHYSICS_SCALE,
							shape[i + 1] * Battlefield.PHYSICS_SCALE));
		}
		shapeDef.centrify();
		shapeDef.convexify();
		shapeDef.density = 2.0f;
		shapeDef.friction = 0.3f;
		shapeDef.restitution = 0.2f;

		// Body zuordnen
		body.createShape(shapeDef);
		body.setMassFromShapes();

		// Army is null for obstacles, so the color then keeps its default.
		if (army != null) {
			red = army.tankRed;
			green = army.tankGreen;
			blue = army.tankBlue;
		}
	}

	public void drawVignette(GL10 gl) {
		// Schatten
		gl.glMatrixMode(GL10.GL_MODELVIEW);
		gl.glPushMatrix();
		// The shadow is drawn at an offset of (2, -2) from the sprite.
		applyTransformWithOffset(new CGPoint(2, -2));
		// Centers the shadow over the paper: a vignette 80 wide on paper 64 wide shifts left by 8.
		gl.glTranslatef(-(vignette.pixelsWide - paper.pixelsWide) / 2.0f,
				-(vignette.pixelsHigh - paper.pixelsHigh) / 2.0f, 0f);
		vignette.draw(gl);
		gl.glPopMatrix();
	}

	public void drawPaper(GL10 gl) {
		if (lines == null) {
			// Papier ohne Linien
			gl.glMatrixMode(GL10.GL_MODELVIEW);
			gl.glPushMatrix();
			// White leaves the paper texture unchanged under MODULATE.
			gl.glColor4f(1.0f, 1.0f, 1.0f, 1.0f);
			applyTransform();
			paper.draw(gl);
			gl.glPopMatrix();
		} else {
			// Papier mit Linien
			gl.glMatrixMode(GL10.GL_MODELVIEW);
			gl.glPushMatrix();

			// Papier
			gl.glColor4f(1.0f, 1.0f, 1.0f, 1.0f);
			applyTransform();
			paper.draw(gl);

			// Linien
			gl.glTexEnvf(GL10.GL_TEXTURE_ENV, GL10.GL_TEXTURE_ENV_MODE,
					GL10.GL_ADD);
			// With the ADD texture mode, this multiplies the tank-tinted lines into the paper just
			// drawn. The two calls after drawing put back MODULATE and alpha blending.
			gl.glBlendFunc(GL10.GL_DST_COLOR, GL10.GL_ZERO);
			gl.glColor4f(red, green, blue, 1.0f);
			lines.draw(gl);
			gl.glTexEnvx(GL10.GL_TEXTURE_ENV, GL10.GL_TEXTURE_ENV_MODE,
					GL10.GL_MODULATE);
			gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
			gl.glPopMatrix();
		}
	}

	public void delete() {
		// Only the physics body is destroyed here.
		Battlefield.world.destroyBody(body);
	}
}
