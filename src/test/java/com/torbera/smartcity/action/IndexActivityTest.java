/*
 * Checks IndexActivity's start-up against StubService: the version label, the 2 s wait before
 * MainActivity, the upgrade dialog chosen by the reported version and type, error dialogs for an
 * unreachable or malformed answer, and the exit prompt on back. stop resets versionType because
 * CommonUtil's static fields outlive a test.
 */
package com.torbera.smartcity.action;

import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;
import com.torbera.smartcity.util.CommonUtil;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class IndexActivityTest {

	private HttpServer server;

	@After
	public void stop() {
		server.stop(0);
		CommonUtil.versionType = 1;
	}

	private IndexActivity start(String version, String type) throws Exception {
		// Stops an earlier server so one test can restart with another version or type; Host.serve
		// moves serviceAddr to the new port.
		if (server != null) server.stop(0);
		server = Host.serve(version, type);
		return Robolectric.buildActivity(IndexActivity.class).setup().get();
	}

	private static Intent awaitStarted(IndexActivity a) throws InterruptedException {
		// peek leaves the intent queued and get removes it, so later checks see only newer starts.
		Host.await(() -> shadowOf(a).peekNextStartedActivity() != null);
		return shadowOf(a).getNextStartedActivity();
	}

	@Test
	public void sameVersionGoesToMainAfterTwoSeconds() throws Exception {
		long begin = System.currentTimeMillis();
		IndexActivity a = start(CommonUtil.version, "1");
		assertEquals("版本号：" + CommonUtil.version, ((TextView) a.findViewById(R.id.txtVersion)).getText().toString());
		assertEquals(MainActivity.class.getName(), awaitStarted(a).getComponent().getClassName());
		// Timed from before the activity is built, so this proves only a lower bound of 2000 ms.
		assertTrue(System.currentTimeMillis() - begin >= 2000);
		assertTrue(a.isFinishing());
	}

	@Test
	public void testBuildSkipsTheUpgrade() throws Exception {
		// versionType 2 marks a test build, which is expected to skip the upgrade even though the
		// service reports 9.9.
		CommonUtil.versionType = 2;
		IndexActivity a = start("9.9", "1");
		assertEquals("测试版：" + CommonUtil.version, ((TextView) a.findViewById(R.id.txtVersion)).getText().toString());
		assertEquals(MainActivity.class.getName(), awaitStarted(a).getComponent().getClassName());
	}

	@Test
	public void upgradeDialogOpensApkOrGoesOnUnlessForced() throws Exception {
		// Type 2 is expected to force the upgrade: declining in the second round never reaches
		// MainActivity, while with type 1 declining goes on.
		IndexActivity a = start("9.9", "2");
		AlertDialog d = Host.dialog();
		assertEquals("升级app安装包？", Host.title(d));
		Host.click(d, BUTTON_POSITIVE);
		Intent view = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(CommonUtil.serviceAddr + "/soft/smartcity.apk", view.getDataString());

		a = start("9.9", "2");
		Host.click(Host.dialog(), BUTTON_NEGATIVE);
		// Waits past the 2 s delay and idles once, so any delayed start would already be queued.
		Thread.sleep(2500);
		Host.await(() -> true);
		assertNull(shadowOf(a).getNextStartedActivity());

		a = start("9.9", "1");
		Host.click(Host.dialog(), BUTTON_NEGATIVE);
		assertEquals(MainActivity.class.getName(), awaitStarted(a).getComponent().getClassName());
	}

	@Test
	public void noAnswerOrBadAnswerShowsError() throws Exception {
		start("1.0", "1");
		// Requests now go to /none/appVersion, which no context serves (404), so the app sees a
		// failed request.
		CommonUtil.serviceAddr += "/none";
		// Status 200 with a body that is not JSON, expected to give the service-error dialog
		// rather than the network one.
		server.createContext("/bad/appVersion", ex -> {
			ex.sendResponseHeaders(200, 6);
			ex.getResponseBody().write("<html>".getBytes());
			ex.close();
		});
		Robolectric.buildActivity(IndexActivity.class).setup();
		AlertDialog d = Host.dialog();
		assertEquals("网络异常！", Host.title(d));
		d.dismiss();

		CommonUtil.serviceAddr = CommonUtil.serviceAddr.replace("/none", "/bad");
		Robolectric.buildActivity(IndexActivity.class).setup();
		assertEquals("服务异常，请稍后访问！", Host.title(Host.dialog()));
	}

	@Test
	public void backAsksBeforeExit() throws Exception {
		IndexActivity a = start(CommonUtil.version, "1");
		assertTrue(a.onKeyDown(KeyEvent.KEYCODE_BACK, null));
		AlertDialog d = Host.dialog();
		assertEquals("确定退出程序？", Host.title(d));
		Host.click(d, BUTTON_POSITIVE);
		assertTrue(a.isFinishing());
		Thread.sleep(2500);
		Host.await(() -> true);
		assertNull(shadowOf(a).getNextStartedActivity());
	}
}
