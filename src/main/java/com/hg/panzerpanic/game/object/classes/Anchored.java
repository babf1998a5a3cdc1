/*
 * Holds a sprite's position, angle, anchor, size and scale, and turns them into a modelview
 * transform. Callers push the matrix, apply one of the transforms and draw a texture from (0, 0).
 * Physical overwrites position and angle from a body each step. isVisible lets callers skip
 * sprites off the screen.
 */
package com.hg.panzerpanic.game.object.classes;

import com.hg.panzerpanic.game.RenderThread;
import com.hg.panzerpanic.util.CGPoint;
import com.hg.panzerpanic.util.CGSize;

import javax.microedition.khronos.opengles.GL10;

/**
 * Base of every sprite: a texture of the given size placed at position, turned by angle (degrees,
 * counter-clockwise) and scaled. The anchor says which point of the sprite sits on position: 66
 * its centre, 68 the centre of its bottom edge.
 */
public class Anchored {

	public CGPoint position = new CGPoint(0, 0);
	public float angle;
	public int anchor;

	protected CGSize size = new CGSize(0, 0);
	protected float scaleX = 1.0f, scaleY = 1.0f;

	public void setSize(float width, float height) {
		size.width = width;
		size.height = height;
	}

	/**
	 * A negative scale mirrors the sprite about its anchor.
	 */
	public void setScale(float sx, float sy) {
		scaleX = sx;
		scaleY = sy;
	}

	public void applyTransform() {
		transform(0, 0, 1.0f);
	}

	public void applyTransformWithScale(float s) {
		transform(0, 0, s);
	}

	/**
	 * The offset is added in battlefield coordinates, before turning, as for a drop shadow.
	 */
	public void applyTransformWithOffset(CGPoint offset) {
		transform(offset.x, offset.y, 1.0f);
	}

	/**
	 * Multiplies the current matrix so that a texture drawn from (0, 0) to (width, height) lands
	 * anchored on position.
	 */
	private void transform(float ox, float oy, float s) {
		GL10 gl = RenderThread.getGL();
		// OpenGL applies these steps to vertices in reverse order: the anchor shift first, then
		// scale, turn and move. Scaling and turning therefore happen about the anchor point. For a
		// centred 40x60 sprite, texture point (20, 30) lands exactly on position.
		gl.glTranslatef(position.x + ox, position.y + oy, 0.0f);
		gl.glRotatef(angle, 0.0f, 0.0f, 1.0f);
		gl.glScalef(scaleX * s, scaleY * s, 1.0f);
		// 66: centred, 68: bottom edge centre
		gl.glTranslatef(-size.width / 2.0f, anchor == 68 ? 0.0f : -size.height / 2.0f, 0.0f);
	}

	/**
	 * True when the circle around position that holds the sprite in every rotation touches the
	 * screen, whose lower left corner is camera.
	 */
	public boolean isVisible(CGPoint camera) {
		float s = Math.max(Math.abs(scaleX), Math.abs(scaleY));
		float h = anchor == 68 ? size.height : size.height / 2.0f;
		// Distance from the anchor to the farthest corner, times the larger scale. A centred 40x60
		// sprite at scale 1 gives r ≈ 36.1; anchored at the bottom it gives sqrt(400 + 3600) ≈
		// 63.2.
		float r = (float) Math.sqrt(size.width * size.width / 4.0f + h * h) * s;

		// Horizontal distance from position to the screen rectangle, 0 when position lies within
		// its x range. Same for dy below.
		float dx = Math.max(0, Math.max(camera.x - position.x, position.x - (camera.x + RenderThread.mWidth)));
		float dy = Math.max(0, Math.max(camera.y - position.y, position.y - (camera.y + RenderThread.mHeight)));
		return dx * dx + dy * dy <= r * r;
	}
}
