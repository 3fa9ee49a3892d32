/*
 * Hosts the app's web front end in a WebView. It posts the stored credentials and version to the
 * service's index page, keeps navigation inside the view only for URLs on the service's own
 * scheme, host and port, and hands every other URL and download to external apps. Page scripts
 * call back through the object registered under the name from getInterface to show toasts or
 * notifications, save credentials, start WeChat login, share to WeChat, QQ or Qzone, and read the
 * logged-in user as JSON. State is shared through static CommonUtil fields (credentials, api,
 * openId, userBean), and the WeChat handle is created in onCreate before the page loads.
 */
package com.torbera.smartcity.action;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.torbera.smartcity.bean.UserBean;
import com.torbera.smartcity.util.CommonUtil;
import com.torbera.smartcity.util.SysConfigBeanUtil;
import com.torbera.smartcity.util.Util;
import com.tencent.mm.sdk.modelmsg.GetMessageFromWX;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONObject;

public class MainActivity extends Activity {

	private WebView webView;
	private int screenHeight;// 屏幕高度
	private int screenWidth;// 屏幕宽度
	private Tencent tencent;
	private Bundle bundle;
	private TimerHandler timerHandler;
	private NotificationManager nm;
	/**
	 * Set by any load error and never cleared, so from then on Back offers exit instead of going
	 * back.
	 */
	private boolean isErr = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.fragment_main);
		// Finishes earlier screens in the shared list. This activity adds itself at the end of
		// onCreate, so the next screen doing the same will finish it.
		if (CommonUtil.actionAll.size() > 0) {
			for (int i = 0; i < CommonUtil.actionAll.size(); i++) {
				CommonUtil.actionAll.get(i).finish();
			}
			CommonUtil.actionAll.clear();
		}
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		screenHeight = dm.heightPixels;
		screenWidth = dm.widthPixels;
		// Stored statically so the share and login methods below use this one registered handle.
		CommonUtil.api = WXAPIFactory.createWXAPI(MainActivity.this,
				"YOUR_WX_APP_ID", true);
		CommonUtil.api.registerApp("YOUR_WX_APP_ID");
		bundle = this.getIntent().getExtras();
		tencent = Tencent.createInstance("YOUR_QQ_APP_ID",
				getApplicationContext());
		timerHandler = new TimerHandler(MainActivity.this);
		webView = findViewById(R.id.webView);
		// Initialised before webViewSetting builds the login body from CommonUtil's credential
		// fields.
		SysConfigBeanUtil scbu = new SysConfigBeanUtil();
		scbu.init(MainActivity.this);
		nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		// Clears leftover notifications, including the reminder posted by sound.
		nm.cancelAll();
		webViewSetting();
		CommonUtil.actionAll.add(MainActivity.this);
	}

	@SuppressLint({ "SetJavaScriptEnabled", "JavascriptInterface" })
	@JavascriptInterface
	private void webViewSetting() {
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setDefaultTextEncodingName("utf-8");
		// Both credentials are URL-encoded so characters such as & or = cannot split the form
		// body; a password "a&b" is sent as "a%26b". The version is appended unencoded.
		String url = CommonUtil.serviceAddr + "/member/androidAppIndex";
		String par = "userName=" + Uri.encode(CommonUtil.userName) + "&password="
				+ Uri.encode(CommonUtil.password) + "&version=" + CommonUtil.version;
		webView.postUrl(url, par.getBytes());
		webView.setWebViewClient(new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				if (isServiceUrl(url)) {
					view.loadUrl(url);
				} else {
					try {
						Intent intent = new Intent(Intent.ACTION_VIEW,
								Uri.parse(url));
						startActivity(intent);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				return true;
			}

			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
				Toast.makeText(MainActivity.this, "网络异常", Toast.LENGTH_LONG)
						.show();
				view.loadData(CommonUtil.errorHtml, "text/html", "UTF-8");
				isErr = true;
			}

		});
		webView.setDownloadListener(new MyDownLoadListener());
		AndroidJSInterface ajsi = new AndroidJSInterface(MainActivity.this);
		webView.addJavascriptInterface(ajsi, ajsi.getInterface());
	}

	/**
	 * Scheme, host and port must all match the parsed service address, with scheme and host
	 * compared ignoring case. For example, if the service address names port 8080, a target with
	 * the same scheme and host but no port reports -1 and does not match.
	 */
	private boolean isServiceUrl(String url) {
		if (url == null || CommonUtil.serviceAddr == null) {
			return false;
		}
		Uri target = Uri.parse(url);
		Uri service = Uri.parse(CommonUtil.serviceAddr);
		return service.getHost() != null
				&& service.getHost().equalsIgnoreCase(target.getHost())
				&& service.getScheme() != null
				&& service.getScheme().equalsIgnoreCase(target.getScheme())
				&& service.getPort() == target.getPort();
	}

	/**
	 * Posts a reminder with sound, vibration and lights that clears itself when tapped; tapping
	 * reopens MainActivity with extra from=2. It always uses id 35, so a newer reminder replaces
	 * the previous one, and showExitDialog cancels that id.
	 */
	public void sound(final String title) {

		Notification baseNF = new Notification();
		baseNF.icon = R.drawable.logo;
		baseNF.tickerText = title;
		// 声音提醒
		baseNF.defaults |= Notification.DEFAULT_SOUND;
		baseNF.defaults |= Notification.DEFAULT_VIBRATE;// 添加震动
		baseNF.defaults |= Notification.DEFAULT_LIGHTS;// 添加灯光
		baseNF.flags |= Notification.FLAG_AUTO_CANCEL;
		Intent it = new Intent(MainActivity.this, MainActivity.class);
		it.putExtra("from", "2");
		PendingIntent pi = PendingIntent.getActivity(MainActivity.this, 0, it,
				0);
		baseNF.setLatestEventInfo(MainActivity.this, "提醒", title, pi);
		nm.notify(35, baseNF);
	}

	/**
	 * Hands the download URL to whichever app handles it; the other arguments are ignored.
	 */
	private class MyDownLoadListener implements DownloadListener {

		@Override
		public void onDownloadStart(String url, String userAgent,
				String contentDisposition, String mimetype, long contentLength) {

			Uri uri = Uri.parse(url);
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			startActivity(intent);
		}

	}

	class AndroidJSInterface {
		private Context mContext;

		public AndroidJSInterface(Context c) {
			mContext = c;
		}

		@JavascriptInterface
		public void showResult(int type, String str) {

			if (type == 1) {
				Toast.makeText(mContext, str, Toast.LENGTH_LONG).show();
			} else if (type == 2) {
				sound(str);
			} else {

			}
		}

		@JavascriptInterface
		public String openConfig() {
			return "1";
		}

		@JavascriptInterface
		public String readCurrConfig() {
			return "";
		}

		@JavascriptInterface
		public String setUserInfo(String un, String up) {
			// Returns "1" after storing and persisting both values, or "0" if either is null;
			// empty strings are accepted.
			String result = "0";// 0 不成功 1成功
			if (un == null) {
				result = "0";
			} else if (up == null) {
				result = "0";
			} else {
				setUserNamePassword(un, up);
				result = "1";
			}
			return result;
		}

		@JavascriptInterface
		public void shareWX(int n, String url, String txt, String img,
				String title) {
			// Only targets 0 to 3 with a non-null URL reach setShareWX; any other call is dropped
			// silently.
			if (n != 1 && n != 0 && n != 2 && n != 3) {

			} else {
				if (url == null) {

				} else {
					setShareWX(n, img, url, txt, title);
				}
			}

		}

		@JavascriptInterface
		public void wxLogin() {
			openWxLogin();
		}

		@JavascriptInterface
		public String getOpenId() {
			return getUserOpenId();
		}

		@JavascriptInterface
		public String getInterface() {
			return "android_js_interface";
		}

	}

	/**
	 * Updates the in-memory values that later requests read, then persists them through
	 * SysConfigBeanUtil.
	 */
	public void setUserNamePassword(String userName, String password) {
		CommonUtil.userName = userName;
		CommonUtil.password = password;
		SysConfigBeanUtil scbu = new SysConfigBeanUtil();
		scbu.saveUserNamePassword(MainActivity.this, userName, password);
	}

	/**
	 * Target 0 shares a webpage to the WeChat timeline with a fixed description, and target 1
	 * shares to a chat with txt as the description; both require the WeChat client. Target 2 sends
	 * title, summary, link and one image URL to QQ. Target 3 sends the same to Qzone with the
	 * image wrapped in a list. Results are ignored by BaseUiListener.
	 */
	public void setShareWX(int type, String img, String url, String txt,
			String title) {
		if (type == 0 || type == 1) {
			if (!CommonUtil.api.isWXAppInstalled()) {
				Toast.makeText(MainActivity.this, "您还未安装微信客户端",
						Toast.LENGTH_SHORT).show();
			} else {
				WXWebpageObject webpage = new WXWebpageObject();
				webpage.webpageUrl = url;
				WXMediaMessage msg = new WXMediaMessage(webpage);
				if (type == 0) {
					msg.title = title;
					msg.description = "智慧泸州•醉美酒城";
				} else {
					msg.description = txt;
					msg.title = title;
				}
					// The thumbnail is downloaded synchronously and scaled to 100×100. If img is
					// empty, unreachable or undecodable, the bundled drawable is used, so
					// thumbData is never built from null.
					Bitmap thumb = null;
					if (img != null && img.length() > 0) {
						thumb = getImageFromNet(img);
						if (thumb != null) {
							thumb = createBitmapThumbnail(thumb);
						}
					}
					if (thumb == null)
						thumb = BitmapFactory.decodeResource(getResources(),
								R.drawable.log4);
					msg.thumbData = new Util().bmpToByteArray(thumb, true);

					SendMessageToWX.Req req = new SendMessageToWX.Req();
					// A time-based id such as "webpage" followed by the current milliseconds.
					req.transaction = buildTransaction("webpage");
					req.message = msg;
					if (type == 0) {
						req.scene = SendMessageToWX.Req.WXSceneTimeline;
					} else {
						req.scene = SendMessageToWX.Req.WXSceneSession;
					}
					CommonUtil.api.sendReq(req);
			}
		} else if (type == 2) {
			final Bundle params = new Bundle();
			params.putInt("req_type", 1);
			params.putString("title", "智慧泸州•醉美酒城");
			params.putString("summary", txt);
			params.putString("targetUrl", url);
			params.putString("imageUrl", img);
			params.putString("appName", "智慧泸州•醉美酒城");
			tencent.shareToQQ(MainActivity.this, params, new BaseUiListener());
		} else if (type == 3) {
			final Bundle params = new Bundle();
			params.putInt("req_type", 1);
			params.putString("title", "智慧泸州•醉美酒城");
			params.putString("summary", txt);
			params.putString("targetUrl", url);
			ArrayList<String> imgUrlList = new ArrayList<String>();
			imgUrlList.add(img);
			params.putStringArrayList("imageUrl", imgUrlList);
			tencent
					.shareToQzone(MainActivity.this, params,
							new BaseUiListener());
		}
	}

	private class BaseUiListener implements IUiListener {
		public void onCancel() {
		}

		public void onComplete(Object response) {
		}

		public void onError(UiError error) {
		}
	}

	/**
	 * Requests user-info authorisation from WeChat; the reply is not handled in this class.
	 */
	public void openWxLogin() {
		if (!CommonUtil.api.isWXAppInstalled()) {
			Toast.makeText(MainActivity.this, "还未安装微信客户端！", Toast.LENGTH_LONG)
					.show();
		} else {
			SendAuth.Req req = new SendAuth.Req();
			req.scope = "snsapi_userinfo";
			req.state = "smartCity";
			CommonUtil.api.sendReq(req);
		}
	}

	/**
	 * Returns an empty string while no openId is known. Otherwise it builds a JSON object from
	 * userBean, or from empty fields with sex 1 when userBean is null. Strings are escaped by
	 * JSONObject.quote, and sex is written quoted, e.g. "sex": "1".
	 */
	public String getUserOpenId() {
		String str = "";
		if (CommonUtil.openId.length() == 0) {
			return str;
		}
		StringBuffer sb = new StringBuffer();
		UserBean ub;
		if (CommonUtil.userBean == null) {
			ub = new UserBean();
			ub.setCity("");
			ub.setCountry("");
			ub.setHeadimgurl("");
			ub.setNickname("");
			ub.setProvince("");
			ub.setSex(1);
		} else {
			ub = CommonUtil.userBean;
		}
		sb.append("{\"openId\": " + JSONObject.quote(CommonUtil.openId) + ", \"nickname\": "
				+ JSONObject.quote(ub.getNickname()) + ", \"sex\": \"" + ub.getSex()
				+ "\", \"headimgurl\": " + JSONObject.quote(ub.getHeadimgurl())
				+ ", \"province\": " + JSONObject.quote(ub.getProvince()) + ", \"city\": "
				+ JSONObject.quote(ub.getCity()) + ", \"country\": " + JSONObject.quote(ub.getCountry()) + "}");
		str = sb.toString();
		return str;
	}

	/**
	 * A null type yields the bare timestamp.
	 */
	private String buildTransaction(final String type) {
		return (type == null) ? String.valueOf(System.currentTimeMillis())
				: type + System.currentTimeMillis();
	}

	private String getTransaction() {
		String tran = "";
		try {
			GetMessageFromWX.Req req = new GetMessageFromWX.Req(bundle);
			tran = req.transaction;
		} catch (Exception e) {
		}
		return tran;
	}

	/**
	 * Each axis is scaled separately, so the aspect ratio is not kept: a 400×200 image uses
	 * factors 0.25 and 0.5 and becomes 100×100.
	 */
	public Bitmap createBitmapThumbnail(Bitmap bitMap) {
		int width = bitMap.getWidth();
		int height = bitMap.getHeight();

		int newWidth = 100;
		int newHeight = 100;

		float scaleWidth = ((float) newWidth) / width;
		float scaleHeight = ((float) newHeight) / height;

		Matrix matrix = new Matrix();
		matrix.postScale(scaleWidth, scaleHeight);

		return Bitmap.createBitmap(bitMap, 0, 0, width, height, matrix, true);
	}

	/**
	 * Returns a bitmap only for HTTP 200; any other status or exception gives null. It waits up to
	 * 10 s to connect and 5 s per read. The finally block disconnects only after decodeStream has
	 * consumed the stream, since the return value is computed first.
	 */
	private Bitmap getImageFromNet(String path) {
		URL mURL;
		HttpURLConnection conn = null;
		try {
			mURL = new URL(path);
			conn = (HttpURLConnection) mURL.openConnection();
			conn.setRequestMethod("GET");
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(5000);
			conn.connect();
			if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
				InputStream is = conn.getInputStream();
				return BitmapFactory.decodeStream(is);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}

		return null;
	}

	/**
	 * Confirming removes the reminder and all other notifications, then finishes.
	 */
	public void showExitDialog(final Context context) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setCancelable(false);
		builder.setTitle("确定退出程序？");
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				nm.cancel(35);
				nm.cancelAll();
				finish();
			}

		}).setNegativeButton("取消", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {

			}

		});
		builder.show();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			String url = webView.getUrl();
			// Back prompts to exit after a load error, when no URL is loaded, or on a page whose
			// URL contains getAppNewsList; otherwise it steps back in WebView history. The key is
			// always consumed.
			if (isErr || url == null || url.contains("getAppNewsList")) {
				showExitDialog(MainActivity.this);
			} else {
				webView.goBack();
			}
			flag = true;
		}
		return flag;
	}

	/**
	 * Every message falls to the default case, so posting to this handler currently has no effect.
	 */
	static class TimerHandler extends Handler {

		private WeakReference<MainActivity> activityWeakReference;

		public TimerHandler(MainActivity activity) {
			this.activityWeakReference = new WeakReference<MainActivity>(
					activity);
		}

		@Override
		public void handleMessage(Message msg) {
			MainActivity activity = activityWeakReference.get();
			try {
				switch (msg.what) {
				default:
					break;
				}
			} catch (Exception e) {

			}
		}
	}

}
