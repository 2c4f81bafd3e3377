package com.renlatro.core.charge;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.telephony.SmsManager;

import com.renlatro.baseHttp.model.ServerChargeResponse;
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
 * shows. Paying sends the reply's SMS text to its SMS number, sendNum times, through SmsManager:
 * all of them reported sent is a success; a failure or a timeout ends the charge unpaid.
 */
public final class PaymentHandler {

	/** The action of the intents that report the charge's SMS sent, followed by its requestId. */
	static final String ACTION_SENT = "com.renlatro.charge.SMS_SENT.";
	/** How long each SMS may take to be reported sent, in ms, as the purchase SDK's SmsTimer waits. */
	public static final long SEND_TIMEOUT = 60000L;
	/** The message of a charge whose SMS failed. */
	static final String MESSAGE_FAILED = "短信发送失败";
	/** The message of a charge whose SMS was not reported sent in time. */
	static final String MESSAGE_TIMEOUT = "短信发送超时";
	/** ChargeManager's status for a flow ended on the client. */
	static final int STATUS_CLIENT = 96;
	/** The error code of a cancel, reported to the host as 4. */
	static final int ERROR_CANCEL = 3;
	/** The error code of a charge whose SMS were not all sent, reported to the host as 6 with its message. */
	static final int ERROR_UNPAID = 1001;

	private final Activity activity;
	private final PaymentDialog payDialog;
	private final PayProgressDialog payPanel;
	private final ServerChargeResponse response;
	private final DialogCallback listener;

	public PaymentHandler(Activity activity, PaymentDialog payDialog, PayProgressDialog payPanel,
			ServerChargeResponse response, SdkBootstrap dataStore, SdkInfo sdkInfo, DialogCallback listener,
			boolean isAuthServer) {
		this.activity = activity;
		this.payDialog = payDialog;
		this.payPanel = payPanel;
		this.response = response;
		this.listener = listener;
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
		new SmsPayment().start();
	}

	/**
	 * Sends the reply's SMS one after another and ends the charge: paid when all of them were
	 * sent, unpaid when one fails or is not reported sent within {@link #SEND_TIMEOUT}.
	 */
	private final class SmsPayment extends BroadcastReceiver implements Runnable {
		private final Context context = ChargeManager.getInstance().getContext();
		private final Handler handler = new Handler(Looper.getMainLooper());
		private final String action = ACTION_SENT + response.getRequestId();
		private int sent;
		private boolean ended;

		void start() {
			IntentFilter filter = new IntentFilter(action);
			if (Build.VERSION.SDK_INT >= 33) {
				context.registerReceiver(this, filter, Context.RECEIVER_NOT_EXPORTED);
			} else {
				context.registerReceiver(this, filter);
			}
			sendNext();
		}

		private void sendNext() {
			handler.removeCallbacks(this);
			handler.postDelayed(this, SEND_TIMEOUT);
			Intent intent = new Intent(action).setPackage(context.getPackageName());
			try {
				SmsManager.getDefault().sendTextMessage(response.getSmsNumber(), null, response.getSmsText(),
						PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_IMMUTABLE), null);
			} catch (RuntimeException e) {
				end(false, MESSAGE_FAILED);
			}
		}

		@Override
		public void onReceive(Context ctx, Intent intent) {
			if (getResultCode() != Activity.RESULT_OK) {
				end(false, MESSAGE_FAILED);
			} else if (++sent < response.getSendNum()) {
				sendNext();
			} else {
				end(true, "");
			}
		}

		/** The time is out. */
		@Override
		public void run() {
			end(false, MESSAGE_TIMEOUT);
		}

		private void end(boolean paid, String message) {
			if (ended) {
				return;
			}
			ended = true;
			handler.removeCallbacks(this);
			context.unregisterReceiver(this);
			if (paid) {
				listener.onRetry();
			} else {
				listener.onResult(STATUS_CLIENT, message, ERROR_UNPAID);
			}
		}
	}
}
