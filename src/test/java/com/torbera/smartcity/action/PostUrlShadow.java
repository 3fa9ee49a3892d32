/*
 * Lets tests read what an activity posted to its WebView; the shadow replaces postUrl for every
 * WebView in a test class that lists it in @Config.
 */
package com.torbera.smartcity.action;

import android.webkit.WebView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

/** Robolectric's ShadowWebView does not record postUrl: this one does. getUrl() stays null, as before a page loads. */
@Implements(WebView.class)
public class PostUrlShadow extends ShadowWebView {

	/**
	 * Both stay null until postUrl is called, and each call overwrites them, so only the last post
	 * is kept.
	 */
	public String url;
	public byte[] postData;

	@Implementation
	protected void postUrl(String url, byte[] postData) {
		this.url = url;
		this.postData = postData;
	}
}
