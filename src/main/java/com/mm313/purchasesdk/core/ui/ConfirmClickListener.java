/*
 * Serves both the order dialog and the SMS pay dialog. Whichever constructor ran leaves the other
 * field null, and onClick picks its branch by that. submit builds the message the task thread
 * reads, then closes the dialog.
 */
package com.mm313.purchasesdk.core.ui;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;

import com.mm313.purchasesdk.core.ResultDispatcher;

/**
 * The confirm button: the order goes to the task thread (what 2, arg1 1: order) with the order's
 * bundle, and the dialog closes. The order dialog's bundle carries the check code as entered.
 */
final class ConfirmClickListener implements View.OnClickListener {

	private PurchaseDialog purchaseDialog;

	private PaymentDialog paymentDialog;

	ConfirmClickListener(PurchaseDialog dialog) {
		this.purchaseDialog = dialog;
	}

	ConfirmClickListener(PaymentDialog dialog) {
		this.paymentDialog = dialog;
	}

	@Override
	public void onClick(View view) {
		if (purchaseDialog != null) {
			EditText codeEdit = PurchaseDialog.getCodeEditText(purchaseDialog);
			// A missing field gives an empty check code rather than null, and entered text is
			// trimmed, so " 1234 " becomes "1234".
			String code = codeEdit == null ? "" : codeEdit.getText().toString().trim();
			// Set before submit, because submit puts the order's bundle into the message.
			purchaseDialog.orderInfo.setCheckCode(code);
			submit(purchaseDialog, PurchaseDialog.getHandler(purchaseDialog),
					PurchaseDialog.getListener(purchaseDialog));
		} else {
			submit(paymentDialog, PaymentDialog.getHandler(paymentDialog),
					PaymentDialog.getListener(paymentDialog));
		}
	}

	private static void submit(BaseDialog dialog, Handler handler, ResultDispatcher listener) {
		Message message = handler.obtainMessage(2);
		message.arg1 = 1;
		// The dispatcher travels as obj so the task thread can report the result to it.
		message.obj = listener;
		message.setData(dialog.orderInfo.toBundle());
		message.sendToTarget();
		// Closing only after sending means the dialog never goes away with its order unsent.
		dialog.dismiss();
	}
}
