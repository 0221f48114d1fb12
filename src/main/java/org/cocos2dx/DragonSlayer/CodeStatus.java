/*
 * String status codes for SDK results. Several outcomes share "0", so a code alone cannot tell
 * init, logout, pay and exit success apart.
 */
package org.cocos2dx.DragonSlayer;

public class CodeStatus {
	
	
	public final static String SDK_INIT_SUCCESS = "0";//初始化成功
	public final static String SDK_INIT_SUCCESS_CHANNEL = "100011";//渠道初始化成功
	public final static String SDK_LOGOUT_SUCCESS = "0";//sdk注销成功
	public final static String SDK_LOGOUT_SUCCESS_NOLOGIN = "100012";//sdk未登录，设置注销成功
	public final static String SDK_PAY_SUCCESS = "0";//sdk支付成功
	public final static String SDK_EXIT_SUCCESS = "0";//退出成功
	public final static String SDK_PAY_SHOW_MSG = "-1001";//支付回调信息
	
}
