/* Stand-in for the QQ SDK (no registry serves it): hands shares on to QQ as Intent extras. */
package com.tencent.tauth;

public class UiError {

	/**
	 * The QQ SDK's UiError also carries errorCode and errorDetail; this stub keeps only the
	 * message.
	 */
	public String errorMessage;

	public UiError(String errorMessage) {
		this.errorMessage = errorMessage;
	}
}
