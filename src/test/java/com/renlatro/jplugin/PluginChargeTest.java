/*
 * Drives whole charges from the example host. Each test starts a fresh charge server and plug-in,
 * builds the host activity, and waits for init and the plug-in art. It then asks for a charge and
 * builds the JPay activity the host started. Dialogs are found through ShadowDialog and tapped
 * with touch events, and results are read from HostActivity's static charge code and message.
 * Worked prices: 200 fen shows as 2.00 yuan and gets the confirm dialog, 50 fen shows as 0.50 yuan
 * and goes straight to the wait dialog, and 0 is refused by the server.
 */
package com.renlatro.jplugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.telephony.SmsManager;
import android.view.MotionEvent;
import android.view.View;

import com.google.gson.JsonObject;
import com.mm313.purchasesdk.sms.SmsNetwork;
import com.renlatro.core.charge.PaymentHandler;
import com.renlatro.dialog.NetworkErrorDialog;
import com.renlatro.dialog.PayProgressDialog;
import com.renlatro.dialog.PaymentDialog;
import com.renlatro.dialog.PluginResourceLoader;
import com.renlatro.dialog.PrivacyDialog;
import com.renlatro.dialog.ResultDialog;
import com.renlatro.example.HostActivity;
import com.renlatro.server.ChargeServer;
import com.renlatro.util.PrefsUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * Charges that the example host starts through PluginImp.charge, against the charge server's
 * stand-in (prices in fen: from 1 yuan on it asks for a confirm); their SMS go to SmsNetwork.
 */
@RunWith(RobolectricTestRunner.class)
public class PluginChargeTest {

	private static final String PRODUCT = "金币";

	private ChargeServer server;
	private Activity host;

	@Before
	public void setUp() throws Exception {
		server = ChargeServer.start();
		PluginImpTest.reset();
		host = Robolectric.buildActivity(HostActivity.class).setup().get();
		PluginImpTest.awaitInit(server);
		await(() -> PluginResourceLoader.loaded);
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/**
	 * Runs the main looper and sleeps 50 ms for up to 200 rounds, about 10 s. When time runs out
	 * it returns quietly, leaving the caller's asserts to report the failure.
	 */
	private static void await(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
	}

	/** The host asks for a charge and the JPay activity it asked for starts. */
	private Activity charge(String price) {
		// Reset to -1 so that a later wait on chargeCode != -1 sees only this charge's result.
		HostActivity.chargeCode = -1;
		HostActivity.charge(price, PRODUCT, "100 枚金币");
		// The activity the host started is built from the intent it recorded, so the JPay flow
		// runs in a second HostActivity.
		return Robolectric.buildActivity(HostActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
	}

	private static void tap(View view) {
		// A down and then an up touch at the view's top-left corner, so the tap goes through touch
		// handling rather than performClick.
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
	}

	private static Dialog awaitDialog(Class<? extends Dialog> type) throws InterruptedException {
		// Waits until the latest dialog is of the type and showing; if the wait ran out, the
		// assert then fails the test.
		await(() -> type.isInstance(ShadowDialog.getLatestDialog()) && ShadowDialog.getLatestDialog().isShowing());
		assertTrue(type.isInstance(ShadowDialog.getLatestDialog()));
		return ShadowDialog.getLatestDialog();
	}

	private static ShadowSmsManager sms() {
		return shadowOf(SmsManager.getDefault());
	}

	/** The charge's SMS is sent and no network reports it: the charge runs into its timeout. */
	private static void timeOut() throws InterruptedException {
		await(() -> sms().getLastSentTextMessageParams() != null);
		// Advancing the looper clock by SEND_TIMEOUT fires the charge's timeout at once instead of
		// waiting in real time.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(PaymentHandler.SEND_TIMEOUT));
		await(() -> HostActivity.chargeCode != -1);
	}

	@Test
	public void confirmShowsTheReplyTipsAndCancelGives4ThenBusyAndTooFast() throws Exception {
		Activity jpay = charge("200");
		PaymentDialog confirm = (PaymentDialog) awaitDialog(PaymentDialog.class);
		JsonObject request = server.requests("charge").get(0);
		assertEquals("200", ChargeServer.text(request, "price"));
		assertEquals(PRODUCT, ChargeServer.text(request, "productName"));
		assertEquals("\n\n您将购买「金币」，资费 2.00 元。", confirm.getInfoTextOne().getText().toString());
		assertEquals("应用 " + HostActivity.APP_ID + " 的付费内容由运营商代收费用。", confirm.getFooterText().getText().toString());
		// the art of JPlugin.apk
		assertNotNull(confirm.getCancelButton().getBackground());

		// A second charge while the first is still open is turned away with a toast, and
		// chargeCode stays at -1.
		HostActivity.charge("200", PRODUCT, "");
		assertEquals("已有支付正在进行，请稍后再试 !", ShadowToast.getTextOfLatestToast());
		assertEquals(-1, HostActivity.chargeCode);

		tap(confirm.getCancelButton());
		assertEquals(4, HostActivity.chargeCode);
		assertTrue(jpay.isFinishing());

		// Charging again right after the cancel gives 5 rather than a new dialog.
		HostActivity.charge("200", PRODUCT, "");
		assertEquals(5, HostActivity.chargeCode);
	}

	@Test
	public void noConfirmShowsTheWaitTipsAndTheUnpaidChargeGives6() throws Exception {
		charge("50");
		PayProgressDialog wait = (PayProgressDialog) awaitDialog(PayProgressDialog.class);
		// 50 fen is below 1 yuan, so there is no confirm; the wait dialog shows 0.50 yuan in both
		// its tip and status text.
		assertEquals("正在为「金币」支付 0.50 元，请稍候。", wait.getTipText().getText().toString());
		assertEquals("\n\n您将购买「金币」，资费 0.50 元。", wait.getStatusText().getText().toString());

		timeOut();
		assertEquals(6, HostActivity.chargeCode);
		assertEquals("短信发送超时", HostActivity.chargeMessage);
	}

	@Test
	public void paidChargeGives0AndReportsItsResult() throws Exception {
		charge("50");
		await(() -> sms().getLastSentTextMessageParams() != null);
		ShadowSmsManager.TextSmsParams sent = sms().getLastSentTextMessageParams();
		// each SMS the network reports sent, the next one follows
		for (int i = 0; i < 200 && HostActivity.chargeCode == -1; i++) {
			SmsNetwork.deliverLast(host);
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
		assertEquals(0, HostActivity.chargeCode);
		await(() -> !server.requests("result").isEmpty());
		JsonObject result = server.requests("result").get(0);
		// state 1: the charge was paid
		assertEquals("1", ChargeServer.text(result, "state"));
		// The SMS went to the server's number, and its text names the product and the requestId
		// that the result report carries.
		assertEquals(ChargeServer.SMS_NUMBER, sent.getDestinationAddress());
		assertEquals("付费 " + PRODUCT + " " + ChargeServer.text(result, "requestId"), sent.getText());
	}

	@Test
	public void privacyAgreePaysAndCancelGives4() throws Exception {
		charge("200");
		tap(((PaymentDialog) awaitDialog(PaymentDialog.class)).getConfirmButton());
		PrivacyDialog privacy = (PrivacyDialog) awaitDialog(PrivacyDialog.class);
		tap(privacy.findViewById(10002));
		// The result dialog is already the latest one right after the tap, with no looper run in
		// between.
		assertTrue(ShadowDialog.getLatestDialog() instanceof ResultDialog);
		timeOut();
		assertEquals(6, HostActivity.chargeCode);
		// Cleared so the assertNull below proves the second charge sent no SMS.
		sms().clearLastSentTextMessageParams();

		// the charge interval is over
		PrefsUtil.saveTime(0L);
		charge("200");
		tap(((PaymentDialog) awaitDialog(PaymentDialog.class)).getConfirmButton());
		tap(awaitDialog(PrivacyDialog.class).findViewById(10003));
		assertEquals(4, HostActivity.chargeCode);
		assertNull(sms().getLastSentTextMessageParams());
	}

	@Test
	public void serverFailureGives3WithItsMessage() throws Exception {
		// The server rejects a price of 0, and its message reaches the host with code 3.
		charge("0");
		await(() -> HostActivity.chargeCode != -1);
		assertEquals(3, HostActivity.chargeCode);
		assertEquals("bad price", HostActivity.chargeMessage);
	}

	@Test
	public void noNetworkShowsTheNetworkDialogAndCancelGives9() throws Exception {
		ConnectivityManager connectivity = (ConnectivityManager) host.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network, the charge stops at the network dialog before any charge request
		// reaches the server.
		shadowOf(connectivity).setActiveNetworkInfo(null);
		Activity jpay = charge("200");
		tap(awaitDialog(NetworkErrorDialog.class).findViewById(10004));
		assertEquals(9, HostActivity.chargeCode);
		assertTrue(jpay.isFinishing());
		assertTrue(server.requests("charge").isEmpty());
	}
}
