package com.renlatro.core.charge;

import com.renlatro.statistics.EventTracker;
import com.renlatro.util.networkstatus.NetworkState;
import com.renlatro.util.networkstatus.SdkInfo;

/**
 * Records the answer to a charge request as an event: its id, the network and the plug-in id.
 */
public final class ChargeReporter {

	private ChargeReporter() {
	}

	public static void report(String id, NetworkState networkState, SdkInfo sdkInfo) {
		String net = networkState == null ? "" : String.valueOf(networkState.getType());
		String sdkId = sdkInfo == null ? "" : sdkInfo.sdkId;
		EventTracker.getInstance().record("chargeReply:" + id + " net:" + net + " sdk:" + sdkId, false);
	}
}
