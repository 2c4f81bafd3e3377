/*
 * One touch handler serves both buttons of the payment dialog and tells them apart by view id.
 * Each press and release swaps the button's background, using a resource id from
 * PluginResourceLoader.resourceIdCache when it is non-zero and a drawable from drawableCache
 * otherwise. The branch for 10001 restyles confirmButton and on release calls onStart. The branch
 * for 10002 restyles cancelButton and on release calls onFinish.
 */
package com.renlatro.dialog;

import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;

/**
 * 弹窗界面：被支付端弹窗，按钮的点击监听类
 * 
 */
final class PaymentButtonTouchListener implements View.OnTouchListener {
	/**
	 * Dialog whose confirmButton, cancelButton and callback this listener drives.
	 */
	final PaymentDialog dialog;

	PaymentButtonTouchListener(PaymentDialog dialog) {
		this.dialog = dialog;
	}

	/**
	 * Swaps button backgrounds on press (ACTION_DOWN, 0) and release (ACTION_UP, 1). Release also
	 * fires the callback. Returns true for every view and action, so the touch is consumed and no
	 * click listener on these views runs.
	 */
	@Override
	public final boolean onTouch(View view, MotionEvent event) {
		switch (view.getId()) {
		case 10001:
			// Release restores the idle image before the callback runs, so the button is back to
			// its normal look when onStart or the error dialog takes over.
			if (event.getAction() == MotionEvent.ACTION_UP) {
				// Needs an entry from PluginResourceLoader.initPlugin for this key. An id of 0
				// means the host app has no such drawable, so the image decoded from the plugin is
				// used instead.
				Integer id = (Integer) PluginResourceLoader.resourceIdCache.get("jpay_button_up.9.png");
				  int resId = id.intValue();
				 if (resId!= 0) {
					dialog.confirmButton.setBackgroundResource(resId);
				} else {
					Drawable drawable = PluginResourceLoader.drawableCache
							.get("button_up.9.png");
					dialog.confirmButton.setBackgroundDrawable(drawable);
				}
				// Without a callback, the payment dialog is replaced by the network error dialog.
				if (this.dialog.callback != null) {
					this.dialog.callback.onStart();
				} else {
					NetworkErrorDialog errorDialog = new NetworkErrorDialog(
							this.dialog.context);
					// The payment dialog is dismissed before the error dialog is shown, so only
					// one of them stays on screen.
					this.dialog.dismiss();
					errorDialog.show();
				}
			} else if (event.getAction() == MotionEvent.ACTION_DOWN) {
				// A press only changes the image; nothing starts until release.
				Integer jpay_button_down = (Integer) PluginResourceLoader.resourceIdCache.get("jpay_button_down.9.png");
				int resId = jpay_button_down.intValue();
				if(resId!= 0) {
					this.dialog.confirmButton.setBackgroundResource(resId);
					break;
				}else{
					Drawable drawable = PluginResourceLoader.drawableCache
							.get("button_down.9.png");
					this.dialog.confirmButton.setBackgroundDrawable(drawable);
				}
			}
			break;
		case 10002:
			// Uses the same two-source lookup as the confirm branch, with its own keys for the
			// cancel images.
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				int resId = PluginResourceLoader.resourceIdCache.get("jpay_button_cancel_down.png").intValue();
				if (resId != 0) {
					this.dialog.cancelButton.setBackgroundResource(resId);
					break;
				}else{
					Drawable drawable = PluginResourceLoader.drawableCache
							.get("button_cancel_down.9.png");
					this.dialog.cancelButton.setBackgroundDrawable(drawable);
				}
			} else if (event.getAction() == MotionEvent.ACTION_UP) {
				int resId = PluginResourceLoader.resourceIdCache.get("jpay_button_cancel_up.png").intValue();
				if (resId != 0) {
					this.dialog.cancelButton.setBackgroundResource(resId);
				} else {
					Drawable drawable = PluginResourceLoader.drawableCache
							.get("button_cancel_up.9.png");
					this.dialog.cancelButton.setBackgroundDrawable(drawable);
				}
				// Cancel release only notifies the callback; the dialog is not dismissed here.
				if (this.dialog.callback != null) {
					this.dialog.callback.onFinish();
				}
			}
			break;
		// Touches on other views change nothing. Within both cases, actions other than press and
		// release, such as ACTION_MOVE or ACTION_CANCEL, leave the background as it was but are
		// still consumed.
		default:
			break;
		}
		return true;
	}
}
