/*
 * Applies a new check. It updates the shared pay code items, shows the check image in the header
 * and stores the check id on the order. It then clears the code field, sets it to digit input and
 * focuses it.
 */
package com.mm313.purchasesdk.core.ui;

import android.text.InputType;
import android.widget.EditText;

import com.mm313.purchasesdk.core.model.AuthCallback;

/**
 * Waits for the new check that the get-code link asked for, then shows its image, takes its id
 * for the order that confirm submits and opens the check code field.
 */
final class PurchaseListener {

	private final PurchaseDialog dialog;

	PurchaseListener(PurchaseDialog dialog) {
		this.dialog = dialog;
	}

	void onPayInfo(AuthCallback payInfo) {
		BaseDialog.payCodeInfo = payInfo.getPayCodeInfo();
		PurchaseDialog.getHeaderImage(dialog).setImageBitmap(payInfo.getLicenseImage());
		// ConfirmClickListener later submits the order with this id and the code typed for it.
		dialog.orderInfo.setCheckId(payInfo.getCheckId());
		EditText codeEdit = PurchaseDialog.getCodeEditText(dialog);
		// Cleared so a code typed for the old image is not sent with the new id.
		codeEdit.setText("");
		codeEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
		codeEdit.setFocusable(true);
		codeEdit.setFocusableInTouchMode(true);
		codeEdit.requestFocus();
	}
}
