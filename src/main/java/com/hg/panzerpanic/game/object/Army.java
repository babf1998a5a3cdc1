/*
 * Army holds one side's colors, ink level, tanks, powerups and the on-screen ink cartridge. Colors
 * are unpacked from packed RGB ints when the army is created. update(t, action) takes ink from
 * fuelGoal on moves and shots, and otherwise eases the shown fuel toward that goal;
 * drawInkCartridgeContents draws fuel as the fill height of the cartridge. createTanks spawns
 * three tanks and registers each with the battlefield and the gamemode, and createTank later adds
 * one at the battlefield edge. moveHUDPosition sets a HUD target that updateHUDPosition eases
 * toward, one step per call.
 */
package com.hg.panzerpanic.game.object;

import com.hg.panzerpanic.game.GameThread;
import com.hg.panzerpanic.game.RenderThread;
import com.hg.panzerpanic.game.gamemodes.Gamemode;
import com.hg.panzerpanic.game.powerups.Powerup;
import com.hg.panzerpanic.gfx.util.Texture2D;
import com.hg.panzerpanic.gfx.util.TextureManager;
import com.hg.panzerpanic.util.CGPoint;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.Vector;

import javax.microedition.khronos.opengles.GL10;

import org.jbox2d.common.Vec2;

public class Army
{
	public static final int gArcade = 0;
	public static final int gVersus = 1;
	
	/**
	 * Action codes for update(t, action): mMove and mFire spend ink, and any other value, mIdle
	 * included, runs the fuel filter.
	 */
	public static final int mIdle = 0;
	public static final int mMove = 1;
	public static final int mFire = 2;
	
	/**
	 * Player codes: sOne mirrors spawn positions to the left, and drawHud draws nothing for
	 * players other than sOne and sTwo.
	 */
	public final static int sArcade = 0;
	public final static int sOne = 1;
	public final static int sTwo = 2;
	
	public float tankRed, tankGreen, tankBlue;
	public float ammoRed, ammoGreen, ammoBlue;
	public float boomRed, boomGreen, boomBlue;

	/**
	 * fuelGoal is the ink level in the range 0 to 1 that costs are charged against; fuel is the
	 * displayed level, which trails it.
	 */
	public float fuelGoal;
	public float fuel;
	
	public int mPlayer;
	
	public Vector<Tank> tanks = new Vector<Tank>(8);
	
	private static Texture2D cartridge, cartridgeContents, cartridgeShadow;
	
	public static final float CARTRIDGE_SPACE = 3;
	public static final float CARTRIDGE_FULL  = 128;
	/**
	 * With full fuel the contents strip is 64 units tall above the 3-unit base offset.
	 */
	public static final float CARTRIDGE_INNER = CARTRIDGE_FULL / 2;
	public static final float CARTRIDGE_WIDTH = 44f / 2;
	
	/**
	 * Each idle update closes 10% of the gap, so fuel 1 with goal 0.5 becomes 0.95.
	 */
	public static final float FUEL_FILTER = 0.9f;
	public static final float FUEL_TANK_EMPTY = 0.01f;
	
	/**
	 * With the ratio at 0 the minimum always wins, so moving costs 0.25 per second; t = 0.1 costs
	 * 0.025.
	 */
	public static final float MOVE_COST_RATIO = 0.0f; // Share of the remaining ink used per second of moving.
	public static final float MOVE_COST_MIN = 0.25f; // Absolute value, that's multiplied with elapsed time.
	
	public static final float FIRE_COST_RATIO = 0.0f; // Share of the remaining ink used per shot.
	/**
	 * Also with a zero ratio, each shot costs 0.5, so two shots empty a full goal.
	 */
	public static final float FIRE_COST_MIN = 0.5f; // Minimum ink used per shot.
	
	private float mFuelInVertexBuffer;
	
	/**
	 * Static because the texture coordinates depend only on the shared contents texture, so every
	 * army reuses one buffer.
	 */
	private static FloatBuffer textureBuffer;
	private FloatBuffer vertexBuffer;
	
	private CGPoint mHUDPosition = new CGPoint(0, 0);
	private CGPoint mHUDTargetPosition = new CGPoint(0, 0);
	
	private Vector<Powerup> mPassivePowerups = new Vector<Powerup>(3);
	private Powerup mActivePowerup = null;
	
	private static Battlefield mBattlefield;
	
	public static void initTextures(GL10 gl)
	{
		cartridgeShadow = TextureManager.getTexture("tintenpatrone_s.pvr");
		cartridge = TextureManager.getTexture("tintenpatrone_1.pvr");
		cartridgeContents = TextureManager.getTexture("tintenpatrone_2.pvr");
	}
	
	public static Army initWithInkAndAmmoAndBoom(int ink, int ammo, int boom)
	{
		Army a = new Army();
		a._initWithInkAndAmmoAndBoom(ink, ammo, boom);
		return a;
	}
	
	public void drawInkCartridgeContents(GL10 gl)
	{
		gl.glPushMatrix();
		{
			// Offset inside push/pop so the shadow shift does not carry into the cartridge drawing
			// below.
			gl.glTranslatef(6, 0, 0);
			
			cartridgeShadow.draw(gl);
		}
		gl.glPopMatrix();
		
		// Draw ammo contents first
		gl.glTexEnvf(GL10.GL_TEXTURE_ENV, GL10.GL_TEXTURE_ENV_MODE, GL10.GL_ADD);
		gl.glColor4f(ammoRed, ammoGreen, ammoBlue, 1.0f);
		// This translation is not popped here, so the contents strip below lands at the same
		// offset as the cartridge; drawHud's push/pop undoes it.
		gl.glTranslatef(2, 4, 0);
		
		cartridge.draw(gl);
		
		// Draw fuel contents second
		gl.glTexEnvf(GL10.GL_TEXTURE_ENV, GL10.GL_TEXTURE_ENV_MODE, GL10.GL_MODULATE);
		gl.glColor4f(boomRed, boomGreen, boomBlue, 1.0f);
		
		if (textureBuffer == null)
		{
			float textureVertexes[] = {
					cartridgeContents.maxS, cartridgeContents.maxT,
					0, cartridgeContents.maxT,
					cartridgeContents.maxS, 0,
					0, 0,
			};
			
			textureBuffer = ByteBuffer.allocateDirect(4 * textureVertexes.length).
					order(ByteOrder.nativeOrder()).
					asFloatBuffer();
			
			textureBuffer.put(textureVertexes);
			textureBuffer.position(0);
		}
		
		// Rebuilds the strip when fuel differs from the stored level; the top edge sits at 3 +
		// fuel * 64, so fuel 0.5 puts it at 35.
		if (mFuelInVertexBuffer != fuel || vertexBuffer == null)
		{
			float width = cartridgeContents.pixelsWide * cartridgeContents.maxS;
			
			float vertexes[] = {
					width, CARTRIDGE_SPACE,
					0, CARTRIDGE_SPACE,
					width, CARTRIDGE_SPACE + fuel * CARTRIDGE_INNER,
					0, CARTRIDGE_SPACE + fuel * CARTRIDGE_INNER,
			};
			
			if (vertexBuffer == null)
			{
				vertexBuffer = ByteBuffer.allocateDirect(4 * vertexes.length).
						order(ByteOrder.nativeOrder()).
						asFloatBuffer();
			}
			
			// put writes from index 0 because the position was reset to 0 after the last fill, so
			// the old vertices are overwritten in place.
			vertexBuffer.put(vertexes);
			vertexBuffer.position(0);
		}
		
		gl.glBindTexture(GL10.GL_TEXTURE_2D, cartridgeContents.name);
		
		gl.glVertexPointer(2, GL10.GL_FLOAT, 0, vertexBuffer);
		gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, textureBuffer);
		
        gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);
	}
	
	public void drawHud(GL10 gl)
	{
		gl.glMatrixMode(GL10.GL_MODELVIEW);
		gl.glPushMatrix();
		{
			// Identity first so the HUD translation is in screen units, whatever the modelview
			// held before.
			gl.glLoadIdentity();
			
			gl.glColor4f(1, 1, 1, 1);
			gl.glTranslatef(mHUDPosition.x, mHUDPosition.y, 0);
			switch(mPlayer)
			{
				case sOne:
				// In arcade mode player one shows powerups but no cartridge.
				if(!GameThread.startArcade)
				{
				drawInkCartridgeContents(gl);
				}
				drawPowerups(gl);
				break;
				case sTwo:
				drawInkCartridgeContents(gl);
				drawPowerups(gl);
				
				
				break;
			}
		}
		gl.glPopMatrix();
	}
	
	public void update(float t, int action)
	{
		switch(action)
		{
			case mMove:
			// Clamped at 0 so the goal never goes negative after long moves.
			fuelGoal = Math.max(0, fuelGoal - Math.max(fuelGoal * t * MOVE_COST_RATIO,
					t * MOVE_COST_MIN));
			break;
		
			case mFire:
			fuelGoal = Math.max(0, fuelGoal - Math.max(fuelGoal * FIRE_COST_RATIO,
					FIRE_COST_MIN));
			break;
			
			default:
			fuel = FUEL_FILTER * fuel + (1.0f - FUEL_FILTER) * fuelGoal;
			
			// The filter only nears the goal step by step and never reaches 0 on its own, so small
			// values snap to empty.
			if (fuel < FUEL_TANK_EMPTY)
			{
				fuel = 0;
			}
		}
	}
	
	public void update(float t)
	{
		// Walking backward keeps the index valid if onUpdate removes the current powerup from this
		// list.
		for(int i = mPassivePowerups.size(); --i >= 0;)
		{
			mPassivePowerups.elementAt(i).onUpdate(t);
		}
	}
	
	public void deleteTanks()
	{
		// Repeats on the first tank for as long as the list is not empty
		for(int i = 0; i < tanks.size();)
		{
			// The loop only ends if delete removes the tank from this list, because the index
			// never advances.
			tanks.elementAt(i).delete();
		}
	}
	
	public void createTanks(int player, Battlefield battlefield)
	{
		mBattlefield = battlefield;
		mPlayer = player;
		// m mirrors x positions and i is the first tank ID: sOne gets IDs 0 to 2 at negative x,
		// any other player IDs 3 to 5 at positive x.
		int m = 1;
		int i = 3;
		
		if(player == sOne)
		{
			m = -1;
			i = 0;
		}
		
		// Old tanks are cleared before the three new ones are added, so repeat calls do not pile
		// up tanks.
		deleteTanks();
		
		final Tank t1 = Tank.initWithArmyAndBattlefield(this, battlefield);
		tanks.addElement(t1);
		battlefield.tanks.addElement(t1);
		t1.setPosition(new CGPoint(m * 200, -30));
		t1.aim = new Vec2(-1, 0);
		if(player == sOne)
		{
			t1.setAngle(225);
		}
		else
		{
			t1.setAngle(135);
		}
		t1.aiStrategy = 0;
		t1.setID(i);
		GameThread.mGamemode.onTankSpawned(t1);
		i++;
		
		final Tank t2 = Tank.initWithArmyAndBattlefield(this, battlefield);
		tanks.addElement(t2);
		battlefield.tanks.addElement(t2);
		t2.setPosition(new CGPoint(m * 200, 90));
		t2.aim = new Vec2(-1, 0);
		if(player == sOne)
		{
			t2.setAngle(315);
		}
		else
		{
			t2.setAngle(45);
		}
		t2.aiStrategy = 0;
		t2.setID(i);
		GameThread.mGamemode.onTankSpawned(t2);
		i++;
		
		final Tank t3 = Tank.initWithArmyAndBattlefield(this, battlefield);
		tanks.addElement(t3);
		battlefield.tanks.addElement(t3);
		t3.setPosition(new CGPoint(m * 180, 30));
		t3.aim = new Vec2(-1, 0);
		if(player == sOne)
		{
			t3.setAngle(270);
		}
		else
		{
			t3.setAngle(90);
		}
		t3.aiStrategy = 0;
		t3.setID(i);
		GameThread.mGamemode.onTankSpawned(t3);
		i++;
		
		// Only the goal is refilled; the displayed fuel rises toward it through later idle
		// updates.
		fillInk();
	}
	
	public void addPowerup(Powerup powerup)
	{
		// Passive powerups are stacked; any other type replaces the single active powerup.
		if(powerup.getType() == Powerup.TYPE_PASSIVE)
		{
			mPassivePowerups.addElement(powerup);
		}
		else
		{
			mActivePowerup = powerup;
		}
	}
	
	public void removePowerup(Powerup powerup)
	{
		if(powerup.getType() == Powerup.TYPE_PASSIVE)
		{
			mPassivePowerups.removeElement(powerup);
		}
		else
		{
			mActivePowerup = null;
		}
	}
	
	public void drawPowerups(GL10 gl)
	{
		float x = 20;
		if (GameThread.startArcade)
			x = 10;
		for(int i=0; i < mPassivePowerups.size(); i++)
		{
			int m = 1;
			// Powerups of the gamemode's red army are laid out leftward by negating the offset; x
			// grows by the width each onDraw returns.
			if (this == Gamemode.getGamemode().red) m *= -1;
			x += mPassivePowerups.elementAt(i).onDraw(gl, m * x + mHUDPosition.x, mHUDPosition.y);
		}
	}
	
	public void createTank()
	{
		Tank t1;
		
		// Uses the battlefield stored by the last createTanks call, which must have run first.
		t1 = Tank.initWithArmyAndBattlefield(this, mBattlefield);
		tanks.addElement(t1);
		mBattlefield.tanks.addElement(t1);
		if(mPlayer == sOne)
		{
			// Spawns at the left edge with y a random whole number from 0 up to, but not
			// including, a quarter of the field height.
			t1.setPosition(new CGPoint(-mBattlefield.size.width / 2, GameThread.mRandom.nextInt((int)mBattlefield.size.height / 4)));
		t1.setAngle(270);
		t1.aim = new Vec2(1, 0);
		}
		else
		{
			t1.setPosition(new CGPoint(mBattlefield.size.width / 2, GameThread.mRandom.nextInt((int)mBattlefield.size.height / 4)));
			t1.setAngle(90);
			t1.aim = new Vec2(-1, 0);
		}
		t1.aiStrategy = 0;
		// Every tank spawned here gets ID 7, unlike the 0 to 5 range from createTanks.
		t1.setID(7);
		GameThread.mGamemode.onTankSpawned(t1);
	}
	
	public void fillInk()
	{
		fuelGoal = 1.0f;
	}
	
	public void moveHUDPosition(boolean direct)
	{
		if (direct)
		{
			// Direct mode sends the HUD off-screen on whichever half it is on now.
			if (mHUDPosition.x >= RenderThread.mWidth >> 1)
			{
				mHUDTargetPosition.x = RenderThread.mWidth + CARTRIDGE_INNER;
				mHUDTargetPosition.y = -CARTRIDGE_INNER;
			}
			else
			{
				mHUDTargetPosition.x = -CARTRIDGE_INNER;
				mHUDTargetPosition.y = -CARTRIDGE_INNER;
			}
		}
		else
		{
			// Otherwise the HUD starts off-screen and targets its corner: player one top-left,
			// others the right edge minus the cartridge width.
			if (mPlayer == sOne)
			{
				mHUDPosition.x = -CARTRIDGE_INNER;
				mHUDPosition.y = -CARTRIDGE_INNER;
				
				mHUDTargetPosition.x = 0;
				mHUDTargetPosition.y = 0;
			}
			else
			{
				mHUDPosition.x = RenderThread.mWidth + CARTRIDGE_INNER;
				mHUDPosition.y = -CARTRIDGE_INNER;
				
				mHUDTargetPosition.x = RenderThread.mWidth - CARTRIDGE_WIDTH;
				mHUDTargetPosition.y = 0;
			}
		}
	}
	
	public boolean updateHUDPosition()
	{
		float differenceX = mHUDTargetPosition.x - mHUDPosition.x;
		float differenceY = mHUDTargetPosition.y - mHUDPosition.y;
		boolean result = false;
		
		// Each call moves 10% of the remaining distance until both axes are within 1 unit, then
		// snaps and returns true; a 100-unit gap becomes 90 after one call.
		if (differenceX > 1 || differenceX < -1 ||
				differenceY > 1 || differenceY < -1)
		{
			mHUDPosition.x += 0.1f * differenceX;
			mHUDPosition.y += 0.1f * differenceY;
		}
		else
		{
			mHUDPosition.x = mHUDTargetPosition.x;
			mHUDPosition.y = mHUDTargetPosition.y;
			result = true;
		}
		
		return result;
	}

	private void _initWithInkAndAmmoAndBoom(int ink, int ammo, int boom)
	{
		// get colors
		tankRed = ((ink >> 16) & 0xFF) / 255.0f;
		tankGreen = ((ink >> 8) & 0xFF) / 255.0f;
		tankBlue = ((ink >> 0) & 0xFF) / 255.0f;
		
		ammoRed = ((ammo >> 16) & 0xFF) / 255.0f;
		ammoGreen = ((ammo >> 8) & 0xFF) / 255.0f;
		ammoBlue = ((ammo >> 0) & 0xFF) / 255.0f;
		
		boomRed = ((boom >> 16) & 0xFF) / 255.0f;
		boomGreen = ((boom >> 8) & 0xFF) / 255.0f;
		boomBlue = ((boom >> 0) & 0xFF) / 255.0f;
		
		fuelGoal = 1;
		fuel = 1;
	}
}
