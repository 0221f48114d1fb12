package org.cocos2dx.DragonSlayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.cocos2dx.DragonSlayer.onekey.DragonSlayer;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class UpdateTest {

    StubServer server;

    @Before
    public void setUp() throws Exception {
        server = GameHarness.startServer();
    }

    @After
    public void tearDown() throws Exception {
        GameHarness.stopServer();
    }

    // the update screen of a freshly created main activity, once its update has come to the given status text
    UpdateView updateUntil(String status) throws Exception {
        GameHarness.freshProcess();
        DragonSlayer activity = Robolectric.buildActivity(DragonSlayer.class).setup().get();
        assertTrue(GameHarness.idleUntil(() -> GameHarness.content(activity) instanceof UpdateView, 10000));
        UpdateView view = (UpdateView) GameHarness.content(activity);
        assertTrue(GameHarness.idleUntil(() -> status.equals(GameHarness.status(view)), 10000));
        return view;
    }

    @Test
    public void freshInstallDownloadsNewerLibraryAndLoadsIt() throws Exception {
        DragonSlayer activity = GameHarness.launch();
        File so = new File(activity.getFilesDir(), "lib/armeabi/libDragonSlayer.so");
        assertEquals(server.soMd5, MD5Util.getFileMD5String(so));
        assertEquals("1.0.0.2", VersionManager.getFileContent(so + ".ver"));
        assertTrue(server.asked.contains("http://charge.studio.example/tz_release_version/libDragonSlayer.zip"));
        assertEquals("DragonSlayer engine 1.0.0.2", Device.getUpdateString());
    }

    @Test
    public void wrongMd5ShowsDownloadErrorAndLoadsNothing() throws Exception {
        server.soMd5 = "00000000000000000000000000000000";
        UpdateView view = updateUntil("更新文件校验失败，请重试");
        Thread.sleep(200);
        GameHarness.idleUntil(() -> false, 100);
        assertTrue(GameHarness.content((DragonSlayer) view.getContext()) == view);
    }

    @Test
    public void noUpdateServerShowsCheckError() throws Exception {
        server.shutdown();
        updateUntil("检查更新失败，请检查网络后重试");
    }

    @Test
    public void debugModeFileAsksDebugVersion() throws Exception {
        File debugMode = new File(Device.getSDPath() + "/dragonSlayer/debugMode_youwaiyou");
        debugMode.getParentFile().mkdirs();
        assertTrue(debugMode.createNewFile());
        GameHarness.launch();
        assertEquals("http://charge.studio.example/tz_debug_version/update.xml", server.asked.get(1));
        assertFalse(server.asked.toString().contains("tz_release_version"));
    }

    @Test
    public void startUpdate2ShowsEngineStatusUntilStopped() throws Exception {
        UpdateView view = new UpdateView(GameHarness.launch());
        view.startUpdate2();
        assertTrue(GameHarness.idleUntil(() -> "DragonSlayer engine 1.0.0.2".equals(GameHarness.status(view)), 5000));
        view.stopUpdate();
        Thread.sleep(100);
        GameHarness.idleUntil(() -> false, 50);
        view.updateProgress("stopped");
        GameHarness.idleUntil(() -> false, 200);
        assertEquals("stopped", GameHarness.status(view));
    }

    @Test
    public void targetSoVersionCountsWhenAtLeastLocal() throws Exception {
        GameHarness.launch();
        VersionManager vm = new VersionManager();
        FileDesc served = new FileDesc();
        vm.upDesc.soFileDesc = served;
        served.md5 = MD5Util.getFileMD5String(new File(vm.soPath));
        served.version = VersionManager.strToVer("1.0.0.9");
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
        assertNull(VersionManager.strToVer("2.3.4"));
        assertFalse(v.is_high_to(VersionManager.strToVer("2.3.4.5")));
        for (String lower : new String[] { "1.9.9.9", "2.2.9.9", "2.3.3.9", "2.3.4.4" }) {
            assertTrue(lower, v.is_high_to(VersionManager.strToVer(lower)));
            assertFalse(lower, VersionManager.strToVer(lower).is_high_to(v));
        }
    }
}
