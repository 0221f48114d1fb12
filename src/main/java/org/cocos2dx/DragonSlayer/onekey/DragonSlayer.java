/*
 * Main game activity. On creation it stores itself in SdkJniHelper and starts SDK initialisation.
 * It overrides the engine's two view switches so that each one puts up a ShineView or an
 * UpdateView as the whole content and then starts it.
 */
package org.cocos2dx.DragonSlayer.onekey;

import android.os.Bundle;

import org.cocos2dx.DragonSlayer.SdkJniHelper;
import org.cocos2dx.DragonSlayer.ShineView;
import org.cocos2dx.DragonSlayer.UpdateView;
import org.cocos2dx.lib.Cocos2dxActivity;

public class DragonSlayer extends Cocos2dxActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// SdkJniHelper keeps this activity in a static field. Later SDK jobs reach the activity
		// through that field, for example runOnGLThread in the tests.
		SdkJniHelper.context = this;
		SdkJniHelper.initSDK("", false);
	}

	@Override
	public void switchToShineView() {
		ShineView shineView = new ShineView(this);
		setContentView(shineView);
		// The view is made the content before it is started, so whatever it shows is already on
		// screen.
		shineView.startShine();
	}

	@Override
	public void switchToUpdateView() {
		UpdateView updateView = new UpdateView(this);
		setContentView(updateView);
		updateView.startUpdate();
	}
}
