package com.renlatro.core.charge;

import android.app.Activity;

import com.renlatro.baseHttp.model.ServerChargeBaseResponse;
import com.renlatro.baseHttp.model.ServerChargeResponse;
import com.renlatro.baseHttp.request.ReplyCallback;
import com.renlatro.dialog.ChargeCallback;
import com.renlatro.dialog.DialogManager;
import com.renlatro.dialog.PayConfigState;
import com.renlatro.dialog.PayProgressDialog;
import com.renlatro.dialog.PaymentDialog;
import com.renlatro.dialog.PrivacyDialog;
import com.renlatro.dialog.TipDialogHelper;
import com.renlatro.jplugin.ChargeManager;
import com.renlatro.jplugin.SdkBootstrap;
import com.renlatro.util.networkstatus.SdkInfo;

/**
 * Carries a charge reply to its payment. showTips shows the confirm dialog with the reply's pay
 * tips: confirm asks for the privacy consent when the init reply wants the auth tips, then pays;
 * cancel ends the charge as cancelled. showWait pays at once, under the wait dialog that the caller
 * shows. Paying asks the charge server to bill the charge: a confirmed payment is a success, any
 * other answer ends the charge with the server's message.
 */
public final class PaymentHandler {

	/** The charge server's path that bills a charge. */
	public static final String PATH = "pay";
	/** ChargeManager's status for a flow ended on the client. */
	static final int STATUS_CLIENT = 96;
	/** The error code of a cancel, reported to the host as 4. */
	static final int ERROR_CANCEL = 3;
	/** The error code of a payment the server did not confirm, reported to the host as 6 with its message. */
	static final int ERROR_UNPAID = 1001;

	private final Activity activity;
	private final PaymentDialog payDialog;
	private final PayProgressDialog payPanel;
	private final ServerChargeResponse response;
	private final SdkBootstrap dataStore;
	private final SdkInfo sdkInfo;
	private final DialogCallback listener;

	public PaymentHandler(Activity activity, PaymentDialog payDialog, PayProgressDialog payPanel,
			ServerChargeResponse response, SdkBootstrap dataStore, SdkInfo sdkInfo, DialogCallback listener,
			boolean isAuthServer) {
		this.activity = activity;
		this.payDialog = payDialog;
		this.payPanel = payPanel;
		this.response = response;
		this.dataStore = dataStore;
		this.sdkInfo = sdkInfo;
		this.listener = listener;
	}

	/**
	 * The payment request as the server reads it.
	 */
	static final class PayRequest {
		String sessionid;
		String requestId;
		String uniqueid;
		String cid;
		String vcode;
		int sendNum;
	}

	public void showTips() {
		if (activity != null && activity.isFinishing()) {
			return;
		}
		payDialog.setCallback(new ChargeCallback() {
			@Override
			public void onStart() {
				payDialog.dismiss();
				consent();
			}

			@Override
			public void onFinish() {
				payDialog.dismiss();
				listener.onResult(STATUS_CLIENT, "", ERROR_CANCEL);
			}
		});
		TipDialogHelper helper = TipDialogHelper.getInstance();
		helper.setContext(ChargeManager.getInstance().getContext());
		helper.showPayTip(payDialog);
	}

	public void showWait() {
		if (activity != null && activity.isFinishing()) {
			return;
		}
		pay();
	}

	private void consent() {
		final PrivacyDialog privacy = DialogManager.getInstance().getPrivacyDialog();
		if (privacy == null || !PayConfigState.getInstance().isShowAuthTips()) {
			TipDialogHelper.showFeeWaitTip(payPanel);
			pay();
			return;
		}
		privacy.setCallback(new ChargeCallback() {
			@Override
			public void onStart() {
				pay();
			}

			@Override
			public void onFinish() {
				privacy.dismiss();
				listener.onResult(STATUS_CLIENT, "", ERROR_CANCEL);
			}
		});
		privacy.show();
	}

	private void pay() {
		PayRequest request = new PayRequest();
		request.sessionid = SessionManager.getInstance().getSessionId();
		request.requestId = response.getRequestId();
		request.uniqueid = response.getUniqueid();
		request.cid = sdkInfo.sdkId;
		request.vcode = sdkInfo.versionCode;
		request.sendNum = response.getSendNum();
		dataStore.createRequester().post(PATH, request, ServerChargeBaseResponse.class,
				new ReplyCallback<ServerChargeBaseResponse>() {
					@Override
					public void onSuccess(ServerChargeBaseResponse reply) {
						ServerChargeResponse answer = new ServerChargeResponse(reply);
						if (answer.getReturnCode() == FlowHelper.CODE_OK) {
							listener.onRetry();
						} else {
							onFailure(answer.getReturnMsg());
						}
					}

					@Override
					public void onFailure(String message) {
						listener.onResult(STATUS_CLIENT, message, ERROR_UNPAID);
					}
				});
	}
}
