/*
 * Stand-in for the Cocos2d-x engine's activity (org.cocos2dx.lib.Cocos2dxActivity): only the members that the
 * game's Java side calls. The engine itself (its GL view and renderer) is not rebuilt here.
 */
package org.cocos2dx.lib;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public abstract class Cocos2dxActivity extends Activity {

	private static final String TAG = "Cocos2dxActivity";
	private static Cocos2dxActivity sContext = null;
	// one background thread standing in for the engine's GL thread
	private static final ExecutorService glThread = Executors.newSingleThreadExecutor(r -> {
		Thread thread = new Thread(r, "GLThread");
		thread.setDaemon(true);
		return thread;
	});

	public static Cocos2dxActivity getContext() {
		return sContext;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Only the instance is recorded here, whereas Cocos2d-x's own onCreate also loads the
		// game's native library and sets up the engine.
		sContext = this;
	}

	public void runOnGLThread(Runnable runnable) {
		glThread.execute(runnable);
	}

	// a plain view where the engine would draw
	public void beginSwitchToGlView() {
		Log.i(TAG, "beginSwitchToGlView");
		setContentView(new View(this));
	}

	public void myResume() {
		Log.i(TAG, "myResume");
	}

	public abstract void switchToShineView();

	public abstract void switchToUpdateView();
}
