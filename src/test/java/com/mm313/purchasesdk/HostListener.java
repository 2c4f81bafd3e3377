/*
 * Plays the host app in the SDK's tests: it receives the purchase listener's callbacks, lets a
 * test wait for a result code or a dialog while driving Robolectric's main looper, and sets up the
 * shadowed network and SIM the SDK reads. Each wait alternates looper idling with 10 ms sleeps and
 * gives up after about ten seconds with a failed assertion.
 */
package com.mm313.purchasesdk;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.mm313.purchasesdk.core.BasePurchase;
import com.mm313.purchasesdk.core.model.OrderInfo;

import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

/** The host's side in the SDK's tests: its listener, which keeps the last result, its dialogs and its network. */
public final class HostListener implements BasePurchase.OnPurchaseListener {
	/** The order of the last query or billing result. */
	public OrderInfo result;
	/**
	 * Null while no result is pending; each callback sets it and awaitCode clears it, so the next
	 * wait needs a fresh callback.
	 */
	private Integer code;

	public void onInitFinish(int c) { code = c; }
	public void onQueryFinish(int c, OrderInfo order) { code = c; result = order; }
	public void onBillingFinish(int c, OrderInfo order) { code = c; result = order; }
	public void onUnsubscribeFinish(int c) { code = c; }

	/** Runs the main looper until a result comes, and takes its code. */
	public int awaitCode() throws InterruptedException {
		// At most 1000 rounds of idling plus a 10 ms sleep, so about ten seconds before the
		// assertion fails.
		for (int i = 0; i < 1000 && code == null; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		assertNotNull("no result reached the listener", code);
		int c = code;
		code = null;
		return c;
	}

	/** Runs the main looper until a dialog of the type shows, and returns it. */
	public static <T extends Dialog> T await(Class<T> type) throws InterruptedException {
		Dialog dialog = null;
		for (int i = 0; i < 1000 && !(type.isInstance(dialog) && dialog.isShowing()); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
			// The latest dialog is read after idling, so a dialog posted to the main looper is
			// seen in the same round.
			dialog = ShadowDialog.getLatestDialog();
		}
		assertTrue(type.getSimpleName(), type.isInstance(dialog) && dialog.isShowing());
		return type.cast(dialog);
	}

	/** A SIM of the SDK's carrier on a connected network, as the SDK's online path needs. */
	public static void onMobileNetwork(Context context) {
		// The active network is a connected WIFI one; its type name is set by reflection because
		// the shadow's factory takes no name.
		NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
		ReflectionHelpers.setField(wifi, "mTypeName", "WIFI");
		shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE))
				.setActiveNetworkInfo(wifi);
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		// The operator code and a ready SIM make the carrier check pass; PurchaseOrderTest later
		// swaps the operator to make it fail.
		shadowOf(tm).setSimOperator("46000");
		shadowOf(tm).setSimState(TelephonyManager.SIM_STATE_READY);
	}
}
