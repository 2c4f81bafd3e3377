/*
 * Drives PurchaseFacade's init, query, unsubscribe and order against a local BillingServer,
 * checking the status code each job hands the HostListener. Each test starts with reset JSecurity
 * and PurchaseServiceClient singletons, a fresh server holding one pay code, a Robolectric
 * activity with HostListener's SIM and network, and the app id and key set on the facade.
 */
package com.mm313.purchasesdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.mm313.purchasesdk.core.PayCodeStore;
import com.mm313.purchasesdk.server.BillingServer;
import com.mm313.purchasesdk.service.PurchaseServiceClient;
import com.mm313.widget.dialog.ResultDialog;

import jpay.mmpay.security.JSecurity;

import java.net.ServerSocket;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Each job as a host starts it: PurchaseFacade, the service client and the core, on the billing stand-in. */
@RunWith(RobolectricTestRunner.class)
public class PurchaseFacadeTest {

	static final String APP_ID = "300001";
	static final String PAY_CODE = "30000100001";

	private BillingServer billing;
	private Activity host;
	private final PurchaseFacade facade = new PurchaseFacade();
	private final HostListener listener = new HostListener();

	@Before
	public void setUp() throws Exception {
		// Clearing the shared singletons keeps one test's service binding and security state from
		// leaking into the next.
		JSecurity.resetInstance();
		PurchaseServiceClient.instance = null;
		billing = BillingServer.start();
		// The pay code is added as type 0, with the name and price the dialogs later show.
		billing.addPayCode(APP_ID, PAY_CODE, 0, "Sword", "2.00");
		host = Robolectric.buildActivity(Activity.class).setup().get();
		HostListener.onMobileNetwork(host);
		facade.setAppInfo(APP_ID, "APPKEY01");
	}

	@After
	public void tearDown() {
		billing.stop();
	}

	@Test
	public void initFetchesAndStoresThePayCodeList() throws Exception {
		// -1 before init shows the store starts without this pay code; after init it should hold
		// the type 0 given in setUp.
		assertEquals(-1, PayCodeStore.getPayCodeType(APP_ID, PAY_CODE));
		facade.init(host, listener);
		assertEquals(100, listener.awaitCode());
		// The list may be stored after the listener hears 100, so the store is polled for up to
		// about five seconds.
		for (int i = 0; i < 500 && PayCodeStore.getPayCodeType(APP_ID, PAY_CODE) != 0; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		assertEquals(0, PayCodeStore.getPayCodeType(APP_ID, PAY_CODE));
	}

	@Test
	public void queryIsNotOrderedUntilPaid() throws Exception {
		facade.query(host, PAY_CODE, listener);
		// Before markPaid the server has no paid order for the code, so the query ends with 500;
		// after it, the query gives 101 with an order id.
		assertEquals(500, listener.awaitCode());

		billing.markPaid(PAY_CODE);
		facade.query(host, PAY_CODE, listener);
		assertEquals(101, listener.awaitCode());
		assertEquals(PAY_CODE, listener.result.getPayCode());
		assertNotNull(listener.result.getOrderId());
	}

	@Test
	public void unsubscribeRemovesThePaidOrder() throws Exception {
		billing.markPaid(PAY_CODE);
		facade.unsubscribe(host, PAY_CODE, listener);
		// Unsubscribing gives 103, and the following query falls back to 500 as if the code had
		// never been paid.
		assertEquals(103, listener.awaitCode());

		facade.query(host, PAY_CODE, listener);
		assertEquals(500, listener.awaitCode());
	}

	@Test
	public void paidOrderIsKeptAndTheNextOrderPassesWithoutTheServer() throws Exception {
		billing.markPaid(PAY_CODE);
		facade.query(host, PAY_CODE, listener);
		assertEquals(101, listener.awaitCode());
		String orderId = listener.result.getOrderId();
		// Points the billing property at a closed port, so the order below can pass only on what
		// the earlier query kept.
		unreachable();

		facade.order(host, PAY_CODE, 1, listener);
		HostListener.await(ResultDialog.class).dismiss();
		// The order ends on a ResultDialog that must be dismissed before 104 reaches the listener,
		// carrying the id the query returned.
		assertEquals(104, listener.awaitCode());
		assertEquals(orderId, listener.result.getOrderId());
	}

	private static void unreachable() throws Exception {
		// Port 0 asks the system for a free port; closing the socket at the end of the try leaves
		// nothing listening there, so connections are refused.
		try (ServerSocket free = new ServerSocket(0)) {
			System.setProperty(BillingServer.PROPERTY, "127.0.0.1:" + free.getLocalPort());
		}
	}

	@Test
	public void unreachableServerReportsTheNetworkError() throws Exception {
		unreachable();
		facade.query(host, PAY_CODE, listener);
		// 115 is the code the query reports when the server refuses the connection.
		assertEquals(115, listener.awaitCode());
	}
}
