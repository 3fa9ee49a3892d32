/* Stand-in for the WeChat SDK (no registry serves it in this package): hands requests on to WeChat as Intent extras. */
package com.tencent.mm.sdk.modelbase;

import android.os.Bundle;

public abstract class BaseResp {

	/** 0 when the user agreed; anything else is a cancelled or refused request. */
	public int errCode;

	protected BaseResp(Bundle b) {
		errCode = b.getInt("errCode");
	}
}
