/*
 * Shows the version label, then runs two background threads: one fetches the server's version
 * record and decides whether to offer an upgrade, the other polls until startup may continue and
 * at least two seconds have passed, then opens MainActivity. The threads and dialogs coordinate
 * only through the volatile flags isNext and isRunning and through startDate. Each UI step is
 * posted as a numbered message to TimerHandler, which runs it on the UI thread. Codes 1 and 2 show
 * error dialogs and stop polling, 3 and 4 lead to upgrade prompts, and 5 starts the main screen.
 */
package com.torbera.smartcity.action;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.torbera.smartcity.util.CommonUtil;
import com.torbera.smartcity.util.URLHelp;

import java.lang.ref.WeakReference;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

public class IndexActivity extends Activity {

	private int screenHeight;// 屏幕高度
	private int screenWidth;// 屏幕宽度
	private TextView txtVersion;
	private Date startDate;
	private TimerHandler timerHandler;
	/**
	 * Set once startup may proceed: by the version check when no upgrade is offered, by upgrade
	 * when no package name is known, or by cancelling an optional upgrade. The poller only reads
	 * it.
	 */
	private volatile boolean isNext = false;

	/**
	 * Keeps the poller alive. It is cleared on network or service errors, on a confirmed exit, and
	 * by the poller itself just before it posts code 5, so MainActivity is started at most once.
	 */
	private volatile boolean isRunning = true;

	private String upgradeName = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.fragment_index);
		setTitle(R.string.app_name);
		// Finishes every activity registered in the shared list and empties it, so no earlier
		// screen stays on the back stack.
		if (CommonUtil.actionAll.size() > 0) {
			for (int i = 0; i < CommonUtil.actionAll.size(); i++) {
				CommonUtil.actionAll.get(i).finish();
			}
			CommonUtil.actionAll.clear();
		}
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		txtVersion = findViewById(R.id.txtVersion);
		// versionType 1 marks a release build. Any other value gets the test label, and the
		// version check below never offers an upgrade to it.
		if (CommonUtil.versionType == 1) {
			txtVersion.setText("版本号：" + CommonUtil.version);
		} else {
			txtVersion.setText("测试版：" + CommonUtil.version);
		}

		screenHeight = dm.heightPixels;
		screenWidth = dm.widthPixels;
		startDate = new Date();
		// The handler and startDate must exist before either worker starts, because both workers
		// use them as soon as they run.
		timerHandler = new TimerHandler(IndexActivity.this);
		new Thread(checkNetRunnable).start();
		new Thread(checkStartRunnable).start();
	}

	/**
	 * Polls every 100 ms. For example, if the version check sets isNext 500 ms after startDate,
	 * the first poll past 2000 ms posts code 5, so the main screen opens at about 2.0–2.1 s. If
	 * the check takes 3 s, it opens on the next poll after that.
	 */
	Runnable checkStartRunnable = new Runnable() {

		@Override
		public void run() {
			while (isRunning) {
				if (isNext) {
					if ((System.currentTimeMillis() - startDate.getTime()) > 2000) {
						isRunning = false;
						Message message = new Message();
						message.what = 5;
						timerHandler.sendMessage(message);
						break;
					}
				}
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	};

	/**
	 * The OK button does nothing. isRunning is already cleared when this dialog is shown, so the
	 * app stays on this screen.
	 */
	public void alertMessage(String info) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setCancelable(false);
		builder.setTitle(info);
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {

			}

		});
		builder.show();
	}

	public void startMain() {
		Intent intent = new Intent(IndexActivity.this, MainActivity.class);
		startActivity(intent);
		IndexActivity.this.finish();
	}

	/**
	 * An empty package name leaves nothing to download, so startup continues without a prompt.
	 */
	public void upgrade(int upgradeType) {
		if (upgradeName.length() == 0) {
			isNext = true;
		} else {
			upgradeAlert(upgradeType);
		}

	}

	/**
	 * An empty response posts code 1. A body without the config prefix, or any JSON error, posts
	 * code 2. If the first config entry has a version that differs from the local one on a release
	 * build, type "2" posts code 4 and any other type posts code 3. Otherwise isNext is set and no
	 * message is sent. Only the first array element is read.
	 */
	Runnable checkNetRunnable = new Runnable() {
		@Override
		public void run() {
			String url = CommonUtil.serviceAddr + "/appVersion";
			URLHelp uh = new URLHelp();
			String strResult = uh.requestUrl(url);
			if (strResult.length() == 0) {
				Message message = new Message();
				message.what = 1;
				timerHandler.sendMessage(message);
			} else {
				if (strResult.startsWith("{\"config\"")) {
					try {
						boolean flag = false;
						JSONTokener jsonParser = new JSONTokener(strResult);
						JSONObject response = (JSONObject) jsonParser
								.nextValue();
						JSONArray config = response.getJSONArray("config");
						String type = "";
						if (config.length() > 0) {
							JSONObject obj = config.getJSONObject(0);
							String version = obj.getString("version");
							String name = obj.getString("name");
							type = obj.getString("type");
							// The name is kept even when no upgrade is offered, because
							// upgradeAlert builds the download link from it.
							upgradeName = name;
							if (!CommonUtil.version.equals(version)) {
								if (CommonUtil.versionType == 1) {
									flag = true;
								}
							}
						}
						if (flag) {
							Message message = new Message();
							if (type.equals("2")) {
								message.what = 4;
							} else {
								message.what = 3;
							}
							timerHandler.sendMessage(message);
						} else {
							isNext = true;
						}
					} catch (Exception e) {
						Message message = new Message();
						message.what = 2;
						timerHandler.sendMessage(message);
					}
				} else {
					Message message = new Message();
					message.what = 2;
					timerHandler.sendMessage(message);
				}
			}
		}
	};

	/**
	 * For type 1 (code 3), cancelling restarts the two-second delay from the moment of the cancel
	 * and lets startup continue. For type 2 (code 4), cancelling does nothing and the dialog
	 * cannot be dismissed, so startup waits until the user confirms. Confirming opens the package
	 * under /soft/ in an external viewer.
	 */
	public void upgradeAlert(final int type) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setCancelable(false);
		builder.setTitle("升级app安装包？");
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				Intent intent = new Intent();
				intent.setAction(Intent.ACTION_VIEW);
				Uri content_url = Uri.parse(CommonUtil.serviceAddr + "/soft/"
						+ upgradeName);
				intent.setData(content_url);
				startActivity(intent);

			}

		}).setNegativeButton("取消", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (type == 1) {
					startDate = new Date();
					isNext = true;
				}
			}

		});
		builder.show();
	}

	/**
	 * Holds the activity weakly so queued messages don't keep it alive. Any exception from a case
	 * is swallowed.
	 */
	static class TimerHandler extends Handler {

		private WeakReference<IndexActivity> activityWeakReference;

		public TimerHandler(IndexActivity activity) {
			this.activityWeakReference = new WeakReference<IndexActivity>(
					activity);
		}

		@Override
		public void handleMessage(Message msg) {
			IndexActivity activity = activityWeakReference.get();
			try {
				switch (msg.what) {
				case 1:
					activity.isRunning = false;
					activity.alertMessage("网络异常！");
					break;
				case 2:
					activity.isRunning = false;
					activity.alertMessage("服务异常，请稍后访问！");
					break;
				case 3:
					activity.upgrade(1);
					break;
				case 4:
					activity.upgrade(2);
					break;
				case 5:
					activity.startMain();
					break;
				default:
					break;
				}
			} catch (Exception e) {

			}
		}
	}

	/**
	 * Confirming stops the poller first, so it cannot post code 5 after this activity finishes.
	 */
	public void exit() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setCancelable(false);
		builder.setTitle("确定退出程序？");
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				isRunning = false;
				finish();
			}

		}).setNegativeButton("取消", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {

			}

		});
		builder.show();
	}

	/**
	 * Back always opens the exit prompt and is consumed. Other keys return false without calling
	 * the superclass.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			exit();
			flag = true;
		}
		return flag;
	}

}
