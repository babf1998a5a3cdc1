// Stand-in for the ad SDK's banner view: it shows nothing, fetches nothing and calls nothing back.
package com.selrorio;

import android.app.Activity;
import android.view.View;

/**
 * An empty, gone view where the banner would be.
 */
public class AdViewLayout extends View {

	public interface AdViewInterface {
		void adViewGeneric();
	}

	public AdViewLayout(Activity activity, String key) {
		super(activity);
		setVisibility(GONE);
	}

	public void setAdViewInterface(AdViewInterface adViewInterface) {
	}
}
