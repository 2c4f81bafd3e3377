package com.renlatro.core.charge;

import android.app.Activity;

import com.renlatro.baseHttp.model.ServerChargeResponse;
import com.renlatro.dialog.ChargeCallback;
import com.renlatro.dialog.PayProgressDialog;
import com.renlatro.dialog.PaymentDialog;
import com.renlatro.dialog.TipDialogHelper;
import com.renlatro.jplugin.ChargeManager;
import com.renlatro.jplugin.SdkBootstrap;
import com.renlatro.util.networkstatus.SdkInfo;

/**
 * Shows a charge reply to the user: the confirm dialog with the reply's pay tips (confirm goes
 * on, cancel ends the charge as cancelled), or the wait dialog with its wait tips.
 */
public final class PaymentHandler {

	/** ChargeManager's status for a flow ended on the client. */
	static final int STATUS_CLIENT = 96;
	/** The error code of a cancel, reported to the host as 4. */
	static final int ERROR_CANCEL = 3;

	private final Activity activity;
	private final PaymentDialog payDialog;
	private final PayProgressDialog payPanel;
	private final DialogCallback listener;

	public PaymentHandler(Activity activity, PaymentDialog payDialog, PayProgressDialog payPanel,
			ServerChargeResponse response, SdkBootstrap dataStore, SdkInfo sdkInfo, DialogCallback listener,
			boolean isAuthServer) {
		this.activity = activity;
		this.payDialog = payDialog;
		this.payPanel = payPanel;
		this.listener = listener;
	}

	public void showTips() {
		if (activity == null || activity.isFinishing()) {
			return;
		}
		confirm(payDialog, listener);
	}

	public void showWait() {
		if (activity == null || activity.isFinishing()) {
			return;
		}
		TipDialogHelper.showFeeWaitTip(payPanel);
	}

	static void confirm(final PaymentDialog dialog, final DialogCallback listener) {
		dialog.setCallback(new ChargeCallback() {
			@Override
			public void onStart() {
				listener.onRetry();
			}

			@Override
			public void onFinish() {
				dialog.dismiss();
				listener.onResult(STATUS_CLIENT, "", ERROR_CANCEL);
			}
		});
		TipDialogHelper helper = TipDialogHelper.getInstance();
		helper.setContext(ChargeManager.getInstance().getContext());
		helper.showPayTip(dialog);
	}
}
