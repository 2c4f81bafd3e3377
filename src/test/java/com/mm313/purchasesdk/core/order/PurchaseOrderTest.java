/*
 * Drives full orders through PurchaseFacade against a local BillingServer and inspects the dialogs
 * by reflection and view-tree walks: the check-code PurchaseDialog for the type 0 pay code, the
 * SMS PaymentDialog for a type 1 one, and the ResultDialog each order ends on. closeResultPage
 * ties the shown code to the listener's, setUp matches PurchaseFacadeTest, and the saved timeout
 * is put back after each test because the SMS test lowers it.
 */
package com.mm313.purchasesdk.core.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.mm313.purchasesdk.HostListener;
import com.mm313.purchasesdk.PurchaseFacade;
import com.mm313.purchasesdk.core.config.GlobalConfig;
import com.mm313.purchasesdk.core.ui.PaymentDialog;
import com.mm313.purchasesdk.core.ui.PurchaseDialog;
import com.mm313.purchasesdk.server.BillingServer;
import com.mm313.purchasesdk.service.PurchaseServiceClient;
import com.mm313.purchasesdk.sms.SmsNetwork;
import com.mm313.widget.dialog.ResultDialog;

import jpay.mmpay.security.JSecurity;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

/** The order job as a host starts it: pay dialog, check code, the stand-in's answer, result page. */
@RunWith(RobolectricTestRunner.class)
public class PurchaseOrderTest {
	private static final String PAY_CODE = "30000100001";
	private static final String SMS_CODE = "30000100002";

	private BillingServer billing;
	private Activity host;
	private final PurchaseFacade facade = new PurchaseFacade();
	/**
	 * Read at construction, before any test changes it, so tearDown can put the static value back.
	 */
	private final int timeout = GlobalConfig.getTimeout();

	private final HostListener listener = new HostListener();

	@Before
	public void setUp() throws Exception {
		JSecurity.resetInstance();
		PurchaseServiceClient.instance = null;
		billing = BillingServer.start();
		billing.addPayCode("300001", PAY_CODE, 0, "Sword", "2.00");
		host = Robolectric.buildActivity(Activity.class).setup().get();
		HostListener.onMobileNetwork(host);
		facade.setAppInfo("300001", "APPKEY01");
	}

	@After
	public void tearDown() {
		billing.stop();
		// The SMS test sets the static timeout to 2; without this reset the next test would
		// inherit that value.
		ReflectionHelpers.setStaticField(GlobalConfig.class, "timeout", timeout);
	}

	@Test
	public void orderShowsThePayDialogAndTheUnpaidResult() throws Exception {
		facade.order(host, PAY_CODE, 1, listener);
		PurchaseDialog dialog = HostListener.await(PurchaseDialog.class);
		List<String> texts = texts(dialog.getWindow().getDecorView());
		// texts gathers every TextView on the dialog, so the item name and price must each appear
		// somewhere in it.
		assertTrue(texts.toString(), texts.contains("Sword") && texts.contains("2.00"));
		// The price text must carry the color that the server's item list marks for it.
		assertEquals(0xFFFF6600, price(dialog.getWindow().getDecorView()).getCurrentTextColor());
		checkImage(dialog);

		// no check code: the stand-in refuses it, and the result page shows its code
		confirm(dialog, "");
		// With an empty check code the billing server refuses the order, which ends on 245.
		assertEquals(245, closeResultPage());
		assertSecurityReportEncrypted();

		// 获取 shows a new check image; the code read off it is taken, but nothing pays
		facade.order(host, PAY_CODE, 1, listener);
		dialog = HostListener.await(PurchaseDialog.class);
		Bitmap first = checkImage(dialog);
		// Clicking codeLink requests a new image; the loop compares bitmap references, waiting up
		// to about five seconds for a different one to be set.
		ReflectionHelpers.<View>getField(dialog, "codeLink").performClick();
		for (int i = 0; i < 500 && checkImage(dialog) == first; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		assertNotSame(first, checkImage(dialog));
		// The server's last issued check code is accepted, but with nothing paid the order ends on
		// 246.
		confirm(dialog, billing.getLastCheckCode());
		assertEquals(246, closeResultPage());
	}

	@Test
	public void orderPaidMeanwhileEndsOrdered() throws Exception {
		facade.order(host, PAY_CODE, 1, listener);
		PurchaseDialog dialog = HostListener.await(PurchaseDialog.class);
		// Marking the code paid after the dialog opens but before confirming makes the order end
		// on 102.
		billing.markPaid(PAY_CODE);
		confirm(dialog, billing.getLastCheckCode());
		assertEquals(102, closeResultPage());
	}

	@Test
	public void smsOrderTimesOutUnlessDelivered() throws Exception {
		billing.addPayCode("300001", SMS_CODE, 1, "Shield", "1.00");
		// A timeout of 2 lowers the wait for delivery, so the undelivered order ends quickly on
		// 1214.
		ReflectionHelpers.setStaticField(GlobalConfig.class, "timeout", 2);
		facade.order(host, SMS_CODE, 1, listener);
		PaymentDialog dialog = HostListener.await(PaymentDialog.class);
		List<String> texts = texts(dialog.getWindow().getDecorView());
		assertTrue(texts.toString(), texts.contains("Shield") && texts.contains("1.00"));
		ReflectionHelpers.<View>getField(dialog, "confirmButton").performClick();
		assertEquals(1214, closeResultPage());

		facade.order(host, SMS_CODE, 1, listener);
		ReflectionHelpers.<View>getField(HostListener.await(PaymentDialog.class), "confirmButton").performClick();
		// SmsNetwork.deliverLast is retried with the looper until it succeeds, for about five
		// seconds at most, after which the order ends on 1001.
		for (int i = 0; i < 500 && !SmsNetwork.deliverLast(host); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		assertEquals(1001, closeResultPage());
		assertSecurityReportEncrypted();
	}

	/** On another carrier's SIM the SMS order sends nothing and ends on the status it reached. */
	@Test
	public void smsOrderOnAnotherCarriersSimEndsWithoutSending() throws Exception {
		billing.addPayCode("300001", SMS_CODE, 1, "Shield", "1.00");
		facade.order(host, SMS_CODE, 1, listener);
		PaymentDialog dialog = HostListener.await(PaymentDialog.class);
		// Switching the operator after the dialog opens makes the carrier check fail at
		// confirmation.
		shadowOf((TelephonyManager) host.getSystemService(Context.TELEPHONY_SERVICE)).setSimOperator("46003");
		ReflectionHelpers.<View>getField(dialog, "confirmButton").performClick();
		assertEquals(286, closeResultPage());
		// No data message went out through the shadowed SmsManager.
		assertNull(shadowOf(SmsManager.getDefault()).getLastSentDataMessageParams());
	}

	/** The result page shows the order's code with its text; closing it hands the code to the host. */
	private int closeResultPage() throws InterruptedException {
		ResultDialog result = HostListener.await(ResultDialog.class);
		String shown = texts(result.getWindow().getDecorView()).toString();
		result.dismiss();
		int c = listener.awaitCode();
		// The page must show the code in parentheses, such as "(245)", and no "error" text, which
		// ties the page to the code the host receives.
		assertTrue(shown, shown.contains("(" + c + ")") && !shown.contains("error"));
		return c;
	}

	/** The check image in the pay step's code panel. */
	private static Bitmap checkImage(PurchaseDialog dialog) {
		ImageView image = ReflectionHelpers.getField(dialog, "headerImage");
		// isShown also needs every parent to be visible, so the code panel must be open.
		assertTrue(image.isShown());
		return ((BitmapDrawable) image.getDrawable()).getBitmap();
	}

	/** The security report went out encrypted with the security data of the auth reply. */
	private static void assertSecurityReportEncrypted() {
		boolean encrypted = false;
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("ActionSender")) {
			// Any ActionSender log line with this prefix counts; the loop ORs the matches over all
			// of them.
			encrypted |= item.msg.startsWith("_security_check: 300001#");
		}
		assertTrue(encrypted);
	}

	private static void confirm(PurchaseDialog dialog, String checkCode) {
		ReflectionHelpers.<TextView>getField(dialog, "codeEditText").setText(checkCode);
		// The code is typed before the click, so the dialog reads it on confirm.
		ReflectionHelpers.<View>getField(dialog, "confirmButton").performClick();
	}

	/** The info row's price value, which the server's item list marks for highlighting. */
	private static TextView price(View view) {
		// A depth-first search that returns the first TextView whose text is exactly "2.00".
		if (view instanceof TextView && ((TextView) view).getText().toString().equals("2.00")) {
			return (TextView) view;
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			TextView found = price(((ViewGroup) view).getChildAt(i));
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/**
	 * A pre-order walk: a view's own text comes before its children's, and each child's whole
	 * subtree comes before the next child's.
	 */
	private static List<String> texts(View view) {
		List<String> texts = new ArrayList<String>();
		if (view instanceof TextView) {
			texts.add(((TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
			}
		}
		return texts;
	}
}
