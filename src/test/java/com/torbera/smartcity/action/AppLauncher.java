/*
 * Runs the app's start-up once under Robolectric against StubService and prints what the screen
 * shows instead of asserting. It builds IndexActivity, prints its version label, then waits up to
 * 5 s for either a started activity or a dialog. It prints any dialog's title. When an activity
 * was started, it builds MainActivity from that intent and prints the URL and form body its
 * WebView posted.
 */
package com.torbera.smartcity.action;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;
import com.torbera.smartcity.util.CommonUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The start: Robolectric hosts the app against the stand-in service and this prints what the screen shows.
 * mvn -q test -Dtest=AppLauncher [-Dstub.version=2.0] [-Dstub.type=2]
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PostUrlShadow.class)
public class AppLauncher {

	@Test
	public void start() throws Exception {
		HttpServer server = Host.serve(System.getProperty("stub.version", CommonUtil.version),
				System.getProperty("stub.type", "1"));
		IndexActivity index = Robolectric.buildActivity(IndexActivity.class).setup().get();
		System.out.println("start-up screen: " + ((TextView) index.findViewById(R.id.txtVersion)).getText());
		Host.await(() -> shadowOf(index).peekNextStartedActivity() != null
				|| ShadowAlertDialog.getLatestAlertDialog() != null);
		if (ShadowAlertDialog.getLatestAlertDialog() != null) {
			System.out.println("dialog: " + Host.title(ShadowAlertDialog.getLatestAlertDialog()));
		}
		Intent next = shadowOf(index).getNextStartedActivity();
		if (next != null) {
			MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
			// Shadow.extract yields PostUrlShadow because the class-level @Config installs it for
			// every WebView.
			PostUrlShadow web = Shadow.extract(main.findViewById(R.id.webView));
			System.out.println("main screen: POST " + web.url + " " + new String(web.postData));
		}
		server.stop(0);
	}
}
