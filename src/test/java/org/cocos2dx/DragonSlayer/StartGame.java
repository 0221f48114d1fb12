/*
 * A start-up run that prints each stage instead of asserting. It follows the manifest's launcher
 * through the splash to the main activity, waits for the logo, update and engine views, then
 * performs one login, role report, level-up, payment, logout and confirmed exit. Each step waits
 * on the previous one through await, which stops the run at the first stage that is not reached.
 */
package org.cocos2dx.DragonSlayer;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.quicksdk.QuickSdkSplashActivity;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

/**
 * The start command (README): starts the game from its manifest as Android does, under Robolectric, with the
 * stub server standing in for the game's servers, and prints what happens. Not part of the test suite.
 */
@RunWith(RobolectricTestRunner.class)
public class StartGame extends GameHarness {

    static void say(String what) {
        // The "==== " prefix sets stage lines apart from the log lines that ShadowLog prints to
        // the same stream.
        System.out.println("==== " + what);
    }

    static void await(String what, java.util.function.BooleanSupplier reached) throws InterruptedException {
        // Throws instead of asserting, so the run stops with the name of the stage that was not
        // reached within 20 s.
        if (!idleUntil(reached, 20000)) {
            throw new IllegalStateException("not reached: " + what);
        }
        say(what);
    }

    static Activity start(Intent intent) throws ClassNotFoundException {
        // The class is taken from the intent's component, so whatever activity the manifest or the
        // splash names is the one built.
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    @Test
    public void start() throws Exception {
        // Every Log call is echoed to standard output as it happens.
        ShadowLog.stream = System.out;
        Context app = RuntimeEnvironment.getApplication();
        say("application " + app.getClass().getName());
        // The package manager's launch intent is the activity the manifest marks as launcher.
        Activity splash = start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        say("splash " + splash.getClass().getName());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(QuickSdkSplashActivity.SPLASH_MILLIS));
        // Robolectric only records the intent the splash started, so the main activity is built
        // here from that intent.
        Activity main = start(shadowOf(splash).getNextStartedActivity());
        say("main activity " + main.getClass().getName() + ", splash finishing: " + splash.isFinishing());
        await("logo screen", () -> content(main) instanceof ShineView);
        await("update screen", () -> content(main) instanceof UpdateView);
        await("engine's view", () -> isEngineView(content(main)));
        say("engine status: " + Device.getUpdateString());

        // the engine's part, once
        SdkJniHelper.login();
        await("logged in", () -> log("Engine").stream().anyMatch(call -> call.startsWith("loginCallBack")));
        SdkJniHelper.enterGame("1", "server1", "role1", "hero", "1", "");
        SdkJniHelper.levelUp("1", "server1", "role1", "hero", "2", "");
        // This payment is always answered as unpaid, which shows in the printed log.
        SdkJniHelper.pay(6, "1", "server1", "role1", "hero", "2", "");
        SdkJniHelper.logout();
        await("logged out", () -> log("Engine").stream().anyMatch(call -> call.startsWith("logoutCallBack")));
        SdkJniHelper.exitSDK();
        AlertDialog exit = ShadowAlertDialog.getLatestAlertDialog();
        say("exit dialog: " + shadowOf(exit).getTitle());
        // The positive button confirms the exit, which finishes the main activity.
        exit.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        await("exited", main::isFinishing);
    }
}
