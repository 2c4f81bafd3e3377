/*
 * Merges host values in two steps. load copies every entry of init's bundle into one private
 * bundle, with later loads overwriting equal keys. store later fills a charge bundle from it.
 */
package com.renlatro.core.charge;

import android.os.Bundle;

/**
 * The host's ids and versions as init received them, and the device id. A charge's launch bundle
 * gets the values it lacks from here.
 */
public final class SessionParams {

	private final Bundle values = new Bundle();
	private String deviceId;

	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}

	public String getDeviceId() {
		return deviceId;
	}

	/**
	 * Keeps every value of init's bundle.
	 */
	public void load(Bundle data) {
		if (data != null) {
			values.putAll(data);
		}
	}

	/**
	 * Adds to a charge's bundle the kept values it does not hold itself.
	 */
	public void store(Bundle data) {
		if (data == null) {
			return;
		}
		for (String key : values.keySet()) {
			// A key the charge bundle holds wins even when its value is null. For example, kept
			// {cid: c, appid: a} and charge {cid: x} give cid x and appid a.
			if (!data.containsKey(key)) {
				data.putString(key, values.getString(key));
			}
		}
	}
}
