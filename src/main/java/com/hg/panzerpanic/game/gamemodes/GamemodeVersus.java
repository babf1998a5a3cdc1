/*
 * Runs a two-player, turn-based tank match as a per-frame state machine. The constructor builds
 * the armies, textures and battlefield and enters the new-game state, which chains straight into
 * the first round. Each frame, update advances the current state and calls enterState when a step
 * finishes; enterState runs the entry actions for the new state. draw renders the popups and
 * overlays for that state, and the touch handlers route input by state. A round ends when one army
 * has no tanks left. The match ends once either score reaches GAMEMODE_VERSUS_GAME_SCORE, and then
 * it offers restart or return to the menu.
 */
package com.hg.panzerpanic.game.gamemodes;

import com.hg.panzerpanic.Main;
import com.hg.panzerpanic.R;
import com.hg.panzerpanic.game.GameThread;
import com.hg.panzerpanic.game.RenderThread;
import com.hg.panzerpanic.game.object.Army;
import com.hg.panzerpanic.game.object.Battlefield;
import com.hg.panzerpanic.game.object.PowerupBox;
import com.hg.panzerpanic.game.object.Tank;
import com.hg.panzerpanic.game.powerups.Powerup;
import com.hg.panzerpanic.gfx.util.Texture2D;
import com.hg.panzerpanic.gfx.util.TextureManager;
import com.hg.panzerpanic.util.CGPoint;
import com.hg.panzerpanic.util.CGSize;
import com.hg.panzerpanic.util.Sound;
import com.hg.panzerpanic.views.SplashView;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL10;

import org.jbox2d.common.Vec2;

/**
 * Turns alternate when the active army's fuel runs out. Per-round state (scores, round number,
 * countdown, powerup counter) lives in the fields below. currentArmy, mGameState and the popup
 * fields are inherited and shared by update, draw and the touch handlers.
 */
public class GamemodeVersus extends Gamemode {

	/**
	 * State ids switched on by update, enterState and draw. onTankDestroyed depends on the numeric
	 * order: any value below GAMESTATE_RESULT counts as a round still in progress.
	 */
	private static final int GAMESTATE_NEW_GAME = 1;
	private static final int GAMESTATE_NEW_ROUND = 2;
	private static final int GAMESTATE_DISPLAY_PLAYER = 3;
	private static final int GAMESTATE_COUNTDOWN = 4;
	private static final int GAMESTATE_INGAME = 5;
	private static final int GAMESTATE_RESULT = 6;
	private static final int GAMESTATE_RESULT_GAME = 7;

	/**
	 * Number of player-turn starts (entries into GAMESTATE_DISPLAY_PLAYER) between powerup box
	 * spawns, once counting has been started by the first destroyed tank of a round.
	 */
	private static final int GAMEMODE_VERSUS_POWERUP_SPAWN = 3;
	/**
	 * Round wins a player needs to take the match; it is checked when the round result popup
	 * leaves.
	 */
	private static final int GAMEMODE_VERSUS_GAME_SCORE = 3; // 3 Rounds winner

	/**
	 * Counted by adding dt, so this is real time. It only starts after the winner text has
	 * replaced the end text.
	 */
	private static final int GAMEMODE_VERSUS_PLAY_AGAIN_DELAY = 5; // 5 Second
																	// until you
																	// can tap
																	// to 'Play
																	// Again?'

	private boolean mFlagTouchStarted = false;
	/**
	 * Set when a popup has arrived and may be dismissed. touchesBegan only records
	 * mFlagTouchStarted while this is set, and touchesEnded needs both flags.
	 */
	private boolean mFlagTouchActive = false;
	/**
	 * Set once the end text has fully faded in; the fade logic in update then switches to fading
	 * it out.
	 */
	private boolean mFlagBattleOverDisplayed = false;
	/**
	 * Set when the end text has faded out again; draw then shows the match winner and the
	 * play-again display instead.
	 */
	private boolean mFlagWinnerDisplay = false;
	/**
	 * Set by onCloseGame; update and draw both do nothing while it is set.
	 */
	private boolean mFlagGameClosed = false;

	/**
	 * Countdown pulse: after scaleDelay runs out, scale grows by 10% of itself each frame. Each
	 * time it reaches 6, mCountdownValue steps down.
	 */
	private float scale = 1.0f;
	private float scaleDelay = 2.0f;
	/**
	 * Used directly as an index into mNumbers while the round popup and countdown are drawn.
	 */
	private int mCountdownValue = 2;
	private static final int TEXTURE_VIGNETTE = 0;
	private static final int TEXTURE_PAPER = 1;
	private static final int TEXTURE_LINES = 2;
	private static final int TEXTURE_ARRAY_SIZE = 3;

	/**
	 * Zero after onInitGamemode and incremented by onInitRound, so it is 1-based while drawn; draw
	 * indexes mNumbers with mRound - 1.
	 */
	private int mRound;

	/**
	 * The score display eases from mScorePosition toward mScoreTargetPosition while its alpha
	 * fades in. A position of (0,0) means it has never been placed.
	 */
	private CGPoint mScorePosition = new CGPoint(0, 0);
	private CGPoint mScoreTargetPosition = new CGPoint(0, 0);
	private float mScoreAlphaValue = 0.0f;

	/**
	 * Alpha of the full-screen dimming quad in the match result, raised to 0.8 in steps of 0.01
	 * per frame.
	 */
	private float mGameResultAlpha = 0.0f;
	private float mEndTextAlpha = 0.0f;

	private float mPlayAgainTimer = 0.0f;
	/**
	 * -1 means no powerup counting yet this round; 0 and above counts player turns since the last
	 * box.
	 */
	private int mPowerupTurns;

	private GL10 gl;
	
	/**
	 * Player one is the blue army and player two the red one. The round-result scoring and the
	 * match-winner choice in draw both use this mapping.
	 */
	private int mScorePlayerOne;
	private int mScorePlayerTwo;

	// Texture arrays
	private static Texture2D[] mNumbers;
	private static Texture2D[] mRoundText;
	private static Texture2D[] mPlayerText;
	private static Texture2D[] mScoreNumbers_l;
	private static Texture2D[] mScoreNumbers_p;
	private static Texture2D[] mScoreBackground;
	private static Texture2D[] mResultText;
	private static Texture2D[] mEndText;
	/**
	 * Full-screen quad built once, using the screen size at the first construction. It is shared
	 * by the match-result dimming and the pause overlay.
	 */
	private static FloatBuffer mEndTextRect;
	public GamemodeVersus(GL10 gl) {
		super();
		// Registers this instance in the inherited mGameMode field.
		mGameMode = this;

		this.gl = gl;

		//-- Init custom Gamemode settings --//
		boolean gritty = false;

		TextureManager.rebindTextures(gl);
		
		//-- Init army colors, if they haven't been created yet --//
		Army.initTextures(gl);
		// Armies are created only while null, so later constructions keep the existing armies and
		// their colors.
		if (neutral == null) {
			neutral = Army.initWithInkAndAmmoAndBoom(0x101010, 0x000000, 0x202020);
		}

		if (red == null) {
			if (gritty) {
				red = Army.initWithInkAndAmmoAndBoom(0x600000, 0x500000, 0x802020);
			} else {
				red = Army.initWithInkAndAmmoAndBoom(0x880000, 0x780000, 0xA82020);
			}
		}

		if (blue == null) {
			if (gritty) {
				blue = Army.initWithInkAndAmmoAndBoom(0x000040, 0x000050, 0x203070);
			} else {
				blue = Army.initWithInkAndAmmoAndBoom(0x000068, 0x000078, 0x203090);
			}
		}

		loadTextures(gl);
		Sound.loadSounds();

		// The battlefield is 1024 by 1024. onPlayerVerified clamps the camera to half this size on
		// each side of the origin.
		mBattleField = new Battlefield(gl, this, new CGSize(1024, 1024));

		Sound.stopSound(Sound.mMainTheme);
		// Entering the new-game state runs onInitGamemode, which itself enters
		// GAMESTATE_NEW_ROUND, so the first frame already sees the round popup.
		enterState(GAMESTATE_NEW_GAME);
	}

	/**
	 * Most labels come in pairs. The first texture of a pair is drawn normally, and the second is
	 * drawn in the additive/multiplicative mode that tints it with an army color (see draw).
	 * mPlayerText holds two such pairs, at indices 0-1 and 2-3.
	 */
	private void loadTextures(GL10 gl) {
		mPlayerText = new Texture2D[4];
		mPlayerText[0] = TextureManager.getTexture("blau_p.pvr", true);
		mPlayerText[1] = TextureManager.getTexture("blau_l.pvr", true);
		mPlayerText[2] = TextureManager.getTexture("rot_p.pvr", true);
		mPlayerText[3] = TextureManager.getTexture("rot_l.pvr", true);

		mRoundText = new Texture2D[2];
		mRoundText[0] = TextureManager.getTexture("runde.pvr", true);
		mRoundText[1] = TextureManager.getTexture("start.pvr", true);
		
		// Indexed from 0, so round r uses entry r - 1 and countdown value v uses entry v.
		mNumbers = TextureManager.getTextures("zahlen_gross_%d.pvr", 1, 5);
		
		// Score digits are indexed by the score value itself, in a plain and a tint layer.
		mScoreNumbers_p = TextureManager.getTextures("hs_zahlen_v2_%d_p.pvr", 0, 9);
		mScoreNumbers_l = TextureManager.getTextures("hs_zahlen_v2_%d_l.pvr", 0, 9);

		mScoreBackground = new Texture2D[2];
		mScoreBackground[0] = TextureManager.getTexture("punktestand_p.pvr");
		mScoreBackground[1] = TextureManager.getTexture("punktestand_l.pvr");

		mPopupBackground = TextureManager.getTextures("zettel_%d.pvr", 0, 8);

		mButtonPause = new Texture2D[2];
		mButtonPause[0] = TextureManager.getTexture("pause_v2_p.pvr");
		mButtonPause[1] = TextureManager.getTexture("pause_v2_l.pvr");

		mResultText = new Texture2D[2];
		mResultText[0] = TextureManager.getTexture("gewinnt_p.pvr", true);
		mResultText[1] = TextureManager.getTexture("gewinnt_l.pvr", true);

		mEndText = new Texture2D[2];
		mEndText[0] = TextureManager.getTexture("die_schlacht.pvr", true);
		mEndText[1] = TextureManager.getTexture("ist_vorbei.pvr", true);
		mPlayAgain = TextureManager.getTexture("nochmal.pvr", true);
		
		mButtons = new Texture2D[2];
		mButtons[0] = TextureManager.getTexture("btn_ok.pvr");
		mButtons[1] = TextureManager.getTexture("btn_cancel.pvr");
		
		mPauseText = TextureManager.getTexture("pause_text_display.pvr", true);
		
		mEnemyIndicator = new Texture2D[2];
		mEnemyIndicator[0] = TextureManager.getTexture("pfeil_s.pvr");
		mEnemyIndicator[1] = TextureManager.getTexture("pfeil_l.pvr");
		
		if(mEndTextRect == null) {
			// Corner order suits GL_TRIANGLE_STRIP, so four vertices cover the whole screen with
			// two triangles.
			float[] vertices = { 
				RenderThread.mWidth, 0, // V2.
				0, 0, // V1.
				RenderThread.mWidth, RenderThread.mHeight, // V4.
				0, RenderThread.mHeight, // V3.
			};
			// Four bytes per float. A direct buffer in native byte order is what glVertexPointer
			// reads.
			mEndTextRect = ByteBuffer.allocateDirect(vertices.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
			mEndTextRect.put(vertices);
			// Rewinds after put, which left the position at the end; otherwise GL would read from
			// past the data.
			mEndTextRect.position(0);
		}
	}

	/**
	 * Regular game run.
	 */
	public void update(float dt) {

		// A pending close is handled first. onCloseGame sets mFlagGameClosed, so the rest of this
		// frame is skipped.
		if (mFlagRequestCloseGame) {
			close();
		}

		// While paused or closed nothing advances. mFlagNextTank is still cleared in the else
		// branch, so a next-tank request made then is dropped.
		if (!mFlagGameClosed && !mFlagPaused) {

			mBattleField.update(dt);
			updatePauseButton();

			red.updateHUDPosition();
			blue.updateHUDPosition();

			switch (mGameState) {
			case GAMESTATE_INGAME:

				updateScoreDisplay();

				// mFlagNextTank is cleared at the end of every update, so each request selects one
				// tank once.
				if (mFlagNextTank) {
					selectNextTank();
				}

				// A requested powerup is created once and the request is consumed.
				if (Gamemode.requestPowerup != null) {
					Powerup.createPowerup(Gamemode.requestPowerup);
					Gamemode.requestPowerup = null;
				}

				// An exact zero of fuel ends the turn. onSwitchArmy hands control to the other
				// army and refuels it, then its player popup is shown.
				if (currentArmy.fuel == 0.0f) {
					onSwitchArmy();
					enterState(GAMESTATE_DISPLAY_PLAYER);
				}

				break;
			case GAMESTATE_NEW_ROUND:

				updateScoreDisplay();

				// The round popup slides in; when it arrives the countdown starts.
				if (updatePopupPosition(dt, false)) {
					enterState(GAMESTATE_COUNTDOWN);
				}

				break;
			case GAMESTATE_DISPLAY_PLAYER:

				updateScoreDisplay();

				// The sign of the popup target's y picks the phase. At or below zero the popup is
				// moving with the true flag, and finishing starts play. Above zero, finishing
				// enables the tap that confirms the player.
				if (mPopupTargetPosition.y <= 0) {

					if (updatePopupPosition(dt, true)) {
						enterState(GAMESTATE_INGAME);
					}
				} else {

					if (updatePopupPosition(dt, false)) {

						if (!mFlagTouchActive) {
							mFlagTouchActive = true;
						}
					}
				}

				break;

			case GAMESTATE_COUNTDOWN:

				boolean updateScore = updateScoreDisplay();

				// The first delay here is 0.5 seconds, because entering GAMESTATE_COUNTDOWN
				// overrides the 2.0 set by onInitRound.
				scaleDelay -= dt;

				if (scaleDelay < 0) {

					float scaleDiff = 6.0f - scale;

					if (scaleDiff <= 0.01f) {
						scale = 6.0f;
					} else {
						// 6 - scaleDiff equals scale, so each frame adds 10% of the current value.
						// From 1.0 it takes about 19 frames to pass 6 (1.1^19 is about 6.12).
						scale += (6.0f - scaleDiff) * 0.1f;
					}

				}

				if (scale >= 6.0f) {

					// Starting from 2, three pulses take the value through 1 and 0 to -1, which
					// ends the countdown.
					mCountdownValue--;

					if (mCountdownValue < 0) {

						// Leaving also waits until updateScoreDisplay reports that the score
						// display has settled.
						if (updateScore) {

							enterState(GAMESTATE_DISPLAY_PLAYER);
						}
					} else {
						scale = 1.0f;
						scaleDelay = 0.5f;
					}
				}

				break;

			case GAMESTATE_RESULT:

				updateScoreDisplay();

				// The result popup slides in first; its arrival enables the dismissing tap.
				if (!mFlagTouchActive && updatePopupPosition(dt, false)) {
					mFlagTouchActive = true;
				}

				if (mFlagTouchActive && mPopupTargetPosition.y <= 0) {

					if (updatePopupPosition(dt, true)) {
						// Ends the match if either score has reached the target. For example,
						// scores of 3 and 1 go to the match result, while 2 and 2 start another
						// round.
						if (!(mScorePlayerOne < GAMEMODE_VERSUS_GAME_SCORE && mScorePlayerTwo < GAMEMODE_VERSUS_GAME_SCORE)) {

							enterState(GAMESTATE_RESULT_GAME);
						} else {
							enterState(GAMESTATE_NEW_ROUND);
						}
					}
				}
				break;

			case GAMESTATE_RESULT_GAME:

				// Frame-stepped fades: the dimming reaches 0.8 after about 80 frames, then the end
				// text fades in to 1 and back out to 0, which switches draw to the winner display.
				if (mGameResultAlpha < 0.8f) {
					mGameResultAlpha += 0.01f;
				} else {

					if (!mFlagBattleOverDisplayed) {

						if (mEndTextAlpha < 1.0f) {
							mEndTextAlpha += 0.01f;

							if (mEndTextAlpha > 1) {
								mEndTextAlpha = 1;
								mFlagBattleOverDisplayed = true;
							}
						}
					} else { // Hide

						if (mEndTextAlpha > 0) {
							mEndTextAlpha -= 0.01f;

							if (mEndTextAlpha < 0) {
								mEndTextAlpha = 0.0f;
								mFlagWinnerDisplay = true;
							}
						}
					}

					if (mFlagWinnerDisplay) {

						// Only once the winner shows does real time accumulate toward the
						// play-again delay, clamped at the limit.
						if (mPlayAgainTimer < GAMEMODE_VERSUS_PLAY_AGAIN_DELAY) {
							mPlayAgainTimer += dt;
							if (mPlayAgainTimer >= GAMEMODE_VERSUS_PLAY_AGAIN_DELAY) {
								mPlayAgainTimer = GAMEMODE_VERSUS_PLAY_AGAIN_DELAY;
							}
						}

						if (mEndTextAlpha < 1.0f) {
							mEndTextAlpha += 0.01f;
						}

						if (mPlayAgainTimer >= GAMEMODE_VERSUS_PLAY_AGAIN_DELAY) {
							// The play-again display moves in after the delay; when
							// updatePlayAgainDisplay reports it finished, taps on its buttons are
							// accepted.
							if (updatePlayAgainDisplay(dt)) {
								mFlagTouchActive = true;
							}
						}
					}
				}

				break;
			}

			mFlagNextTank = false;
		} else {

			mFlagNextTank = false;
		}
	}

	public void close() {

		// Clears the request first so the next update does not close again.
		mFlagRequestCloseGame = false;
		onCloseGame();

		// Back To Main Menu
		Main.mInstance.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				Main.mInstance.viewID = R.layout.menu_main;
				Main.mInstance.setContentView(SplashView.mainMenu);
			}
		});
	}

	/**
	 * Enter a new state (sets mGameState)
	 */
	public void enterState(int newState) {
		// The old state's exit handling runs before the new state is stored. Because
		// GAMESTATE_NEW_GAME calls enterState again from onInitGamemode, mGameState ends up as
		// GAMESTATE_NEW_ROUND in that case.
		leaveState(mGameState);
		mGameState = newState;

		switch (mGameState) {
		case GAMESTATE_NEW_GAME:
			onInitGamemode();
			break;
		case GAMESTATE_NEW_ROUND:
			onInitRound();

			break;
		case GAMESTATE_DISPLAY_PLAYER:
			// Each player turn starts by moving the score display, pause button and both HUDs with
			// the same calls used at round start.
			Sound.playSound(Sound.mJingle2);
			centerScoreDisplay();
			movePauseButton(true);
			red.moveHUDPosition(true);
			blue.moveHUDPosition(true);

			mFlagTouchStarted = false;
			// If the popup target is at or below zero, the popup is set up anew and taps wait for
			// its arrival. Otherwise it is already showing and taps are enabled at once.
			if (mPopupTargetPosition.y <= 0) {
				initPopupPosition(true);
				mFlagTouchActive = false;
			} else {
				mFlagTouchActive = true;
			}

			scale = 1.0f;

			// Counting only runs after the first destroyed tank set the counter to 0. The third
			// turn start after that spawns a box and restarts the count.
			if (mPowerupTurns >= 0) {
				mPowerupTurns++;

				if (mPowerupTurns >= GAMEMODE_VERSUS_POWERUP_SPAWN) {
					mPowerupTurns = 0;

					PowerupBox.init();
				}
			}

			break;
		case GAMESTATE_COUNTDOWN:

			scale = 1.0f;
			scaleDelay = 0.5f;

			break;
		case GAMESTATE_INGAME:

			break;
		case GAMESTATE_RESULT:
			Sound.playSound(Sound.mJingle3);
			mFlagTouchActive = false;
			mFlagTouchStarted = false;

			initPopupPosition(true);
			centerScoreDisplay();
			movePauseButton(true);
			red.moveHUDPosition(true);
			blue.moveHUDPosition(true);
			
			// Round scoring by remaining tank counts. If blue has more tanks, blue (player one)
			// scores and red becomes currentArmy. Otherwise, including equal counts, red scores
			// and blue becomes currentArmy. currentArmy is thus the round loser, as the result
			// popup in draw assumes.
			if(blue.tanks.size() > red.tanks.size()) {
				mScorePlayerOne++;
				currentArmy = red;
			} else {
				mScorePlayerTwo++;
				currentArmy = blue;
			}

			break;

		case GAMESTATE_RESULT_GAME:
			Sound.playSound(Sound.mJingle4);
			// Resets every fade value and flag so each match result plays its sequence from the
			// start.
			mGameResultAlpha = 0.0f;
			mEndTextAlpha = 0.0f;
			mPlayAgainTimer = 0.0f;
			mFlagBattleOverDisplayed = false;
			mFlagWinnerDisplay = false;
			mFlagTouchActive = false;

			movePlayAgainDisplay();

			break;
		}
	}

	/**
	 * Draw method.
	 */
	public void draw(GL10 gl) {

		if (!mFlagGameClosed) {

			mBattleField.draw(gl);
			// In the match result the score is drawn later, on top of the dimming quad.
			if(mGameState != GAMESTATE_RESULT_GAME) {
				drawScoreDisplay(gl);
			}
	
			if (!mFlagPaused) {
				drawPauseButton(gl);
			}
		
			drawEnemyIndicator(gl);
			
			// Draw Indicators, tank HUDs, etc in front
			red.drawHud(gl);
			blue.drawHud(gl);
	
	
			switch (mGameState) {
			case GAMESTATE_NEW_ROUND:
	
				drawPopupBackground(gl);
	
				gl.glPushMatrix();
				// Round label is shifted left by one number's width, and the round number is
				// placed 215 pixels right and 16 down from it.
				gl.glTranslatef(mPopupPosition.x - mNumbers[0].pixelsWide + 10, mPopupPosition.y, 0.0f);
				mRoundText[0].draw(gl);
	
				gl.glTranslatef(215, -16, 0);
				mNumbers[mRound - 1].draw(gl);
				gl.glPopMatrix();
	
				gl.glPushMatrix();
				// The countdown digit is centered horizontally below the round label.
				gl.glTranslatef((RenderThread.mWidth - mNumbers[mRound - 1].pixelsWide) / 2, mPopupPosition.y - mRoundText[0].pixelsHigh - mNumbers[0].pixelsHigh / 2 + 10,
						0.0f);
				mNumbers[mCountdownValue].draw(gl);
				gl.glPopMatrix();
	
				break;
	
			case GAMESTATE_DISPLAY_PLAYER:
	
				drawPopupBackground(gl);
	
				// -- Player Name & Colors --//
				int imageIndex = 0;
				// Picks the label pair: 0-1 when blue moves, 2-3 when red moves.
				if (currentArmy == red) {
					imageIndex = 2;
				}
	
				gl.glPushMatrix();
				gl.glTranslatef((RenderThread.mWidth - mPlayerText[imageIndex].pixelsWide) / 2, mPopupPosition.y, 0.0f);
				mPlayerText[imageIndex].draw(gl);
	
				// GL_ADD adds the color to the texture and the DST_COLOR/ZERO blend multiplies the
				// framebuffer by the result. The second layer therefore tints what is already
				// drawn with the army color, and the alpha of 0 adds nothing.
				gl.glTexEnvf(GL10.GL_TEXTURE_ENV, GL10.GL_TEXTURE_ENV_MODE, GL10.GL_ADD);
				gl.glBlendFunc(GL10.GL_DST_COLOR, GL10.GL_ZERO);
				gl.glColor4f(currentArmy.boomRed, currentArmy.boomGreen, currentArmy.boomBlue, 0.0f);
				mPlayerText[imageIndex + 1].draw(gl);
	
				// Reset GL
				gl.glColor4f(1.0f, 1.0f, 1.0f, 1.0f);
				gl.glTexEnvx(GL10.GL_TEXTURE_ENV, GL10.GL_TEXTURE_ENV_MODE, GL10.GL_MODULATE);
				gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
	
				gl.glPopMatrix();
	
				gl.glPushMatrix();
				gl.glTranslatef((RenderThread.mWidth - mRoundText[1].pixelsWide) / 2, mPopupPosition.y - mPlayerText[imageIndex].pixelsHigh - 5, 0.0f);
				mRoundText[1].draw(gl);
				gl.glPopMatrix();
	
				break;
	
			case GAMESTATE_COUNTDOWN:
				drawPopupBackground(gl);
	
				gl.glPushMatrix();
				gl.glTranslatef(mPopupPosition.x - mNumbers[0].pixelsWide + 10, mPopupPosition.y, 0.0f);
				mRoundText[0].draw(gl);
	
				gl.glTranslatef(215, -16, 0);
				mNumbers[mRound - 1].draw(gl);
				gl.glPopMatrix();
	
				// -- Draw Seconds --//
				gl.glPushMatrix();
				gl.glTranslatef((RenderThread.mWidth - mNumbers[mRound - 1].pixelsWide) / 2, mPopupPosition.y - mRoundText[0].pixelsHigh - mNumbers[0].pixelsHigh
						/ 2 + 10, 0.0f);
				mNumbers[mCountdownValue].draw(gl);

				gl.glPopMatrix();

				break;
	
			case GAMESTATE_RESULT:
	
				drawPopupBackground(gl);
	
				imageIndex = 0;
				Army winner = blue;
	
				// The round winner shown here is the one scored on entering the result: the loser
				// became currentArmy then.
				if (currentArmy == blue) {
					imageIndex = 2;
					winner = red;
				}
	
				gl.glPushMatrix();
				gl.glTranslatef((RenderThread.mWidth - mPlayerText[imageIndex].pixelsWide) / 2, mPopupPosition.y, 0.0f);
				mPlayerText[imageIndex].draw(gl);
	
				gl.glTexEnvf(GL10.GL_TEXTURE_ENV, GL10.GL_TEXTURE_ENV_MODE, GL10.GL_ADD);
				gl.glBlendFunc(GL10.GL_DST_COLOR, GL10.GL_ZERO);
				gl.glColor4f(winner.boomRed, winner.boomGreen, winner.boomBlue, 0.0f);
				mPlayerText[imageIndex + 1].draw(gl);
	
				// Reset GL
				gl.glColor4f(1.0f, 1.0f, 1.0f, 1.0f);
				gl.glTexEnvx(GL10.GL_TEXTURE_ENV, GL10.GL_TEXTURE_ENV_MODE, GL10.GL_MODULATE);
				gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
	
				gl.glPopMatrix();
	
				gl.glPushMatrix();
				// The result label is drawn under the player label with the same two-layer tint,
				// using the winner's color.
				gl.glTranslatef((RenderThread.mWidth - mResultText[0].pixelsWide) / 2, mPopupPosition.y - mResultText[0].pixelsHigh, 0.0f);
				mResultText[0].draw(gl);
	
				gl.glTexEnvf(GL10.GL_TEXTURE_ENV, GL10.GL_TEXTURE_ENV_MODE, GL10.GL_ADD);
				gl.glBlendFunc(GL10.GL_DST_COLOR, GL10.GL_ZERO);
				gl.glColor4f(winner.boomRed, winner.boomGreen, winner.boomBlue, 0.0f);
				mResultText[1].draw(gl);
	
				// glReset
				gl.glColor4f(1.0f, 1.0f, 1.0f, 1.0f);
				gl.glTexEnvx(GL10.GL_TEXTURE_ENV, GL10.GL_TEXTURE_ENV_MODE, GL10.GL_MODULATE);
				gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
				gl.glPopMatrix();
	
				break;
	
			case GAMESTATE_RESULT_GAME:
	
				gl.glPushMatrix();
				// Identity matrix and texturing off, so the quad covers the screen in a flat dark
				// color at the fading alpha.
				gl.glLoadIdentity();
				gl.glDisable(GL10.GL_TEXTURE_2D);
				gl.glColor4f(0.2f, 0.2f, 0.2f, mGameResultAlpha);
				gl.glVertexPointer(2, GL10.GL_FLOAT, 0, mEndTextRect);
				gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);
				gl.glEnable(GL10.GL_TEXTURE_2D);
				gl.glPopMatrix();
				
				// Reset glColor
				gl.glColor4f(1.0f, 1.0f, 1.0f, 1.0f);
				drawScoreDisplay(gl);
	
				if (!mFlagWinnerDisplay) {
					gl.glPushMatrix();
					gl.glColor4f(1.0f, 1.0f, 1.0f, mEndTextAlpha);
					// The two end-text lines are centered horizontally at a fixed height, with the
					// second line one texture height plus 10 pixels lower.
					gl.glTranslatef((RenderThread.mWidth - mEndText[0].pixelsWide) / 2, (165), 0.0f);
					mEndText[0].draw(gl);
	
					gl.glTranslatef(0, -mEndText[0].pixelsHigh - 10, 0.0f);
					mEndText[1].draw(gl);
	
					gl.glPopMatrix();
	
				} else {
					imageIndex = 0;
					winner = blue;
	
					// Match winner by score: red (player two) only with the higher score, blue
					// otherwise.
					if (mScorePlayerTwo > mScorePlayerOne) {
						imageIndex = 2;
						winner = red;
					}
					
					gl.glPushMatrix();
					gl.glColor4f(1.0f, 1.0f, 1.0f, 1.0f);
					gl.glTranslatef((RenderThread.mWidth - mPlayerText[imageIndex].pixelsWide) / 2,
									RenderThread.mHeight >> 1, 0.0f);
					mPlayerText[imageIndex].draw(gl);
	
					gl.glTexEnvf(GL10.GL_TEXTURE_ENV, GL10.GL_TEXTURE_ENV_MODE, GL10.GL_ADD);
					gl.glBlendFunc(GL10.GL_DST_COLOR, GL10.GL_ZERO);
					gl.glColor4f(winner.boomRed, winner.boomGreen, winner.boomBlue, 0.0f);
					mPlayerText[imageIndex + 1].draw(gl);
	
					// Reset GL
					gl.glColor4f(1.0f, 1.0f, 1.0f, 1.0f);
					gl.glTexEnvx(GL10.GL_TEXTURE_ENV, GL10.GL_TEXTURE_ENV_MODE, GL10.GL_MODULATE);
					gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
	
					gl.glPopMatrix();
	
					gl.glPushMatrix();
					gl.glTranslatef((RenderThread.mWidth - mResultText[0].pixelsWide) / 2, (RenderThread.mHeight >> 1) - mResultText[0].pixelsHigh, 0.0f);
					mResultText[0].draw(gl);
	
					gl.glTexEnvf(GL10.GL_TEXTURE_ENV, GL10.GL_TEXTURE_ENV_MODE, GL10.GL_ADD);
					gl.glBlendFunc(GL10.GL_DST_COLOR, GL10.GL_ZERO);
					gl.glColor4f(winner.boomRed, winner.boomGreen, winner.boomBlue, 0.0f);
					mResultText[1].draw(gl);
	
					// glReset
					gl.glColor4f(1.0f, 1.0f, 1.0f, 1.0f);
					gl.glTexEnvx(GL10.GL_TEXTURE_ENV, GL10.GL_TEXTURE_ENV_MODE, GL10.GL_MODULATE);
					gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
					gl.glPopMatrix();
	
					drawPlayAgainDisplay(gl);
				}
	
				break;
			}

			// Pause overlay uses the same quad at a fixed 0.85 alpha. The pause button is drawn
			// again afterwards so it stays visible above the overlay.
			if(mFlagPaused) {
				gl.glPushMatrix();
				gl.glLoadIdentity();
				gl.glDisable(GL10.GL_TEXTURE_2D);
				gl.glColor4f(0.2f, 0.2f, 0.2f, 0.85f);
				gl.glVertexPointer(2, GL10.GL_FLOAT, 0, mEndTextRect);
				gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);
				gl.glEnable(GL10.GL_TEXTURE_2D);
				gl.glColor4f(1.0f, 1.0f, 1.0f, 1.0f);
				gl.glTranslatef((RenderThread.mWidth >> 1) - mPauseText.pixelsWide/2,
								(RenderThread.mHeight >> 1) - mPauseText.pixelsHigh/2, 0f);
				mPauseText.draw(gl);
				gl.glPopMatrix();
				
				drawPauseButton(gl);
			}
		}
	}

	/**
	 * Draw the score display.
	 * 
	 * @param gl
	 */
	private void drawScoreDisplay(GL10 gl) {

		// Draws the background and both digits relative to mScorePosition, centered horizontally
		// and hanging down from it. Every layer uses the same alpha fade, and each tint layer is
		// followed by a reset to normal blending.
		gl.glMatrixMode(GL10.GL_MODELVIEW);
		gl.glPushMatrix();
		gl.glLoadIdentity();
		gl.glTranslatef(mScorePosition.x - mScoreBackground[0].pixelsWide / 2, mScorePosition.y - mScoreBackground[0].pixelsHigh, 0.0f);

		gl.glColor4f(1.0f, 1.0f, 1.0f, mScoreAlphaValue);
		gl.glTexEnvx(GL10.GL_TEXTURE_ENV, GL10.GL_TEXTURE_ENV_MODE, GL10.GL_MODULATE);
		gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
		mScoreBackground[0].draw(gl);

		gl.glTexEnvf(GL10.GL_TEXTURE_ENV, GL10.GL_TEXTURE_ENV_MODE, GL10.GL_ADD);
		gl.glBlendFunc(GL10.GL_DST_COLOR, GL10.GL_ZERO);

		float r, g, b;
		
		// Tint the background by how far the display sits left (red) or right (blue) of center
		if (mScorePosition.x <  (RenderThread.mWidth >> 1)) {
			float colorValue = 1.0f - (mScorePosition.x / (RenderThread.mWidth >> 1));
			r = neutral.boomRed + colorValue * (red.boomRed - neutral.boomRed);
			g = neutral.boomGreen + colorValue * (red.boomGreen - neutral.boomGreen);
			b = neutral.boomBlue + colorValue * (red.boomBlue - neutral.boomBlue);
		} else if(mScorePosition.x > RenderThread.mWidth >> 1) {
			float colorValue = (mScorePosition.x - (RenderThread.mWidth >> 1))/ (RenderThread.mWidth >> 1);
			r = neutral.boomRed + colorValue * (blue.boomRed - neutral.boomRed);
			g = neutral.boomGreen + colorValue * (blue.boomGreen - neutral.boomGreen);
			b = neutral.boomBlue + colorValue * (blue.boomBlue - neutral.boomBlue);
		} else {
			r = neutral.boomRed;
			g = neutral.boomRed;
			b = neutral.boomRed;
		}
		
		gl.glColor4f(r,g,b, 0f);
		mScoreBackground[1].draw(gl);

		gl.glTexEnvx(GL10.GL_TEXTURE_ENV, GL10.GL_TEXTURE_ENV_MODE, GL10.GL_MODULATE);
		gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);

		// Move to the first score digit
		gl.glTranslatef(7, 25, 0.0f);

		gl.glColor4f(1.0f, 1.0f, 1.0f, mScoreAlphaValue);
		// Player one's score, tinted fully blue at or right of center and fading to neutral toward
		// the left edge. So when the display sits on red's side, blue's digit is muted.
		mScoreNumbers_p[mScorePlayerOne].draw(gl);

		gl.glTexEnvf(GL10.GL_TEXTURE_ENV, GL10.GL_TEXTURE_ENV_MODE, GL10.GL_ADD);
		gl.glBlendFunc(GL10.GL_DST_COLOR, GL10.GL_ZERO);

		
		if (mScorePosition.x >= (RenderThread.mWidth >> 1)) {
			r = blue.boomRed;
			g = blue.boomGreen;
			b = blue.boomBlue;
		} else {
			float colorValue = mScorePosition.x / (RenderThread.mWidth >> 1);
			r = neutral.boomRed + colorValue * (blue.boomRed - neutral.boomRed);
			g = neutral.boomGreen + colorValue * (blue.boomGreen - neutral.boomGreen);
			b = neutral.boomBlue + colorValue * (blue.boomBlue - neutral.boomBlue);
		}
		gl.glColor4f(r,g,b, 0f);
		mScoreNumbers_l[mScorePlayerOne].draw(gl);

		gl.glTexEnvx(GL10.GL_TEXTURE_ENV, GL10.GL_TEXTURE_ENV_MODE, GL10.GL_MODULATE);
		gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);

		// Move to the second score digit
		gl.glTranslatef(29, 0, 0.0f);

		gl.glColor4f(1.0f, 1.0f, 1.0f, mScoreAlphaValue);
		mScoreNumbers_p[mScorePlayerTwo].draw(gl);

		gl.glTexEnvf(GL10.GL_TEXTURE_ENV, GL10.GL_TEXTURE_ENV_MODE, GL10.GL_ADD);
		gl.glBlendFunc(GL10.GL_DST_COLOR, GL10.GL_ZERO);
		// Player two's score mirrors the first digit: fully red at or left of center, fading to
		// neutral toward the right edge.
		if (mScorePosition.x <= (RenderThread.mWidth >> 1)) {
			r = red.boomRed;
			g = red.boomGreen;
			b = red.boomBlue;
		} else {

			float colorValue = 1.0f - ((mScorePosition.x - (RenderThread.mWidth >> 1)) / (RenderThread.mWidth >> 1));
			r = neutral.boomRed + colorValue * (red.boomRed - neutral.boomRed);
			g = neutral.boomGreen + colorValue * (red.boomGreen - neutral.boomGreen);
			b = neutral.boomBlue + colorValue * (red.boomBlue - neutral.boomBlue);
		}
		gl.glColor4f(r,g,b, 0f);
		mScoreNumbers_l[mScorePlayerTwo].draw(gl);

		gl.glTexEnvx(GL10.GL_TEXTURE_ENV, GL10.GL_TEXTURE_ENV_MODE, GL10.GL_MODULATE);
		gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);

		gl.glPopMatrix();

	}

	/**
	 * Draw the 'Play Again?' Display
	 * 
	 * @param gl
	 */
	public void drawPlayAgainDisplay(GL10 gl) {
		gl.glMatrixMode(GL10.GL_MODELVIEW);
		gl.glPushMatrix();
		gl.glLoadIdentity();
		// The play-again text is centered on mPlayAgainPosition.x, and both buttons share its y.
		gl.glTranslatef(mPlayAgainPosition.x - mPlayAgain.pixelsWide / 2, mPlayAgainPosition.y, 0.0f);

		mPlayAgain.draw(gl);
		gl.glPopMatrix();

		gl.glPushMatrix();
		gl.glLoadIdentity();
		gl.glTranslatef(10, mPlayAgainPosition.y, 0);

		mButtons[0].draw(gl);

		// From x = 10 this places the second button's right edge 10 pixels from the screen edge.
		// For example, on an 800-wide screen with a 100-wide button it starts at 690.
		gl.glTranslatef(RenderThread.mWidth - 20 - mButtons[1].pixelsWide, 0, 0);
		mButtons[1].draw(gl);
		gl.glPopMatrix();
	}

	public void touchesBegan(float x, float y) {

		switch (mGameState) {
		case GAMESTATE_INGAME:
			
			// Taps inside the pause button's area toggle pause. Every other tap goes to the
			// battlefield, but only while not paused.
			if(x >= mPausePosition.x - mButtonPause[0].pixelsWide && 
			   x <= mPausePosition.x  && y <= mPausePosition.y + mButtonPause[0].pixelsHigh) {
				mFlagPaused = !mFlagPaused;
				
			} else {
				if(!mFlagPaused) {
					mBattleField.touchesBegan(x, y);
				}
			}

			break;

		case GAMESTATE_DISPLAY_PLAYER:

			// Outside play, a tap only counts if it began while the popup accepted taps;
			// touchesEnded acts on it.
			if (mFlagTouchActive && !mFlagTouchStarted) {
				mFlagTouchStarted = true;
			}

			break;
		case GAMESTATE_RESULT:

			if (mFlagTouchActive) {
				mFlagTouchStarted = true;
			}

			break;
		case GAMESTATE_RESULT_GAME:

			// Finish this GAME! (, go back to MainMenu)
			if (mFlagTouchActive) {
				mFlagTouchStarted = true;
			}

		}
	}

	public void touchesMoved(float diffX, float diffY, float x, float y) {
		switch (mGameState) {
		case GAMESTATE_INGAME:
			if(!mFlagPaused) {
				mBattleField.touchesMoved(diffX, diffY, x, y);
			}
			break;
		}
	}

	public void touchesEnded(float x, float y) {

		switch (mGameState) {
		case GAMESTATE_INGAME:
			if(!mFlagPaused) {
				mBattleField.touchesEnded(x, y);
			}
			break;
		case GAMESTATE_DISPLAY_PLAYER:
			// Confirms the player: sends the popup away, sets up camera and HUD in
			// onPlayerVerified, and disables taps so one tap confirms only once.
			if (mFlagTouchStarted && mFlagTouchActive) {
				initPopupPosition(false);

				onPlayerVerified();

				mFlagTouchActive = false;
			}
			break;
		case GAMESTATE_RESULT:
			// Dismisses the round result once; update then leaves the state when the popup
			// finishes moving out.
			if (mFlagTouchStarted && mPopupTargetPosition.y >= 0) {
				initPopupPosition(false);
				mFlagTouchActive = false;
			}
			break;
		case GAMESTATE_RESULT_GAME:

			if (mFlagTouchStarted) {

				// The left button area restarts the match and the right button area returns to the
				// menu; both accept only taps that started while the buttons were active.
				if(x <= mButtons[0].pixelsWide + 10 && y <= mButtons[0].pixelsHigh + 10) {// Restart Game!
					enterState(GAMESTATE_NEW_GAME); // Start New Game
				}
				
				if(x >= RenderThread.mWidth - 10 - mButtons[1].pixelsWide && y <= mButtons[0].pixelsHigh + 10) {// Go to Main Menu!
					close();
				}
			}
		}
	}

	/**
	 * Starts a match: resets the battlefield, makes this the game thread's mode, and zeroes round,
	 * scores and powerup counting.
	 */
	protected void onInitGamemode() {
		mBattleField.reset();
		GameThread.mGamemode = this;
		mRound = 0;
		mScorePlayerOne = 0;
		mScorePlayerTwo = 0;
		mPowerupTurns = -1;
		
		mFlagGameClosed = false;
		mFlagPaused     = false;

		// Select Starting Player
		if (GameThread.mRandom.nextInt(2) == 1) {

			currentArmy = red;
		} else {

			currentArmy = blue;
		}

		onSwitchArmy();
		enterState(GAMESTATE_NEW_ROUND);
	}

	/**
	 * Prepares a round: resets the countdown and pulse timing, gives both armies fresh tanks and
	 * aims the camera so the origin sits at the screen center.
	 */
	private void onInitRound() {

		mRound++;
		mPowerupTurns = -1;
		mCountdownValue = 2;
		mFlagNextTank = false;
		mTankSelected = 0;
		scale = 1.0f;
		scaleDelay = 2.0f;

		blue.createTanks(Army.sOne, mBattleField);
		red.createTanks(Army.sTwo, mBattleField);

		// Init Camera Data
		Battlefield.getBattlefield().cameraGoal = new CGPoint(-(RenderThread.mWidth >> 1), -(RenderThread.mHeight >> 1));

		// Display 'Round'-Popup
		initPopupPosition(true);
		centerScoreDisplay();
		movePauseButton(true);

		red.moveHUDPosition(true);
		blue.moveHUDPosition(true);

		// removeElementAt(i--) keeps i at 0, so each entry is deleted and removed from the front.
		// For example, three wrecks mean three removals at index 0.
		for (int i = 0; i < mBattleField.wreckage.size(); i++) {
			mBattleField.wreckage.elementAt(i).delete();
			
			mBattleField.wreckage.removeElementAt(i--);
		}

		Sound.playSound(Sound.mJingle1);
	}

	public void onCloseGame() {
		
		mFlagGameClosed = true;
	}

	/**
	 * Moves the score display to the active player's side. It then aims the camera goal at that
	 * army's tank nearest the screen center.
	 */
	private void onPlayerVerified() {

		// Display Information: Scoreboard, etc.
		moveScoreDisplay();
		movePauseButton(false);
		currentArmy.moveHUDPosition(false);

		int tankID = -1;
		float minLength = Float.MAX_VALUE;

		// Search closest Tank:
		for (int i = currentArmy.tanks.size() - 1; i >= 0; i--) {
			// Offset of a tank from the screen center in world units: tank position minus camera,
			// minus half the screen.
			Vec2 distance = new Vec2(Math.abs(currentArmy.tanks.elementAt(i).position.x - Battlefield.getBattlefield().camera.x - RenderThread.mWidth / 2), Math.abs(currentArmy.tanks
					.elementAt(i).position.y
					- Battlefield.getBattlefield().camera.y - RenderThread.mHeight / 2));

			if (distance.length() < minLength) {
				minLength = distance.length();
				tankID = i;
			}
		}

		// With no tanks the camera goal stays unchanged. Otherwise it is clamped so the view stays
		// inside the battlefield. For example, 1024 wide and an 800-wide screen gives x in the
		// range -512 to -288.
		if (tankID >= 0) {
			Battlefield.getBattlefield().cameraGoal.x = currentArmy.tanks.elementAt(tankID).position.x - (RenderThread.mWidth) / 2;
			Battlefield.getBattlefield().cameraGoal.y = currentArmy.tanks.elementAt(tankID).position.y - (RenderThread.mHeight) / 2;

			Battlefield.getBattlefield().cameraGoal.x = Math.round(Math.max(-Battlefield.getBattlefield().size.width / 2, Math.min(Battlefield.getBattlefield().cameraGoal.x,
					Battlefield.getBattlefield().size.width / 2 - RenderThread.mWidth)));

			Battlefield.getBattlefield().cameraGoal.y = Math.round(Math.max(-Battlefield.getBattlefield().size.height / 2, Math.min(Battlefield.getBattlefield().cameraGoal.y,
					Battlefield.getBattlefield().size.height / 2 - RenderThread.mHeight)));
		}
	}

	public void onTankDestroyed(Tank tank) {

		// The first destroyed tank of a round spawns a box at once and starts turn counting for
		// later boxes.
		if (mPowerupTurns == -1) {

			PowerupBox.init();
			mPowerupTurns = 0;
		}

		// A tank lost while the round or match result shows does not end the round again.
		if (mGameState < GAMESTATE_RESULT && (red.tanks.size() == 0 || blue.tanks.size() == 0)) {
			enterState(GAMESTATE_RESULT);
		}
	}

	public void onSwitchArmy() {

		if (currentArmy == blue) {
			currentArmy = red;
		} else {
			currentArmy = blue;
		}

		// Both fuel and its goal are refilled, so the new army starts with a full turn.
		this.currentArmy.fuel = 1.0f;
		this.currentArmy.fuelGoal = 1.0f;

		// Clears the battlefield's current mover and shooter and deselects every tank, so the new
		// army starts with nothing selected.
		mBattleField.movee = null;
		mBattleField.shootee = null;
		// Driving and aiming go back to idle so an action begun by one army does not carry over to
		// the other; scrolling is kept.
		if (mBattleField.touchState == Battlefield.TOUCH_STATE_MOVER || mBattleField.touchState == Battlefield.TOUCH_STATE_SHOOTER) {
			mBattleField.touchState = Battlefield.TOUCH_STATE_IDLE;
		}

		for (Tank tank : mBattleField.tanks) {
			tank.selected = false;
		}
	}

	/**
	 * Target is the top center, 10 pixels below the top edge. At (0,0), the never-placed position,
	 * the display jumps there invisibly and fades in.
	 */
	private void centerScoreDisplay() {
		mScoreTargetPosition.x = RenderThread.mWidth / 2;
		mScoreTargetPosition.y = RenderThread.mHeight - 10;

		if (mScorePosition.x == 0 && mScorePosition.y == 0) {
			mScorePosition.x = mScoreTargetPosition.x;
			mScorePosition.y = mScoreTargetPosition.y;

			mScoreAlphaValue = 0.0f;
		}
	}

	private void moveScoreDisplay() {
		// Red's turn puts the display at the left edge and blue's at the right, each with a
		// 10-pixel margin.
		if (currentArmy == red) {
			mScoreTargetPosition.x = mScoreBackground[0].pixelsWide / 2 + 10;
			mScoreTargetPosition.y = RenderThread.mHeight - 10;
		} else {
			mScoreTargetPosition.x = RenderThread.mWidth - mScoreBackground[0].pixelsWide / 2 - 10;
			mScoreTargetPosition.y = RenderThread.mHeight - 10;
		}
	}

	private boolean updateScoreDisplay() {

		float diffX, diffY;

		// Alpha rises by 10% of what remains and snaps to 1 once the step is at most 0.05. From 0
		// it goes 0.1, 0.19, 0.271 and so on, and reaches 1 on the eighth frame.
		if (mScoreAlphaValue < 1.0f) {
			float alphaDiff = (1.0f - mScoreAlphaValue) * 0.1f;
			if (alphaDiff <= 0.05f) {
				mScoreAlphaValue = 1.0f;
			} else {
				mScoreAlphaValue += alphaDiff;
			}
		}

		diffX = mScoreTargetPosition.x - mScorePosition.x;
		diffY = mScoreTargetPosition.y - mScorePosition.y;

		// Returns true only when both axes are within one pixel and alpha is full, snapping
		// exactly onto the target. Otherwise it moves 10% of the remaining distance.
		if (diffX <= 1 && diffX >= -1 && diffY <= 1 && diffY >= -1 && mScoreAlphaValue == 1.0f) {
			mScorePosition.x = mScoreTargetPosition.x;
			mScorePosition.y = mScoreTargetPosition.y;

			return true;

		} else {
			mScorePosition.x += diffX * 0.1f;
			mScorePosition.y += diffY * 0.1f;

			return false;
		}

	}

	/**
	 * True only while a player's turn is being played.
	 */
	public boolean isIngame() {
		return (mGameState == GAMESTATE_INGAME);
	}
}
