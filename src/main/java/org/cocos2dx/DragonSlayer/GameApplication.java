/*
 * Application class whose startup is handled entirely by the QuickSDK base class.
 */
package org.cocos2dx.DragonSlayer;

import com.quicksdk.QuickSdkApplication;

public class GameApplication extends QuickSdkApplication {
	@Override
	public void onCreate() {
		super.onCreate();
	}
}
