/*
 * Runs the main menu. On attach it starts the theme if it is silent and wires every clickable
 * child to this listener. It then sets the sound button icon from Sound.soundEnabled and shows the
 * highscore as three digit images. Clicks start a one or two player game, open the cached help
 * view or toggle sound.
 */
package com.hg.panzerpanic.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.hg.panzerpanic.Main;
import com.hg.panzerpanic.R;
import com.hg.panzerpanic.game.GameThread;
import com.hg.panzerpanic.util.Sound;

public class MainMenuView extends RelativeLayout implements View.OnClickListener {

  public MainMenuView(Context context) {
    super(context);
  }

  public MainMenuView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  @Override
  public void onAttachedToWindow() {
    super.onAttachedToWindow();
    // playSound rewinds the theme, so this check stops it from restarting each time the menu is
    // attached again, for example after returning from help. mMainTheme must already be loaded by
    // SplashView.
    if (!Sound.mMainTheme.isPlaying()) {
      Sound.playSound(Sound.mMainTheme);
    }
    
    for (int i = getChildCount(); --i >= 0;) {
      View v = getChildAt(i);

      if (v.isClickable()) {
       v.setOnClickListener(this);
      }
      
      if (v.getId() == R.id.main_btn_sound) {
        if (Sound.soundEnabled) {
          ((ImageButton)v).setImageResource(R.drawable.btn_sound_on);
        } else {
          ((ImageButton)v).setImageResource(R.drawable.btn_sound_off);
        }
      }
    }
    
    //Highscore
    //see, which numbers the highscore number consists of
    // accordingly set imageviews    
    
    //One
    int one = GameThread.mHighscore%10;
    //Ten
    int ten = ((GameThread.mHighscore%100)-one)/10;
    //hundred
    int hundred = (GameThread.mHighscore-(ten*10)-one)/100;
    
    // R.drawable.hs_0 is the drawable for digit 0, the following digits come right after it
    //Highscore One
    ImageView img = findViewById(R.id.hs_one);
    // With a highscore of 347, one = 7, ten = (47 - 7) / 10 = 4 and hundred = (347 - 40 - 7) / 100
    // = 3.
    img.setImageResource(R.drawable.hs_0+one);
    //Highscore Ten
    img = findViewById(R.id.hs_ten);
    img.setImageResource(R.drawable.hs_0+ten);
    //Highscore hundred
    img = findViewById(R.id.hs_hundred);
    img.setImageResource(R.drawable.hs_0+hundred);
    
    // Clears the game mode each time the menu is shown.
    GameThread.mGamemode = null;

  }

  public void onClick(View v) {
    int id = v.getId();
    
    switch (id) {
    default: {
      break;
    }
    case R.id.main_btn_one_player: {
      Main.mInstance.startGame();
      // The one-player button sets startArcade to true; the two-player button sets it to false.
      GameThread.startArcade = true;
      v.setPressed(false);
      break;
    }
    case R.id.main_btn_two_player: {
      Main.mInstance.startGame();
      GameThread.startArcade = false;
      v.setPressed(false);
      break;
    }
    case R.id.main_btn_help: {    
      Main.mInstance.viewID = R.layout.menu_help;
      Main.mInstance.setContentView(SplashView.helpMenu);
      v.setPressed(false);
      break;
    }
    case R.id.main_btn_sound: {
      if (Sound.soundEnabled) {
        Sound.soundEnabled = false;
        ((ImageButton)v).setImageResource(R.drawable.btn_sound_off);
        Sound.stopSound(Sound.mMainTheme);
      } else {
        // soundEnabled is set to true before playSound is called, because playSound does nothing
        // while the flag is false.
        Sound.soundEnabled = true;
        ((ImageButton)v).setImageResource(R.drawable.btn_sound_on);
        Sound.playSound(Sound.mMainTheme);
      }
      break;
    }
    }
  }
}
