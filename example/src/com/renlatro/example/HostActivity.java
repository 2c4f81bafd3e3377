/*
 * Acts both as the host app that starts the plug-in and as the activity that the plug-in's charge
 * flow opens. A launch without a "flow" extra creates the PluginImp once per process and runs
 * init, keeping its code in initResult. A launch that carries "flow" instead asks the plug-in for
 * an activity proxy and hands it every lifecycle, result, state and key callback. charge is static
 * and reports through chargeCode and chargeMessage, so it needs plugin set by an earlier onCreate.
 * The purchase SDK fields are kept static here so that HostAppRun can drive them.
 */
package com.renlatro.example;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import com.mm313.purchasesdk.PurchaseFacade;
import com.mm313.purchasesdk.core.model.OrderInfo;
import com.renlatro.jplugin.PluginImp;
import com.renlatro.sdk.IActivity;
import com.renlatro.sdk.JPay;
import com.renlatro.sdk.JpayFuncImpl;

/**
 * The example host app: it loads the plug-in and initialises it with its ids (those of
 * assets/jpay_config.xml), asks it for charges, and it is the JPay activity that a charge starts,
 * forwarding its lifecycle to the plug-in's activity proxy.
 */
public class HostActivity extends Activity {

	/**
	 * Identity values passed both to PluginImp.init and to every charge; CID, VCODE, JAR_VERSION
	 * and APK_VERSION go into both calls, so changing one changes both.
	 */
	public static final String APP_ID = "300008";
	public static final String PUP_CHANNEL_ID = "2001";
	public static final String CID = "1001";
	public static final String VCODE = "3";
	public static final String JAR_VERSION = "1.0";
	public static final String APK_VERSION = "1.0.0";
	/** The host's own order reference, handed to the plug-in with each charge. */
	public static final String ORDER_REF = "order-1";

	/** The plug-in as the host loaded it; one per process. */
	public static PluginImp plugin;
	/** What init returned. */
	public static int initResult = -1;
	/** The result of the last charge: its code (-1 before any) and message. */
	public static int chargeCode = -1;
	public static String chargeMessage;
	/**
	 * Set only when this instance was started with the "flow" extra and null otherwise, so every
	 * forwarding method below then does only the Activity's own step.
	 */
	private IActivity proxy;

	/** The purchase SDK's app key for APP_ID, and the pay code the host sells. */
	public static final String APP_KEY = "8A3914B7AB2A33DC";
	public static final String PAY_CODE = "30000800001";
	/** The purchase SDK as the host starts it, and the last result of its jobs (null before any). */
	public static final PurchaseFacade purchase = new PurchaseFacade();
	public static String purchaseResult;
	/** Records each purchase job's result code as "job code [order id]". */
	public static final PurchaseFacade.OnPurchaseListener purchaseListener = new PurchaseFacade.OnPurchaseListener() {
		// Each callback overwrites purchaseResult, which HostAppRun.awaitPurchase clears and then
		// polls until a callback writes it again.
		public void onInitFinish(int code) { purchaseResult = "init " + code; }
		public void onQueryFinish(int code, OrderInfo order) { purchaseResult = "query " + code + " " + order.getOrderId(); }
		public void onBillingFinish(int code, OrderInfo order) { purchaseResult = "order " + code + " " + order.getOrderId(); }
		public void onUnsubscribeFinish(int code) { purchaseResult = "unsubscribe " + code; }
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// plugin is static, so the JPay activities that later charges start reuse the instance the
		// first launch made instead of creating another.
		if (plugin == null) {
			plugin = new PluginImp(new JpayFuncImpl(HostActivity.class, APK_VERSION));
		}
		// A "flow" extra selects the proxy path; the proxy is created and given onCreate before
		// any other forwarded callback, so the later forwards find it set.
		if (getIntent().getExtras() != null && getIntent().getExtras().containsKey("flow")) {
			proxy = plugin.CreateActivityProxy(this);
			proxy.onCreate(savedInstanceState);
		} else {
			// Only the plain launch runs init; a flow launch never calls it, so initResult keeps
			// the value from the first launch.
			initResult = plugin.init(this, CID, VCODE, APP_ID, PUP_CHANNEL_ID, JAR_VERSION, APK_VERSION);
		}
	}

	/**
	 * Asks the plug-in for a charge of price (in fen) for a product; the result comes to chargeCode
	 * and chargeMessage.
	 */
	public static void charge(String price, String product, String description) {
		// The callback may run after this method returns; chargeCode keeps its old value until
		// then, which is why HostAppRun resets it to -1 and polls for a change.
		plugin.charge(CID, VCODE, price, "", ORDER_REF, product, description, new JPay.IChargeResult() {
			@Override
			public void onChargeResult(int code, String message) {
				chargeCode = code;
				chargeMessage = message;
			}
		}, JAR_VERSION, APK_VERSION);
	}

	@Override
	protected void onStart() {
		super.onStart();
		if (proxy != null) {
			proxy.onStart();
		}
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		if (proxy != null) {
			proxy.onRestart();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (proxy != null) {
			proxy.onResume();
		}
	}

	@Override
	protected void onPause() {
		// On the way down the proxy hears pause, stop and destroy before the Activity's own step,
		// the mirror of the way up, where super runs first.
		if (proxy != null) {
			proxy.onPause();
		}
		super.onPause();
	}

	@Override
	protected void onStop() {
		if (proxy != null) {
			proxy.onStop();
		}
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		if (proxy != null) {
			proxy.onDestroy();
		}
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (proxy != null) {
			proxy.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (proxy != null) {
			proxy.onSaveInstanceState(outState);
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		if (proxy != null) {
			proxy.onRestoreInstanceState(savedInstanceState);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The proxy's return value is not used; the result always comes from Activity's default
		// handling of the key.
		if (proxy != null) {
			proxy.onKeyDown(keyCode, event);
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		if (proxy != null) {
			proxy.onPostCreate(savedInstanceState);
		}
	}

	@Override
	protected void onPostResume() {
		super.onPostResume();
		if (proxy != null) {
			proxy.onPostResume();
		}
	}

	@Override
	protected void onUserLeaveHint() {
		super.onUserLeaveHint();
		if (proxy != null) {
			proxy.onUserLeaveHint();
		}
	}
}
