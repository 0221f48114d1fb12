/*
 * Stand-in for QuickSDK's User: signs in its one user with a fresh token each time and remembers the tokens
 * that it issued, which the user-check stand-in (stubs/server) asks about; logs what the game reports.
 */
package com.quicksdk;

import android.app.Activity;
import android.util.Log;

import com.quicksdk.entity.GameRoleInfo;
import com.quicksdk.entity.UserInfo;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class User {

	public static final String TAG = "QuickSDK";
	public static final String UID = "10001";
	public static final String USER_NAME = "player10001";
	private static final User instance = new User();
	private static final Map<String, String> issuedTokens = new ConcurrentHashMap<String, String>(); // token -> uid

	public static User getInstance() {
		return instance;
	}

	public static boolean isIssued(String token, String uid) {
		return uid.equals(issuedTokens.get(token));
	}

	private UserInfo signIn() {
		String token = UUID.randomUUID().toString();
		issuedTokens.put(token, UID);
		return new UserInfo(UID, USER_NAME, token);
	}

	public void login(Activity activity) {
		Log.i(TAG, "login");
		QuickSDK.getInstance().loginNotifier.onSuccess(signIn());
	}

	// what the SDK's own account screen does when the player switches account there
	public void switchAccount(Activity activity) {
		Log.i(TAG, "switchAccount");
		QuickSDK.getInstance().switchAccountNotifier.onSuccess(signIn());
	}

	public void logout(Activity activity) {
		Log.i(TAG, "logout");
		QuickSDK.getInstance().logoutNotifier.onSuccess();
	}

	public void setGameRoleInfo(Activity activity, GameRoleInfo roleInfo, boolean isCreateRole) {
		Log.i(TAG, (isCreateRole ? "new role " : "role ") + roleInfo);
	}
}
