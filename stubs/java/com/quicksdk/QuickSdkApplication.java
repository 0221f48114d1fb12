/* Stand-in for QuickSDK's application class: the game's application extends it. */
package com.quicksdk;

import android.app.Application;

public class QuickSdkApplication extends Application {
}
