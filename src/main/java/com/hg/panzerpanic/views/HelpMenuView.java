/*
 * Steps through four help pages in a fixed loop: cam, move, shoot, boxes. Clicking the visible
 * page hides it and shows the next one. Clicking the last page also returns to the cached main
 * menu. The help_next button finds whichever page is visible and forwards the click to it, so
 * tapping a page and tapping next have the same effect.
 */
package com.hg.panzerpanic.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.hg.panzerpanic.Main;
import com.hg.panzerpanic.R;

public class HelpMenuView extends RelativeLayout implements View.OnClickListener{
  
  public HelpMenuView(Context context) {
    super(context);
  }

  public HelpMenuView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  @Override
  public void onAttachedToWindow() {
    super.onAttachedToWindow();
    
    // Each time the view is attached, help_cam is made visible and the other pages are hidden, so
    // the help always opens on its first page.
    for (int i = getChildCount(); --i >= 0;) {
      View v = getChildAt(i);

      switch (v.getId()) {
      default: {
      
        break;
      }
      case R.id.help_cam: {
        v.setVisibility(View.VISIBLE);
        v.setOnClickListener(this);
        break;
      }
      case R.id.help_move: {
        v.setVisibility(View.INVISIBLE);
        v.setOnClickListener(this);
        break;
      }
      case R.id.help_shoot: {
        v.setVisibility(View.INVISIBLE);
        v.setOnClickListener(this);
        break;
      }
      case R.id.help_boxes: {
        v.setVisibility(View.INVISIBLE);
        v.setOnClickListener(this);
        break;
      }
      case R.id.help_next: {
        v.setOnClickListener(this);
        break;
      }
      }
    }
  }

  public void onClick(View v) {
    int id = v.getId();
    
    switch (id) {
    default: {
      break;
    }
    case R.id.help_cam: {
      v.setVisibility(View.INVISIBLE);
      // getRootView searches the whole window hierarchy, so the next page is found even if it is
      // not a direct child.
      v.getRootView().findViewById(R.id.help_move).setVisibility(View.VISIBLE);
      break;
    }
    case R.id.help_move: {
      v.setVisibility(View.INVISIBLE);
      v.getRootView().findViewById(R.id.help_shoot).setVisibility(View.VISIBLE);
      break;
    }
    case R.id.help_shoot: {
      v.setVisibility(View.INVISIBLE);
      v.getRootView().findViewById(R.id.help_boxes).setVisibility(View.VISIBLE);
      break;
    }
    case R.id.help_boxes: {
      v.setVisibility(View.INVISIBLE);
      // help_cam is made visible again before leaving, so the page loop is back at its start.
      v.getRootView().findViewById(R.id.help_cam).setVisibility(View.VISIBLE);
      
      Main.mInstance.viewID = R.layout.menu_main;
      Main.mInstance.setContentView(SplashView.mainMenu);
      
      break;
    }
    case R.id.help_next: {
      View nextView;
      nextView = v.getRootView().findViewById(R.id.help_cam);
      if (nextView.getVisibility() == View.VISIBLE) {
        // The break is needed because the forwarded click makes the next page visible; without it,
        // the next check would find that page and advance a second time. If no page is visible,
        // nothing happens.
        onClick(nextView);
        break;
      }
      nextView = v.getRootView().findViewById(R.id.help_move);
      if (nextView.getVisibility() == View.VISIBLE) {
        onClick(nextView);
        break;
      }
      nextView = v.getRootView().findViewById(R.id.help_shoot);
      if (nextView.getVisibility() == View.VISIBLE) {
        onClick(nextView);
        break;
      }
      nextView = v.getRootView().findViewById(R.id.help_boxes);
      if (nextView.getVisibility() == View.VISIBLE) {
        onClick(nextView);
        break;
      }
      break;
    }
    }
  }
}
