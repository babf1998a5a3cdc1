package com.hg.panzerpanic.game.gamemodes;

import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;

import com.hg.panzerpanic.game.RenderThread;
import com.hg.panzerpanic.game.object.Army;
import com.hg.panzerpanic.game.object.Battlefield;
import com.hg.panzerpanic.game.object.Tank;
import com.hg.panzerpanic.gfx.util.Texture2D;
import com.hg.panzerpanic.util.CGPoint;
import com.hg.panzerpanic.util.Util;

import java.util.Vector;

import javax.microedition.khronos.opengles.GL10;

import org.jbox2d.common.Vec2;

/**
 * Abstract class Gamemode specifies common methods and members for all 
 * Gamemodes
 *
 */
public abstract class Gamemode {
	
	public boolean mFlagRequestCloseGame	= false;
	
	// graphics
	protected static final float	GAMEMODE_PLAY_AGAIN_FADE_IN_TIME	= 1.5f;
	protected static final float	GAMEMODE_POPUP_FADE_IN_TIME			= 2.0f;	
	
	private static final int	SPR_ENEMY_INDICATOR_FWIDTH	= 32;
	private static final int	SPR_ENEMY_INDICATOR_FHEIGHT	= 32;
	private static final int	LINE_UP		= 0;
	private static final int	LINE_RIGHT	= 1;
	private static final int	LINE_DOWN	= 2;
	private static final int	LINE_LEFT	= 3;
	
	protected static Texture2D			mPopupBackground[];
	protected static Texture2D			mButtons[];
	protected static Texture2D			mPauseText;
	protected static Texture2D			mPlayAgain;
	protected static Texture2D			mButtonPause[];
	protected Battlefield				mBattleField;
	/**
	 * Static, so the active gamemode and the textures above are shared by all instances.
	 */
	protected static Gamemode 			mGameMode;		//The active gamemode
	protected static Texture2D			mEnemyIndicator[];
	
	protected float						mInterpolationTimer;
	public boolean 						mFlagPaused				= false;
	protected CGPoint 					mPausePosition 			= new CGPoint( 0.0f, 0.0f );
	protected CGPoint 					mPauseTargetPosition 	= new CGPoint( 0.0f, 0.0f );
	
	public Army 						red;		//All armies
	public Army							blue;
	public Army							neutral;
	public Army							currentArmy;
	
	protected CGPoint 					mPopupPosition 			= new CGPoint( 0.0f, 0.0f );
	protected CGPoint 					mPopupTargetPosition 	= new CGPoint( 0.0f, 0.0f );
	protected CGPoint 					mPopupStartPosition 	= new CGPoint( 0.0f, 0.0f );	
	protected CGPoint 					mPlayAgainPosition 		= new CGPoint( 0.0f, 0.0f );
	protected CGPoint 					mPlayAgainTargetPosition= new CGPoint( 0.0f, 0.0f );
	protected CGPoint 					mPlayAgainStartPosition = new CGPoint( 0.0f, 0.0f );	
	protected CGPoint					mPopupDiffMax			= new CGPoint( 0.0f, 0.0f);
	
	private Vec2						tankDirection			= new Vec2(0,0);
	private Vec2						upDirection				= new Vec2(0,100);

	/** Interpolator for a decelerating movement sequence **/
	protected DecelerateInterpolator	mDecInterpolator		= new DecelerateInterpolator();
	/** Interpolator for an accelerating movement sequence **/
	protected AccelerateInterpolator	mAccInterpolator		= new AccelerateInterpolator();
	
	//this must not be called directly by anyone but enterState!! enterState does state-management!
	protected abstract void onInitGamemode(); 
	public abstract boolean isIngame();
	public abstract void onCloseGame();
	
	public int				mGameState;
	
	public static Tank 		requestPowerup 		= null;
	public static boolean 	requestBox			= false;
	public static boolean	mFlagNextTank		= false;		//Does next on camera/Battlefield
	
	/**
	 * Static, so the selection index carries over between gamemode instances.
	 */
	protected static int	mTankSelected 		= 0;
	
	/**
	 * Updates Gamemode
	 * @param deltaTime	Time since last frame
	 */
	public void update( float deltaTime ) {
			
		// mBattleField must be set before update, draw or touch forwarding is called.
		mBattleField.update( deltaTime );
	}
	
	/**
	 * Draws everything
	 * @param gl        the current OpenGL handle
	 */
	public void draw( GL10 gl ) {
		
		mBattleField.draw( gl );
	}
	

	/**
	 * Draws the Popup background
	 * @param gl	OpenGL handle
	 */
	protected void drawPopupBackground( GL10 gl ) {
			
		gl.glMatrixMode( GL10.GL_MODELVIEW );
		gl.glColor4f( 1, 1, 1, 1 );   
		gl.glPushMatrix();
			// Every tile is stepped by tile 0's size, so all nine tiles are expected to be the
			// same size.
			float popupFrameWidth =  mPopupBackground[0].pixelsWide;
			float popupFrameHeight =  mPopupBackground[0].pixelsHigh;

			gl.glTranslatef( mPopupPosition.x, mPopupPosition.y, 0.0f );
			
			// Top row uses tiles 0,1,1,2 and the second row, one frame height down (negative y),
			// uses 6,7,7,8, making a 4 by 2 frame.
			mPopupBackground[0].draw( gl );
			gl.glTranslatef( popupFrameWidth, 0, 0 );
			mPopupBackground[1].draw( gl );
			gl.glTranslatef( popupFrameWidth, 0, 0 );
			mPopupBackground[1].draw( gl );
			gl.glTranslatef( popupFrameWidth, 0, 0 );
			mPopupBackground[2].draw( gl );
			gl.glTranslatef( -3.0f * popupFrameWidth, -popupFrameHeight, 0 );
			
			mPopupBackground[6].draw( gl );
			gl.glTranslatef( popupFrameWidth, 0, 0 );
			mPopupBackground[7].draw( gl );
			gl.glTranslatef( popupFrameWidth, 0, 0 );
			mPopupBackground[7].draw( gl );
			gl.glTranslatef( popupFrameWidth, 0, 0 );
			mPopupBackground[8].draw( gl );
			
		gl.glPopMatrix();		
	}

	/**
	 * Draws the pause button
	 * @param gl	OpenGL handle
	 */
	protected void drawPauseButton( GL10 gl ) {
		
		gl.glMatrixMode( GL10.GL_MODELVIEW );
		gl.glPushMatrix();
		// Identity, so the button is placed in screen coordinates and ignores the camera.
		gl.glLoadIdentity();
		
		// mPausePosition.x marks the right edge of the button, so a target x of mWidth puts the
		// button flush with the right screen edge.
		gl.glTranslatef( mPausePosition.x - mButtonPause[ 0 ].pixelsWide, mPausePosition.y, 0.0f );
		
		gl.glColor4f( 1.0f, 1.0f, 1.0f, 1.0f );
		mButtonPause[ 0 ].draw( gl );

		//Get color
		gl.glTexEnvf ( GL10.GL_TEXTURE_ENV, GL10.GL_TEXTURE_ENV_MODE, GL10.GL_ADD); 
		gl.glBlendFunc( GL10.GL_DST_COLOR, GL10.GL_ZERO ); 
		
		
		float baseRed, baseGreen, baseBlue;
		// The colour follows the side the button sits on: the right half takes blue's colour, the
		// left half red's.
		if (mPausePosition.x >= (RenderThread.mWidth >> 1) ) {
			baseRed	= blue.boomRed;
			baseGreen = blue.boomGreen;
			baseBlue = blue.boomBlue;
		} else {
			baseRed = red.boomRed;
			baseGreen = red.boomGreen;
			baseBlue = red.boomBlue;
		}
		gl.glColor4f( baseRed, baseGreen, baseBlue, 0.0f );
		mButtonPause[ 1 ].draw( gl );
		
		gl.glTexEnvx ( GL10.GL_TEXTURE_ENV, GL10.GL_TEXTURE_ENV_MODE, GL10.GL_MODULATE);
		gl.glBlendFunc( GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA );
		
		gl.glPopMatrix();
	}
	
	/**
	 * Draws the enemy indicator(s)
	 * @param gl	OpenGL handle
	 */
	protected void drawEnemyIndicator( GL10 gl ) {

		//Find out whom we are
		Army enemyArmy = null;
		if (currentArmy == red)
			enemyArmy = blue;
		else
			enemyArmy = red;
				
		int tankCount = enemyArmy.tanks.size();
		
		float cwHalf = (RenderThread.mWidth >> 1);
		float chHalf = (RenderThread.mHeight >> 1);
		CGPoint cam = Battlefield.getBattlefield().camera;
		
		// Made once per call and reused for every tank, which is sound only because all eight
		// entries are rewritten before each use.
		float [][] intersection = new float[4][2]; 
		
		Tank t;
		
		//for all tanks
		for( int i = 0; i < tankCount; i++ ) {
			t = enemyArmy.tanks.elementAt( i );
			if( t.indicatorVisible(  cam) == false ) {
				// Tank offset from the screen centre in world units, so (0, 0) would be a tank
				// exactly at the centre.
				float pX = ( t.position.x - ( cam.x + cwHalf ) );
				float pY = ( t.position.y - ( cam.y + chHalf ) );

				//determine intersection on corresponding screen side (with alignment)
				//up AND down
				if( pY != 0 ) {
					// Line from the screen centre to the tank, cut with the top edge (y =
					// -chHalf), so x = -chHalf * pX / pY; the bottom edge gives the same with the
					// sign flipped. With a 480 high screen and the tank at pX = 800, pY = 120, top
					// gives x = -1600 and bottom 1600, both off-screen.
					intersection[LINE_UP][0] = -( chHalf * pX ) / pY;
					intersection[LINE_DOWN][0] = ( chHalf * pX ) / pY;
				} else {
					intersection[LINE_UP][0] = -cwHalf;
					intersection[LINE_DOWN][0] = cwHalf;
				}
				//left AND right
				if( pX != 0 ) {
					// Cut with the right edge (x = cwHalf), so y = cwHalf * pY / pX; the left edge
					// flips the sign. With an 800 wide screen and the tank at pX = 800, pY = 120,
					// right gives y = 60 and left gives -60.
					intersection[LINE_RIGHT][1] = ( cwHalf * pY ) / pX;
					intersection[LINE_LEFT][1] = -( cwHalf * pY ) / pX;
				} else {
					intersection[LINE_RIGHT][1] = chHalf;
					intersection[LINE_LEFT][1] = -chHalf;
				}
				
				//Y values for up AND down
				intersection[LINE_UP][1] = -chHalf;
				intersection[LINE_DOWN][1] = chHalf;
				
				//X values for left AND right
				intersection[LINE_RIGHT][0] = cwHalf;
				intersection[LINE_LEFT][0] = -cwHalf;
				
				//get line with shortest distance
				int shortestIntersect = -1;
				float shortestDistance = Float.MAX_VALUE;
				// A line through the centre always meets the rectangle's edges in two in-range
				// points, so at least one candidate passes and shortestIntersect is set before it
				// is used as an index. Of those two, the one nearer the tank lies on the side the
				// tank is on; in the example right wins over left.
				for( int j = 0; j < 4; j++ ) {
					float disX = intersection[ j ][ 0 ] - pX;
					float disY = intersection[ j ][ 1 ] - pY;
					float currentDistance = disX * disX + disY * disY;
					//note: choose <= and CCW order of line above for priority
					if( currentDistance <= shortestDistance &&
						intersection[ j ][ 0 ] >= -cwHalf && intersection[ j ][ 0 ] <= cwHalf &&
						intersection[ j ][ 1 ] >= -chHalf && intersection[ j ][ 1 ] <= chHalf ) {
						shortestIntersect = j;
						shortestDistance = currentDistance;
					}
				}

				//offset to all camera relative coordinates, so that 
				// { 0, 0 } is upper left corner instead of centre
				intersection[ shortestIntersect ][ 0 ] += cwHalf; 
				intersection[ shortestIntersect ][ 1 ] += chHalf;
							
				//clamp values to screen
				if( intersection[ shortestIntersect ][ 0 ] < 0 ) {
					intersection[ shortestIntersect ][ 0 ] = 0;
				}

				// Keeps the whole 32 pixel frame on-screen at the right and bottom edges.
				if( intersection[ shortestIntersect ][ 0 ] > RenderThread.mWidth - SPR_ENEMY_INDICATOR_FWIDTH ) {
					intersection[ shortestIntersect ][ 0 ] = RenderThread.mWidth - SPR_ENEMY_INDICATOR_FWIDTH;
				}

				//keep a 16 pixel margin at the top
				if( intersection[ shortestIntersect ][ 1 ] < 16.0f ) {
					intersection[ shortestIntersect ][ 1 ] = 16.0f;
				}

				if( intersection[ shortestIntersect ][ 1 ] > RenderThread.mHeight - SPR_ENEMY_INDICATOR_FHEIGHT ) {
					intersection[ shortestIntersect ][ 1 ] = RenderThread.mHeight - SPR_ENEMY_INDICATOR_FHEIGHT;
				}
					
				//offset to avoid cut-off
				if( shortestIntersect == LINE_LEFT || shortestIntersect == LINE_RIGHT ) {
					if( intersection[ shortestIntersect ][ 0 ] < ( RenderThread.mWidth >> 1 ) ) {
						intersection[ shortestIntersect ][ 0 ] += SPR_ENEMY_INDICATOR_FWIDTH >> 1;
					} else {
						intersection[ shortestIntersect ][ 0 ] -= SPR_ENEMY_INDICATOR_FWIDTH >> 1;
					}
				}

				// Only the lower half gets pulled up; the top is already held 16 pixels down by
				// the clamp above.
				if( shortestIntersect == LINE_UP || shortestIntersect == LINE_DOWN ) {
					if( intersection[ shortestIntersect ][ 1 ] > ( RenderThread.mHeight >> 1 ) ) {
						intersection[ shortestIntersect ][ 1 ] -= SPR_ENEMY_INDICATOR_FHEIGHT >> 1;
					} 
				}

				//Get angle
				tankDirection.x = pX;
				tankDirection.y = pY;
				// upDirection is the fixed reference vector, so the angle is measured against +y.
				float angle = Util.getVecAngle( tankDirection, upDirection );			
					        			
				//draw it
				gl.glMatrixMode( GL10.GL_MODELVIEW );
				gl.glPushMatrix();
				gl.glLoadIdentity();
				
				// Translating to the frame centre before rotating makes the arrow turn about its
				// own middle, not its corner.
				gl.glTranslatef( intersection[ shortestIntersect ][ 0 ] + ( SPR_ENEMY_INDICATOR_FWIDTH >> 1 ), intersection[ shortestIntersect ][ 1 ] + ( SPR_ENEMY_INDICATOR_FHEIGHT >> 1 ), 0.0f );
				gl.glRotatef(angle, 0, 0, 1);
				gl.glColor4f( 1.0f, 1.0f, 1.0f, 1.0f );
				mEnemyIndicator[ 0 ].draw(gl);
					
				//Get colour
				gl.glTexEnvf ( GL10.GL_TEXTURE_ENV, GL10.GL_TEXTURE_ENV_MODE, GL10.GL_ADD); 
				gl.glBlendFunc( GL10.GL_DST_COLOR, GL10.GL_ZERO );  
				gl.glColor4f( enemyArmy.boomRed, enemyArmy.boomGreen, enemyArmy.boomBlue, 0 );
				mEnemyIndicator[ 1 ].draw(gl);
				
				gl.glTexEnvx ( GL10.GL_TEXTURE_ENV, GL10.GL_TEXTURE_ENV_MODE, GL10.GL_MODULATE);
				gl.glBlendFunc( GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA );
				gl.glPopMatrix();				
			}			
		}			
	}
	
	/**
	 * Called on touch. Touches down.
	 * @param	x	X position of touch
	 * @param	y	Y position of touch
	 */
	public void touchesBegan(float x, float y) {
		
		mBattleField.touchesBegan( x, y );
	}
	
	/**
	 * Called on touch. Touches moved.
	 * @param	x	X position of touch
	 * @param	y	Y position of touch
	 * @param	diffX	Difference between last screen coordinates
	 * @param	diffY	Difference between last screen coordinates
	 */	
	public void touchesMoved(float diffX, float diffY, float x, float y) {
		
		mBattleField.touchesMoved(diffX, diffY, x, y);
	}
	
	/**
	 * Called on touch. Touches up.
	 * @param	x	X position of touch
	 * @param	y	Y position of touch
	 */	
	public void touchesEnded(float x, float y) {
		
		mBattleField.touchesEnded(x, y);
	}		

	/**
	 * Interpolates the position of a popup from mPopupStartPosition
	 * to mPopupTargetPosition.
	 * @param deltaTime	frame delta
	 * @param accelerate	if true, an accelerating movement sequence is built,
	 * 						else a decelerating one.
	 * @return	true if target position has been reached, else false
	 */
	protected boolean updatePopupPosition( float deltaTime, boolean accelerate ) {
	     
		// The timer is clamped so the ratio never passes 1. At 1.8 plus a delta of 0.5 it stops at
		// 2.0 and the popup sits exactly on the target.
		mInterpolationTimer = Math.min( mInterpolationTimer
	                                + deltaTime, GAMEMODE_POPUP_FADE_IN_TIME );
		
		float interpolatorVal;
		if( accelerate == true ) {
			interpolatorVal = mAccInterpolator.getInterpolation( mInterpolationTimer / GAMEMODE_POPUP_FADE_IN_TIME );
		}
		else {
			interpolatorVal = mDecInterpolator.getInterpolation( mInterpolationTimer / GAMEMODE_POPUP_FADE_IN_TIME );			
		}
		
		mPopupPosition.x = mPopupStartPosition.x
	                   + ( mPopupTargetPosition.x - mPopupStartPosition.x ) * interpolatorVal;
		mPopupPosition.y = mPopupStartPosition.y
	                   + ( mPopupTargetPosition.y - mPopupStartPosition.y ) * interpolatorVal;
		return ( mInterpolationTimer >= GAMEMODE_POPUP_FADE_IN_TIME );	
	}
	
	/**
	 * Sets up values for moving the popup on the screen.
	 * If decelerate is true, the popup will be moved from outside
	 * the screen to its middle, else from the middle out of the screen.
	 */
	protected void initPopupPosition( boolean decelerate ) {
		
		// mInterpolationTimer is shared with the play again display, so starting one animation
		// restarts the other's progress.
		mInterpolationTimer = 0;
		if( decelerate == true ) {
			// Half the screen minus two frame widths centres the four-frame-wide popup; y starts
			// three frames below the screen height.
			mPopupPosition.x = mPopupStartPosition.x = RenderThread.mWidth / 2
			                                   - mPopupBackground[ 0 ].pixelsWide * 2.0f;
			mPopupPosition.y = mPopupStartPosition.y = RenderThread.mHeight
			                                   + mPopupBackground[ 0 ].pixelsHigh * 3.0f;
			mPopupTargetPosition.x = mPopupPosition.x;
			mPopupTargetPosition.y = RenderThread.mHeight / 2;
		}
		else {
			mPopupPosition.x = mPopupStartPosition.x = RenderThread.mWidth / 2
			                                   - mPopupBackground[ 0 ].pixelsWide * 2.0f;
			mPopupPosition.y = mPopupStartPosition.y = RenderThread.mHeight / 2;		                                   
			mPopupTargetPosition.x = mPopupPosition.x;
			mPopupTargetPosition.y = -mPopupBackground[ 0 ].pixelsHigh;		
		}
	}
	
	/**
	 * Moves the pause button to the right/left corner of
	 * the screen, or out of the screen if withdraw is true.
	 */
	protected void movePauseButton( boolean withdraw ) {

		if( withdraw == true ) {
			// Leaves toward whichever side the button is on now, not by army.
			if( mPausePosition.x >= ( RenderThread.mWidth >> 1 ) ) {
				mPauseTargetPosition.x = RenderThread.mWidth + 10.0f + mButtonPause[ 0 ].pixelsWide;
				mPauseTargetPosition.y = -mButtonPause[ 0 ].pixelsHigh;
			}
			else {
				mPauseTargetPosition.x = -10;
				mPauseTargetPosition.y = -mButtonPause[ 0 ].pixelsHigh;				
			}
		}
		else {		
			// Blue enters from off-screen top right, everyone else from top left; both end 10
			// pixels down in their corner.
			if( currentArmy == this.blue ) {
				mPausePosition.x = RenderThread.mWidth + 10.0f + mButtonPause[ 0 ].pixelsWide;
				mPausePosition.y = -mButtonPause[ 0 ].pixelsHigh;				
				mPauseTargetPosition.x = RenderThread.mWidth;
				mPauseTargetPosition.y = 10;
			}
			else {
				mPausePosition.x = -10;
				mPausePosition.y = -mButtonPause[ 0 ].pixelsHigh;				
				mPauseTargetPosition.x = mButtonPause[ 0 ].pixelsWide;
				mPauseTargetPosition.y = 10;				
			}
		}
	}
	
	/**
	 * Checks if the pause button has arrived at the position for the ingame menu.
	 * @return	true if pause button has arrived, else false
	 */
	protected boolean updatePauseButton( ) { 
		
		float diffX = mPauseTargetPosition.x - mPausePosition.x;
		float diffY = mPauseTargetPosition.y - mPausePosition.y;
		boolean finishedMovement = false;
		
		if( ( diffX <=  1.0f ) && ( diffX >= -1.0f ) && ( diffY <= 1.0f ) && ( diffY >= -1.0f ) ) {
			mPausePosition.x = mPauseTargetPosition.x;
			mPausePosition.y = mPauseTargetPosition.y;	
			finishedMovement = true;
		}
		else
		{
			// Covers 10% of the remaining gap per call, tied to call count, not deltaTime. A 100
			// pixel gap takes about 44 calls to fall under 1 pixel, then snaps exactly onto the
			// target.
			mPausePosition.x += 0.1f * diffX;
			mPausePosition.y += 0.1f * diffY;	
		}
		
		return finishedMovement;				
	}	
	
	/**
	 * Sets up values for moving the play again display
	 * on the screen. The display will be moved from outside
	 * the screen to its edge.
	 */
	protected void movePlayAgainDisplay( ) { 
		
		mInterpolationTimer = 0;
		mPlayAgainPosition.x = mPlayAgainStartPosition.x = RenderThread.mWidth / 2;
		// Starts above the screen by the taller of text and button, so neither shows at the start.
		mPlayAgainPosition.y = mPlayAgainStartPosition.y = 0.0f 
		                                   - Math.max( mPlayAgain.pixelsHigh, 
		                                		   mButtons[ 0 ].pixelsHigh );
		
		mPlayAgainTargetPosition.x = mPlayAgainPosition.x;
		mPlayAgainTargetPosition.y = 10;			
	}
	
	/**
	 * Interpolates the position of the play again display.
	 * @param deltaTime	frame delta
	 * @return	true if target position has been reached, else false
	 */
	protected boolean updatePlayAgainDisplay( float deltaTime ) {
		
		mInterpolationTimer = Math.min( mInterpolationTimer
                + deltaTime, GAMEMODE_PLAY_AGAIN_FADE_IN_TIME );
		
		float interpolatorVal = mDecInterpolator.getInterpolation( mInterpolationTimer / GAMEMODE_PLAY_AGAIN_FADE_IN_TIME );

		mPlayAgainPosition.x = mPlayAgainStartPosition.x
                   + ( mPlayAgainTargetPosition.x - mPlayAgainStartPosition.x ) * interpolatorVal;
		mPlayAgainPosition.y = mPlayAgainStartPosition.y
                   + ( mPlayAgainTargetPosition.y - mPlayAgainStartPosition.y ) * interpolatorVal;
		return ( mInterpolationTimer >= GAMEMODE_PLAY_AGAIN_FADE_IN_TIME );		
	}
	
	
	public void enterState(int newState) {
		// Only leaves the old state here and does not store newState in mGameState.
		leaveState(mGameState);
	}
	
	//tankDestroyed event
	public void onTankDestroyed(Tank t) {
		
	}
	
	public void onTankSpawned(Tank t) {
		
	}
	
	protected void leaveState(int state) {
		
	}
	
	public static Gamemode getGamemode() {
		return mGameMode;
	}
	
	protected void selectNextTank() {
		mTankSelected++;
		// Wraps to the first tank. An empty army makes elementAt throw below.
		if (mTankSelected >= currentArmy.tanks.size())
			mTankSelected = 0;
		
		//Update camera position
		Battlefield.getBattlefield().cameraGoal.x = currentArmy.tanks.elementAt(mTankSelected).position.x - RenderThread.mWidth / 2;
		Battlefield.getBattlefield().cameraGoal.y = currentArmy.tanks.elementAt(mTankSelected).position.y - RenderThread.mHeight / 2;
		// Clamps the camera goal to [-width/2, width/2 - screen width], rounded. A 2000 wide field
		// on an 800 wide screen gives [-1000, 200], so a tank at x = 1100 (goal 700) yields 200.
		Battlefield.getBattlefield().cameraGoal.x = Math.round( Math.max(-Battlefield.getBattlefield().size.width/2f, Math.min(Battlefield.getBattlefield().cameraGoal.x, Battlefield.getBattlefield().size.width/2f - RenderThread.mWidth)) ); 
		Battlefield.getBattlefield().cameraGoal.y = Math.round( Math.max(-Battlefield.getBattlefield().size.height/2f, Math.min(Battlefield.getBattlefield().cameraGoal.y, Battlefield.getBattlefield().size.height/2f - RenderThread.mHeight)) );
	}
	
	/**
	 * Find the closest tank to cameras focus point and centre camera on this tank
	 * @param	destroyed	Tank to leave out of the search, e.g. one that was just destroyed
	 */
	public void checkTankFocus(Tank destroyed) {

		float distance = Float.MAX_VALUE;
		int tankID = -1;
		Tank t;
		Vector<Tank> tanks = currentArmy.tanks;
		int tankCount = tanks.size();
		CGPoint camera = Battlefield.getBattlefield().camera;
		for (int i = 0; i < tankCount; i++) {
			t = tanks.elementAt(i);
			if (t != destroyed) {
				// Distance is taken to the screen centre, mWidth/2, mHeight/2 off the camera point,
				// since camera goals are set as tank position minus half the screen.
				Vec2 vec = new Vec2(Math.abs(t.position.x - camera.x - RenderThread.mWidth / 2), Math.abs(t.position.y - camera.y - RenderThread.mHeight / 2));
				float dist = vec.length();
				if (dist < distance) {
					tankID = i;
					distance = dist;
				}
			}
		}

		// If no tank is left besides the excluded one, the camera goal stays unchanged.
		if (tankID >= 0) {
			// Update camera position
			Battlefield.getBattlefield().cameraGoal.x = currentArmy.tanks. elementAt(tankID).position.x - RenderThread.mWidth / 2;
			Battlefield.getBattlefield().cameraGoal.y = currentArmy.tanks.elementAt(tankID).position.y - RenderThread.mHeight / 2;
			Battlefield.getBattlefield().cameraGoal.x = Math.round(Math.max( -Battlefield.getBattlefield().size.width / 2f, Math.min( Battlefield.getBattlefield().cameraGoal.x, Battlefield.getBattlefield().size.width / 2f - RenderThread.mWidth) ) );
			Battlefield.getBattlefield().cameraGoal.y = Math.round(Math.max( -Battlefield.getBattlefield().size.height / 2f, Math.min( Battlefield.getBattlefield().cameraGoal.y, Battlefield.getBattlefield().size.height / 2f - RenderThread.mHeight)));
		}
	}
	
}
