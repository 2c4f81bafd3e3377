/*
 * Drives the example host app end to end under Robolectric. It starts a ChargeServer, builds
 * HostActivity so the plug-in initialises, then runs two plug-in charges and the four purchase SDK
 * jobs, printing each result. Work on background threads is awaited by idling the main looper and
 * sleeping 50 ms, in loops capped at 200 rounds (about ten seconds) that end early once the
 * awaited static value changes. Both servers are stopped in finally blocks even when a step
 * throws. Results come back through HostActivity's static fields, so the steps must run in this
 * order within one process.
 */
package com.renlatro.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.mm313.purchasesdk.HostListener;
import com.mm313.purchasesdk.PurchaseFacade;
import com.mm313.purchasesdk.core.ui.PurchaseDialog;
import com.mm313.purchasesdk.server.BillingServer;
import com.mm313.widget.dialog.ResultDialog;
import com.renlatro.core.charge.PaymentHandler;
import com.renlatro.core.charge.SessionManager;
import com.renlatro.dialog.DialogManager;
import com.renlatro.dialog.PayProgressDialog;
import com.renlatro.dialog.PaymentDialog;
import com.renlatro.jplugin.ChargeManager;
import com.renlatro.server.ChargeServer;
import com.renlatro.util.PrefsUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

/**
 * Starts the example host app under Robolectric against the charge server's and the billing
 * server's stand-ins and prints what each call returned (the README's start command runs it).
 */
@RunWith(RobolectricTestRunner.class)
public class HostAppRun {

	@Test
	public void run() throws Exception {
		ChargeServer server = ChargeServer.start();
		try {
			System.out.println("charge server stand-in: " + server.getBaseUrl());
			Activity host = Robolectric.buildActivity(HostActivity.class).setup().get();
			System.out.println("PluginImp.init returned " + HostActivity.initResult);
			// Init counts as done once a session id is kept or init is reported failed; after 200
			// rounds the loop gives up, and the printouts show whatever state was reached.
			for (int i = 0; i < 200 && SessionManager.getInstance().getSessionId() == null
					&& !ChargeManager.getInstance().isInitFailed(); i++) {
				shadowOf(Looper.getMainLooper()).idle();
				Thread.sleep(50);
			}
			System.out.println("init request the server got: " + server.requests("init"));
			System.out.println("session id kept: " + SessionManager.getInstance().getSessionId());
			System.out.println("init failed: " + ChargeManager.getInstance().isInitFailed());

			System.out.println("charge of 2.00 yuan, then cancel:");
			// A 200 fen charge brings up the confirm dialog; the result printed after the tap is
			// whatever the cancel wrote into chargeCode and chargeMessage.
			startCharge(host, "200");
			PaymentDialog confirm = DialogManager.getInstance().getMainDialog();
			// The dialog object exists before it is shown; waiting until it is showing means its
			// texts and cancel button are read from the shown dialog.
			for (int i = 0; i < 200 && !confirm.isShowing(); i++) {
				idle();
			}
			System.out.println("  confirm dialog: " + confirm.getInfoTextOne().getText().toString().trim()
					+ " | " + confirm.getFooterText().getText());
			tap(confirm.getCancelButton());
			System.out.println("  result: " + HostActivity.chargeCode + " " + HostActivity.chargeMessage);

			PrefsUtil.saveTime(0L); // past the least time between two charges
			System.out.println("charge of 0.50 yuan (no confirm asked):");
			// Reset so that the loop below can tell this charge's result from the first one's.
			HostActivity.chargeCode = -1;
			startCharge(host, "50");
			PayProgressDialog wait = DialogManager.getInstance().getFeeDialog();
			// The loop ends as soon as the charge callback writes a code other than -1, after at
			// most 200 rounds.
			for (int i = 0; i < 200 && HostActivity.chargeCode == -1; i++) {
				idle();
				// no network reports the charge's SMS sent: the wait runs into its timeout
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(PaymentHandler.SEND_TIMEOUT));
			}
			System.out.println("  wait dialog: " + wait.getTipText().getText());
			System.out.println("  result: " + HostActivity.chargeCode + " " + HostActivity.chargeMessage);
			runPurchase(host);
		} finally {
			server.stop();
		}
	}

	/** The purchase SDK's jobs through PurchaseFacade, against the billing server's stand-in. */
	private static void runPurchase(Activity host) throws Exception {
		BillingServer billing = BillingServer.start();
		try {
			System.out.println("billing server stand-in: " + billing.getAddress());
			// Registered before any job runs, so every request finds the pay code on this server.
			billing.addPayCode(HostActivity.APP_ID, HostActivity.PAY_CODE, 0, "金币", "2.00");
			HostListener.onMobileNetwork(host);
			PurchaseFacade purchase = HostActivity.purchase;
			// Must come before the jobs: each job's OrderInfo is built from the app id and key set
			// here.
			purchase.setAppInfo(HostActivity.APP_ID, HostActivity.APP_KEY);
			purchase.init(host, HostActivity.purchaseListener);
			// Each job reports through purchaseListener; awaitPurchase returns the line that the
			// listener wrote, or null if none came within its 200 rounds.
			System.out.println("  " + awaitPurchase());
			purchase.query(host, HostActivity.PAY_CODE, HostActivity.purchaseListener);
			System.out.println("  " + awaitPurchase());
			purchase.order(host, HostActivity.PAY_CODE, 1, HostActivity.purchaseListener);
			// order shows its pay step as a dialog on the host; the loop waits until Robolectric's
			// latest dialog is a PurchaseDialog.
			for (int i = 0; i < 200 && !(ShadowDialog.getLatestDialog() instanceof PurchaseDialog); i++) {
				idle();
			}
			System.out.println("  order: pay step shown: "
					+ (ShadowDialog.getLatestDialog() instanceof PurchaseDialog));
			// The user types the code from the image and confirms; the stand-in answers not paid.
			PurchaseDialog pay = (PurchaseDialog) ShadowDialog.getLatestDialog();
			// The dialog's private fields are reached by reflection, so these field names must
			// match PurchaseDialog's; the check code the server last issued is typed in and the
			// confirm button clicked.
			ReflectionHelpers.<TextView>getField(pay, "codeEditText").setText(billing.getLastCheckCode());
			ReflectionHelpers.<View>getField(pay, "confirmButton").performClick();
			for (int i = 0; i < 200 && !(ShadowDialog.getLatestDialog() instanceof ResultDialog); i++) {
				idle();
			}
			ShadowDialog.getLatestDialog().dismiss();
			System.out.println("  " + awaitPurchase());
			purchase.unsubscribe(host, HostActivity.PAY_CODE, HostActivity.purchaseListener);
			System.out.println("  " + awaitPurchase());
		} finally {
			billing.stop();
		}
	}

	/**
	 * Clears purchaseResult first, so that a value left by the previous job is not taken as this
	 * one's result.
	 */
	private static String awaitPurchase() throws InterruptedException {
		HostActivity.purchaseResult = null;
		for (int i = 0; i < 200 && HostActivity.purchaseResult == null; i++) {
			idle();
		}
		return HostActivity.purchaseResult;
	}

	/** Asks for the charge and starts the JPay activity that the plug-in asked for. */
	private static void startCharge(Activity host, String price) {
		HostActivity.charge(price, "金币", "100 枚金币");
		Robolectric.buildActivity(HostActivity.class, shadowOf(host).getNextStartedActivity()).setup();
	}

	private static void idle() throws InterruptedException {
		shadowOf(Looper.getMainLooper()).idle();
		Thread.sleep(50);
	}

	/** A finger down and up on the view. */
	static void tap(View view) {
		// A down and then an up at the view's top-left corner with event time 0, so the view's own
		// touch handling runs as it does for a tap.
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
	}
}
