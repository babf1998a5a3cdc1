package com.selrorio;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.hg.panzerpanic.R;

/**
 * 通过AdViewLayout，可以在您的Activity播放广告。 增加方法如下：
 * 
 * 1）定义广告展示视窗，可以是LinearLayout、RelativeLayout等。
 * 
 * 2）初始化配置选项，如广告请求模式、测试模式、广告位置等。
 * 
 * 3）定义AdViewLayout，输入广告代码及展示视窗。
 * 
 * 4）将该AdViewLayout加载到您的广告展示视窗。
 * 
 */
public class Invoker extends Activity implements AdViewLayout.AdViewInterface {

	/**
	 * Shows the ad-view demo screen. The layout's surfaceview element must be a LinearLayout, or
	 * assigning it to the LinearLayout below throws.
	 */
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The surfaceview element must exist in this layout, or surface is null and addView
		// throws.
		setContentView(R.layout.menu_ask_sound);
		LinearLayout surface = this.findViewById(R.id.surfaceview);
        // 配置广告请求模式，便于调试
        AdViewManager.setConfigExpireTimeout(-1L);
        // 测试模式

        AdViewTargeting.setTestMode(true);
        // 将广告模块摆放在界面上方
        AdViewTargeting.setAdArea(AdViewTargeting.AdArea.TOP);

        // 定义AdViewLayout，请输入您的广告代码
        AdViewLayout adViewLayout = new AdViewLayout(this, "YOUR_ADVIEW_TEST_KEY");
        // 接收广告消息
        adViewLayout.setAdViewInterface(this);

        // 配置广告的布局参数
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        // 将该广告视图放置在您的界面中
        surface.addView(adViewLayout, layoutParams);
        surface.invalidate();
	}

	/**
	 * AdViewLayout的通知回调
	 */
	public void adViewGeneric() {
		// Logs at error level, so it shows under the default log filters.
		Log.e("AdView SDK", "In adViewGeneric()");
	}
}
