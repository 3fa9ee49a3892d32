/*
 * Process-wide settings and login state that activities, utilities and tests read and overwrite
 * through public static fields; nothing synchronizes them.
 */
package com.torbera.smartcity.util;

import android.app.Activity;

import com.torbera.smartcity.bean.UserBean;
import com.tencent.mm.sdk.openapi.IWXAPI;

import java.util.ArrayList;
import java.util.List;

public class CommonUtil {

	public static List<Activity> actionAll = new ArrayList<Activity>();// 已打开的页面

	public static String version = "1.0";

	public static int versionType = 1;// 1 正式版 其它 测试版

	/**
	 * Tests replace this and wxApiAddr with a local port through Host.serve.
	 */
	public static String serviceAddr = "http://localhost:8080";

	public static String wxApiAddr = "https://api.weixin.qq.com";

	public static IWXAPI api;

	public static String userName = "";

	public static String password = "";

	public static String openId = "";

	public static UserBean userBean;

	public static String errorHtml = "<html><body><h3>网络异常，请稍后访问！</h3></body></html>";

}
