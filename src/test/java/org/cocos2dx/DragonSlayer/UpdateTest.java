/*
 * Checks the library update that runs from the update screen. It covers downloading and loading a
 * newer library, the ".ver" file beside it, MD5 and server failures, a library served without a
 * length, and the debug-mode folder. It also checks the engine status view and VersionManager's
 * choice of target version and its version comparison. Most tests drive a full launch against the
 * StubServer; the last two call VersionManager directly.
 */
package org.cocos2dx.DragonSlayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.cocos2dx.DragonSlayer.onekey.DragonSlayer;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UpdateTest extends GameHarness {

    // the update screen of a freshly created main activity, once its update has come to the given status text
    UpdateView updateUntil(String status) throws Exception {
        // create rather than launch, because a failed update never reaches the engine's view.
        DragonSlayer activity = create();
        assertTrue(idleUntil(() -> content(activity) instanceof UpdateView, 10000));
        UpdateView view = (UpdateView) content(activity);
        // The status test matches the exact text in the view's minfo field.
        assertTrue(idleUntil(() -> status.equals(status(view)), 10000));
        return view;
    }

    @Test
    public void freshInstallDownloadsNewerLibraryAndLoadsIt() throws Exception {
        DragonSlayer activity = launch();
        // The library lives in the app's files directory under lib/armeabi, and its version is
        // recorded in a ".ver" file beside it.
        File so = new File(activity.getFilesDir(), "lib/armeabi/libDragonSlayer.so");
        assertEquals(server.soMd5, MD5Util.getFileMD5String(so));
        assertEquals("1.0.0.2", VersionManager.getFileContent(so + ".ver"));
        assertTrue(server.asked.contains("http://charge.studio.example/tz_release_version/libDragonSlayer.zip"));
        // The status string comes from the library just loaded, so it names the downloaded
        // 1.0.0.2.
        assertEquals("DragonSlayer engine 1.0.0.2", Device.getUpdateString());
    }

    @Test
    public void wrongMd5ShowsDownloadErrorAndLoadsNothing() throws Exception {
        // The server advertises an MD5 that the download cannot match.
        server.soMd5 = "00000000000000000000000000000000";
        UpdateView view = updateUntil("更新文件校验失败，请重试");
        // The sleep and extra idling give any late switch to the engine view a chance. The update
        // view still being the content shows nothing was loaded.
        Thread.sleep(200);
        idleUntil(() -> false, 100);
        assertTrue(content((DragonSlayer) view.getContext()) == view);
    }

    @Test
    public void noUpdateServerKeepsApkLibraryAndShowsCheckError() throws Exception {
        // With no server, the check fails, and the library unpacked from the APK at target/apkroot
        // stays, with version 1.0.0.1.
        server.shutdown();
        UpdateView view = updateUntil("检查更新失败，请检查网络后重试");
        File so = new File(view.getContext().getFilesDir(), "lib/armeabi/libDragonSlayer.so");
        assertEquals("unpacked from the APK", MD5Util.getFileMD5String(new File("target/apkroot/lib/armeabi/libDragonSlayer.so")),
                MD5Util.getFileMD5String(so));
        assertEquals("1.0.0.1", VersionManager.getFileContent(so + ".ver"));
        // a newer APK whose library cannot be unpacked: the older version stays on record
        VersionManager.writeFileContent(so + ".ver", "1.0.0.0");
        // An APK path with no file behind it, so unpacking fails.
        RuntimeEnvironment.getApplication().getApplicationInfo().sourceDir = "target/missing.apk";
        updateUntil("检查更新失败，请检查网络后重试");
        // The ".ver" file keeps the older record.
        assertEquals("1.0.0.0", VersionManager.getFileContent(so + ".ver"));
    }

    @Test
    public void libraryServedWithoutLengthIsDownloaded() throws Exception {
        // The library response comes without a Content-Length header.
        server.noContentLength = true;
        File so = new File(launch().getFilesDir(), "lib/armeabi/libDragonSlayer.so");
        assertEquals(server.soMd5, MD5Util.getFileMD5String(so));
        assertEquals("1.0.0.2", VersionManager.getFileContent(so + ".ver"));
    }

    @Test
    public void debugModeFileAsksDebugVersion() throws Exception {
        // Just the presence of this file under the SD path switches the update to the debug
        // folder.
        File debugMode = new File(Device.getSDPath() + "/dragonSlayer/debugMode_youwaiyou");
        debugMode.getParentFile().mkdirs();
        assertTrue(debugMode.createNewFile());
        launch();
        assertTrue(server.asked.contains("http://charge.studio.example/tz_debug_version/update.xml"));
        // No request at all goes to the release folder.
        assertFalse(server.asked.toString().contains("tz_release_version"));
    }

    @Test
    public void startUpdate2ShowsEngineStatusUntilStopped() throws Exception {
        UpdateView view = new UpdateView(launch());
        // startUpdate2 shows the engine's status text rather than running an update.
        view.startUpdate2();
        assertTrue(idleUntil(() -> "DragonSlayer engine 1.0.0.2".equals(status(view)), 5000));
        view.stopUpdate();
        // The wait lets the status loop notice the stop before the text is overwritten by hand.
        Thread.sleep(100);
        idleUntil(() -> false, 50);
        view.updateProgress("stopped");
        idleUntil(() -> false, 200);
        // The text stays "stopped", so the loop no longer writes the engine status.
        assertEquals("stopped", status(view));
    }

    @Test
    public void targetSoVersionCountsWhenAtLeastLocal() throws Exception {
        launch();
        VersionManager vm = new VersionManager();
        FileDesc served = new FileDesc();
        vm.upDesc.soFileDesc = served;
        served.md5 = MD5Util.getFileMD5String(new File(vm.soPath));
        served.version = VersionManager.strToVer("1.0.0.9");
        // Even a higher served version gives null when its MD5 equals the local library's.
        assertNull("the same .so is not fetched again", vm.getTargetSoVer());
        served.md5 = "another";
        served.version = VersionManager.strToVer("1.0.0.1");
        assertEquals("1.0.0.1", vm.getTargetSoVer().toStr());
        served.version = VersionManager.strToVer("1.0.0.0");
        assertNull(vm.getTargetSoUrl());
        new File(vm.soPath).delete();
        assertEquals("1.0.0.0", vm.getTargetSoVer().toStr());
    }

    @Test
    public void versionsCompareFieldByField() {
        VersionDef v = VersionManager.strToVer("2.3.4.5");
        assertEquals("2.3.4.5", v.toStr());
        // Only four-part versions parse; "2.3.4" gives null.
        assertNull(VersionManager.strToVer("2.3.4"));
        // is_high_to is strict, so equal versions give false.
        assertFalse(v.is_high_to(VersionManager.strToVer("2.3.4.5")));
        for (String lower : new String[] { "1.9.9.9", "2.2.9.9", "2.3.3.9", "2.3.4.4" }) {
            assertTrue(lower, v.is_high_to(VersionManager.strToVer(lower)));
            assertFalse(lower, VersionManager.strToVer(lower).is_high_to(v));
        }
    }
}
