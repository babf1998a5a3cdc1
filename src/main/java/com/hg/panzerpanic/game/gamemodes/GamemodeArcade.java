/*
 * Runs an arcade mode in which the player's blue army fights stage after stage of red tanks until
 * blue has no tanks left. The states new game, new stage, countdown, in game and result are
 * entered through enterState, which resets that state's data. Each tick, update advances the
 * animations and moves to the next state, and draw renders the battlefield with an overlay for the
 * current state. Touch handlers act according to the state: in game they toggle pause, cycle tanks
 * through the score panel or pass the touch to the battlefield, and on the result screen they
 * restart or close. onTankDestroyed ends a stage or the game, and onTankSpawned sets red's
 * strength from stageTable.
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

public class GamemodeArcade extends Gamemode {
	/**
	 * State IDs that update, draw, enterState and the touch handlers switch on; a normal game
	 * passes through them in increasing order and loops from result back to new game.
	 */
	private static final int GAMESTATE_NEW_GAME = 1;
	private static final int GAMESTATE_NEW_STAGE = 2;
	private static final int GAMESTATE_COUNTDOWN = 3;
	private static final int GAMESTATE_INGAME = 4;
	private static final int GAMESTATE_RESULT_GAME = 5;
	
	/**
	 * Bounds for the time between powerup spawns, in the same unit as dt; nextInt(60) yields
	 * 0..59, so each interval falls in 60..119.
	 */
	private static final int POWERUP_MIN_TIME = 60;
	private static final int POWERUP_MAX_TIME = 120;

	/**
	 * Static digit, text and icon textures shared by every instance; loadTextures fetches them
	 * again on each construction.
	 */
	private static Texture2D[] mNumbers;
	private static Texture2D[] mScoreNumbers_p;
	private static Texture2D[] mScoreNumbers_l;
	private static Texture2D[] mScoreBackground;
	private static Texture2D[] mTankIcon;
	private static Texture2D[] mRoundText;
	private static Texture2D[] mPlayerText;
	private static Texture2D[] mResultText;
	private static Texture2D[] mEndText;
	
	// display score display
	private CGPoint mScorePosition = new CGPoint(0,0);
	/**
	 * Point that mScorePosition eases toward in updateScoreDisplay, while mScoreAlphaValue fades
	 * the panel in.
	 */
	private CGPoint mScoreTargetPosition = new CGPoint(0,0);
	private float mScoreAlphaValue = 0;
	
	// touch actions during results screen
	private boolean mFlagTouchStarted = false;
	/**
	 * mFlagTouchActive turns true once the play-again display has arrived; touchesEnded acts only
	 * if mFlagTouchStarted was set by a press made while it was active.
	 */
	private boolean mFlagTouchActive = false;
	/**
	 * Result screen phases: the first text has fully faded in, then the waves-survived text
	 * replaces it.
	 */
	private boolean mFlagBattleOverDisplayed = false;
	private boolean mFlagWinnerDisplay = false;
	
	/**
	 * Overlay alpha, which rises to 0.8, and the alpha of the result text currently shown.
	 */
	private float mGameResultAlpha = 0.0f;
	private float mEndTextAlpha = 0.0f;
	/**
	 * Counts down in dt units to the next powerup box spawn.
	 */
	private float mPowerupTimer;
	
	/**
	 * Number of the current stage, starting at 1; the result screen and the saved highscore use
	 * mStage - 1, the number of completed stages.
	 */
	private int mStage;
	
	// shared vertex buffer
	private static FloatBuffer mEndTextRect;
	
	// stage progression table: {first stage, enemy hitpoints, AI engine level, AI gun level}
	private static int stageTableIndex = 0;
	/**
	 * Rows are sorted by first stage; onInitRound advances at most one row per stage, so each
	 * row's first stage must be later than the previous row's.
	 */
	private static final int[][] stageTable = {
		{0, 0, 250, 30},
		{2, 0, 300, 35},
		{5, 0, 350, 40},
		{8, 1, 400, 45},
		{12, 1, 500, 50},
		{15, 1, 600, 60}
	};
	
	/**
	 * Set by onCloseGame and cleared by onInitGamemode; while it is set, update and draw do
	 * nothing.
	 */
	private boolean mFlagGameClosed = false;
	
	/**
	 * Time in dt units after the waves-survived text appears before the play-again display starts
	 * moving in.
	 */
	private static final int GAMEMODE_ARCADE_PLAY_AGAIN_DELAY = 5;
	
	private float mPlayAgainTimer = 0.0f;
	/**
	 * Marks a press that began on the score panel, so that touchesEnded cycles the tank only when
	 * both press and release land on it.
	 */
	private boolean selClicked = false;
	private int mCountdownValue = 2;
	
	public GamemodeArcade(GL10 gl){
		// Registers this instance as the active mode before the armies and battlefield are built.
		mGameMode = this;
		
		final boolean mGrittyGraphics = false;
		
		TextureManager.rebindTextures(gl);

		Army.initTextures(gl);

		// Armies are created only while still null, so armies that already exist are kept.
		if(neutral == null){
			neutral = Army.initWithInkAndAmmoAndBoom(0x101010, 0x000000, 0x202020);
		}
		if(red == null){
			if(mGrittyGraphics){
				red = Army.initWithInkAndAmmoAndBoom(0x600000, 0x500000, 0x802020);
			} else {
				red = Army.initWithInkAndAmmoAndBoom(0x880000, 0x780000, 0xA82020);
			}
		}
		if(blue == null){
			if(mGrittyGraphics){
				blue = Army.initWithInkAndAmmoAndBoom(0x000040, 0x000050, 0x203070);
			} else {
				blue = Army.initWithInkAndAmmoAndBoom(0x000068, 0x000078, 0x203090);
			}
		}

		loadTextures(gl);
		Sound.loadSounds();
		
		// The 1024 by 1024 size also sets the camera limits that selectTank clamps to.
		mBattleField = new Battlefield(gl, this, new CGSize(1024, 1024));
		
		Sound.stopSound(Sound.mMainTheme);
		// Entering the new game state runs onInitGamemode, which goes straight on to the first
		// stage.
		enterState(GAMESTATE_NEW_GAME);
	}
	
	private void loadTextures(GL10 gl){
		mPlayerText = new Texture2D[4];
		mPlayerText[0] = TextureManager.getTexture("blau_p.pvr", true);
		mPlayerText[1] = TextureManager.getTexture("blau_l.pvr", true);
		mPlayerText[2] = TextureManager.getTexture("rot_p.pvr", true);
		mPlayerText[3] = TextureManager.getTexture("rot_l.pvr", true);

		mRoundText = new Texture2D[2];
		mRoundText[0] = TextureManager.getTexture("stage.pvr", true);
		mRoundText[1] = TextureManager.getTexture("start.pvr", true);
		
		// Ten textures for the numbers 0 to 9, indexed by digit value.
		mNumbers = TextureManager.getTextures("zahlen_gross_%d.pvr", 0, 9);
		mScoreNumbers_p = TextureManager.getTextures("hs_zahlen_v2_%d_p.pvr", 0, 9);
		mScoreNumbers_l = TextureManager.getTextures("hs_zahlen_v2_%d_l.pvr", 0, 9);
		
		mScoreBackground = new Texture2D[2];
		mScoreBackground[0] = TextureManager.getTexture("punktestand3_p.pvr");
		mScoreBackground[1] = TextureManager.getTexture("punktestand3_l.pvr");
		
		mPopupBackground = TextureManager.getTextures("zettel_%d.pvr", 0, 8);
		
		mButtonPause = new Texture2D[2];
		mButtonPause[0] = TextureManager.getTexture("pause_v2_p.pvr");
		mButtonPause[1] = TextureManager.getTexture("pause_v2_l.pvr");
		
		mResultText = new Texture2D[2];
		mResultText[0] = TextureManager.getTexture("gewinnt_p.pvr", true);
		mResultText[1] = TextureManager.getTexture("gewinnt_l.pvr", true);
		
		mEndText = new Texture2D[4];
		mEndText[0] = TextureManager.getTexture("die_schlacht.pvr", true);
		mEndText[1] = TextureManager.getTexture("ist_vorbei.pvr", true);
		mEndText[2] = TextureManager.getTexture("ueberstandene.pvr", true);
		mEndText[3] = TextureManager.getTexture("wellen.pvr", true);
		
		mPlayAgain = TextureManager.getTexture("nochmal.pvr", true);
		
		mButtons = new Texture2D[2];
		mButtons[0] = TextureManager.getTexture("btn_ok.pvr");
		mButtons[1] = TextureManager.getTexture("btn_cancel.pvr");
		
		mTankIcon = new Texture2D[2];
		mTankIcon[0] = TextureManager.getTexture("icon_tank_p.pvr");
		mTankIcon[1] = TextureManager.getTexture("icon_tank_l.pvr");
		
		mEnemyIndicator = new Texture2D[2];
		mEnemyIndicator[0] = TextureManager.getTexture("pfeil_s.pvr");
		mEnemyIndicator[1] = TextureManager.getTexture("pfeil_l.pvr");
		
		mPauseText = TextureManager.getTexture("pause_text_display.pvr", true);
		
		// only load once
		if(mEndTextRect == null){
			// black rectangle for displaying the game win/loss screen
			float[] endTextRectangle = {
					RenderThread.mWidth,	0,
					0,						0,
					RenderThread.mWidth,	RenderThread.mHeight,
					0,						RenderThread.mHeight};
			// Full-screen quad with corners in triangle-strip order, 4 bytes per float, in a
			// direct native-order buffer as GL requires; it is built once from the screen size at
			// first load.
			mEndTextRect = ByteBuffer.allocateDirect(endTextRectangle.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
			mEndTextRect.put(endTextRectangle);
			mEndTextRect.position(0);
		}
	}
	
	/**
	 * Place the score display at its default position at the right edge.
	 */
	private void centerScoreDisplay(){
		// relocate the display
		mScoreTargetPosition.x = RenderThread.mWidth - mScoreBackground[0].pixelsWide / 2;
		// Right edge: the panel's centre sits half its width in from the edge, 10 pixels below the
		// top.
		mScoreTargetPosition.y = RenderThread.mHeight - 10;
		
		// snap the display to its target if it has not been placed yet
		if(mScorePosition.x ==  0 && mScorePosition.y == 0){
			// A position of (0,0) means the panel has never been placed, so it jumps to the target
			// fully opaque instead of sliding in from the corner.
			mScorePosition.x = mScoreTargetPosition.x;
			mScorePosition.y = mScoreTargetPosition.y;
			mScoreAlphaValue = 1.0f;
		}
	}
	
	/**
	 * Relocates the score display to the side of the current army.
	 */
	private void moveScoreDisplay(){
		// Red's turn puts the panel at the left edge and any other army's turn at the right,
		// matching the colour that drawScoreDisplay picks from the position.
		if(currentArmy == red){
			mScoreTargetPosition.x = mScoreBackground[0].pixelsWide / 2;
			mScoreTargetPosition.y = RenderThread.mHeight - 10;
		} else {
			mScoreTargetPosition.x = RenderThread.mWidth - mScoreBackground[0].pixelsWide / 2;
			mScoreTargetPosition.y = RenderThread.mHeight - 10;
		}
	}
	
	/**
	 * Updates a score display over time.
	 * @return Returns true if the display reached its target destination, or false if it is in motion.
	 */
	private boolean updateScoreDisplay(){
		// Each call adds 10% of the missing alpha; once that step would be 0.05 or less (alpha at
		// least 0.5) it jumps to 1, e.g. 0 then 0.1 then 0.19 and so on.
		if(mScoreAlphaValue < 1){
			float mTargetDiffA = (1.0f - mScoreAlphaValue) * 0.1f;
			if(mTargetDiffA <= 0.05f){
				mScoreAlphaValue = 1;
			} else {
				mScoreAlphaValue += mTargetDiffA;
			}
		}
		
		// The position also moves 10% of the remaining gap per call, e.g. a 100 px gap becomes 90
		// then 81; it snaps only when within 1 px on both axes and fully opaque.
		float diffX = mScoreTargetPosition.x - mScorePosition.x;
		float diffY = mScoreTargetPosition.y - mScorePosition.y;
		
		// snap the display to its target if it is close enough
		if(diffX <= 1 && diffX >= -1 &&
		   diffY <= 1 && diffY >= -1 && mScoreAlphaValue == 1.0f){
			mScorePosition.x = mScoreTargetPosition.x;
			mScorePosition.y = mScoreTargetPosition.y;
			return true;
		} else {
			mScorePosition.x += diffX * 0.1f;
			mScorePosition.y += diffY * 0.1f;
			return false;
		}
	}

	@Override
	public void update(float dt) {
		// A pending close request is handled even while paused.
		if(mFlagRequestCloseGame){
			close();
		}
		
		if(mFlagGameClosed || mFlagPaused){
			// Clearing the flag here drops any tank-switch request made while paused or closed.
			mFlagNextTank = false;
			return;
		}
		
		mBattleField.update(dt);
		
		// move the scoreboard
		updateScoreDisplay();
		
		// move the pause button
		updatePauseButton();
		red.updateHUDPosition();
		blue.updateHUDPosition();

		switch(mGameState){
			case GAMESTATE_NEW_STAGE:
				// The stage popup has arrived: focus the camera on a tank and reset the popup for
				// the countdown, whose arrival starts play.
				if(updatePopupPosition(dt, false)){
					selectTank();
					initPopupPosition(false);
					enterState(GAMESTATE_COUNTDOWN);
				}
				break;
			case GAMESTATE_COUNTDOWN:
				if(updatePopupPosition(dt, false)){
					enterState(GAMESTATE_INGAME);
				}
				break;
			case GAMESTATE_INGAME:
				// generate a powerup box at a random position
				mPowerupTimer -= dt;
				if(mPowerupTimer <= 0){
					// At most 5 boxes exist at once; the timer is rearmed even when the cap blocks
					// a spawn.
					if(mBattleField.boxes.size() < 5){
						PowerupBox.init();
					}
					mPowerupTimer = POWERUP_MIN_TIME + GameThread.mRandom.nextInt(POWERUP_MAX_TIME - POWERUP_MIN_TIME);
				}
				
				// A requested powerup is created once and the request cleared.
				if(Gamemode.requestPowerup != null){
					Powerup.createPowerup(requestPowerup);
					Gamemode.requestPowerup = null;
				}
				
				if(mFlagNextTank){
					selectNextTank();
				}
				break;
			case GAMESTATE_RESULT_GAME:
				// fade the dark overlay in
				if(mGameResultAlpha < 0.8f){
					// The overlay rises by 0.01 per tick until 0.8; the break skips the text
					// phases until then.
					mGameResultAlpha += 0.01f;
					break;
				}
				
				// display the text "Die Schlacht ist vorbei"
				if(!mFlagBattleOverDisplayed){
					// Fade the first text in; the flag flips only once the alpha overshoots 1 and
					// is clamped.
					if(mEndTextAlpha < 1.0f){
						mEndTextAlpha += 0.01f;
						if(mEndTextAlpha > 1.0f){
							mEndTextAlpha = 1.0f;
							mFlagBattleOverDisplayed = true;
						}
					}
				} else {
					// fade the text out
					if(mEndTextAlpha > 0.0f){
						// Fade it out; reaching 0 switches the screen to the waves-survived text.
						mEndTextAlpha -= 0.01f;
						if(mEndTextAlpha < 0.0f){
							mEndTextAlpha = 0.0f;
							mFlagWinnerDisplay = true;
						}
					}
				}
				if(mFlagWinnerDisplay){
					if(mPlayAgainTimer < GAMEMODE_ARCADE_PLAY_AGAIN_DELAY){
						mPlayAgainTimer += dt;
						
						// clamp the timer to the delay
						if(mPlayAgainTimer >= GAMEMODE_ARCADE_PLAY_AGAIN_DELAY){
							// Clamping keeps the timer exactly at the delay, so it stops growing.
							mPlayAgainTimer = GAMEMODE_ARCADE_PLAY_AGAIN_DELAY;
						}
					}
					if(mEndTextAlpha < 1){
						mEndTextAlpha += 0.01f;
					}
					if(mPlayAgainTimer >= GAMEMODE_ARCADE_PLAY_AGAIN_DELAY){
						// The play-again display moves each tick until it reports arrival; only
						// then do touches count.
						if(updatePlayAgainDisplay(dt)){
							mFlagTouchActive = true;
						}
					}
				}
				
				break;
		}
		
		// Tank-switch requests last only one tick.
		mFlagNextTank = false;
	}
	
	@Override
	public void enterState(int newState){
		// The old state is left before the new one is entered; entering new game recurses into new
		// stage, which becomes the final state.
		leaveState(mGameState);
		mGameState = newState;
		
		switch(mGameState){
			case GAMESTATE_NEW_GAME:
				onInitGamemode();
				break;
			case GAMESTATE_NEW_STAGE:
				onInitRound();
				break;
			case GAMESTATE_COUNTDOWN:
				break;
			case GAMESTATE_INGAME:
				// Play begins: the HUD, pause button and score panel move to their in-game places,
				// and startArcade is set here and cleared again in onInitRound.
				blue.moveHUDPosition(false);
				
				movePauseButton(false);
				moveScoreDisplay();
				GameThread.startArcade = true;
				break;
			case GAMESTATE_RESULT_GAME:
				Sound.playSound(Sound.mJingle6);
				
				// Every result-screen value is reset so a later game replays the full sequence.
				mGameResultAlpha = 0.0f;
				mEndTextAlpha = 0.0f;
				mPlayAgainTimer = 0.0f;
				mFlagBattleOverDisplayed = false;
				mFlagWinnerDisplay = false;
				mFlagTouchActive = false;
				mFlagTouchStarted = false;
				
				// The stage reached was not completed, so one less is saved, e.g. losing in stage
				// 3 saves 2.
				GameThread.saveHighscore(mStage - 1);
				
				movePlayAgainDisplay();
				centerScoreDisplay();
				movePauseButton(true);
				blue.moveHUDPosition(true);
				break;
		}
	}
	
	/**
	 * Clearing the request first stops update from calling this again, and onCloseGame halts
	 * update and draw.
	 */
	public void close(){
		mFlagRequestCloseGame = false;
		onCloseGame();
		
		// return to the menu view
		Main.mInstance.runOnUiThread(new Runnable(){
			public void run() {
				// View changes are posted to the UI thread because Android allows them only there.
				Main.mInstance.viewID = R.layout.menu_main;
				Main.mInstance.setContentView(SplashView.mainMenu);
			}
		});
	}

	@Override
	public void draw(GL10 gl) {
		if(mFlagGameClosed){
			return;
		}
		
		mBattleField.draw(gl);
		
		// On the result screen the panel is drawn later, above the dark overlay.
		if(mGameState != GAMESTATE_RESULT_GAME){
			drawScoreDisplay(gl);
		}
		
		// While paused, the button is drawn after the pause overlay so it stays visible above it.
		if(!mFlagPaused){
			drawPauseButton(gl);
		}
		
		drawEnemyIndicator(gl);
		
		blue.drawHud(gl);
		
		switch(mGameState){
			case GAMESTATE_NEW_STAGE:
			case GAMESTATE_COUNTDOWN:
				drawPopupBackground(gl);
				gl.glPushMatrix();
				gl.glTranslatef(mPopupPosition.x + 30, mPopupPosition.y - mRoundText[0].pixelsHigh / 2, 0);
				mRoundText[0].draw(gl);
				
				// Splits mStage into digits, e.g. 123 gives first 3, secnd (23-3)/10 = 2 and third
				// (123-20-3)/100 = 1; tens and hundreds are drawn one and two digit widths left of
				// the units and skipped when zero.
				int first = mStage % 10;
				int secnd = (mStage % 100 - first) / 10;
				int third = (mStage - secnd * 10 - first) / 100;
				
				gl.glTranslatef(170, -16, 0);
				mNumbers[first].draw(gl);
				if(secnd > 0){
					gl.glPushMatrix();
					gl.glTranslatef(-mNumbers[0].pixelsWide, 0, 0);
					mNumbers[secnd].draw(gl);
					gl.glPopMatrix();
				}
				if(third > 0){
					gl.glPushMatrix();
					gl.glTranslatef(-2 * mNumbers[0].pixelsWide, 0, 0);
					mNumbers[third].draw(gl);

					gl.glPopMatrix();
				}
				
				gl.glPopMatrix();
				break;
			case GAMESTATE_RESULT_GAME:
				// display a transparent black screen
				gl.glPushMatrix();
				gl.glLoadIdentity();
				gl.glDisable(GL10.GL_TEXTURE_2D);
				// Grey quad over the whole screen, with textures off so only the colour and alpha
				// apply.
				gl.glColor4f(0.2f, 0.2f, 0.2f, mGameResultAlpha);
				gl.glVertexPointer(2, GL10.GL_FLOAT, 0, mEndTextRect);
				gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);
				
				gl.glEnable(GL10.GL_TEXTURE_2D);
				gl.glPopMatrix();
				
				// Resetting the colour keeps later textures from being tinted by the overlay.
				gl.glColor4f(1, 1, 1, 1);
				
				drawScoreDisplay(gl);
				
				if(!mFlagWinnerDisplay){
					gl.glPushMatrix();
					gl.glColor4f(1, 1, 1, mEndTextAlpha);
					gl.glTranslatef((RenderThread.mWidth - mEndText[0].pixelsWide) / 2, 165, 0);
					mEndText[0].draw(gl);
					gl.glTranslatef(0, -mEndText[0].pixelsHigh - 10, 0);
					mEndText[1].draw(gl);
					gl.glPopMatrix();
				} else {
					gl.glPushMatrix();
					gl.glColor4f(1, 1, 1, 1);
					gl.glTranslatef((RenderThread.mWidth - mEndText[2].pixelsWide) / 2, 165, 0);
					mEndText[2].draw(gl);
					gl.glTranslatef(0, -mEndText[3].pixelsHigh - 10, 0);
					mEndText[3].draw(gl);
					
					// Same digit split as the stage popup, applied to the completed stage count.
					first = (mStage - 1) % 10;
					secnd = ((mStage - 1) % 100 - first) / 10;
					third = (mStage - 1 - secnd * 10 - first) / 100;
					
					gl.glTranslatef(256 - mNumbers[0].pixelsWide, (mNumbers[0].pixelsHigh - mEndText[3].pixelsHigh) / 2 + 10, 0);
					mNumbers[first].draw(gl);
					if(secnd > 0){
						gl.glPushMatrix();
						gl.glTranslatef(-mNumbers[0].pixelsWide, 0, 0);
						mNumbers[secnd].draw(gl);
						gl.glPopMatrix();
					}
					if(third > 0){
						gl.glPushMatrix();
						gl.glTranslatef(-2 * mNumbers[0].pixelsWide, 0, 0);
						mNumbers[third].draw(gl);
						gl.glPopMatrix();
					}
					gl.glPopMatrix();
					
					gl.glColor4f(1, 1, 1, 1);
					drawPlayAgainDisplay(gl);
				}
				
				break;
		}
		
		if(mFlagPaused){
			// display a transparent black screen
			gl.glPushMatrix();
			gl.glLoadIdentity();
			gl.glDisable(GL10.GL_TEXTURE_2D);
			gl.glColor4f(0.2f, 0.2f, 0.2f, 0.85f);
			gl.glVertexPointer(2, GL10.GL_FLOAT, 0, mEndTextRect);
			gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);
			
			gl.glEnable(GL10.GL_TEXTURE_2D);
			
			gl.glColor4f(1, 1, 1, 1);
			
			// Centres the pause text on the screen.
			gl.glTranslatef(RenderThread.mWidth / 2 - mPauseText.pixelsWide / 2, (RenderThread.mHeight >> 1) - mPauseText.pixelsHigh / 2, 0);
			mPauseText.draw(gl);
			
			gl.glPopMatrix();
			
			drawPauseButton(gl);
		}
	}
	
	/**
	 * Draws the score display with the tank counter of the current army.
	 */
	private void drawScoreDisplay(GL10 gl){
		// Starts from an identity modelview so the panel sits in screen space whatever the camera
		// does.
		gl.glMatrixMode(GL10.GL_MODELVIEW);
		gl.glPushMatrix();
		gl.glLoadIdentity();
		gl.glTranslatef(mScorePosition.x - mScoreBackground[0].pixelsWide / 2, mScorePosition.y - mScoreBackground[0].pixelsHigh, 0);
		
		float r, g, b;
		
		// background
		gl.glColor4f(1, 1, 1, mScoreAlphaValue);
		// First pass: plain background blended by the panel alpha.
		gl.glTexEnvx(GL10.GL_TEXTURE_ENV,  GL10.GL_TEXTURE_ENV_MODE,  GL10.GL_MODULATE);
		gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
		mScoreBackground[0].draw(gl);
		
		// tinted overlay, colored by the horizontal position
		gl.glTexEnvf(GL10.GL_TEXTURE_ENV, GL10.GL_TEXTURE_ENV_MODE, GL10.GL_ADD);
		// Second pass: GL_ADD adds the colour to the texture, and DST_COLOR/ZERO multiplies the
		// framebuffer by the result, tinting what is already drawn.
		gl.glBlendFunc(GL10.GL_DST_COLOR, GL10.GL_ZERO);
		if(mScorePosition.x < (RenderThread.mWidth >> 1)){
			// Left of centre, the tint moves from neutral to red toward the edge, e.g. a 480 px
			// screen with x = 60 gives m = 1 - 60/240 = 0.75.
			float m = 1 - (mScorePosition.x / (RenderThread.mWidth >> 1));
			r = neutral.boomRed + m * (red.boomRed - neutral.boomRed);
			g = neutral.boomGreen + m * (red.boomGreen - neutral.boomGreen);
			b = neutral.boomBlue + m * (red.boomBlue - neutral.boomBlue);
		} else if(mScorePosition.x > (RenderThread.mWidth >> 1)){
			// Right of centre, the tint moves from neutral to blue toward the right edge.
			float m = (mScorePosition.x - (RenderThread.mWidth >> 1)) / (RenderThread.mWidth >> 1);
			r = neutral.boomRed + m * (blue.boomRed - neutral.boomRed);
			g = neutral.boomGreen + m * (blue.boomGreen - neutral.boomGreen);
			b = neutral.boomBlue + m * (blue.boomBlue - neutral.boomBlue);
		} else {
			r = neutral.boomRed;
			g = neutral.boomRed;
			b = neutral.boomRed;
		}
		gl.glColor4f(r, g, b, 0);
		mScoreBackground[1].draw(gl);
		
		// tank counter of the current army
		gl.glTexEnvx(GL10.GL_TEXTURE_ENV,  GL10.GL_TEXTURE_ENV_MODE,  GL10.GL_MODULATE);
		gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
		// The tank count indexes the ten digit textures, so it must be 0..9.
		int tanks = currentArmy.tanks.size();
		
		// Offsets place the counter digit inside the panel and the tank icon 48 px to its left;
		// the reverse offsets bring the origin back for the overlay pass.
		gl.glTranslatef(74, 20, 0);
		gl.glColor4f(1, 1, 1, mScoreAlphaValue);
		mScoreNumbers_p[tanks].draw(gl);
		gl.glTranslatef(-48, 6, 0);
		mTankIcon[0].draw(gl);
		gl.glTranslatef(48, -6, 0);
		
		// tinted counter overlay
		gl.glTexEnvf(GL10.GL_TEXTURE_ENV, GL10.GL_TEXTURE_ENV_MODE, GL10.GL_ADD);
		gl.glBlendFunc(GL10.GL_DST_COLOR, GL10.GL_ZERO);
		// The counter overlay is full blue on the right half and blends from neutral to blue as x
		// grows on the left half.
		if(mScorePosition.x >= (RenderThread.mWidth >> 1)){
			r = blue.boomRed;
			g = blue.boomGreen;
			b = blue.boomBlue;
		} else {
			float m = (mScorePosition.x / (RenderThread.mWidth >> 1));
			r = neutral.boomRed + m * (blue.boomRed - neutral.boomRed);
			g = neutral.boomGreen + m * (blue.boomGreen - neutral.boomGreen);
			b = neutral.boomBlue + m * (blue.boomBlue - neutral.boomBlue);
		}
		gl.glColor4f(r, g, b, 0);
		mScoreNumbers_l[tanks].draw(gl);
		
		gl.glTranslatef(-48, 6, 0);
		mTankIcon[1].draw(gl);
		// Restores modulate mode and normal alpha blending for later draws.
		gl.glTexEnvx(GL10.GL_TEXTURE_ENV,  GL10.GL_TEXTURE_ENV_MODE,  GL10.GL_MODULATE);
		gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
		
		gl.glPopMatrix();
	}
	
	/**
	 * Banner centred on mPlayAgainPosition.x; the OK and cancel buttons sit 10 px in from the left
	 * and right edges at the same height, the areas touchesEnded tests.
	 */
	public void drawPlayAgainDisplay(GL10 gl){
		gl.glMatrixMode(GL10.GL_MODELVIEW);
		gl.glPushMatrix();
		gl.glLoadIdentity();
		gl.glTranslatef(mPlayAgainPosition.x - mPlayAgain.pixelsWide / 2, mPlayAgainPosition.y, 0);
		
		// draw the "play again" banner
		mPlayAgain.draw(gl);
		
		gl.glPopMatrix();
		gl.glPushMatrix();
		gl.glLoadIdentity();
		
		// draw the two buttons
		gl.glTranslatef(10, mPlayAgainPosition.y, 0);
		mButtons[0].draw(gl);
		gl.glTranslatef(RenderThread.mWidth - 20 - mButtons[1].pixelsWide, 0, 0);
		mButtons[1].draw(gl);
		
		gl.glPopMatrix();
	}

	@Override
	public void touchesBegan(float x, float y) {
		switch(mGameState){
			case GAMESTATE_INGAME:
				// Pause hit box: the button's width to the left of mPausePosition.x, up to one
				// button height above its y.
				if(x >= mPausePosition.x - mButtonPause[0].pixelsWide && x <= mPausePosition.x &&
				   y <= mPausePosition.y + mButtonPause[0].pixelsHigh){
					mFlagPaused = !mFlagPaused;
				} else if(x >= mScorePosition.x - mScoreBackground[0].pixelsWide / 2 &&
						  y >= mScorePosition.y - mScoreBackground[0].pixelsHigh){
					// The panel test has only lower bounds, so it runs to the screen edges past
					// the panel.
					selClicked = true;
				} else if(!mFlagPaused){
					mBattleField.touchesBegan(x, y);
				}
				break;
			case GAMESTATE_RESULT_GAME:
				// A press before the buttons are active is ignored, so it cannot trigger them when
				// released.
				if(mFlagTouchActive){
					mFlagTouchStarted = true;
				}
				break;
		}
	}

	@Override
	public void touchesMoved(float diffX, float diffY, float x, float y) {
		switch(mGameState){
			case GAMESTATE_INGAME:
				mBattleField.touchesMoved(diffX, diffY, x, y);
				break;
		}
	}

	@Override
	public void touchesEnded(float x, float y) {
		switch(mGameState){
			case GAMESTATE_INGAME:
				// The tank is switched only if the press also began on the panel; otherwise the
				// battlefield handles the release.
				if(selClicked && x >= mScorePosition.x - mScoreBackground[0].pixelsWide / 2 &&
						  y >= mScorePosition.y - mScoreBackground[0].pixelsHigh){
					selectNextTank();
				} else {
					mBattleField.touchesEnded(x, y);
				}
				selClicked = false;
				break;
			case GAMESTATE_RESULT_GAME:
				if(mFlagTouchStarted){
					// Both corner buttons are tested on their own; the left one restarts through
					// the new game state and the right one closes.
					if(x <= mButtons[0].pixelsWide + 10 && y <= mButtons[0].pixelsHigh + 10){
						enterState(GAMESTATE_NEW_GAME);
					}
					if(x >= RenderThread.mWidth - 10 - mButtons[1].pixelsWide && y <= mButtons[0].pixelsHigh + 10){
						close();
					}
				}
				break;
		}
	}
	
	@Override
	protected void onInitGamemode() {
		// The battlefield, stage count, table row, flags and powerup timer are reset for a fresh
		// game.
		mBattleField.reset();
		mStage = 0;
		stageTableIndex = 0;
		mFlagGameClosed = false;
		mFlagPaused = false;
		mPowerupTimer = POWERUP_MIN_TIME + GameThread.mRandom.nextInt(POWERUP_MAX_TIME - POWERUP_MIN_TIME);
		
		GameThread.mGamemode = this;
		
		// Blue tanks are created once per game, so blue survivors carry over from stage to stage.
		blue.createTanks(Army.sOne, mBattleField);
		enterState(GAMESTATE_NEW_STAGE);
	}
	
	private void onInitRound(){
		Sound.playSound(Sound.mJingle5);
		GameThread.startArcade = false;
		// Incremented before the table check, so the first stage is 1, e.g. stage 2 moves to row
		// 1, stage 5 to row 2, and so on up to row 5 at stage 15.
		mStage++;
		
		if(stageTableIndex + 1 < stageTable.length){
			if(stageTable[stageTableIndex + 1][0] <= mStage){
				stageTableIndex++;
			}
		}
		
		// Selection and tank-switch state is cleared so nothing from the last stage stays
		// selected; touch states other than mover and shooter are kept.
		mFlagNextTank = false;
		mFlagTouchActive = false;
		mTankSelected = 0;
		mCountdownValue = 2;
		
		// reset the player's army
		currentArmy = blue;
		currentArmy.fuel = 1.0f;
		currentArmy.fuelGoal = 1.0f;
		mBattleField.movee = null;
		mBattleField.shootee = null;
		if(mBattleField.touchState == Battlefield.TOUCH_STATE_MOVER || mBattleField.touchState == Battlefield.TOUCH_STATE_SHOOTER){
			mBattleField.touchState = Battlefield.TOUCH_STATE_IDLE;
		}
		for(Tank t : mBattleField.tanks){
			t.selected = false;
		}

		// spawn the enemy tanks
		red.createTanks(Army.sTwo, mBattleField);
		// A camera goal of minus half the screen puts the battlefield origin in the centre of the
		// view.
		Battlefield.getBattlefield().cameraGoal = new CGPoint(-(RenderThread.mWidth >> 1), -(RenderThread.mHeight >> 1));
		initPopupPosition(true);
		centerScoreDisplay();
		movePauseButton(true);
		red.moveHUDPosition(true);
		blue.moveHUDPosition(true);
		
		// remove all wreckage
		for(int i = 0; i < mBattleField.wreckage.size();){
			// The index never grows; each removal shifts the rest down, so the loop deletes and
			// removes element 0 until the list is empty.
			mBattleField.wreckage.elementAt(i).delete();
			mBattleField.wreckage.removeElementAt(i);
		}
	}
	
	@Override
	public void onCloseGame() {
		mFlagGameClosed = true;
	}
	
	@Override
	public void onTankDestroyed(Tank t) {
		// A tank lost once the game is lost, e.g. to a shell still in flight, changes nothing.
		if(mGameState == GAMESTATE_RESULT_GAME){
			// Nothing after the game is decided changes the state.
			return;
		}
		// Red is checked first, so if both armies lose their last tanks together the game moves on
		// to the next stage.
		if(red.tanks.size() == 0){
			enterState(GAMESTATE_NEW_STAGE);
		} else if(blue.tanks.size() == 0){
			enterState(GAMESTATE_RESULT_GAME);
		} else if(t.army == blue && t.isVisible(Battlefield.getBattlefield().camera)){
			checkTankFocus(t);
		}
	}
	@Override
	public void onTankSpawned(Tank t) {
		if(t.army == red){
			// Red tanks take gun level, engine level and hitpoints from the current stage row;
			// blue tanks always get 5 hitpoints.
			t.aiGunLevel = stageTable[stageTableIndex][3];
			t.aiEngineLevel = stageTable[stageTableIndex][2];
			t.hitpoints = stageTable[stageTableIndex][1];
		} else {
			t.hitpoints = 5;
		}
	}
	
	public void selectTank(){
		// Picks the current army's tank with the largest distance from the camera position; with
		// no tanks (or all at distance 0), tankID stays -1 and the camera goal is left unchanged.
		int tankID = -1;
		float tankDistance = 0;
		int i = currentArmy.tanks.size();
		while(--i >= 0){
			Vec2 dist = new Vec2(
					Math.abs(currentArmy.tanks.elementAt(i).position.x - Battlefield.getBattlefield().camera.x),
					Math.abs(currentArmy.tanks.elementAt(i).position.y - Battlefield.getBattlefield().camera.y));
			float testDistance = dist.length();
			if(testDistance > tankDistance){
				tankID = i;
				tankDistance = testDistance;
			}
		}
		
		if(tankID >= 0){
			// Centres the goal on the chosen tank.
			Battlefield.getBattlefield().cameraGoal.x = currentArmy.tanks.elementAt(tankID).position.x - (RenderThread.mWidth / 2);
			Battlefield.getBattlefield().cameraGoal.y = currentArmy.tanks.elementAt(tankID).position.y - (RenderThread.mHeight / 2);
			
			// limit the camera movement
			Battlefield.getBattlefield().cameraGoal.x = Math.round(Math.max(-Battlefield.getBattlefield().size.width / 2.0f, Math.min(Battlefield.getBattlefield().cameraGoal.x, (Battlefield.getBattlefield().size.width / 2.0f) - RenderThread.mWidth)));
			// Clamps each axis to [-size/2, size/2 - screen] and rounds, e.g. width 1024 on a 480
			// px screen gives x in -512..32.
			Battlefield.getBattlefield().cameraGoal.y = Math.round(Math.max(-Battlefield.getBattlefield().size.height / 2.0f, Math.min(Battlefield.getBattlefield().cameraGoal.y, (Battlefield.getBattlefield().size.height / 2.0f) - RenderThread.mHeight)));
		}
	}

	@Override
	public boolean isIngame() {
		// True only during play; the countdown and the result screen return false.
		return mGameState == GAMESTATE_INGAME;
	}
}
