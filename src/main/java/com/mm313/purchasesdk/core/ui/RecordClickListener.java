/*
 * Opens the prompt address from BaseDialog with an ACTION_VIEW intent started from the dialog's
 * host context.
 */
package com.mm313.purchasesdk.core.ui;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

/**
 * The pay record row: opens the record page in the browser.
 */
final class RecordClickListener implements View.OnClickListener {

	private final PaymentDialog dialog;

	RecordClickListener(PaymentDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void onClick(View view) {
		// Reads the static, so it is the address of the order last passed to initDialog.
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(BaseDialog.getRecordUrl()));
		PaymentDialog.getHostContext(dialog).startActivity(intent);
	}
}
