/* Stand-in for the WeChat SDK (no registry serves it in this package): hands requests on to WeChat as Intent extras. */
package com.tencent.mm.sdk.openapi;

import com.tencent.mm.sdk.modelbase.BaseResp;

public interface IWXAPIEventHandler {

	/**
	 * The SDK's handler also declares onReq; this stub has only onResp.
	 */
	void onResp(BaseResp resp);
}
