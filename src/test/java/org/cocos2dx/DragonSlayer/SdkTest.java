/*
 * Drives SdkJniHelper's login, logout, role report, pay and exit jobs against the SDK classes and
 * the StubServer. Results are read from the "Engine" and SDK logs, toasts and dialogs. Each test
 * starts from a launched activity. Waits use either a log match or a round trip through the GL
 * thread.
 */
package org.cocos2dx.DragonSlayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;

import com.quicksdk.Extend;
import com.quicksdk.QuickSDK;
import com.quicksdk.User;
import com.quicksdk.entity.UserInfo;

import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import org.cocos2dx.DragonSlayer.onekey.DragonSlayer;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

// the SDK jobs, called as the engine calls them once its view shows; the engine's side logs what it received
@RunWith(RobolectricTestRunner.class)
public class SdkTest extends GameHarness {

    /**
     * The exact text the engine side logs when a logout reaches it.
     */
    static final String LOGOUT_CALLBACK = "logoutCallBack(\"0\", \"success\")";
    DragonSlayer activity;

    @Before
    public void launchToEngine() throws Exception {
        activity = launch();
    }

    @After
    public void noChannelExitDialog() {
        // QuickSDK is a singleton whose state outlives the test, so the channel exit dialog flag
        // is put back to false.
        QuickSDK.getInstance().setShowExitDialog(false);
    }

    static boolean engineGot(String call) throws InterruptedException {
        // Needs an exact match of the whole logged call, and waits up to 5 s for it.
        return idleUntil(() -> log("Engine").contains(call), 5000);
    }

    static void awaitGlThread() throws InterruptedException {
        CountDownLatch done = new CountDownLatch(1);
        // The latch counts down only when this job runs on the engine's GL thread.
        SdkJniHelper.context.runOnGLThread(done::countDown);
        assertTrue(done.await(5, TimeUnit.SECONDS));
        // Afterwards the main looper is idled for 50 ms, so anything the GL-thread jobs posted
        // back to the main thread also runs.
        idleUntil(() -> false, 50);
    }

    @Test
    public void needLogoutFollowsServerChannelList() throws Exception {
        awaitGlThread();
        // The server lists no channels by default, so the current channel needs logout.
        assertTrue("channel not listed", SdkJniHelper.needLogout);
        // A different channel (10) is listed first, to show that matching looks through the whole
        // list.
        server.noLogoutChannels.add(Extend.getInstance().getChannelType() + 1);
        server.noLogoutChannels.add(Extend.getInstance().getChannelType());
        // A second launch with a fresh process re-reads the list now served.
        launch();
        awaitGlThread();
        assertFalse(SdkJniHelper.needLogout);
    }

    @Test
    public void loginBeforeInitDoesNothing() throws Exception {
        // With inited reset, login must stop before the SDK's User.login, which would log "login".
        setStatic(SdkJniHelper.class, "inited", false);
        SdkJniHelper.login();
        awaitGlThread();
        assertFalse(log(User.TAG).contains("login"));
    }

    @Test
    public void loginWithIssuedTokenReachesEngine() throws Exception {
        SdkJniHelper.login();
        // The uid given to the engine is the channel type, an underscore and the SDK uid: 9 and
        // 10001 give "9_10001".
        assertTrue(idleUntil(() -> log("Engine").stream()
                .anyMatch(call -> call.startsWith("loginCallBack(\"9_10001\", \"player10001\", \"")), 5000));
        // The last request the server saw is the user check that carries the token.
        String check = server.asked.get(server.asked.size() - 1);
        assertTrue(check, check.startsWith("https://checkuser.sdk.quicksdk.net/v2/checkUserInfo?token="));
    }

    @Test
    public void refusedTokenShowsToastAndFailsLogin() throws Exception {
        // A token that User never issued, handed to the login notifier directly. The server's user
        // check refuses it, so the engine gets -1 and the player sees a toast.
        QuickSDK.getInstance().getLoginNotifier().onSuccess(new UserInfo(User.UID, User.USER_NAME, "forged"));
        assertTrue(engineGot("loginCallBack(\"-1\", \"onFailed\", \"\")"));
        assertTrue(idleUntil(() -> "验证失败：0".equals(ShadowToast.getTextOfLatestToast()), 5000));
    }

    @Test
    public void logoutOnlyWhereChannelNeedsIt() throws Exception {
        // needLogout is still true from the fresh process, so the SDK logs out and the engine gets
        // the callback.
        SdkJniHelper.logout();
        assertTrue(engineGot(LOGOUT_CALLBACK));
        assertTrue(log(User.TAG).contains("logout"));
        // Logs are cleared so the checks below see only what the second logout does.
        ShadowLog.clear();
        SdkJniHelper.needLogout = false;
        // With needLogout false, neither the SDK logout nor the engine callback happens.
        SdkJniHelper.logout();
        awaitGlThread();
        assertFalse(log(User.TAG).contains("logout"));
        assertFalse(log("Engine").contains(LOGOUT_CALLBACK));
    }

    @Test
    public void switchAccountLogsOutOfEngine() throws Exception {
        // A switch made from the SDK's own screen must still log the engine out.
        User.getInstance().switchAccount(activity);
        assertTrue(engineGot(LOGOUT_CALLBACK));
    }

    @Test
    public void roleReportsCarryCreateTime() throws Exception {
        // Two calls give three reports: level 1 first as a new role and again as a role, then
        // level 2.
        SdkJniHelper.enterGame("7", "s7", "r1", "hero", "1", "");
        SdkJniHelper.levelUp("7", "s7", "r1", "hero", "2", "");
        // The expected create time is whatever the server's time page returns for server 7 and
        // role r1, fetched the same way. Every report must carry it followed by a comma.
        String created = "roleCreateTime="
                + UrlRequest.request("http://charge.studio.example/game/android/gettime.php?serverid=7&roleid=r1");
        List<String> reports = log(User.TAG).stream().filter(r -> r.contains("role {")).collect(Collectors.toList());
        assertEquals(3, reports.size());
        assertTrue(reports.get(0).startsWith("new role {serverID=7, serverName=s7, gameRoleName=hero, gameRoleID=r1, gameUserLevel=1,"));
        assertTrue(reports.get(1).startsWith("role {serverID=7, serverName=s7, gameRoleName=hero, gameRoleID=r1, gameUserLevel=1,"));
        assertTrue(reports.get(2).startsWith("role {serverID=7, serverName=s7, gameRoleName=hero, gameRoleID=r1, gameUserLevel=2,"));
        for (String report : reports) {
            assertTrue(report + " has " + created, report.contains(created + ","));
        }
    }

    @Test
    public void payHandsOrderToSdkAndLogsUnpaid() throws Exception {
        // Login comes first because the order id starts with the logged-in uid.
        SdkJniHelper.login();
        assertTrue(idleUntil(() -> log("Engine").stream().anyMatch(c -> c.startsWith("loginCallBack(\"9_")), 5000));
        long before = System.currentTimeMillis();
        SdkJniHelper.pay(6, "7", "s7", "r1", "hero", "3", "ext");
        String order = log(User.TAG).stream().filter(l -> l.startsWith("pay ")).findFirst().get();
        // The regex keeps the text between "cpOrderID=" and the first comma.
        String cpOrderId = order.replaceAll("pay \\{cpOrderID=([^,]*),.*", "$1");
        // The order id is "9_10001" followed by the current time in milliseconds. substring(7)
        // skips the seven characters of "9_10001", so "9_100011234567" gives 1234567, which must
        // be no earlier than the time taken before the call.
        assertTrue(cpOrderId, cpOrderId.startsWith("9_10001") && Long.parseLong(cpOrderId.substring(7)) >= before);
        // An amount of 6 gives count 60, amount 6.0 and goodsID 6.
        assertTrue(order, order.contains("goodsName=元宝, count=60, amount=6.0, goodsID=6, extrasParams=r1GMr1GM7android}"));
        // The SDK answers every order with an "unpaid" failure, which the game logs under its own
        // tag.
        assertTrue(log(SdkJniHelper.TAG).contains("支付失败:pay failed,cpOrderID:" + cpOrderId + ",message:unpaid"));
    }

    @Test
    public void exitAsksFirstUnlessChannelHasDialog() throws Exception {
        // With no channel exit dialog, the game asks with its own dialog first.
        SdkJniHelper.exitSDK();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("确认退出吗？", shadowOf(dialog).getTitle().toString());
        assertEquals("取消", dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
        // Cancel must leave the activity running.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idleUntil(() -> false, 50);
        assertFalse(activity.isFinishing());
        // Each exitSDK call builds a new dialog, so a second one is shown.
        SdkJniHelper.exitSDK();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertNotEquals(dialog, confirm);
        assertEquals("确定", confirm.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idleUntil(() -> false, 50);
        assertTrue(activity.isFinishing());

        // When the channel shows its own exit dialog, exitSDK finishes at once and shows no new
        // dialog, so the latest dialog is still the earlier confirm.
        QuickSDK.getInstance().setShowExitDialog(true);
        DragonSlayer again = launch();
        SdkJniHelper.exitSDK();
        assertTrue(again.isFinishing());
        assertEquals(confirm, ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void orderSerialIsFreshHex() {
        String serial = OrderUtil.makeSerial();
        // A serial is 32 lowercase hex characters, and two calls never give the same one.
        assertTrue(serial, serial.matches("[0-9a-f]{32}"));
        assertNotEquals(serial, OrderUtil.makeSerial());
    }
}
