/*
 * A physical crate placed at a random spot on the battlefield. init builds its body, tags the body
 * with this box and adds the box to the battlefield's box list. Once live is cleared, the next
 * update explodes it. The explosion destroys the body, leaves a large neutral crater, removes the
 * box from the list, and triggers an explosion impulse and a sound. Drawing alternates between two
 * line textures over a fixed shadow.
 */
package com.hg.panzerpanic.game.object;

import com.hg.panzerpanic.game.GameThread;
import com.hg.panzerpanic.game.gamemodes.Gamemode;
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

public class PowerupBox extends Physical {


	public static final float BLASTIMPULSE = 800f;


	public static final float BLASTRADIUS = 10f;


	public boolean live = true;
	
	private static Texture2D lines[], vignette;
  

	public static void initTextures(GL10 gl) {
		lines = TextureManager.getTextures("box_%d.pvr", 1, 2);
		vignette = TextureManager.getTexture("box_s.pvr");
	}


	public static PowerupBox init() {
		PowerupBox box = new PowerupBox();
		box._init();
		return box;
	}
	

	private void _init() {
		anchor = 66;
		Texture2D tex = lines[0];
		// The size comes from the first frame, scaled by the texture's maxS and maxT.
		setSize(tex.pixelsWide * tex.maxS, tex.pixelsHigh * tex.maxT);
		
		Random rnd = GameThread.mRandom;
		
		Battlefield battlefield = Battlefield.getBattlefield();
		int border = 50;
		int sizex = (int) (battlefield.size.width - border * 2);
		int sizey = (int) (battlefield.size.height - border * 2);
		
		// Picks a point inside the field minus a 50-unit border, with the field centered on the
		// origin. A width of 480 gives sizex 380 and x in -190..189.
		position.x = rnd.nextInt(sizex) - (battlefield.size.width / 2.0f - border);
		position.y = rnd.nextInt(sizey) - (battlefield.size.height / 2.0f - border);
		angle = 0f;
		
		BodyDef bodyDef = new BodyDef();
		bodyDef.position.set(position.x * Battlefield.PHYSICS_SCALE,
				position.y * Battlefield.PHYSICS_SCALE);
		bodyDef.angle = angle;
		bodyDef.angularDamping = 2f;
		bodyDef.linearDamping = 4f;
		
		body = Battlefield.world().createBody(bodyDef);
		
		PolygonDef shapeDef = new PolygonDef();
		// The square is given directly in physics units (0.4 to 4.6, so 4.2 wide) and is not
		// scaled by PHYSICS_SCALE.
		shapeDef.addVertex(new Vec2(0.4f, 0.4f));
		shapeDef.addVertex(new Vec2(0.4f, 4.6f));
		shapeDef.addVertex(new Vec2(4.6f, 4.6f));
		shapeDef.addVertex(new Vec2(4.6f, 0.4f));
		shapeDef.centrify();
		shapeDef.convexify();
		shapeDef.density = 2f;
		shapeDef.friction = 0.3f;
		shapeDef.restitution = 0.2f;
		
		body.createShape(shapeDef);
		body.setMassFromShapes();
		// Lets code that holds the body map it back to this box.
		body.setUserData(this);

		Battlefield.getBattlefield().boxes.addElement(this);
	}
	

	@Override
	public void update(float dt) {
		super.update(dt);
		if (!live) {
			explode();
		}
	}


	public void drawVignette(GL10 gl) {
		gl.glMatrixMode(GL10.GL_MODELVIEW);
		gl.glPushMatrix();
		applyTransformWithOffset(new CGPoint(2, -2));
		vignette.draw(gl);
		gl.glPopMatrix();
	}


	public void draw(GL10 gl) {
		gl.glMatrixMode(GL10.GL_MODELVIEW);
		gl.glPushMatrix();
		gl.glColor4f(1.0f, 1.0f, 1.0f, 1.0f);
		applyTransform();
		
		// Switches frames 8 times per second: at now = 1.3 s, (int)10.4 = 10 and 10 % 2 = 0.
		int current = (int)(Battlefield.now() * 8f) % lines.length;
		lines[current].draw(gl);
		
		gl.glPopMatrix();
	}

	public void explode() {
		// The body is destroyed first; the position field is reused below as the crater spot and
		// the blast center.
		Battlefield.world.destroyBody(body);
		
		Battlefield battlefield = Battlefield.getBattlefield();
		
		// Blotch erstellen
		Blotch bolly = Blotch.initHugeWithArmy(Gamemode.getGamemode().neutral);
		bolly.position.x = position.x;
		bolly.position.y = position.y;
		
		battlefield.blotches.add(bolly);
		battlefield.removeBox(this);

		// Blast
		battlefield.explosion(position, BLASTIMPULSE, BLASTRADIUS);
        Sound.playSound(Sound.mCollectPowerup);
	}
	
	public void delete() {
		Battlefield.world.destroyBody(body);
		// Removal without a crater, blast or sound, unlike explode.
		Battlefield.getBattlefield().removeBox(this);
	}

}
