/*
 * Keeps one static MediaPlayer per game sound, plus two flags that the menu views and the game
 * share. loadMenuSounds creates only the looping main theme, so the menus can play it early.
 * loadSounds creates every other sound from GameThread.mContext. Each player is created only while
 * its field is still null, so calling either loader again reuses the existing players. playSound,
 * stopSound and pauseSounds work on these shared instances, so each sound has a single player that
 * is restarted rather than layered.
 */
package com.hg.panzerpanic.util;

import android.content.Context;
import android.media.MediaPlayer;

import com.hg.panzerpanic.R;
import com.hg.panzerpanic.game.GameThread;

public class Sound {
  /**
   * Only playSound checks this gate; stopSound and pauseSounds act whatever its value is.
   */
  public static boolean soundEnabled = true;
  /**
   * This class only ever sets this to true, in pauseSounds, and only when the main theme was
   * playing at that moment.
   */
  public static boolean soundsPaused = false;
  
  /** Panzer feuert 1 */
  public static MediaPlayer mTankFire1;
  /** Panzer feuert 2 */
  public static MediaPlayer mTankFire2;
  /** Panzer explodiert 1 */
  public static MediaPlayer mTankExplodes1;
  /** Panzer explodiert 2 */
  public static MediaPlayer mTankExplodes2;
  /** Panzer fährt langsam */
  public static MediaPlayer mTankDrive;
  /** Panzer fährt schnell */
  public static MediaPlayer mTankDriveFast;
  /** Kiste enthält Reparaturkit */
  public static MediaPlayer mPowerupRepair;
  /** Kiste enthält Panzer */
  public static MediaPlayer mPowerupTank;
  /** Kiste enthält Tintenpatronen */
  public static MediaPlayer mPowerupInk;
  /** Kiste enthält Turboboost */
  public static MediaPlayer mPowerupTurbo;
  /** Kiste wurde eingesammelt */
  public static MediaPlayer mCollectPowerup;
  /** Geschoss trifft Panzer */
  public static MediaPlayer mProjectileHitTank;
  /** Geschoss trifft Hindernis */
  public static MediaPlayer mProjectileHitDebris;
  /** Geschoss trifft Boden */
  public static MediaPlayer mProjectileHitGround;
  /** Kiste landet */
  public static MediaPlayer mPowerupBoxLanded;
  /** Das Menu Hauptthema */
  public static MediaPlayer mMainTheme;
  /** Jingle1 */
  public static MediaPlayer mJingle1;
  /** Jingle2 */
  public static MediaPlayer mJingle2;
  /** Jingle3 */
  public static MediaPlayer mJingle3;
  /** Jingle4 */
  public static MediaPlayer mJingle4;
  /** Jingle5 */
  public static MediaPlayer mJingle5;
  /** Jingle6 */
  public static MediaPlayer mJingle6;
  
  
  public Sound() {
  }
  
  
  /**
   * The main theme is created here with the caller's context, before loadSounds has run.
   */
  public static void loadMenuSounds(Context context ) {
    if (mMainTheme == null) {
      mMainTheme = MediaPlayer.create(context, R.raw.panzerpanic_maintheme);
      // Looping keeps the theme repeating until stopSound pauses it.
      mMainTheme.setLooping(true);
    }
  }
  
  /**
   * GameThread.mContext must already be set before this runs, because every create call below uses
   * it.
   */
  public static void loadSounds() {
    if (mCollectPowerup == null) {
      mCollectPowerup = MediaPlayer.create(GameThread.mContext, R.raw.kiste_eingesammelt);
    }
    if (mPowerupRepair == null) {
      mPowerupRepair = MediaPlayer.create(GameThread.mContext, R.raw.kiste_enthaelt_reparaturkit);
    }
    if (mPowerupTank == null) {
      mPowerupTank = MediaPlayer.create(GameThread.mContext, R.raw.kiste_enthaelt_extrapanzer);
    }
    if (mPowerupInk == null) {
      mPowerupInk = MediaPlayer.create(GameThread.mContext, R.raw.kiste_enthaelt_tinte);
    }
    if (mPowerupTurbo == null) {
      mPowerupTurbo = MediaPlayer.create(GameThread.mContext, R.raw.kiste_enthaelt_turboboost);
    }
    if (mTankFire1 == null) {
      mTankFire1 = MediaPlayer.create(GameThread.mContext, R.raw.panzer_feuert_1);
    }
    if (mTankFire2 == null) {
      mTankFire2 = MediaPlayer.create(GameThread.mContext, R.raw.panzer_feuert_2);
    }
    if (mTankExplodes1 == null) {
      mTankExplodes1 = MediaPlayer.create(GameThread.mContext, R.raw.panzer_explodes_1);
    }
    if (mTankExplodes2 == null) {
      mTankExplodes2 = MediaPlayer.create(GameThread.mContext, R.raw.panzer_explodes_2);
    }
    if (mTankDrive == null) {
      // Both driving sounds loop, so they keep playing until stopSound is called on them.
      mTankDrive = MediaPlayer.create(GameThread.mContext, R.raw.panzer_faehrt);
      mTankDrive.setLooping(true);
    }
    if (mTankDriveFast == null) {
      mTankDriveFast = MediaPlayer.create(GameThread.mContext, R.raw.panzer_faehrt_schnell);
      mTankDriveFast.setLooping(true);
    }
    if (mProjectileHitTank == null) {
      mProjectileHitTank = MediaPlayer.create(GameThread.mContext, R.raw.geschoss_trifft_panzer_big);
    }
    if (mProjectileHitDebris == null) {
      mProjectileHitDebris = MediaPlayer.create(GameThread.mContext, R.raw.geschoss_trifft_hindernis_big);
    }
    if (mProjectileHitGround == null) {
      mProjectileHitGround = MediaPlayer.create(GameThread.mContext, R.raw.geschoss_trifft_boden_big);
    }
    if (mPowerupBoxLanded == null) {
      mPowerupBoxLanded = MediaPlayer.create(GameThread.mContext, R.raw.kiste_gelandet);
    }
    // The theme is shared with loadMenuSounds; whichever loader runs first creates it and the
    // other one skips it.
    if (mMainTheme == null) {
      mMainTheme = MediaPlayer.create(GameThread.mContext, R.raw.panzerpanic_maintheme);
      mMainTheme.setLooping(true);
    }
    if (mJingle1 == null) {
      mJingle1 = MediaPlayer.create(GameThread.mContext, R.raw.jingle1);
    }
    if (mJingle2 == null) {
      mJingle2 = MediaPlayer.create(GameThread.mContext, R.raw.jingle2);
    }
    if (mJingle3 == null) {
      mJingle3 = MediaPlayer.create(GameThread.mContext, R.raw.jingle3);
    }
    if (mJingle4 == null) {
      mJingle4 = MediaPlayer.create(GameThread.mContext, R.raw.jingle4);
    }
    if (mJingle5 == null) {
      mJingle5 = MediaPlayer.create(GameThread.mContext, R.raw.jingle5);
    }
    if (mJingle6 == null) {
      mJingle6 = MediaPlayer.create(GameThread.mContext, R.raw.jingle6);
    }
  }
  
  /**
   * Unlike stopSound, this does not check for null, so mp must already have been loaded.
   */
  public static void playSound(MediaPlayer mp) {
    if (soundEnabled) {
      // Rewinding first makes a sound that is already playing start again from the beginning,
      // since each sound has only one player.
      mp.seekTo(0);
      mp.start();
    }
  }
  
  public static void stopSound(MediaPlayer mp) {
    if (mp != null) {
      // Only players that are currently playing are paused and rewound; players that are not
      // playing keep their position.
      if (mp.isPlaying()) {
        mp.pause();
        mp.seekTo(0);
      }
    }
  }
  
  /**
   * The theme's state is read before the stopSound calls below, because stopping the theme would
   * make isPlaying return false.
   */
  public static void pauseSounds() {
    if (mMainTheme != null) {
      if (mMainTheme.isPlaying()) {
        soundsPaused = true;
      }
    }
    stopSound(mCollectPowerup);
    stopSound(mPowerupRepair);
    stopSound(mPowerupTank);
    stopSound(mPowerupInk);
    stopSound(mPowerupTurbo);
    stopSound(mTankFire1);
    stopSound(mTankFire2);
    stopSound(mTankExplodes1);
    stopSound(mTankExplodes2);
    stopSound(mTankDrive);
    stopSound(mTankDriveFast);
    stopSound(mProjectileHitTank);
    stopSound(mProjectileHitDebris);
    stopSound(mProjectileHitGround);
    stopSound(mPowerupBoxLanded);
    stopSound(mMainTheme);
    stopSound(mJingle1);
    stopSound(mJingle2);
    stopSound(mJingle3);
    stopSound(mJingle4);
    stopSound(mJingle5);
    stopSound(mJingle6);
  }
  
}
