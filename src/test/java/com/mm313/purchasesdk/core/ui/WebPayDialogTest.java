/*
 * Checks the web pay dialog that DialogCallback.showResultPage opens for an encoded page address.
 * The dialog must show, its web view must have loaded the decoded address, and a click on view 2
 * must close it and post exactly one message to the task handler. The handler copies every message
 * it receives into a list, so the test can read what was posted once the main looper has run.
 */
package com.mm313.purchasesdk.core.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.mm313.purchasesdk.core.ResultDispatcher;
import com.mm313.purchasesdk.core.config.GlobalConfig;
import com.mm313.purchasesdk.core.model.OrderInfo;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The web pay page opens on its address; its close button hands the order back to the task thread. */
@RunWith(RobolectricTestRunner.class)
public class WebPayDialogTest {

	@Test
	public void webPayPageLoadsItsAddressAndCloseReportsBack() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		GlobalConfig.initScreenLayout(activity);
		final List<Message> sent = new ArrayList<Message>();
		Handler task = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				// The looper recycles a message after handleMessage returns, so a copy is kept
				// rather than the original.
				sent.add(Message.obtain(msg));
			}
		};
		OrderInfo info = new OrderInfo();
		ResultDispatcher dispatcher = new ResultDispatcher(task, task, null, info);
		// the page's address comes URL-encoded, as the code decodes it
		new DialogCallback().showResultPage(activity, 102, "http%3A%2F%2F127.0.0.1%3A8%2Fpay%3Forder%3D1",
				dispatcher, task, task, null, info);

		WebViewDialog dialog = (WebViewDialog) ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		// Decoding %3A, %2F, %3F and %3D gives back ':', '/', '?' and '=', which yields the plain
		// address asserted here.
		assertEquals("http://127.0.0.1:8/pay?order=1", shadowOf(WebViewDialog.getWebView(dialog)).getLastLoadedUrl());

		dialog.getWindow().getDecorView().findViewById(2).performClick();
		// Whatever the click posted to the main looper runs here, before the list is checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(dialog.isShowing());
		assertEquals(1, sent.size());
		assertEquals(2, sent.get(0).what);
		assertEquals(2, sent.get(0).arg1); // the task thread queries the order
		// obj carries the very dispatcher that was passed to showResultPage.
		assertSame(dispatcher, sent.get(0).obj);
	}
}
