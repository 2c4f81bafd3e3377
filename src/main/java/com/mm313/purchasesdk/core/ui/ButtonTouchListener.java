/*
 * Dims the confirm button's background to alpha 160 of 255 on press and restores full alpha on
 * release or cancel. It looks the button up from the dialog on each touch.
 */
package com.mm313.purchasesdk.core.ui;

import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;

/**
 * Shows the continue button pressed: its background dims while it is held.
 */
final class ButtonTouchListener implements View.OnTouchListener {

	private final PurchaseDialog dialog;

	ButtonTouchListener(PurchaseDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public boolean onTouch(View view, MotionEvent event) {
		Drawable background = PurchaseDialog.getConfirmButton(dialog).getBackground();
		if (background != null) {
			int action = event.getAction();
			if (action == MotionEvent.ACTION_DOWN) {
				background.setAlpha(160);
			} else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
				background.setAlpha(255);
			}
		}
		// Returning false leaves the event to the button, so its click still fires.
		return false;
	}
}
