/*
 * Connects game calls to the QuickSDK login, logout, payment, role-report and exit APIs, and sends
 * their results back to native code. Every entry point dereferences the static context at once, so
 * context must be set first. initSDK must run before the rest: it registers every SDK notifier,
 * fetches the channel list that can clear needLogout, starts SDK init and switches to the shine
 * view. UI work is posted with runOnUiThread, while blocking HTTP requests and native callbacks go
 * through runOnGLThread. A login only reaches native code after a server confirms the token, and
 * its uid then prefixes every order id.
 */
package org.cocos2dx.DragonSlayer;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.net.Uri;
import android.util.Log;
import android.widget.Toast;

import com.quicksdk.Extend;
import com.quicksdk.Payment;
import com.quicksdk.QuickSDK;
import com.quicksdk.Sdk;
import com.quicksdk.User;
import com.quicksdk.entity.GameRoleInfo;
import com.quicksdk.entity.OrderInfo;
import com.quicksdk.entity.UserInfo;
import com.quicksdk.notifier.ExitNotifier;
import com.quicksdk.notifier.InitNotifier;
import com.quicksdk.notifier.LoginNotifier;
import com.quicksdk.notifier.LogoutNotifier;
import com.quicksdk.notifier.PayNotifier;
import com.quicksdk.notifier.SwitchAccountNotifier;

import java.util.ArrayList;
import java.util.List;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.json.JSONArray;
import org.json.JSONException;

public class SdkJniHelper {

	public static final String TAG = "JNI_quickSdk";
	/**
	 * Activity shared by every method here. It must be assigned before any call, and SDK calls,
	 * dialogs and thread posting all go through it.
	 */
	public static Cocos2dxActivity context;
	/**
	 * Only the init notifier's onSuccess sets this. Until then, login() does nothing.
	 */
	private static boolean inited = false;
	private static String PRODUCT_CODE = "YOUR_PRODUCT_CODE";
	private static String PRODUCT_KEY = "YOUR_PRODUCT_KEY";
	private static String VERIFY_URL = "https://checkuser.sdk.quicksdk.net/v2/checkUserInfo";

	private static String GET_LOGOUT_CHANNEL_INFO_URL = "http://charge.studio.example/game/android/get_logout_channel_info.php";
	/**
	 * Channel ids, fetched during initSDK, for which the SDK logout is skipped. Entries are
	 * appended on each initSDK call and never cleared.
	 */
	private static List<Integer> notNeedLogoutList = new ArrayList<Integer>();
	/**
	 * Starts true and can only become false, when the running channel is found in
	 * notNeedLogoutList. logout() checks it.
	 */
	public static boolean needLogout = true;
	
	/**
	 * Verified login id in the form channelType_uid; for example, channel 12 with SDK uid 3456
	 * gives "12_3456". It stays empty until a login passes verification, and getOrderId prefixes
	 * it to order ids.
	 */
	private static String uid="";

	/**
	 * Returns at once; all work is queued on the UI thread, so init has not finished when this
	 * returns.
	 */
	public static void initSDK(final String cpid, boolean debugFlag) {
		context.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				Log.e(TAG, "initSDK calling...");

				// 设置横竖屏，true为横屏，false为竖屏。
				QuickSDK.getInstance().setIsLandScape(true);
				
				// 获取不需要注销的渠道列表
				context.runOnGLThread(new Runnable() {

					@Override
					public void run() {
						// Blocking HTTP fetch of a JSON array of channel ids, run on the GL thread
						// instead of the UI thread. A malformed body throws JSONException, which
						// is only printed; any ids parsed before the error stay in the list.
						String res = UrlRequest.request(GET_LOGOUT_CHANNEL_INFO_URL);
						try {
							JSONArray jsonArray = new JSONArray(res);
							for (int i = 0; i < jsonArray.length(); i++) {
								notNeedLogoutList.add(jsonArray.getInt(i));
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						
						// Compares the running channel with each fetched id. With list [3, 7],
						// channel 7 sets needLogout false and channel 5 leaves it true.
						int channelId =  Extend.getInstance().getChannelType();
						Log.e(TAG,"channelId:" +channelId);
						for (int notNeedLogoutChannelId : notNeedLogoutList) {
							if (channelId == notNeedLogoutChannelId) {
								needLogout = false;
								break;
							}
						}
					}
				});
				
				
				// Notifiers are registered before Sdk.init below, so the init result and all later
				// login, logout, switch, pay and exit events reach them.
				QuickSDK.getInstance().setInitNotifier(new InitNotifier() {
					@Override
					public void onSuccess() {
						Log.e(TAG, "初始化成功");
						// A failed init only logs: inited stays false, login stays disabled and
						// native code gets no callback.
						inited = true;
					}

					@Override
					public void onFailed(String error, String arg1) {
						Log.e(TAG, "初始化失败:" + error);
					}
				});

				QuickSDK.getInstance().setLoginNotifier(new LoginNotifier() {
					@Override
					public void onSuccess(final UserInfo userInfo) {
						// A null userInfo is ignored, so native code then receives no login
						// callback at all.
						if (userInfo != null) {
							Log.e(TAG, "uid: " + userInfo.getUID());
							Log.e(TAG, "name: " + userInfo.getUserName());
							// The query carries the token, product code and SDK uid; only the
							// token passes through Uri.encode.
							final String url = String.format("%s?token=%s&product_code=%s&uid=%s", VERIFY_URL,
									Uri.encode(userInfo.getToken()), PRODUCT_CODE, userInfo.getUID());

							// 与服务端通信
							context.runOnGLThread(new Runnable() {

								@Override
								public void run() {
									// The request blocks, so it runs on the GL thread. The login
									// counts only when the trimmed reply is exactly "1".
									final String res = UrlRequest.request(url).trim();
									if (res.equals("1")) {
										// uid is stored before the native callback is queued, so
										// any pay issued after login builds its order id from it.
										uid= Extend.getInstance().getChannelType()+"_"+userInfo.getUID();
										_loginCallBack(uid, userInfo.getUserName(), userInfo.getToken());
									} else {
										// A Toast must be shown on the UI thread, so it is posted
										// back there from the GL thread.
										context.runOnUiThread(new Runnable() {
											@Override
											public void run() {
												Toast.makeText(context, "验证失败：" + res, Toast.LENGTH_LONG).show();
											}
										});
										// A rejected token is reported as uid "-1", the same form
										// SDK login failure uses below.
										_loginCallBack("-1","onFailed","");
									}
								}
							});
						}
					}
					@Override
					public void onCancel() {
						// A cancelled login only logs; native code is not told.
						Log.e(TAG, "取消登陆");
					}

					@Override
					public void onFailed(String error, String arg1) {
						Log.e(TAG, "登陆失败:" + error);
						_loginCallBack("-1","onFailed","");
					}
				});

				QuickSDK.getInstance().setLogoutNotifier(new LogoutNotifier() {
					@Override
					public void onSuccess() {
						Log.e(TAG, "注销成功");
						// Logout success is sent with code "0".
						SdkJniHelper._logoutCallBack(CodeStatus.SDK_LOGOUT_SUCCESS, "success");
					}

					@Override
					public void onFailed(String error, String arg1) {
						Log.e(TAG, "注销失败:" + error);
					}
				});

				QuickSDK.getInstance().setSwitchAccountNotifier(new SwitchAccountNotifier() {

					@Override
					public void onSuccess(UserInfo userinfo) {

						if (userinfo != null) {
							Log.e(TAG, "切换账号成功");
							// A successful account switch reaches native code exactly like a
							// logout; the new userinfo is not passed on.
							SdkJniHelper._logoutCallBack(CodeStatus.SDK_LOGOUT_SUCCESS, "success");
						}
					}

					@Override
					public void onFailed(String error, String arg1) {
						Log.e(TAG, "切换账号失败:" + error);
					}

					@Override
					public void onCancel() {
						Log.e(TAG, "取消切换账号");
					}
				});

				QuickSDK.getInstance().setPayNotifier(new PayNotifier() {
					@Override
					public void onSuccess(String sdkOrderID, String cpOrderID, String extraParam) {
						// Pay outcomes are only logged here. These notifiers send no native pay
						// callback.
						Log.e(TAG, "支付成功，sdkOrderID:" + sdkOrderID + ",cpOrderID:" + cpOrderID);
					}

					@Override
					public void onCancel(String cpOrderID) {
						Log.e(TAG, "支付取消，cpOrderID:" + cpOrderID);
					}

					@Override
					public void onFailed(String cpOrderID, String error, String arg2) {
						Log.e(TAG, "支付失败:pay failed,cpOrderID:" + cpOrderID + ",message:" + error);
					}
				});

				QuickSDK.getInstance().setExitNotifier(new ExitNotifier() {
					@Override
					public void onSuccess() {
						Log.e(TAG, "退出成功");
						// A confirmed exit closes the activity; exitCallBack is not called on this
						// path.
						context.finish();
					}

					@Override
					public void onFailed(String error, String arg1) {
						Log.e(TAG, "退出失败：" + error);
					}
				});

				// The init result comes back through the InitNotifier registered above.
				Sdk.getInstance().init(context, PRODUCT_CODE, PRODUCT_KEY);
				// The view switches right after init starts, without waiting for its result.
				context.switchToShineView();
			}
		});
	}

	/**
	 * Both branches end in Sdk.exit, and the ExitNotifier then finishes the activity on success.
	 */
	public static void exitSDK() {
		context.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// 调用sdk的退出接口
				// 判断渠道是否有退出框，如果渠道有，调用渠道SDK的退出界面
				if (QuickSDK.getInstance().isShowExitDialog()) {
					// 渠道有退出框
					// 调用渠道退出接口
					Log.e(TAG, "退出，渠道有退出框");
					Sdk.getInstance().exit(context);
				} else {
					// 渠道没有退出框，调用游戏的退出界面
					Log.e(TAG, "退出，渠道没有退出框");
					// The negative button has a null listener, so cancelling only dismisses the
					// dialog.
					new AlertDialog.Builder(context).setTitle("确认退出吗？").setIcon(android.R.drawable.ic_dialog_info)
							.setPositiveButton("确定", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									// 调用SDK退出接口
									Sdk.getInstance().exit(context);
								}
							}).setNegativeButton("取消", null).show();
				}
			}
		});
	}

	/**
	 * 调用sdk登录接口
	 */

	public static void login() {
		// If init has not succeeded yet, the request is dropped silently and no callback follows.
		context.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				if (inited) {
					Log.e(TAG, "login calling...");
					User.getInstance().login(context);// 登录接口
				}
			}
		});
	}

	/**
	 * 调用sdk注销接口
	 */
	public static void logout() {
		context.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Log.d(TAG, "logout calling...");
				// Channels in notNeedLogoutList skip the SDK logout, so no LogoutNotifier event
				// follows for them.
				if (needLogout) {
					// 调用sdk的注销接口
					User.getInstance().logout(context);
				}
			}
		});
	}

	/**
	 * Runs on the caller's thread and blocks on the HTTP request in getRoleCreateTime. Only
	 * server, role id, role name and level come from the caller; every other role field is a fixed
	 * default.
	 */
	public static void enterGame(String server_id, String server_name, String role_id, String role_name,
			String role_level, String customInfo) {

		// 创建角色信息实例
		GameRoleInfo roleInfo = new GameRoleInfo();

		// 设置游戏角色所在服务器ID
		roleInfo.setServerID(server_id);
		// 设置游戏角色所在服务器名称
		roleInfo.setServerName(server_name);
		// 设置游戏角色名称
		roleInfo.setGameRoleName(role_name);
		// 设置游戏角色ID
		roleInfo.setGameRoleID(role_id);
		// 设置游戏角色等级
		roleInfo.setGameUserLevel(role_level);
		// 设置VIP等级
		roleInfo.setVipLevel("0");
		// 设置用户游戏币余额
		roleInfo.setGameBalance("");
		// 设置游戏角色所属帮派名称
		roleInfo.setPartyName("无帮派");
		// 角色创建时间
		roleInfo.setRoleCreateTime(getRoleCreateTime(server_id, role_id));
		// 设置游戏角色所属帮派ID
		roleInfo.setPartyId("0");
		// 设置游戏角色性别
		roleInfo.setGameRoleGender("无");
		// 设置游戏角色战力
		roleInfo.setGameRolePower("1");
		// 设置角色所属帮派角色ID
		roleInfo.setPartyRoleId("1");
		// 设置角色所属帮派角色名称
		roleInfo.setPartyRoleName("无");
		// 设置游戏角色职业ID
		roleInfo.setProfessionId("1");
		// 设置游戏角色职业名称
		roleInfo.setProfession("无");
		// 设置角色好友信息字符串
		roleInfo.setFriendlist("无");

		// 如果游戏等级为1，表示是创建角色，否则是其他操作
		if (role_level.equals("1")) {
			// Level "1" is taken to mean a new role. It is reported with the create flag true here
			// and then reported again below with false.
			User.getInstance().setGameRoleInfo(context, roleInfo, true);
		}

		// 创建或选择角色，其他操作等上报数据等等
		User.getInstance().setGameRoleInfo(context, roleInfo, false);

	}

	// 升级时调用
	public static void levelUp(String server_id, String server_name, String role_id, String role_name,
			String role_level, String customInfo) {
		// Builds the same role record as enterGame, including the blocking create-time lookup, but
		// always reports with the create flag false.
		Log.e(TAG, "level up to " + role_level);
		
		// 创建角色信息实例
		GameRoleInfo roleInfo = new GameRoleInfo();

		// 设置游戏角色所在服务器ID
		roleInfo.setServerID(server_id);
		// 设置游戏角色所在服务器名称
		roleInfo.setServerName(server_name);
		// 设置游戏角色名称
		roleInfo.setGameRoleName(role_name);
		// 设置游戏角色ID
		roleInfo.setGameRoleID(role_id);
		// 设置游戏角色等级
		roleInfo.setGameUserLevel(role_level);
		// 设置VIP等级
		roleInfo.setVipLevel("0");
		// 设置用户游戏币余额
		roleInfo.setGameBalance("");
		// 设置游戏角色所属帮派名称
		roleInfo.setPartyName("无帮派");
		// 角色创建时间
		roleInfo.setRoleCreateTime(getRoleCreateTime(server_id, role_id));
		// 设置游戏角色所属帮派ID
		roleInfo.setPartyId("0");
		// 设置游戏角色性别
		roleInfo.setGameRoleGender("无");
		// 设置游戏角色战力
		roleInfo.setGameRolePower("1");
		// 设置角色所属帮派角色ID
		roleInfo.setPartyRoleId("1");
		// 设置角色所属帮派角色名称
		roleInfo.setPartyRoleName("无");
		// 设置游戏角色职业ID
		roleInfo.setProfessionId("1");
		// 设置游戏角色职业名称
		roleInfo.setProfession("无");
		// 设置角色好友信息字符串
		roleInfo.setFriendlist("无");

		User.getInstance().setGameRoleInfo(context, roleInfo, false);
	}

	/**
	 * Blocking HTTP GET on the calling thread. A blank trimmed reply is logged and returned as "";
	 * any other reply is returned trimmed as the timestamp.
	 */
	private static String getRoleCreateTime(String sid, String roleid) {

		String url = "http://charge.studio.example/game/android/gettime.php?serverid=" + sid + "&roleid=" + roleid;
		Log.e(TAG, "url: " + url);
		String res = UrlRequest.request(url).trim();
		Log.e(TAG, "request result = <" + res + ">");

		String timestamp = "";

		if (res.equals("")) {
			Log.e(TAG, "setGameRoleInfo get role create time error");
		} else {
			timestamp = res;
		}

		return timestamp;
	}

	/**
	 * Joins uid and the current millisecond time; uid "12_3456" at time 5000 gives "12_34565000".
	 * Before a verified login uid is empty, so the id is just the time.
	 */
	private static String getOrderId() {
		return uid+System.currentTimeMillis();
	}

	/**
	 * idx serves as the price, the goods id and one tenth of the count: idx 6 gives amount 6,
	 * count 60 and goods id "6". Results arrive only through the PayNotifier registered in
	 * initSDK.
	 */
	public static void pay(final int idx, final String server_id, final String server_name, final String role_id,
			final String role_name, final String role_level, final String extInfo) {

		context.runOnUiThread(new Runnable() {
			@Override
			public void run() {

				Log.d(TAG, "pay calling...amount=" + idx);

				// Pass-through string for the server callback, built as role id, "GM", role id,
				// "GM", server id, "android". Role 88 on server 2 gives "88GM88GM2android".
				String appExtInfo = role_id + "GM" + role_id + "GM" + server_id + "android";

				GameRoleInfo roleInfo = new GameRoleInfo();

				// 设置游戏角色所在服务器ID
				roleInfo.setServerID(server_id);
				// 设置游戏角色所在服务器名称
				roleInfo.setServerName(server_name);
				// 设置游戏角色名称
				roleInfo.setGameRoleName(role_name);
				// 设置游戏角色ID
				roleInfo.setGameRoleID(role_id);
				// 设置游戏角色等级
				roleInfo.setGameUserLevel(role_level);

				String orderId =getOrderId();
				Log.e(TAG, "orderId="+orderId);

				// 创建订单信息实例
				OrderInfo orderInfo = new OrderInfo();
				// 设置CP订单号
				orderInfo.setCpOrderID(orderId);

				orderInfo.setGoodsName("元宝");
				// 设置商品数量
				orderInfo.setCount(idx * 10);
				// 设置商品的价格
				orderInfo.setAmount(idx);
				// 设置商品ID
				orderInfo.setGoodsID(""+idx);
				// 设置游戏服务器端回调地址透传参数
				orderInfo.setExtrasParams(appExtInfo);

				Payment.getInstance().pay(context, orderInfo, roleInfo);// 充值
			}
		});
	}

	
	/**
	 * SDK接口回调
	 */
	// 初始化回调
	public static void _initCallBack(final String callbackCode, final String callbackMsg) {
		// Each underscore method posts its native call to the GL thread. String.valueOf on a
		// String returns it unchanged, except that null becomes "null".
		context.runOnGLThread(new Runnable() {
			@Override
			public void run() {
				initCallBack(String.valueOf(callbackCode), callbackMsg);
			}
		});
	}

	// 退出回调
	public static void _exitCallBack(final String callbackCode, final String callbackMsg) {
		context.runOnGLThread(new Runnable() {
			@Override
			public void run() {
				exitCallBack(callbackCode, callbackMsg);
			}
		});
	}

	// 用户登录回调
	public static void _loginCallBack(final String uid, final String userName, final String sid) {
		// sid carries the SDK token after a successful verification and "" on failure.
		context.runOnGLThread(new Runnable() {
			@Override
			public void run() {
				loginCallBack(uid, userName, sid);
			}
		});
	}

	// 用户注销回调
	public static void _logoutCallBack(final String callbackCode, final String callbackMsg) {
		context.runOnGLThread(new Runnable() {
			@Override
			public void run() {
				logoutCallBack(callbackCode, callbackMsg);
			}
		});
	}

	// 支付回调
	public static void _payCallBack(final String callbackCode, final String callbackMsg) {
		context.runOnGLThread(new Runnable() {
			@Override
			public void run() {
				payCallBack(callbackCode, callbackMsg);
			}
		});
	}

	/**
	 * SDK跳转Native回调
	 */
	/**
	 * 初始化回调
	 * 
	 * @param code
	 *            编码
	 * @param msg
	 *            消息
	 */
	public static native void initCallBack(String code, String msg);

	/**
	 * 退出游戏回调
	 * 
	 * @param code
	 *            编码
	 * @param msg
	 *            消息
	 */
	public static native void exitCallBack(String code, String msg);

	/**
	 * 登陆游戏回调
	 * 
	 * @param uid
	 *            用户编码
	 * @param userName
	 *            用户名
	 * @param sid
	 *            用户令牌
	 */
	public static native void loginCallBack(String uid, String userName, String sid);

	/**
	 * 注销用户回调
	 * 
	 * @param code
	 *            编码
	 * @param msg
	 *            消息
	 */
	public static native void logoutCallBack(String code, String msg);

	/**
	 * 支付回调
	 * 
	 * @param status
	 *            支付状态
	 * @param orderId
	 *            消息
	 */
	public static native void payCallBack(String status, String orderId);

}
