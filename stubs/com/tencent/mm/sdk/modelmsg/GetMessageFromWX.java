/* Stand-in for the WeChat SDK (no registry serves it in this package): hands requests on to WeChat as Intent extras. */
package com.tencent.mm.sdk.modelmsg;

import android.os.Bundle;

import com.tencent.mm.sdk.modelbase.BaseReq;

public final class GetMessageFromWX {

	public static class Req extends BaseReq {
		public Req(Bundle b) {
			transaction = b.getString("transaction");
		}
	}
}
