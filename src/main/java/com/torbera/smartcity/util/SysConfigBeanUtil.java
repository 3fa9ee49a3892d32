/*
 * Keeps the login name and password in the private sysConfig preferences; init copies them into
 * CommonUtil, using empty strings when none were saved.
 */
package com.torbera.smartcity.util;

import android.content.Context;
import android.content.SharedPreferences;

public class SysConfigBeanUtil {

	private static final String NAME = "sysConfig";

	/** 读取保存的用户名、密码 */
	public void init(Context context) {
		SharedPreferences sp = context.getSharedPreferences(NAME,
				Context.MODE_PRIVATE);
		CommonUtil.userName = sp.getString("userName", "");
		CommonUtil.password = sp.getString("password", "");
	}

	public void saveUserNamePassword(Context context, String userName,
			String password) {
		// commit() writes synchronously, so a later init in the same process sees the new values
		// at once.
		context.getSharedPreferences(NAME, Context.MODE_PRIVATE).edit()
				.putString("userName", userName)
				.putString("password", password).commit();
	}

}
