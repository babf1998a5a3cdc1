/*
 * Writes small PVR files into res/drawable next to robolectric.properties on the class path, and
 * loads them by name with PVRTexture.loadFromResource on a GL10 proxy. The proxy notes how many
 * bytes each glTexImage2D buffer has left, then passes every call on to FakeGL. The tests compare
 * FakeGL's recorded list after uploads() has removed glGetError and glGenTextures. The files are
 * named pvrtest_ so that removeFiles deletes only them.
 */
package com.hg.panzerpanic.gfx.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import com.hg.panzerpanic.AppTestBase;
import com.hg.panzerpanic.game.GameThread;

import gles.FakeGL;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Proxy;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/**
 * PVRTexture.loadFromResource on PVR files written here into the class path's res/drawable: the
 * header, the upload of each mipmap level, and the formats it refuses.
 */
public class PVRTextureTest extends AppTestBase {

	private static final int TAG = 0x21525650; // "PVR!" read little-endian

	private File dir;
	private final FakeGL fake = new FakeGL();
	/** The bytes left to read in each buffer handed to glTexImage2D. */
	private final List<Integer> remaining = new ArrayList<Integer>();
	/**
	 * The pixel buffer is glTexImage2D's ninth argument. FakeGL records it only as *, so its
	 * remaining count is kept here.
	 */
	private final GL10 gl = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(),
			new Class<?>[] { GL10.class }, (proxy, m, args) -> {
				if (m.getName().equals("glTexImage2D")) remaining.add(((Buffer) args[8]).remaining());
				return fake.invoke(proxy, m, args);
			});

	@Before
	public void drawableDir() throws Exception {
		GameThread.create(RuntimeEnvironment.getApplication());
		// The folder holding this resource on the class path is where res/drawable is created.
		File anchor = new File(getClass().getResource("/robolectric.properties").toURI());
		dir = new File(anchor.getParentFile(), "res/drawable");
		dir.mkdirs();
	}

	@After
	public void removeFiles() {
		// Only pvrtest_ files are deleted, so other drawables in the folder stay.
		for (File f : dir.listFiles((d, n) -> n.startsWith("pvrtest_"))) f.delete();
	}

	@Test
	public void readsHeaderAndUploads() throws Exception {
		// 8 wide, 4 high, RGBA 8888, with the alpha flag above the type byte.
		PVRTexture t = load(write("pvrtest_8888.pvr", 8, 4, 0, 0x8012, 8 * 4 * 4, TAG));
		// The type byte is 0x12 and 0x8000 is the alpha flag; 8 x 4 pixels of 4 bytes each give
		// 128 bytes of data.
		assertEquals(8, t.mWidth);
		assertEquals(4, t.mHeight);
		assertNotEquals(0, t.getName());
		assertEquals(Arrays.asList("glBindTexture(3553, " + t.getName() + ")",
				"glTexImage2D(3553, 0, 6408, 8, 4, 0, 6408, 5121, *)"), uploads());

		// 555 pixels go up as RGBA, the only format GL takes with the 5551 type.
		fake.calls.clear();
		// At two bytes a pixel, the data is 8 x 4 x 2 = 64 bytes.
		t = load(write("pvrtest_555.pvr", 8, 4, 0, 0x14, 8 * 4 * 2, TAG));
		assertEquals(Arrays.asList("glBindTexture(3553, " + t.getName() + ")",
				"glTexImage2D(3553, 0, 6408, 8, 4, 0, 6408, 32820, *)"), uploads());
	}

	@Test
	public void uploadsEachMipmapLevel() throws Exception {
		// RGBA 4444: 8x4 (64 bytes), 4x2 (16), 2x1 and 1x1 (each at least 2x2 pixels, 8 bytes).
		PVRTexture t = load(write("pvrtest_mip.pvr", 8, 4, 3, 0x10, 64 + 16 + 8 + 8, TAG));
		// remaining, checked below, would read 96, 32, 16 and 8 if each level's buffer ran on to
		// the end of the data, so it proves each buffer stops at its own level.
		assertEquals(Arrays.asList("glBindTexture(3553, " + t.getName() + ")",
				"glTexImage2D(3553, 0, 6408, 8, 4, 0, 6408, 32819, *)",
				"glTexImage2D(3553, 1, 6408, 4, 2, 0, 6408, 32819, *)",
				"glTexImage2D(3553, 2, 6408, 2, 1, 0, 6408, 32819, *)",
				"glTexImage2D(3553, 3, 6408, 1, 1, 0, 6408, 32819, *)"), uploads());
		// Each level's pixels are handed over from their start.
		assertEquals(Arrays.asList(64, 16, 8, 8), remaining);
	}

	@Test
	public void refusesBadTagPvrtcAndUnknownFormats() throws Exception {
		// The first tag differs from TAG only in its highest byte.
		String[] files = {
				write("pvrtest_tag.pvr", 8, 4, 0, 0x10, 64, 0x3f525650),
				write("pvrtest_pvrtc2.pvr", 8, 8, 0, 24, 16, TAG),
				write("pvrtest_pvrtc4.pvr", 8, 8, 0, 25, 32, TAG),
				write("pvrtest_unknown.pvr", 8, 4, 0, 0x30, 64, TAG) };
		for (String file : files) {
			PVRTexture t = load(file);
			// The file name is the failure message, so a failure names the refused format.
			assertEquals(file, 0, t.getName());
			assertEquals(file, 0, t.mWidth);
			assertEquals(file, 0, t.mHeight);
		}
		// Refused files make no GL call at all, not even glGenTextures.
		assertEquals(Arrays.asList(), fake.calls);
	}

	private PVRTexture load(String file) {
		return PVRTexture.loadFromResource(RuntimeEnvironment.getApplication().getResources(), file,
				gl, false);
	}

	/** The texture calls made, without glGetError. */
	private List<String> uploads() {
		// This removes calls in place and returns fake.calls itself, so later calls add to the
		// same list until it is cleared.
		fake.calls.removeIf(c -> c.startsWith("glGetError") || c.startsWith("glGenTextures"));
		return fake.calls;
	}

	/** A PVR (v2) file: the 52-byte little-endian header, then dataLength bytes of pixels. */
	private String write(String name, int width, int height, int mipmaps, int flags, int dataLength,
			int tag) throws Exception {
		// The 13 header ints take 52 bytes: header size, height, width, mipmap count, flags, data
		// length, bit count, four channel masks, tag and surface count. Every file gets the same
		// bit count and masks.
		ByteBuffer b = ByteBuffer.allocate(52 + dataLength).order(ByteOrder.LITTLE_ENDIAN);
		b.putInt(52).putInt(height).putInt(width).putInt(mipmaps).putInt(flags).putInt(dataLength)
				.putInt(16).putInt(0xf000).putInt(0x0f00).putInt(0x00f0).putInt(0x000f).putInt(tag)
				.putInt(1);
		// try-with-resources closes the stream, so the file is complete before the loader reads
		// it.
		try (FileOutputStream out = new FileOutputStream(new File(dir, name))) {
			out.write(b.array());
		}
		return name;
	}
}
