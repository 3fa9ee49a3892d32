/*
 * Helpers for the Robolectric tests. serve starts StubService on a free loopback port and points
 * both the app's service address and the WeChat API address at it, so one server answers version
 * checks and OAuth calls. The rest pump the paused main looper, wait for and click dialogs, and
 * fake an installed WeChat.
 */
package com.torbera.smartcity.action;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.pm.PackageInfo;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;
import com.torbera.smartcity.util.CommonUtil;

import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import service.StubService;

/** What the host does for the launcher and tests: runs the stand-in service and the main looper. */
final class Host {

	/** Starts the stand-in service and points the app's settings at it. */
	static HttpServer serve(String version, String type) throws Exception {
		HttpServer server = StubService.start(0, version, "smartcity.apk", type);
		CommonUtil.serviceAddr = "http://localhost:" + server.getAddress().getPort();
		CommonUtil.wxApiAddr = CommonUtil.serviceAddr;
		return server;
	}

	/** Runs the main looper in real time until done holds, 5 s at most. */
	static void await(BooleanSupplier done) throws InterruptedException {
		// Fifty rounds of idle plus a 100 ms sleep give the 5 s bound; on timeout it returns
		// silently, so callers must assert the outcome themselves.
		for (int i = 0; i < 50; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (done.getAsBoolean()) {
				return;
			}
			Thread.sleep(100);
		}
	}

	/** The dialog on screen. */
	static AlertDialog dialog() throws InterruptedException {
		await(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& ShadowAlertDialog.getLatestAlertDialog().isShowing());
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	static void click(AlertDialog dialog, int button) {
		dialog.getButton(button).performClick();
		// Idling runs whatever the button's handler posted before the caller asserts.
		shadowOf(Looper.getMainLooper()).idle();
	}

	static String title(AlertDialog dialog) {
		return String.valueOf(shadowOf(dialog).getTitle());
	}

	static void installWeChat() {
		PackageInfo info = new PackageInfo();
		info.packageName = "com.tencent.mm";
		// Makes the WeChat stub's isWXAppInstalled return true.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
	}
}
