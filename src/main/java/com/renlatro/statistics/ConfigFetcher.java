/*
 * Posts one settings request carrying the device id to StatisticsManager.PATH through
 * SdkBootstrap's requester. A reply sets StatisticsManager's enabled flag from its own enabled
 * field.
 */
package com.renlatro.statistics;

import com.renlatro.baseHttp.request.ReplyCallback;
import com.renlatro.core.charge.SessionManager;
import com.renlatro.jplugin.SdkBootstrap;
import com.renlatro.util.LogUtil;

/**
 * Asks the statistics service whether it wants this device's reports and events; without an
 * answer they stay on.
 */
public final class ConfigFetcher {

	private final SdkBootstrap store;

	public ConfigFetcher(SdkBootstrap store) {
		this.store = store;
	}

	static final class Request {
		final String kind = "settings";
		String deviceId;
	}

	static final class Settings {
		int returnCode;
		boolean enabled;
	}

	public void fetch() {
		Request request = new Request();
		// Null until SessionParams has been given a device id.
		request.deviceId = SessionManager.getInstance().getParams().getDeviceId();
		store.createRequester().post(StatisticsManager.PATH, request, Settings.class, new ReplyCallback<Settings>() {
			@Override
			public void onSuccess(Settings reply) {
				if (reply != null) {
					// Only a non-null reply changes the flag. A failure leaves it as it was, which
					// is true unless an earlier reply cleared it.
					StatisticsManager.getInstance().setEnabled(reply.enabled);
				}
			}

			@Override
			public void onFailure(String message) {
				LogUtil.log("ConfigFetcher", "no settings: " + message);
			}
		});
	}
}
