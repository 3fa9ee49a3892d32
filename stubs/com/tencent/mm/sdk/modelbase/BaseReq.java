/* Stand-in for the WeChat SDK (no registry serves it in this package): hands requests on to WeChat as Intent extras. */
package com.tencent.mm.sdk.modelbase;

import android.os.Bundle;

public abstract class BaseReq {

	public String transaction;

	/** Writes the request's fields into the extras that WeChat receives. */
	public void toBundle(Bundle b) {
		b.putString("transaction", transaction);
	}
}
