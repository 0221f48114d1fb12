/*
 * Static helpers through which the game reads device state: the external storage root, whether a
 * network is connected, a sweep that kills the background processes of less important apps, and a
 * native hook that returns the engine's update status text. Both calls that need a system service
 * reach it through Cocos2dxActivity's static context.
 */
package org.cocos2dx.DragonSlayer;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;

import org.cocos2dx.lib.Cocos2dxActivity;

public class Device {

    public static String getSDPath() {
        return Environment.getExternalStorageDirectory().getAbsolutePath();
    }

    public static boolean IsNetworkAvailable() {
        ConnectivityManager cm = (ConnectivityManager) Cocos2dxActivity.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        // getActiveNetworkInfo gives null when there is no default network, so the null check
        // turns "no network" into false instead of an exception.
        return info != null && info.isConnected();
    }

    // 清理内存：结束不如本游戏重要的应用的后台进程
    public static void clearMemory() {
        ActivityManager am = (ActivityManager) Cocos2dxActivity.getContext().getSystemService(Context.ACTIVITY_SERVICE);
        for (RunningAppProcessInfo info : am.getRunningAppProcesses()) {
            // A higher importance value means a less important process, so the visible and
            // foreground processes are kept. For example, a cached process is killed, while one
            // marked exactly IMPORTANCE_VISIBLE is not.
            if (info.importance > RunningAppProcessInfo.IMPORTANCE_VISIBLE) {
                for (String pkg : info.pkgList) {
                    // Every package in a process's pkgList is killed, so processes that share
                    // packages are covered.
                    am.killBackgroundProcesses(pkg);
                }
            }
        }
    }

    // 引擎的资源更新状态（由引擎的本地代码给出）
    public static native String getUpdateString();
}
