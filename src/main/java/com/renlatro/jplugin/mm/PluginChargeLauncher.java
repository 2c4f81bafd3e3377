/*
 * Singleton bridge between ChargeManager and one shared PurchaseFacade. launch sets the app id and
 * key from the cached MmInitInfo and orders its pay code. The SDK then calls onBillingFinish,
 * which writes the outcome into ChargeManager and reports it. Init, query and unsubscribe results
 * are ignored.
 */
package com.renlatro.jplugin.mm;

import android.app.Activity;

import com.mm313.purchasesdk.PurchaseFacade;
import com.mm313.purchasesdk.core.BasePurchase;
import com.mm313.purchasesdk.core.model.OrderInfo;
import com.renlatro.baseHttp.model.MmInitInfo;
import com.renlatro.jplugin.ChargeManager;
import com.renlatro.util.LogUtil;

import jpay.mmpay.cert.MmInitInfoHolder;

/**
 * Runs a charge of servtype "MM" through the purchase SDK: orders the product of the cached
 * MmInitInfo once, and hands the SDK's billing result to ChargeManager, as the plug-in's own
 * dialogs do (ordered, already ordered or ordered by SMS: success; any other code: failure, error
 * code 1).
 */
public final class PluginChargeLauncher implements BasePurchase.OnPurchaseListener {

	private static final String TAG = "PluginChargeLauncher";
	/** The SDK's codes of an order that went through: ordered, already ordered, SMS delivered. */
	private static final int ORDER_OK = 102;
	private static final int ORDER_EXISTS = 104;
	private static final int SMS_ORDER_OK = 1001;

	private static final PluginChargeLauncher instance = new PluginChargeLauncher();
	private final PurchaseFacade purchase = new PurchaseFacade();

	private PluginChargeLauncher() {
	}

	public static PluginChargeLauncher getInstance() {
		return instance;
	}

	public void launch(Activity activity, String requestId) {
		MmInitInfo info = MmInitInfoHolder.getCachedInfo();
		LogUtil.log(TAG, "MM charge " + requestId + ": " + info);
		// App info is set again on every launch, so a changed cached MmInitInfo takes effect on
		// the next charge.
		purchase.setAppInfo(info.getAppId(), info.getAppKey());
		purchase.order(activity, info.getPayCode(), 1, this);
	}

	@Override
	public void onBillingFinish(int code, OrderInfo order) {
		LogUtil.log(TAG, "billing finished: " + code);
		ChargeManager manager = ChargeManager.getInstance();
		if (code == ORDER_OK || code == ORDER_EXISTS || code == SMS_ORDER_OK) {
			manager.setState(1);
			// A missing OrderInfo leaves the order number null; it does not turn the success into
			// a failure.
			manager.setOrderNo(order == null ? null : order.getOrderId());
			manager.reportSuccess();
		} else {
			// ChargeManager's static error fields are filled before setState and reportError are
			// called. Any other code c gives statusCode c, the SDK's message for c, and errorCode
			// 1.
			ChargeManager.statusCode = code;
			ChargeManager.errorMessage = BasePurchase.getCodeMessage(code);
			ChargeManager.errorCode = 1;
			manager.setState(0);
			manager.reportError();
		}
	}

	@Override
	public void onInitFinish(int code) {
	}

	@Override
	public void onQueryFinish(int code, OrderInfo order) {
	}

	@Override
	public void onUnsubscribeFinish(int code) {
	}
}
