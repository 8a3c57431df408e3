/*
 * Runs the Cocos2d-x game activity and records itself in a static field so other classes can reach
 * it through getInstance. On create it starts Umeng with the app id and language channel and, from
 * Android P, lets content extend into the display cutout. Pause, resume and destroy are handed on
 * to AdManager, Umeng, billing and analytics. The remaining methods open dialogs, store pages,
 * other apps and mail for the game, and report saved images back to native code.
 */
package com.garrora.bubbleshooter;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.WindowManager;

import app.purchase.PurchaseManager;

import com.garrora.bubbleshooter.Ads.AdManager;
import com.garrora.bubbleshooter.Analysis.ThinkingAnalytics.TAManager;
import com.umeng.analytics.game.UMGameAgent;
import com.umeng.commonsdk.UMConfigure;

import org.cocos2dx.lib.Cocos2dxActivity;

/**
 * The launcher activity. The bridges reach it through getInstance(); it starts Umeng and opts into
 * the display cutout, and its lifecycle is handed on to the ads, billing and analytics managers.
 */
public class BubbleShooterIce extends Cocos2dxActivity {
	private static BubbleShooterIce sInstance = null;
	private ProgressDialog mWaitingDialog = null;

	public static BubbleShooterIce getInstance() {
		return sInstance;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// getInstance returns null until this runs; BannerAdBase.clearBanner relies on it to lay
		// the banner container over this activity.
		sInstance = this;
		UMConfigure.init(this, LDJniHelper.getUmengAppID(), LDJniUmengHelper.getLanguageChannel(),
				UMConfigure.DEVICE_TYPE_PHONE, null);
		// layoutInDisplayCutoutMode exists only from API 28, so LDJniHelper's cutout flag is set
		// only on those devices.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
			WindowManager.LayoutParams params = getWindow().getAttributes();
			params.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
			getWindow().setAttributes(params);
			LDJniHelper.mIsAndroidCutoutEnabled = true;
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		AdManager.onPause(this);
		UMGameAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		AdManager.onResume(this);
		UMGameAgent.onResume(this);
		PurchaseManager.getInstance().disposeBilling();
		TAManager.appResume();
	}

	@Override
	protected void onDestroy() {
		// Ads are released before super.onDestroy, while the activity is still valid.
		AdManager.onDestroy(this);
		super.onDestroy();
	}

	public static boolean isInstalledApp(String packageName) {
		try {
			// getPackageInfo throws NameNotFoundException when the package is absent, which maps
			// to false.
			sInstance.getPackageManager().getPackageInfo(packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	public void gameExit() {
		finish();
	}

	public void showWaitingScreen(String message) {
		// Any earlier dialog is closed first, so only one is referenced; the dialog is
		// indeterminate and not cancelable, so only dismissWaitingScreen closes it.
		dismissWaitingScreen();
		mWaitingDialog = ProgressDialog.show(this, null, message, true, false);
	}

	public void dismissWaitingScreen() {
		if (mWaitingDialog != null) {
			mWaitingDialog.dismiss();
			mWaitingDialog = null;
		}
	}

	public String getAppName() {
		return getApplicationInfo().loadLabel(getPackageManager()).toString();
	}

	public String getAppVersion() {
		try {
			return getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}

	public void showAlert(String title, String message, String buttonTitle) {
		new AlertDialog.Builder(this).setTitle(title).setMessage(message)
				.setPositiveButton(buttonTitle, null).create().show();
	}

	public void openUrl(String url) {
		startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
	}

	public void openGDPRUrl(String url) {
		openUrl(url);
	}

	public void openSupportMail(String title, String recipient, String ccRecipient, String message) {
		// ACTION_SENDTO with a bare mailto: URI limits handlers to mail apps; CC is added only
		// when given.
		Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
		intent.putExtra(Intent.EXTRA_EMAIL, new String[] { recipient });
		if (!TextUtils.isEmpty(ccRecipient)) {
			intent.putExtra(Intent.EXTRA_CC, new String[] { ccRecipient });
		}
		intent.putExtra(Intent.EXTRA_SUBJECT, title);
		intent.putExtra(Intent.EXTRA_TEXT, message);
		startActivity(intent);
	}

	public void openRateUrl() {
		openStorePage(getPackageName());
	}

	public void openApp(String packageName) {
		// The launch intent is null when the app is not installed or has no launcher entry, so the
		// store page opens instead.
		Intent intent = getPackageManager().getLaunchIntentForPackage(packageName);
		if (intent != null) {
			startActivity(intent);
		} else {
			openStorePage(packageName);
		}
	}

	public void installAppFromStore(String packageName, String url) {
		if (TextUtils.isEmpty(url)) {
			openStorePage(packageName);
		} else {
			openUrl(url);
		}
	}

	public void showMoreGamesPage() {
		// The second dot-separated part of the package name becomes the publisher query, e.g.
		// "a.b.c" gives "pub:b".
		openUrl("market://search?q=pub:" + getPackageName().split("\\.")[1]);
	}

	private void openStorePage(String packageName) {
		openUrl("market://details?id=" + packageName);
	}

	public void didSaveImageToAlbum(String path) {
		MediaScannerConnection.scanFile(this, new String[] { path }, null, null);
		// The scan adds the file to the media store; the native callback runs on the GL thread,
		// where game code runs.
		runOnGLThread(new Runnable() {
			public void run() {
				LDJniHelper.didSaveImageToAlbum();
			}
		});
	}

	public void saveImageToAlbumFailed(String error) {
		showAlert(getAppName(), error, getString(android.R.string.ok));
	}
}
