/* Stand-in for the QQ SDK (no registry serves it): hands shares on to QQ as Intent extras. */
package com.tencent.tauth;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public class Tencent {

	/** QQ's package. */
	public static final String QQ = "com.tencent.mobileqq";

	private final String appId;

	private Tencent(String appId) {
		this.appId = appId;
	}

	/**
	 * The context argument is ignored in this stub, unlike the QQ SDK, which uses it when creating
	 * the instance.
	 */
	public static Tencent createInstance(String appId, Context context) {
		return new Tencent(appId);
	}

	public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
		share(activity, params, listener, "qq");
	}

	public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
		share(activity, params, listener, "qzone");
	}

	private void share(Activity activity, Bundle params, IUiListener listener,
			String target) {
		Intent intent = new Intent().setPackage(QQ).putExtras(params)
				.putExtra("appId", appId).putExtra("target", target);
		try {
			activity.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			listener.onError(new UiError(e.getMessage()));
		}
	}
}
