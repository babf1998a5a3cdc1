/*
 * Starts a one-player game, adds three blotches and draws one frame on Display's FakeGL. It then
 * finds the paper's draw and Blotch's set-up, switch and revert calls by their recorded strings,
 * and checks that each blotch is bound and drawn once between them, in the order of bf.blotches.
 * The second half turns on Texture2D.useHardwareBuffers for two draws of one texture and compares
 * the whole call list with the expected one.
 */
package com.hg.panzerpanic.gfx.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.hg.panzerpanic.AppTestBase;
import com.hg.panzerpanic.R;
import com.hg.panzerpanic.game.RenderThread;
import com.hg.panzerpanic.game.gamemodes.Gamemode;
import com.hg.panzerpanic.game.object.Battlefield;
import com.hg.panzerpanic.game.object.Blotch;
import com.hg.panzerpanic.util.CGPoint;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;

import org.junit.Test;

/**
 * libPanzerPanic in a running game: Battlefield.doDraw1 draws every blotch through Blotch.draw
 * right after the paper, inside Blotch's pipeline, and Texture2D's buffer-object path (doDraw)
 * draws from the buffers that it generated once. Both on the frame's GL.
 */
public class NativeDrawTest extends AppTestBase {

	@Test
	public void blotchesAndBufferObjectsDrawOnTheFramesGl() {
		launch();
		menu(false);
		Gamemode g = play(R.id.main_btn_one_player);
		Battlefield bf = Battlefield.getBattlefield();

		// Craters and a muzzle flash on the field.
		bf.blotches.add(Blotch.initWithArmy(g.red));
		bf.blotches.add(Blotch.initHugeWithArmy(g.blue));
		bf.blotches.add(Blotch.initWithVectorAndArmy(new CGPoint(1, 0), g.blue));
		List<String> expected = new ArrayList<String>();
		for (Blotch b : bf.blotches) {
			expected.add("glBindTexture(3553, " + b.tex.name + ")");
		}
		frames(1);
		List<String> calls = new ArrayList<String>(display.gl.calls);

		int paper = calls.indexOf("glDrawArrays(5, 0, 4)");
		int config = calls.indexOf("glBlendFunc(774, 0)");
		// indexOf on a sublist counts from the sublist's start, hence the + config. A missing call
		// gives -1 and puts add before config, which the assertion below rejects.
		int add = calls.subList(config, calls.size()).indexOf("glTexEnvx(8960, 8704, 260)") + config;
		int revert = calls.subList(add, calls.size()).indexOf("glBlendFunc(770, 771)") + add;
		assertTrue(paper >= 0 && paper < config && config < add);
		// No other four-vertex draw may come between the paper and Blotch's set-up.
		assertEquals(paper, calls.subList(0, config).lastIndexOf("glDrawArrays(5, 0, 4)"));
		assertEquals("glTexEnvx(8960, 8704, 8448)", calls.get(revert + 1));
		List<String> binds = new ArrayList<String>();
		int draws = 0;
		// Between the switch and the revert, each blotch must bind exactly once and draw exactly
		// once.
		for (String c : calls.subList(add, revert)) {
			if (c.startsWith("glBindTexture(")) binds.add(c);
			if (c.equals("glDrawArrays(5, 0, 4)")) draws++;
		}
		assertEquals(expected, binds);
		assertEquals(expected.size(), draws);

		// A texture drawn with buffer objects: generated and filled once, then drawn from them.
		GL10 gl = RenderThread.getGL();
		assertEquals(display.gl.gl, gl);
		// The texture is loaded before the clear, so the load's own calls are left out of the
		// comparison.
		Texture2D tex = Texture2D.loadTexture("geschoss_1.pvr", gl, false);
		display.gl.calls.clear();
		// The flag is static, so it is reset in finally even if a draw throws.
		Texture2D.useHardwareBuffers = true;
		try {
			tex.draw(gl);
			tex.draw(gl);
		} finally {
			Texture2D.useHardwareBuffers = false;
		}
		calls = new ArrayList<String>(display.gl.calls);
		// Indices 1 and 4 are the binds that follow each glGenBuffers: the vertex buffer and the
		// texture-coordinate buffer, which differ because FakeGL hands out fresh names.
		String v = calls.get(1), t = calls.get(4);
		assertNotEquals(v, t);
		assertNotEquals("glBindBuffer(34962, 0)", v);
		List<String> draw = Arrays.asList("glBindTexture(3553, " + tex.name + ")", v, "glVertexPointer(2, 5126, 0, 0)",
				t, "glTexCoordPointer(2, 5126, 0, 0)", "glDrawArrays(5, 0, 4)", "glBindBuffer(34962, 0)");
		// Each buffer gets 32 bytes (four corners of two 4-byte floats) and is filled only on the
		// first draw. Both draws then bind, point at offset 0, draw, and end by binding buffer 0.
		List<String> want = new ArrayList<String>(Arrays.asList("glGenBuffers(1, *, 0)", v, "glBufferData(34962, 32, *, 35044)",
				"glGenBuffers(1, *, 0)", t, "glBufferData(34962, 32, *, 35044)", "glBindBuffer(34962, 0)"));
		want.addAll(draw);
		want.addAll(draw);
		assertEquals(want, calls);
	}
}
