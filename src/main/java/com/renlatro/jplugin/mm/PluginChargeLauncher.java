package com.renlatro.jplugin.mm;

import android.app.Activity;

import com.renlatro.jplugin.ChargeManager;
import com.renlatro.util.LogUtil;

/**
 * Runs a charge of servtype "MM" through the purchase SDK. Until that path is joined (gaps.md
 * area E), the charge ends as failed (error code 1, reported to the host as 2).
 */
public final class PluginChargeLauncher {

	private static final PluginChargeLauncher instance = new PluginChargeLauncher();

	private PluginChargeLauncher() {
	}

	public static PluginChargeLauncher getInstance() {
		return instance;
	}

	public void launch(Activity activity, String requestId) {
		LogUtil.log("PluginChargeLauncher", "MM charge " + requestId + " not available");
		ChargeManager.statusCode = 96;
		ChargeManager.errorCode = 1;
		ChargeManager.getInstance().reportError();
	}
}
