package com.renlatro.core.charge;

import com.renlatro.baseHttp.model.ServerChargeResponse;
import com.renlatro.dialog.PayProgressDialog;
import com.renlatro.dialog.PaymentDialog;
import com.renlatro.jplugin.SdkBootstrap;
import com.renlatro.util.networkstatus.SdkInfo;

/**
 * Handles a charge reply that the user confirms before the charge goes on. A reply that is not
 * OK ends the charge with its message.
 */
public final class ChargeHandler {

	private static ServerChargeResponse handled;
	private final PaymentDialog payDialog;
	private final DialogCallback listener;

	public ChargeHandler(PaymentDialog payDialog, PayProgressDialog payPanel, String uniqueId, SdkBootstrap dataStore,
			SdkInfo sdkInfo, DialogCallback listener) {
		this.payDialog = payDialog;
		this.listener = listener;
	}

	/**
	 * Forgets the reply of the last charge.
	 */
	public static void reset() {
		handled = null;
	}

	public void handle(ServerChargeResponse response) {
		if (response == null || response == handled) {
			return;
		}
		handled = response;
		if (response.getReturnCode() != FlowHelper.CODE_OK) {
			listener.onResult(PaymentHandler.STATUS_CLIENT, response.getReturnMsg(), 1001);
			return;
		}
		PaymentHandler.confirm(payDialog, listener);
	}
}
