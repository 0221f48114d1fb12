/*
 * Splash screen on a white background, driven by the QuickSDK base class. When the splash stops,
 * it starts the DragonSlayer activity and finishes itself, so back does not return here.
 */
package org.cocos2dx.DragonSlayer;

import android.content.Intent;
import android.graphics.Color;
import android.util.Log;

import com.quicksdk.QuickSdkSplashActivity;

import org.cocos2dx.DragonSlayer.onekey.DragonSlayer;

/*
 * Welcome page
 */
public class SplashActivity extends QuickSdkSplashActivity {
	
	@Override
	public int getBackgroundColor() {
		return Color.WHITE;
	}

	@Override
	public void onSplashStop() {
		Log.e("TAG", "onSplashStop1");	
		Intent inte = new Intent();
		inte.setClass(this, DragonSlayer.class);
		startActivity(inte);
		Log.e("TAG", "onSplashStop2");	
		finish();
	}
}
