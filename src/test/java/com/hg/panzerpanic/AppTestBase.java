/*
 * Base for Robolectric tests that start the app through its launcher activity and step the game
 * frame by frame. launch, menu and play move from the splash through the sound prompt and main
 * menu into a game. frames, until, touch and tap then drive the game, and bound and drawn read
 * back the GL calls recorded for the last frame. freshApp and plainRandom reset shared static
 * state around each test.
 */
package com.hg.panzerpanic;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.hg.panzerpanic.game.FrameSync;
import com.hg.panzerpanic.game.GameThread;
import com.hg.panzerpanic.game.RenderThread;
import com.hg.panzerpanic.game.gamemodes.Gamemode;
import com.hg.panzerpanic.game.object.Army;
import com.hg.panzerpanic.game.object.Battlefield;
import com.hg.panzerpanic.game.object.Tank;
import com.hg.panzerpanic.gfx.util.Texture2D;
import com.hg.panzerpanic.gfx.util.TextureManager;
import com.hg.panzerpanic.util.Sound;
import com.hg.panzerpanic.views.SplashView;
import com.hg.panzerpanicer.mainA;

import gles.Display;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * Runs the app as it runs on a device: the launcher, Main, its screens, and the game on the GL
 * stand-in's display. All test classes share one Robolectric sandbox and so the app's static
 * fields; what a test must see fresh is reset here.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

	protected ActivityController<Main> controller;
	protected Main main;
	protected Display display;

	@Before
	public void freshApp() throws Exception {
		// Gives every data source media info, so the players the app creates can be prepared and
		// played under Robolectric.
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		// A new Main inflates its own menus and loads its own players.
		SplashView.mainMenu = null;
		SplashView.helpMenu = null;
		// Clears every public static MediaPlayer field of Sound, so the new Main loads its own
		// players instead of reusing those of an earlier test.
		for (Field f : Sound.class.getFields()) {
			if (f.getType() == MediaPlayer.class) f.set(null, null);
		}
		Sound.soundEnabled = true;
		Sound.soundsPaused = false;
	}

	@After
	public void plainRandom() {
		// Undoes lastCandidate, which would otherwise fix every later draw in the shared sandbox.
		GameThread.mRandom = new Random();
	}

	/** mainA → Main → splash, then waits for the sound prompt. */
	protected void launch() {
		splash();
		soundPrompt();
	}

	/** Waits out the splash until the sound prompt shows. */
	protected void soundPrompt() {
		waitFor(() -> main.findViewById(R.id.menu_ask_sound) != null, 10000);
		System.out.println("screen: sound prompt");
	}

	/** mainA → Main, which shows its splash. */
	protected void splash() {
		ActivityController<mainA> launcher = Robolectric.buildActivity(mainA.class).setup();
		// The intent mainA sent; building Main from it gives Main the same extras it gets on a
		// device.
		Intent next = shadowOf(launcher.get()).getNextStartedActivity();
		System.out.println("launcher mainA started " + next.getComponent().getClassName());
		controller = Robolectric.buildActivity(Main.class, next).setup();
		main = controller.get();
		assertNotNull("splash", main.findViewById(R.id.menu_splash));
		System.out.println("screen: splash");
		// The game thread keeps the first Main's context; this Main is the one on screen now.
		GameThread.mContext = main;
		GameThread.mResources = main.getResources();
	}

	/** From the sound prompt to the main menu. */
	protected void menu(boolean sound) {
		// The choice decides whether the menu's theme plays.
		click(sound ? R.id.sound_on : R.id.sound_off);
		idle();
	}

	/** From the main menu into a game, then frames until it is in play. */
	protected Gamemode play(int button) {
		click(button);
		// The display drives RenderThread's singleton, so the game runs only as frames are drawn.
		display = new Display(RenderThread.mSingleton);
		// Allows up to 2000 frames for the game to reach play.
		until(() -> GameThread.mGamemode != null && GameThread.mGamemode.isIngame(), 2000);
		return GameThread.mGamemode;
	}

	protected void click(int id) {
		View v = main.findViewById(id);
		assertNotNull(v);
		v.performClick();
	}

	protected void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Draws frames; each returns once the game thread has put its next frame, so the game stands
	 * still while the test looks at it.
	 */
	protected void frames(int n) {
		for (int i = 0; i < n; i++) {
			display.frames(1);
			FrameSync.queryFrame();
		}
	}

	/** Frames until the condition holds; fails after max frames. */
	protected void until(BooleanSupplier condition, int max) {
		// The condition is checked before every frame, so at most max frames are drawn.
		for (int i = 0; !condition.getAsBoolean(); i++) {
			if (i == max) throw new AssertionError("not reached in " + max + " frames");
			frames(1);
		}
	}

	/** A touch on the game view, in screen coordinates (y down), then one frame. */
	protected void touch(int action, float x, float y) {
		View surface = main.findViewById(R.id.surfaceview);
		long t = SystemClock.uptimeMillis();
		surface.onTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
		frames(1);
	}

	/** A touch at a battlefield point. */
	protected void touchAt(int action, Battlefield bf, float x, float y) {
		// Battlefield y points up and screen y points down. With camera (100, 50) and a height of
		// 320, point (150, 70) becomes screen (50, 300).
		touch(action, x - bf.camera.x, RenderThread.mHeight - (y - bf.camera.y));
	}

	protected void tap(float x, float y) {
		// Down and up each take a frame, so a tap spends two frames.
		touch(MotionEvent.ACTION_DOWN, x, y);
		touch(MotionEvent.ACTION_UP, x, y);
	}

	/** Damage as shells give it destroys all the army's tanks in the next frame. */
	protected void loseAll(Army a) {
		// hitpoints + 1 makes Tank.update's damage > hitpoints test true. The tanks are removed
		// only during the frame, not while this loop runs.
		for (Tank t : a.tanks) t.damage = t.hitpoints + 1;
		frames(1);
	}

	/** From now on every draw takes the last candidate (of the crates' kinds: turbo). */
	protected static void lastCandidate() {
		GameThread.mRandom = new Random() {
			@Override
			public int nextInt(int bound) {
				// Always the highest index. Every other nextInt caller, such as Smoke's texture or
				// the choice of firing sound, takes its last option too; nextFloat stays random.
				return bound - 1;
			}
		};
	}

	/** The textures that the last frame bound, by file name, in order. */
	protected List<String> bound() {
		List<String> names = new ArrayList<String>();
		for (String call : display.gl.calls) {
			if (!call.startsWith("glBindTexture(")) continue;
			// The texture name is the number after the comma. "glBindTexture(3553, 7)" gives 7.
			int name = Integer.parseInt(call.substring(call.indexOf(", ") + 2, call.length() - 1));
			for (Map.Entry<String, Texture2D> e : TextureManager.textures.entrySet()) {
				// Matches by texture name. Every file that maps to that name is listed, in bind
				// order.
				if (e.getValue().name == name) names.add(e.getKey());
			}
		}
		return names;
	}

	protected boolean drawn(String texture) {
		return drawn(TextureManager.textures.get(texture).name);
	}

	/** The last frame bound the texture and drew its quad. */
	protected boolean drawn(int name) {
		List<String> c = display.gl.calls;
		for (int i = 0; i + 3 < c.size(); i++) {
			// 3553 is GL_TEXTURE_2D. Exactly two calls must lie between the bind and the draw.
			if (c.get(i).equals("glBindTexture(3553, " + name + ")") && c.get(i + 3).startsWith("glDrawArrays")) return true;
		}
		return false;
	}

	protected void waitFor(BooleanSupplier condition, long millis) {
		long end = System.currentTimeMillis() + millis;
		// Waits on wall-clock time, running the main looper every 50 ms, for work such as the
		// splash that does not advance with frames.
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
			idle();
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}
}
