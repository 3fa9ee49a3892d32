/* Stand-in for the WeChat SDK (no registry serves it in this package): hands requests on to WeChat as Intent extras. */
package com.tencent.mm.sdk.openapi;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelmsg.SendAuth;

public class WXAPIFactory {

	/** WeChat's package. */
	public static final String WECHAT = "com.tencent.mm";

	public static IWXAPI createWXAPI(final Context context, final String appId,
			boolean checkSignature) {
		return new IWXAPI() {
			private String registered = appId;

			public boolean registerApp(String id) {
				registered = id;
				return true;
			}

			public boolean isWXAppInstalled() {
				try {
					context.getPackageManager().getPackageInfo(WECHAT, 0);
					return true;
				} catch (PackageManager.NameNotFoundException e) {
					return false;
				}
			}

			public boolean sendReq(BaseReq req) {
				Bundle b = new Bundle();
				req.toBundle(b);
				b.putString("appId", registered);
				try {
					context.startActivity(new Intent().setPackage(WECHAT)
							.putExtras(b).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
					return true;
				} catch (ActivityNotFoundException e) {
					return false;
				}
			}

			public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
				Bundle b = intent.getExtras();
				if (b == null || !b.containsKey("errCode")) {
					return false;
				}
				// Every answer becomes a SendAuth.Resp here, while the SDK picks the response type
				// from the intent.
				handler.onResp(new SendAuth.Resp(b));
				return true;
			}
		};
	}
}
