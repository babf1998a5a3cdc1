/*
 * Shows the screen that asks whether sound should be on. Every clickable direct child gets this
 * view as its click listener. Either button sets Sound.soundEnabled and then switches the activity
 * to the main menu view that SplashView has already inflated.
 */
package com.hg.panzerpanic.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.hg.panzerpanic.Main;
import com.hg.panzerpanic.R;
import com.hg.panzerpanic.util.Sound;

public class AskSoundView extends RelativeLayout implements View.OnClickListener {

  public AskSoundView(Context context) {
    super(context);
  }

  public AskSoundView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  @Override
  public void onAttachedToWindow() {
    super.onAttachedToWindow();
    
    // Only direct children are checked, so a clickable view nested deeper gets no listener.
    for (int i = getChildCount(); --i >= 0;) {
      View v = getChildAt(i);

      if (v.isClickable()) {
       v.setOnClickListener(this);
      }
    }
  }

  public void onClick(View v) {
    int id = v.getId();
    
    switch (id) {
    default: {
      break;
    }
    case R.id.sound_on: {
      Sound.soundEnabled = true;
      // viewID is set before setContentView, so it already names the main menu layout when that
      // layout is shown.
      Main.mInstance.runOnUiThread(new Runnable() {
        
        public void run() {
          Main.mInstance.viewID = R.layout.menu_main;
          Main.mInstance.setContentView(SplashView.mainMenu);         
        }
      });
      break;
    }
    case R.id.sound_off: {
      Sound.soundEnabled = false;
      Main.mInstance.runOnUiThread(new Runnable() {
        
        public void run() {
          Main.mInstance.viewID = R.layout.menu_main;
          Main.mInstance.setContentView(SplashView.mainMenu);
          
        }
      });
      
      break;
    }
    }
  }
}
