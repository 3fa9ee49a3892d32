/*
 * Receives WeChat's answer to a login request. onCreate hands the launching intent to the shared
 * CommonUtil.api, which reports the answer through onResp, and then the activity finishes at once.
 * An accepted auth answer's code goes to a background thread. That thread exchanges the code for a
 * token and openid at CommonUtil.wxApiAddr, fetches the profile, and stores both in CommonUtil's
 * static fields.
 */
package com.torbera.smartcity.action.wxapi;

import android.app.Activity;
import android.os.Bundle;

import com.torbera.smartcity.bean.UserBean;
import com.torbera.smartcity.util.CommonUtil;
import com.torbera.smartcity.util.URLHelp;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;

import org.json.JSONObject;

/** 微信回调：登录成功后取 openId 与用户信息 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

	private static final String APP_ID = "YOUR_WX_APP_ID";
	private static final String APP_SECRET = "YOUR_WX_APP_SECRET";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		CommonUtil.api.handleIntent(getIntent(), this);
		finish();
	}

	@Override
	public void onResp(BaseResp resp) {
		if (resp.errCode == 0 && resp instanceof SendAuth.Resp) {
			final String code = ((SendAuth.Resp) resp).code;
			// The two blocking HTTP calls must stay off the main thread; after finish() the thread
			// writes only static fields, never the activity.
			new Thread(new Runnable() {
				@Override
				public void run() {
					getUserInfo(code);
				}
			}).start();
		}
	}

	private void getUserInfo(String code) {
		try {
			URLHelp uh = new URLHelp();
			// A failed request (URLHelp gives back no JSON) or a reply without these keys throws
			// into the catch, so openId and userBean keep their old values.
			JSONObject token = new JSONObject(uh.requestUrl(CommonUtil.wxApiAddr
					+ "/sns/oauth2/access_token?appid=" + APP_ID + "&secret="
					+ APP_SECRET + "&code=" + code
					+ "&grant_type=authorization_code"));
			String openId = token.getString("openid");
			JSONObject info = new JSONObject(uh.requestUrl(CommonUtil.wxApiAddr
					+ "/sns/userinfo?access_token="
					+ token.getString("access_token") + "&openid=" + openId));
			UserBean ub = new UserBean();
			ub.setNickname(info.getString("nickname"));
			ub.setSex(info.getInt("sex"));
			ub.setProvince(info.getString("province"));
			ub.setCity(info.getString("city"));
			ub.setCountry(info.getString("country"));
			ub.setHeadimgurl(info.getString("headimgurl"));
			CommonUtil.userBean = ub;
			CommonUtil.openId = openId;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
