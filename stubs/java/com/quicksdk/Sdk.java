/* Stand-in for QuickSDK's Sdk: init and exit answer the game's notifiers at once. */
package com.quicksdk;

import android.app.Activity;
import android.util.Log;

public class Sdk {

	private static final Sdk instance = new Sdk();

	public static Sdk getInstance() {
		return instance;
	}

	public void init(Activity activity, String productCode, String productKey) {
		Log.i(User.TAG, "init " + productCode);
		QuickSDK.getInstance().initNotifier.onSuccess();
	}

	public void exit(Activity activity) {
		Log.i(User.TAG, "exit");
		QuickSDK.getInstance().exitNotifier.onSuccess();
	}
}
