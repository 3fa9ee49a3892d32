/*
 * Drives MainActivity's WebView and its JavaScript bridge: the first POST with the saved login,
 * which links stay inside, the error page, back handling, notifications, saving the login, sharing
 * to WeChat and QQ, and WeChat login through WXEntryActivity. Before each test serviceAddr and
 * openId are reset and u1/p1 are saved, because CommonUtil and preferences persist across tests in
 * one process. PostUrlShadow records the post, and Host supplies the server, dialogs and a fake
 * WeChat install.
 */
package com.torbera.smartcity.action;

import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.sun.net.httpserver.HttpServer;
import com.torbera.smartcity.action.wxapi.WXEntryActivity;
import com.torbera.smartcity.util.CommonUtil;
import com.torbera.smartcity.util.SysConfigBeanUtil;

import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = PostUrlShadow.class)
public class MainActivityTest {

	/**
	 * Tests that need real HTTP call Host.serve, which replaces serviceAddr with a local port; the
	 * rest only compare URLs, which the shadow WebView records without fetching.
	 */
	private static final String SERVICE = "http://localhost:8080";

	private MainActivity activity;
	private WebView webView;
	private MainActivity.AndroidJSInterface js;

	@Before
	public void start() {
		CommonUtil.serviceAddr = SERVICE;
		CommonUtil.openId = "";
		new SysConfigBeanUtil().saveUserNamePassword(RuntimeEnvironment.getApplication(), "u1", "p1");
		activity = open();
		webView = activity.findViewById(R.id.webView);
		js = (MainActivity.AndroidJSInterface) shadowOf(webView).getJavascriptInterface("android_js_interface");
	}

	private static MainActivity open() {
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	private String posted(MainActivity a) {
		PostUrlShadow post = Shadow.extract(a.findViewById(R.id.webView));
		// Joins URL and form body as url?body so one string comparison checks both.
		return post.url + "?" + new String(post.postData);
	}

	@Test
	public void portalPostsSavedLogin() {
		assertEquals(SERVICE + "/member/androidAppIndex?userName=u1&password=p1&version=" + CommonUtil.version, posted(activity));
	}

	@Test
	public void serviceLinksStayAndOthersGoOut() {
		WebViewClient client = shadowOf(webView).getWebViewClient();
		// A URL with the same scheme, host and port as serviceAddr stays inside: the client
		// returns true and loads it itself.
		assertTrue(client.shouldOverrideUrlLoading(webView, SERVICE + "/news"));
		assertEquals(SERVICE + "/news", shadowOf(webView).getLastLoadedUrl());
		assertNull(shadowOf(activity).getNextStartedActivity());
		// Each differs from SERVICE only in port, scheme or host, and each must open outside as
		// ACTION_VIEW.
		for (String other : new String[] { "http://localhost:9090/news", "https://localhost:8080/", "http://example.org:8080/" }) {
			client.shouldOverrideUrlLoading(webView, other);
			Intent out = shadowOf(activity).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, out.getAction());
			assertEquals(other, out.getDataString());
		}
		shadowOf(webView).getDownloadListener().onDownloadStart(SERVICE + "/a.apk", "", "", "", 1);
		assertEquals(SERVICE + "/a.apk", shadowOf(activity).getNextStartedActivity().getDataString());
	}

	@Test
	public void loadErrorShowsErrorPageThenBackAsksToExit() throws Exception {
		// -2 is WebViewClient.ERROR_HOST_LOOKUP; a failure is expected to toast and replace the
		// page with errorHtml.
		shadowOf(webView).getWebViewClient().onReceivedError(webView, -2, "", SERVICE);
		assertEquals("网络异常", ShadowToast.getTextOfLatestToast());
		assertEquals(CommonUtil.errorHtml, shadowOf(webView).getLastLoadData().data);
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, null);
		AlertDialog d = Host.dialog();
		assertEquals("确定退出程序？", Host.title(d));
		Host.click(d, BUTTON_POSITIVE);
		assertTrue(activity.isFinishing());
	}

	@Test
	public void backGoesBackExceptOnNewsList() throws Exception {
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, null);// before the first page loads
		Host.click(Host.dialog(), BUTTON_NEGATIVE);
		webView.loadUrl(SERVICE + "/news");
		// The shadow reports no history by default, so canGoBack is forced to reach the goBack
		// branch.
		shadowOf(webView).setCanGoBack(true);
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, null);
		assertEquals(1, shadowOf(webView).getGoBackInvocations());
		// On the getAppNewsList page back must prompt to exit despite history, so the goBack count
		// stays 1.
		webView.loadUrl(SERVICE + "/getAppNewsList");
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, null);
		assertEquals("确定退出程序？", Host.title(Host.dialog()));
		assertEquals(1, shadowOf(webView).getGoBackInvocations());
	}

	@Test
	public void showResultToastsOrNotifies() {
		// Type 1 is expected to toast the text, and type 2 to post notification 35, whose tap
		// reopens MainActivity.
		js.showResult(1, "hello");
		assertEquals("hello", ShadowToast.getTextOfLatestToast());
		js.showResult(2, "news");
		Notification n = shadowOf(activity.getSystemService(NotificationManager.class)).getNotification(35);
		assertEquals("提醒", shadowOf(n).getContentTitle());
		assertEquals("news", shadowOf(n).getContentText());
		assertEquals(R.drawable.logo, n.icon);
		assertEquals(MainActivity.class.getName(),
				shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
	}

	@Test
	public void setUserInfoSavesLoginForNextStart() {
		assertEquals("0", js.setUserInfo(null, "p"));
		assertEquals("0", js.setUserInfo("u", null));
		// The values hold &, +, % and =, so the next start must post them URL-encoded as %26, %2B,
		// %25 and %3D.
		assertEquals("1", js.setUserInfo("u&2", "p+%=2"));
		assertEquals(SERVICE + "/member/androidAppIndex?userName=u%262&password=p%2B%25%3D2&version=" + CommonUtil.version, posted(open()));
		assertEquals("1", js.openConfig());
		assertEquals("", js.readCurrConfig());
	}

	private static Bitmap thumb(Intent wx) {
		byte[] png = wx.getByteArrayExtra("thumbData");
		return BitmapFactory.decodeByteArray(png, 0, png.length);
	}

	@Test
	public void shareWXHandsOnToWeChatOrQQ() throws Exception {
		js.shareWX(1, "http://x/p", "txt", "", "T");
		assertEquals("您还未安装微信客户端", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(activity).getNextStartedActivity());
		Host.installWeChat();
		js.shareWX(1, "http://x/p", "txt", "", "T");
		Intent wx = shadowOf(activity).getNextStartedActivity();
		assertEquals("com.tencent.mm", wx.getPackage());
		// Share type 1 gives scene 0 (WXSceneSession); type 0 below gives scene 1
		// (WXSceneTimeline).
		assertEquals(0, wx.getIntExtra("scene", -1));
		assertEquals("http://x/p", wx.getStringExtra("webpageUrl"));
		// With an empty image URL a bundled drawable becomes the thumbnail; this pixel colour
		// tells it apart from logo.
		assertEquals(0xFFF08C1E, thumb(wx).getPixel(0, 0));// log4
		HttpServer server = Host.serve(CommonUtil.version, "1");
		// Serves the app's own logo so the share downloads a real image from the local server.
		server.createContext("/logo.png", ex -> {
			byte[] png = Files.readAllBytes(Paths.get("src/main/res/drawable/logo.png"));
			ex.sendResponseHeaders(200, png.length);
			ex.getResponseBody().write(png);
			ex.close();
		});
		js.shareWX(0, "http://x/p", "txt", CommonUtil.serviceAddr + "/logo.png", "T");
		server.stop(0);
		wx = shadowOf(activity).getNextStartedActivity();
		assertEquals(1, wx.getIntExtra("scene", -1));
		assertEquals(100, thumb(wx).getWidth());// logo (48 px) made a thumbnail, not log4 (80 px)

		// Types 2 and 3 go through the QQ stub, which tags the intent with target qq or qzone.
		js.shareWX(2, "http://x/p", "txt", "http://x/i.png", "T");
		assertEquals("qq", shadowOf(activity).getNextStartedActivity().getStringExtra("target"));
		js.shareWX(3, "http://x/p", "txt", "http://x/i.png", "T");
		assertEquals("qzone", shadowOf(activity).getNextStartedActivity().getStringExtra("target"));

		js.shareWX(4, "http://x/p", "txt", "", "T");
		js.shareWX(1, null, "txt", "", "T");
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void wxLoginGivesOpenIdAfterWeChatAnswers() throws Exception {
		js.wxLogin();
		assertEquals("还未安装微信客户端！", ShadowToast.getTextOfLatestToast());
		Host.installWeChat();
		js.wxLogin();
		Intent auth = shadowOf(activity).getNextStartedActivity();
		assertEquals("snsapi_userinfo", auth.getStringExtra("scope"));
		assertEquals("smartCity", auth.getStringExtra("state"));

		HttpServer server = Host.serve(CommonUtil.version, "1");
		// A non-zero errCode starts no background request, so openId must stay empty after the 500
		// ms wait.
		Intent answer = new Intent(activity, WXEntryActivity.class).putExtra("errCode", -2);
		Robolectric.buildActivity(WXEntryActivity.class, answer).setup();
		Thread.sleep(500);
		assertEquals("", js.getOpenId());
		answer.putExtra("errCode", 0).putExtra("code", "c1");
		// The activity finishes at once while the token and profile are fetched in the background,
		// hence the await on getOpenId.
		assertTrue(Robolectric.buildActivity(WXEntryActivity.class, answer).setup().get().isFinishing());
		Host.await(() -> js.getOpenId().length() > 0);
		server.stop(0);
		// StubService turns code c1 into openid-c1 and nickname "user openid-c1", so getOpenId is
		// expected to return JSON built from openId and userBean.
		assertTrue(js.getOpenId(), js.getOpenId().startsWith("{\"openId\": \"openid-c1\", \"nickname\": \"user openid-c1\""));
	}
}
