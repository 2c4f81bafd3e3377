/*
 * Registers a fresh PurchaseListener on the dialog, then asks the task thread for a new check with
 * message what 4, carrying the dialog's result dispatcher as obj.
 */
package com.mm313.purchasesdk.core.ui;

import android.os.Message;
import android.view.View;

/**
 * The get-code link: asks the task thread for a new check (what 4); the answer comes back
 * through DialogCallback.showPayInfo to this dialog's PurchaseListener.
 */
final class GetCodeClickListener implements View.OnClickListener {

	private final PurchaseDialog dialog;

	GetCodeClickListener(PurchaseDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void onClick(View view) {
		// Set before the request goes out, so an answer that arrives quickly already finds the
		// callback.
		PurchaseDialog.setCallback(dialog, new PurchaseListener(dialog));
		Message message = PurchaseDialog.getHandler(dialog).obtainMessage(4);
		message.obj = PurchaseDialog.getListener(dialog);
		message.sendToTarget();
	}
}
