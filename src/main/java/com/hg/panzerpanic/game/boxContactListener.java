/*
 * Handles JBox2D contacts for the tank game. When a contact first appears, a live projectile is
 * spent, and it either damages an enemy tank during play or plays a debris sound. A live powerup
 * box touched by a moving tank of the current army is spent, and that tank is queued in
 * Gamemode.requestPowerup. Both shape orders are checked in turn, so the same rules apply
 * whichever body is shape1.
 */
package com.hg.panzerpanic.game;

import com.hg.panzerpanic.game.gamemodes.Gamemode;
import com.hg.panzerpanic.game.object.PowerupBox;
import com.hg.panzerpanic.game.object.Projectile;
import com.hg.panzerpanic.game.object.Tank;
import com.hg.panzerpanic.util.Sound;

import org.jbox2d.collision.shapes.Shape;
import org.jbox2d.dynamics.ContactListener;
import org.jbox2d.dynamics.contacts.ContactPoint;
import org.jbox2d.dynamics.contacts.ContactResult;

public class boxContactListener implements ContactListener{
	//CONTACT BETWEEN SHAPES

	@Override
	public void add(ContactPoint point) {
		if (point.shape1.getBody().isBullet()) {
			Projectile p=(Projectile)point.shape1.getBody().getUserData();
			// Checking and then clearing live makes only a projectile's first contact count; any
			// later contact does nothing.
			if (p.live) {
				p.live=false;
				if (point.shape2.getBody().getUserData() instanceof Tank) {
					Tank t=(Tank)point.shape2.getBody().getUserData();
					// A hit on a tank of the projectile's own army, or any hit outside play, gives
					// only the debris sound and no damage.
					if (t.army!=p.army) {		
						if (GameThread.mGamemode.isIngame()) {
							t.damage+=1;
							Sound.playSound(Sound.mProjectileHitTank);
						}else {
							Sound.playSound(Sound.mProjectileHitDebris);
						}
					}else {
						Sound.playSound(Sound.mProjectileHitDebris);
					}
				}else {
					Sound.playSound(Sound.mProjectileHitDebris);
				}
			}
			
		}else if (point.shape1.getBody().getUserData() instanceof PowerupBox) {
			if (point.shape2.getBody().getUserData() instanceof Tank) {
				PowerupBox powerupBox=(PowerupBox)point.shape1.getBody().getUserData();
				if (powerupBox.live) {
					Tank t=(Tank)point.shape2.getBody().getUserData();
					// lengthSquared greater than zero requires the tank to be moving, so a tank at
					// rest that touches the box gets nothing.
					if (Gamemode.getGamemode().currentArmy==t.army && t.body.getLinearVelocity().lengthSquared()>0) {
						Gamemode.requestPowerup=t;
						powerupBox.live=false;
					}
				}
			}
		}
		// This is a separate check rather than an else branch, so when two bullets collide, both
		// are spent.
		if (point.shape2.getBody().isBullet()) {
			Projectile p=(Projectile)point.shape2.getBody().getUserData();
			
			if (p.live) {
				p.live=false;
				if (point.shape1.getBody().getUserData() instanceof Tank) {
					Tank t=(Tank)point.shape1.getBody().getUserData();
					if (t.army!=p.army) {
						if (GameThread.mGamemode.isIngame()) {
							t.damage+=1;
							Sound.playSound(Sound.mProjectileHitTank);
						}else {
							Sound.playSound(Sound.mProjectileHitDebris);
						}
					}else {
						Sound.playSound(Sound.mProjectileHitDebris);
					}
				}else {
					Sound.playSound(Sound.mProjectileHitDebris);
				}

			}
			
		}else if (point.shape2.getBody().getUserData() instanceof PowerupBox) {
			if (point.shape1.getBody().getUserData() instanceof Tank) {
				PowerupBox powerupBox=(PowerupBox)point.shape2.getBody().getUserData();
				if (!powerupBox.live) return;
				Tank t=(Tank)point.shape1.getBody().getUserData();
				if (Gamemode.getGamemode().currentArmy==t.army && t.body.getLinearVelocity().lengthSquared()>0) {
					Gamemode.requestPowerup=t;
					powerupBox.live=false;
				}
			}
		}
		
		
	}

	/**
	 * Persisting, ended and solved contacts need no handling here; only add does any work.
	 */
	@Override
	public void persist(ContactPoint point) {
		
	}

	@Override
	public void remove(ContactPoint point) {
		
	}

	@Override
	public void result(ContactResult point) {
		
	}
	
	//QUERY WORLD
	public boolean ShouldCollide(Shape shape1, Shape shape2)
	{
		// Clears the user data of each bullet body passed in, then always allows the collision.
		if (shape1.getBody().isBullet()) {
			shape1.getBody().setUserData(null);
		}
		if (shape2.getBody().isBullet())
		{
			shape2.getBody().setUserData(null);

		}
		return true;
	}
	
	public boolean RayCollide(Object userData, Shape b2Shape) {
		// Every ray hit is accepted.
		return true;
	}
}
