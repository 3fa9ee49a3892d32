/* Stand-in for the QQ SDK (no registry serves it): hands shares on to QQ as Intent extras. */
package com.tencent.tauth;

public interface IUiListener {

	void onComplete(Object response);

	void onError(UiError error);

	void onCancel();
}
