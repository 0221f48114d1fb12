/*
 * Splash view that fades a logo in and then out over black, then asks the activity to switch to
 * the update view. The constructor checks the network, clears memory and loads the bitmaps.
 * startShine changes mAlpha on a background thread and posts each repaint to the UI thread. onDraw
 * scales both images to a design 1280 pixels wide.
 */
package org.cocos2dx.DragonSlayer;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import java.io.IOException;
import java.io.InputStream;

import org.cocos2dx.lib.Cocos2dxActivity;

public class ShineView extends View {
	private static final String TAG = "UpdateView";

	private Bitmap bitmapPlatform = null;
	private Bitmap bitmapLogo = null;

	/**
	 * Logo paint alpha, 1 to 255. The animation thread writes it and onDraw reads it.
	 */
	private int mAlpha = 1;

	public ShineView(Context in_context) {
		super(in_context);
		// With no network, a dialog offers to kill the process; construction goes on either way.
		if	(!Device.IsNetworkAvailable()) {
			onExit();
		}
		Device.clearMemory();

		VersionManager				vm = new VersionManager();
		bitmapLogo = getImageFromAssetsFile("CocoUI/boot_v5.png");

		// Only pid 101 loads a platform bitmap; otherwise it stays null and onDraw skips it.
		if	(vm.pid == 101) {
			bitmapPlatform = getImageFromAssetsFile("CocoUI/jiuyou1024x768.png");
		}
	}

	public void startShine() {
		new Thread() {
			public void run() {
				try {

					// 淡入
					for (int i = 1; i < 256; i = i + 7) {
						// Alpha rises 1, 8, 15 … 253 in steps of 7 every 33 ms, which is 37 frames
						// or about 1.2 s. The fade-out then runs 255 down to 3 in the same steps.
						mAlpha = i;

						Cocos2dxActivity.getContext().runOnUiThread(new Runnable() {
							@Override
							public void run() {
								invalidate();
							}
						});
						Thread.sleep(33);
					}

					// 淡出
					for (int i = 255; i > 0; i = i - 7) {
						mAlpha = i;

						Cocos2dxActivity.getContext().runOnUiThread(new Runnable() {
							@Override
							public void run() {
								invalidate();
							}
						});
						Thread.sleep(33);
					}

					// Reached only after both fades finish. An interrupt skips the switch, and the
					// exception is just printed.
					Cocos2dxActivity.getContext().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Cocos2dxActivity.getContext().switchToUpdateView();
						}
					});
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawColor(Color.BLACK);

		float height = canvas.getHeight();
		float width = canvas.getWidth();

		// Width-only scale from the 1280-wide design: a 1920-pixel canvas gives 1.5, so a
		// 400-pixel logo draws 600 pixels wide.
		float scaleApp = width / 1280;

		if (null != bitmapPlatform) {
			float bmheight = bitmapPlatform.getHeight();
			float bmwidth = bitmapPlatform.getWidth();

			// The platform image is pinned to the top-right corner.
			float x = width - bmwidth * scaleApp;
			float y = 0;

			Rect rtDst = new Rect((int) (x), (int) (y), (int) (x + bmwidth * scaleApp), (int) (y + bmheight * scaleApp));

			canvas.drawBitmap(bitmapPlatform, null, rtDst, null);
		}

		float appheight = bitmapLogo.getHeight();
		float appwidth = bitmapLogo.getWidth();

		// The logo is centred using the width-based scale on both axes.
		float x = (width - appwidth * scaleApp) / 2;
		float y = (height - appheight * scaleApp) / 2;

		Rect rtDst = new Rect((int) (x), (int) (y), (int) (x + appwidth * scaleApp), (int) (y + appheight * scaleApp));
		Paint paint = new Paint();
		paint.setAlpha(mAlpha);
		canvas.drawBitmap(bitmapLogo, null, rtDst, paint);
	}

	/**
	 * Returns null if the asset cannot be opened. onDraw dereferences bitmapLogo, so the logo
	 * asset must exist.
	 */
	private Bitmap getImageFromAssetsFile(String fileName) {
		Bitmap image = null;
		AssetManager am = getResources().getAssets();
		try {
			InputStream is = am.open(fileName);
			image = BitmapFactory.decodeStream(is);
			is.close();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return image;
	}

	/**
	 * Always returns true. OK kills the process; cancel only closes the dialog.
	 */
	public boolean onExit() {
		AlertDialog.Builder builder = new AlertDialog.Builder(Cocos2dxActivity.getContext());

		builder.setTitle(TextManager.get("TIP"));
		builder.setMessage(TextManager.get("NO_NETWORK"));
		builder.setPositiveButton(TextManager.get("OK"), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int i) {
				dialog.dismiss();
				android.os.Process.killProcess(android.os.Process.myPid());
			}
		});
		builder.setNegativeButton(TextManager.get("CANCEL"), null);
		builder.show();

		return true;
	}
}
