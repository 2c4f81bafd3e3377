package com.renlatro.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import com.renlatro.core.charge.SessionManager;
import com.renlatro.dialog.DialogManager;
import com.renlatro.dialog.PayProgressDialog;
import com.renlatro.dialog.PaymentDialog;
import com.renlatro.jplugin.ChargeManager;
import com.renlatro.server.ChargeServer;
import com.renlatro.util.ChargeTimeUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the example host app under Robolectric against the charge server's stand-in and prints
 * what each call returned (the README's start command runs it).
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
			for (int i = 0; i < 200 && SessionManager.getInstance().getSessionId() == null
					&& !ChargeManager.getInstance().isInitFailed(); i++) {
				shadowOf(Looper.getMainLooper()).idle();
				Thread.sleep(50);
			}
			System.out.println("init request the server got: " + server.requests("init"));
			System.out.println("session id kept: " + SessionManager.getInstance().getSessionId());
			System.out.println("init failed: " + ChargeManager.getInstance().isInitFailed());

			System.out.println("charge of 2.00 yuan, then cancel:");
			startCharge(host, "200");
			PaymentDialog confirm = DialogManager.getInstance().getMainDialog();
			for (int i = 0; i < 200 && !confirm.isShowing(); i++) {
				idle();
			}
			System.out.println("  confirm dialog: " + confirm.getInfoTextOne().getText().toString().trim()
					+ " | " + confirm.getFooterText().getText());
			tap(confirm.getCancelButton());
			System.out.println("  result: " + HostActivity.chargeCode + " " + HostActivity.chargeMessage);

			Thread.sleep(ChargeTimeUtil.getChargeInterval());
			System.out.println("charge of 0.50 yuan (no confirm asked):");
			HostActivity.chargeCode = -1;
			startCharge(host, "50");
			PayProgressDialog wait = DialogManager.getInstance().getFeeDialog();
			for (int i = 0; i < 200 && HostActivity.chargeCode == -1; i++) {
				idle();
			}
			System.out.println("  wait dialog: " + wait.getTipText().getText());
			System.out.println("  result: " + HostActivity.chargeCode + " " + HostActivity.chargeMessage);
		} finally {
			server.stop();
		}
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
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
	}
}
