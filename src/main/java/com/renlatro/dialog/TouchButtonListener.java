/*
 * Touch handler for the network error dialog's two buttons, which it tells apart by view id. For
 * the settings button, press swaps in a pressed drawable and release opens the network settings.
 * For the cancel button, press and release swap drawables; release also calls the listener's
 * onFinish, dismisses the dialog and finishes the host activity. Any event that reaches the break
 * reports charge result 9 to ChargeManager: for settings that is only the release, but for cancel
 * it is every action.
 */
package com.renlatro.dialog;

import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;

import com.renlatro.jplugin.ChargeManager;

/**
 * 无网络状态的提示按钮
 */
final class TouchButtonListener implements View.OnTouchListener {

	final NetworkErrorDialog dialog;

	TouchButtonListener(NetworkErrorDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public final boolean onTouch(View v, MotionEvent event) {
		switch (v.getId()) {
		case 10002:
			// Returns before the report, so a press alone does not notify ChargeManager.
			if (event.getAction() == MotionEvent.ACTION_DOWN) {

				Drawable drawableDown = (Drawable) PluginResourceLoader.drawableCache
						.get("button_down.9.png");
				dialog.settingsButton.setBackgroundDrawable(drawableDown);

				return true;

			} else if (event.getAction() == MotionEvent.ACTION_UP) {

				dialog.openNetworkSettings();
			} else {

				return true;
			}

			break;

		// 取消按钮
		case 10004:
			if (event.getAction() == MotionEvent.ACTION_DOWN) {

				Drawable drawabledown = (Drawable) PluginResourceLoader.drawableCache
						.get("button_cancel_down.9.png");
				dialog.cancelButton.setBackgroundDrawable(drawabledown);

			} else if (event.getAction() == MotionEvent.ACTION_UP) {

				Drawable drawableUp = (Drawable) PluginResourceLoader.drawableCache
						.get("button_cancel_up.9.png");
				dialog.cancelButton.setBackgroundDrawable(drawableUp);

				if (dialog.listener != null)
					dialog.listener.onFinish();

				dialog.dismiss();

				if (dialog.activity != null) {
					if (!dialog.activity.isFinishing()) {
						dialog.activity.finish();
						// Clearing the reference means a later touch skips finishing the activity.
						dialog.activity = null;
					}
				}

			}

			break;

		// Touches on other views are consumed without any report.
		default:
			return true;
		}
		ChargeManager.getInstance().notifyChargeResult(9,
				"无网络状态");

		return true;
	}
}
