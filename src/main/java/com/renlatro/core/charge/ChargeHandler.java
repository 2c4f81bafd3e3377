package com.renlatro.core.charge;

import com.renlatro.baseHttp.model.ServerChargeResponse;
import com.renlatro.dialog.PayProgressDialog;
import com.renlatro.dialog.PaymentDialog;
import com.renlatro.jplugin.SdkBootstrap;
import com.renlatro.util.networkstatus.SdkInfo;

/**
 * Handles a charge reply that the user confirms before it is paid (PaymentHandler.showTips), once
 * per reply.
 */
public final class ChargeHandler {

	private static ServerChargeResponse handled;
	private final PaymentDialog payDialog;
	private final PayProgressDialog payPanel;
	private final SdkBootstrap dataStore;
	private final SdkInfo sdkInfo;
	private final DialogCallback listener;

	public ChargeHandler(PaymentDialog payDialog, PayProgressDialog payPanel, String uniqueId, SdkBootstrap dataStore,
			SdkInfo sdkInfo, DialogCallback listener) {
		this.payDialog = payDialog;
		this.payPanel = payPanel;
		this.dataStore = dataStore;
		this.sdkInfo = sdkInfo;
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
		new PaymentHandler(null, payDialog, payPanel, response, dataStore, sdkInfo, listener, false).showTips();
	}
}
