/*
 * Shared base for the Robolectric tests. Each test gets its own StubServer, serving the game
 * library from target/server, which is started before and shut down after the test. The static
 * helpers rebuild the main activity as a new process would see it and idle the main looper until a
 * condition holds. They also read a view's status text by reflection and collect what was logged
 * under a tag. launch builds on create, which calls freshProcess first; this order matters because
 * the activity's onCreate reads the statics freshProcess resets.
 */
package org.cocos2dx.DragonSlayer;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import java.io.File;
import java.lang.reflect.Field;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

import org.cocos2dx.DragonSlayer.onekey.DragonSlayer;
import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;

import stubserver.StubServer;

/** What the tests and the start command share: the stub server, the main looper, and what the engine was told. */
public abstract class GameHarness {

    StubServer server;

    @Before
    public void startServer() throws Exception {
        server = new StubServer(new File("target/server/libDragonSlayer.so")).startServing();
    }

    @After
    public void stopServer() throws Exception {
        // The server is shut down after every test, so a test that shuts it down early (as
        // UpdateTest does) leaves nothing running for the next test.
        server.shutdown();
    }

    // Robolectric keeps static state between tests: put back what a fresh process of the game starts with
    static void freshProcess() throws Exception {
        setStatic(UpdateView.class, "updated", false);
        setStatic(SdkJniHelper.class, "inited", false);
        setStatic(SdkJniHelper.class, "uid", "");
        // needLogout is public and set directly, while the private statics are set through
        // reflection. The list is cleared in place rather than replaced.
        SdkJniHelper.needLogout = true;
        ((List<?>) field(SdkJniHelper.class, "notNeedLogoutList").get(null)).clear();
    }

    static void setStatic(Class<?> type, String name, Object value) throws Exception {
        // The instance argument is null because only static fields are set this way.
        field(type, name).set(null, value);
    }

    static Field field(Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        // setAccessible lets the tests reach private fields such as inited and minfo.
        field.setAccessible(true);
        return field;
    }

    // the main activity as SplashActivity starts it, in a fresh process
    static DragonSlayer create() throws Exception {
        freshProcess();
        // setup() drives the activity through create, start and resume, so onCreate's SDK init has
        // already run when this returns.
        return Robolectric.buildActivity(DragonSlayer.class).setup().get();
    }

    // the main activity, run until the engine's view shows
    static DragonSlayer launch() throws Exception {
        DragonSlayer activity = create();
        // The timeout is 20 s because reaching the engine view includes the logo fade and the
        // library update.
        if (!idleUntil(() -> isEngineView(content(activity)), 20000)) {
            throw new AssertionError("the engine's view did not show: " + content(activity));
        }
        return activity;
    }

    // main-looper posts from other threads run only when the looper is idled
    static boolean idleUntil(BooleanSupplier condition, long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        // Each pass idles the main looper and then sleeps 5 ms, so background threads get time to
        // post. Passing () -> false simply idles for the whole period.
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        // The condition is checked once more at the end, so the caller gets false only when it
        // still fails after the timeout.
        return condition.getAsBoolean();
    }

    static View content(android.app.Activity activity) {
        ViewGroup content = activity.findViewById(android.R.id.content);
        // Returns null while nothing has been set as content.
        return content.getChildCount() == 0 ? null : content.getChildAt(0);
    }

    // beginSwitchToGlView's plain view
    static boolean isEngineView(View view) {
        // The class must be exactly View, so ShineView and UpdateView (its subclasses) never count
        // as the engine's view.
        return view != null && view.getClass() == View.class;
    }

    static String status(UpdateView view) {
        try {
            // minfo holds the status text that UpdateView shows.
            return (String) field(UpdateView.class, "minfo").get(view);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    // what the engine's native side logged under the given tag: "Engine" for its callbacks, "QuickSDK" for the SDK
    static List<String> log(String tag) {
        // ShadowLog keeps every entry from the current test, so the list holds all messages logged
        // under the tag so far, in order.
        return ShadowLog.getLogsForTag(tag).stream().map(item -> item.msg).collect(Collectors.toList());
    }
}
