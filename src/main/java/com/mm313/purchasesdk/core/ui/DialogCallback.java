/*
 * Keeps a reference to the one pay dialog on screen and routes the service's requests to open the
 * SMS pay, order, web pay or result dialog. Every open goes through show, which closes the current
 * dialog before recording and showing the next, so at most one is tracked. showPayInfo forwards a
 * new check to the open order dialog's PurchaseListener. dismiss and onDismiss clear the reference
 * so later calls do not reach a closed dialog.
 */
package com.mm313.purchasesdk.core.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;

import com.mm313.purchasesdk.core.ResultDispatcher;
import com.mm313.purchasesdk.core.config.GlobalConfig;
import com.mm313.purchasesdk.core.model.AuthCallback;
import com.mm313.purchasesdk.core.model.OrderInfo;
import com.mm313.widget.dialog.ResultDialog;

import java.util.HashMap;
import java.util.Map;

/**
 * Opens and closes the purchase dialogs for the service: one dialog at a time.
 */
public final class DialogCallback {

	/**
	 * The dialog currently shown, or null; only show sets it.
	 */
	private BaseDialog dialog;

	/** The pay dialog after the auth step: as showPayDialog. */
	public void showDialog(Activity activity, AuthCallback payInfo, OrderInfo info) {
		showPayDialog(activity, payInfo, info);
	}

	/**
	 * The pay dialog: an SMS pay code (style 1) gets the SMS pay dialog, any other the order
	 * dialog with its check code. Both answer to the task thread that the auth step named.
	 */
	public void showPayDialog(Activity activity, AuthCallback payInfo, OrderInfo info) {
		Handler taskHandler = payInfo.getTaskHandler();
		// Style 1 is the SMS pay code; any other value, such as 0 or 2, takes the order dialog
		// path.
		if (info.getPaycodeStyle() == 1) {
			show(new PaymentDialog(activity, taskHandler, GlobalConfig.getCallback(), info, this));
		} else {
			// The task handler is passed as both the ui handler and the task handler.
			showOrderDialog(activity, 0, GlobalConfig.getCallback(), taskHandler, taskHandler, info,
					payInfo);
		}
	}

	/** The order dialog with the pay code's items and the check code field. */
	public void showOrderDialog(Context context, int code, ResultDispatcher listener, Handler uiHandler,
			Handler handler, OrderInfo info, AuthCallback payInfo) {
		// Set before the dialog is created, so the static already holds this order's items when
		// the new dialog reads it.
		BaseDialog.payCodeInfo = payInfo.getPayCodeInfo();
		show(new PurchaseDialog(context, uiHandler, handler, listener, payInfo, info, this));
	}

	/** A new check came back for the order dialog's get-code link. */
	public void showPayInfo(AuthCallback payInfo) {
		// Only an order dialog has a get-code link. With any other dialog open, or none, the check
		// is dropped.
		if (dialog instanceof PurchaseDialog) {
			PurchaseListener callback = PurchaseDialog.getCallback((PurchaseDialog) dialog);
			// The callback stays null until the get-code link is tapped, so a check nobody asked
			// for is ignored.
			if (callback != null) {
				callback.onPayInfo(payInfo);
			}
		}
	}

	/** An error that ends the order: the result page with its code. */
	public void showErrorDialog(Context context, int code, String extra, ResultDispatcher listener,
			Handler uiHandler, Handler callbackHandler, Map params, OrderInfo info) {
		// The open dialog closes first. The result dialog is not tracked, so a later dismiss does
		// not close it.
		dismiss(context);
		new ResultDialog(context, code, info, listener, params, callbackHandler).show();
	}

	/** The web pay page at the given address. */
	public void showResultPage(Context context, int code, String url, ResultDispatcher listener,
			Handler uiHandler, Handler callbackHandler, Map params, OrderInfo info) {
		show(new WebViewDialog(context, listener, uiHandler, callbackHandler, url, code,
				params == null ? null : new HashMap(params), info, this));
	}

	/** Closes the dialog that is open, if any. */
	public void dismiss(Context context) {
		// Cleared before dismissing, so the field is null whether or not the dialog was still
		// showing.
		BaseDialog open = dialog;
		dialog = null;
		if (open != null && open.isShowing()) {
			open.dismiss();
		}
	}

	/** The open dialog closed itself. */
	public void onDismiss() {
		dialog = null;
	}

	/** A dialog's close button: as dismiss. */
	public void onClose(Context context) {
		dismiss(context);
	}

	private void show(BaseDialog next) {
		// Closing the previous dialog first keeps only one on screen.
		dismiss(null);
		dialog = next;
		next.show();
	}
}
