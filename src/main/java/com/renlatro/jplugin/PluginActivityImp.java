/*
 * Lifecycle proxy that a host activity forwards its callbacks to. onCreate measures the screen,
 * shows an empty transparent layout, adds the metrics to the intent extras and registers the
 * activity with ChargeManager. The first onResume after onCreate passes that bundle to
 * ChargeManager.dispatchFlow once, and onDestroy dismisses ChargeManager's dialogs. The other
 * callbacks do nothing.
 */
package com.renlatro.jplugin;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Window;
import android.widget.LinearLayout;

import com.renlatro.sdk.IActivity;

public class PluginActivityImp implements IActivity {

	private Activity activity;
	private int scrnOrientation;
	private int scrnWidth;
	private int scrnHeight;
	private int densityDpi;
	/**
	 * Set by onCreate and cleared once the flow is dispatched, so later resumes do not dispatch
	 * again.
	 */
	private boolean isCallpay = false;
	private boolean startFee;
	private ChargeManager pActivity;
	Bundle payBundle;

	public PluginActivityImp(Activity targetActivity) {
		activity = targetActivity;
	}

	public void onCreate(Bundle savedInstanceState) {
		isCallpay = true;
		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		scrnWidth = dm.widthPixels;
		scrnHeight = dm.heightPixels;
		densityDpi = dm.densityDpi;
		Log.i("PluginActivityImp", "width = " + scrnWidth + ", height = "
				+ scrnHeight + ", densityDpi = " + densityDpi);
		// Only a requested landscape orientation gives 1; any other requested orientation gives 0.
		if (ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE == activity
				.getRequestedOrientation()) {
			scrnOrientation = 1;
		} else {
			scrnOrientation = 0;
		}
		LinearLayout mainLayout = new LinearLayout(activity);
		mainLayout.setOrientation(LinearLayout.VERTICAL);
		mainLayout.setBackgroundColor(activity.getResources().getColor(
				android.R.color.transparent));
		// Must come before setContentView, since Android rejects window features requested after
		// the content is set.
		activity.requestWindowFeature(Window.FEATURE_NO_TITLE);
		activity.setContentView(mainLayout);
		pActivity = ChargeManager.getInstance();
		Intent intent = activity.getIntent();
		Bundle bundle = intent.getExtras();
		// With no extras, payBundle stays null, and onResume passes null to dispatchFlow.
		if (null != bundle) {
			startFee = bundle.getBoolean("startFee");
			// The screen metrics travel to the flow inside the same extras bundle the launcher
			// sent.
			bundle.putInt("scrnWidth", scrnWidth);
			bundle.putInt("scrnHeight", scrnHeight);
			bundle.putInt("densityDpi", densityDpi);
			bundle.putInt("scrnOrientation", scrnOrientation);
		}
		payBundle = bundle;
		pActivity.setActivity(activity);
	}

	public void onRestart() {
	}

	public void onStart() {
	}

	public void onResume() {
		if (startFee) {
			startFee = false;
		}
		if (isCallpay) {
			pActivity.dispatchFlow(payBundle);
			isCallpay = false;
		}
	}

	public void onPause() {
	}

	public void onStop() {
	}

	public void onDestroy() {
		pActivity.dismissDialogs();
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	public void onSaveInstanceState(Bundle outState) {
	}

	public void onRestoreInstanceState(Bundle savedInstanceState) {
	}

	public void onKeyDown(int keyCode, KeyEvent event) {
	}

	public void onPostCreate(Bundle savedInstanceState) {
	}

	public void onPostResume() {
	}

	public void onUserLeaveHint() {
	}
}
