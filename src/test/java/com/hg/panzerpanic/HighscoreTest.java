/*
 * Calls GameThread's static load and save directly against the Robolectric application context,
 * with no game running. The @Before hook swaps in that context and keeps the old context and
 * highscore. The @After hook puts them back, since other tests share these statics.
 */
package com.hg.panzerpanic;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.hg.panzerpanic.game.GameThread;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/**
 * The highscore file: a missing file loads 0, a lower score is not saved, an equal or higher one
 * is, as a big-endian int.
 */
public class HighscoreTest extends AppTestBase {

	private Context context;
	private Context before;
	private int score;

	@Before
	public void context() {
		before = GameThread.mContext;
		score = GameThread.mHighscore;
		GameThread.mContext = context = RuntimeEnvironment.getApplication();
	}

	@After
	public void restore() {
		GameThread.mContext = before;
		GameThread.mHighscore = score;
	}

	@Test
	public void loadAndSave() throws Exception {
		File file = context.getFileStreamPath("highscore");
		file.delete();
		GameThread.mHighscore = 99;
		GameThread.loadHighscore(context);
		assertEquals(0, GameThread.mHighscore);

		assertTrue(GameThread.saveHighscore(300));
		// 300 as a big-endian int is 0, 0, 1, 44 (1·256 + 44).
		assertArrayEquals(new byte[] { 0, 0, 1, 44 }, Files.readAllBytes(file.toPath()));

		// 299 is below the stored 300: save returns false and the bytes stay as they were.
		assertFalse(GameThread.saveHighscore(299));
		assertArrayEquals(new byte[] { 0, 0, 1, 44 }, Files.readAllBytes(file.toPath()));
		GameThread.loadHighscore(context);
		assertEquals(300, GameThread.mHighscore);

		file.delete();
		// An equal score still counts as a save and writes the deleted file again.
		assertTrue(GameThread.saveHighscore(300));
		assertTrue(file.exists());

		assertTrue(GameThread.saveHighscore(70000));
		// 70000 = 65536 + 17·256 + 112, hence 0, 1, 17, 112.
		assertArrayEquals(new byte[] { 0, 1, 17, 112 }, Files.readAllBytes(file.toPath()));
		GameThread.mHighscore = 0;
		GameThread.loadHighscore(context);
		assertEquals(70000, GameThread.mHighscore);
	}
}
