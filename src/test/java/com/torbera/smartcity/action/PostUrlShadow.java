package com.torbera.smartcity.action;

import android.webkit.WebView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

/** Robolectric's ShadowWebView does not record postUrl: this one does, and getUrl() then answers it. */
@Implements(WebView.class)
public class PostUrlShadow extends ShadowWebView {

	public byte[] postData;

	@Implementation
	protected void postUrl(String url, byte[] postData) {
		this.postData = postData;
		pushEntryToHistory(url);
	}
}
