/*
 * Closes the dialog, then reports the current status code to the global callback's onDialogShow
 * with the dialog's order and owner activity.
 */
package com.mm313.purchasesdk.core.ui;

import android.view.View;

import com.mm313.purchasesdk.core.BasePurchase;
import com.mm313.purchasesdk.core.config.GlobalConfig;

/**
 * The close button of a pay dialog: the dialog closes and the order ends with the code it stands
 * at, through the result page.
 */
final class ClickListener implements View.OnClickListener {

	private final BaseDialog dialog;

	ClickListener(BaseDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void onClick(View view) {
		// Dismissed first, so this dialog is gone before the callback shows anything next.
		dialog.dismiss();
		GlobalConfig.getCallback().onDialogShow(BasePurchase.getStatusCode(), null, dialog.orderInfo,
				dialog.getOwnerActivity(), null);
	}
}
