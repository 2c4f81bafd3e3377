package com.renlatro.jplugin.mm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.mm313.purchasesdk.HostListener;
import com.mm313.purchasesdk.core.ui.PurchaseDialog;
import com.mm313.purchasesdk.server.BillingServer;
import com.mm313.purchasesdk.service.PurchaseServiceClient;
import com.mm313.widget.dialog.ResultDialog;
import com.renlatro.core.charge.SessionManager;
import com.renlatro.dialog.PluginResourceLoader;
import com.renlatro.example.HostActivity;
import com.renlatro.jplugin.PluginImpTest;
import com.renlatro.server.ChargeServer;
import com.renlatro.statistics.EventTracker;

import jpay.mmpay.security.JSecurity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

/**
 * Charges whose charge server reply has servtype "MM": the example host asks for the stand-in's
 * MM product, and the purchase SDK orders it against the billing stand-in, which answers unpaid.
 */
@RunWith(RobolectricTestRunner.class)
public class MmChargeTest {

	private ChargeServer server;
	private BillingServer billing;
	private Activity host;

	@Before
	public void setUp() throws Exception {
		server = ChargeServer.start();
		billing = BillingServer.start();
		billing.addPayCode(ChargeServer.MM_APP_ID, ChargeServer.MM_PAY_CODE, 0, ChargeServer.MM_PRODUCT, "2.00");
		JSecurity.resetInstance();
		PurchaseServiceClient.instance = null;
		PluginImpTest.reset();
		host = Robolectric.buildActivity(HostActivity.class).setup().get();
		HostListener.onMobileNetwork(host);
		awaitInit();
		await(() -> PluginResourceLoader.loaded);
	}

	@After
	public void tearDown() {
		billing.stop();
		server.stop();
	}

	private static void await(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
	}

	private void awaitInit() throws InterruptedException {
		await(() -> server.session(SessionManager.getInstance().getSessionId()) != null);
	}

	/**
	 * The host asks for the MM product; the SDK's pay dialog opens on the JPay activity, the user
	 * confirms the check code (meanwhile paid, or not), and closing the result page ends the
	 * charge: returns the host's code.
	 */
	private int chargeMm(boolean paid) throws Exception {
		HostActivity.charge("200", ChargeServer.MM_PRODUCT, "30 天会员");
		Robolectric.buildActivity(HostActivity.class, shadowOf(host).getNextStartedActivity()).setup();
		Dialog pay = awaitDialog(PurchaseDialog.class);
		if (paid) {
			billing.markPaid(ChargeServer.MM_PAY_CODE);
		}
		ReflectionHelpers.<TextView>getField(pay, "codeEditText").setText(billing.getLastCheckCode());
		ReflectionHelpers.<View>getField(pay, "confirmButton").performClick();
		awaitDialog(ResultDialog.class).dismiss();
		await(() -> HostActivity.chargeCode != -1);
		return HostActivity.chargeCode;
	}

	private static Dialog awaitDialog(Class<? extends Dialog> type) throws InterruptedException {
		await(() -> type.isInstance(ShadowDialog.getLatestDialog()) && ShadowDialog.getLatestDialog().isShowing());
		assertTrue(type.getSimpleName(), type.isInstance(ShadowDialog.getLatestDialog()));
		return ShadowDialog.getLatestDialog();
	}

	@Test
	public void mmChargeOrdersThroughThePurchaseSdkAndUnpaidFails() throws Exception {
		// the billing stand-in takes the check code but nothing pays
		assertEquals(2, chargeMm(false));
	}

	@Test
	public void paidMmOrderSucceeds() throws Exception {
		assertEquals(0, chargeMm(true));
	}

	@Test
	public void jarVersion301GoesThroughMmChargeLauncher() throws Exception {
		HostActivity.plugin.init(host, HostActivity.CID, HostActivity.VCODE, HostActivity.APP_ID,
				HostActivity.PUP_CHANNEL_ID, "3.0.1", HostActivity.APK_VERSION);
		await(() -> {
			JsonObject session = server.session(SessionManager.getInstance().getSessionId());
			return session != null && "3.0.1".equals(ChargeServer.text(session, "jarver"));
		});
		assertEquals(2, chargeMm(false));
		// the branch's own mark among the charge's events, kept or already saved to their file
		String events;
		synchronized (EventTracker.getInstance()) {
			File saved = new File(host.getFilesDir(), "jplugin_events.txt");
			events = ReflectionHelpers.getField(EventTracker.getInstance(), "events")
					+ (saved.exists() ? new String(Files.readAllBytes(saved.toPath())) : "");
		}
		assertTrue(events, events.contains(" domm301"));
	}
}
