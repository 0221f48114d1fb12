/*
 * Follows start-up from the splash screen to the engine's view. It checks the application class,
 * the splash hand-off, SDK initialisation and the server-driven needLogout flag. It also checks
 * that the memory sweep kills only processes below visible importance, the logo fading into the
 * update screen, and the dialog shown when there is no network.
 */
package org.cocos2dx.DragonSlayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.quicksdk.Extend;
import com.quicksdk.QuickSdkSplashActivity;

import java.time.Duration;
import java.util.Arrays;

import org.cocos2dx.DragonSlayer.onekey.DragonSlayer;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest extends GameHarness {

    @Test
    public void splashOpensMainActivityAndFinishes() {
        // The application object comes from the manifest, so this checks that the manifest names
        // GameApplication.
        assertTrue(RuntimeEnvironment.getApplication() instanceof GameApplication);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertEquals(Color.WHITE, ((ColorDrawable) content(splash).getBackground()).getColor());
        assertFalse(splash.isFinishing());
        // Idling the main looper for SPLASH_MILLIS runs the delayed onSplashStop, which starts the
        // main activity and finishes the splash.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(QuickSdkSplashActivity.SPLASH_MILLIS));
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(DragonSlayer.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void initSdkInitsAndShowsLogoScreen() throws Exception {
        // Listing the current channel (9 by default) among the server's no-logout channels should
        // make initialisation turn needLogout off, as checked at 273.
        server.noLogoutChannels.add(Extend.getInstance().getChannelType());
        DragonSlayer activity = create();
        assertTrue(SdkJniHelper.context == activity);
        assertTrue((Boolean) field(SdkJniHelper.class, "inited").get(null));
        // The logo view is already the content when create() returns.
        assertTrue(content(activity) instanceof ShineView);
        assertTrue(idleUntil(() -> !SdkJniHelper.needLogout, 5000));
        assertTrue(idleUntil(() -> isEngineView(content(activity)), 20000));
    }

    @Test
    public void logoScreenClearsMemoryAndFadesIntoUpdateScreen() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // Two fake processes, one cached and one visible. Only the cached one ranks below
        // IMPORTANCE_VISIBLE.
        RunningAppProcessInfo cached = new RunningAppProcessInfo("com.example.cached", 2, new String[] { "com.example.cached" });
        cached.importance = RunningAppProcessInfo.IMPORTANCE_CACHED;
        RunningAppProcessInfo visible = new RunningAppProcessInfo("com.example.visible", 3, new String[] { "com.example.visible" });
        visible.importance = RunningAppProcessInfo.IMPORTANCE_VISIBLE;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Arrays.asList(visible, cached));
        DragonSlayer activity = create();
        long shown = System.currentTimeMillis();
        ShineView shine = (ShineView) content(activity);
        assertNotNull("pid 101 shows the platform mark", field(ShineView.class, "bitmapPlatform").get(shine));
        // Robolectric records the last package passed to killBackgroundProcesses. Only the cached
        // package was killed, because the visible process's importance is not greater than
        // IMPORTANCE_VISIBLE.
        assertEquals("com.example.cached",
                shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).getBackgroundPackage());
        assertTrue(idleUntil(() -> content(activity) instanceof UpdateView, 10000));
        // The logo screen stays more than 2 s before the update screen replaces it.
        assertTrue("fades in and out first", System.currentTimeMillis() - shown > 2000);
        assertTrue(idleUntil(() -> isEngineView(content(activity)), 20000));
    }

    @Test
    public void noNetworkShowsDialog() throws Exception {
        // A null active network makes Device.IsNetworkAvailable return false.
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(null);
        // The game still reaches the engine's view without a network; the dialog is checked once
        // it has.
        launch();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("提示", shadowOf(dialog).getTitle().toString());
        assertEquals("网络不可用，请检查网络设置", shadowOf(dialog).getMessage().toString());
        assertEquals("确定", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
    }
}
