package com.renlatro.analytics;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.renlatro.jplugin.SdkBootstrap;
import com.renlatro.util.LogUtil;
import com.renlatro.util.ObjectParser;

/**
 * Sends the device log to the path its WeakLog names: times sends, the first after
 * delaySeconds.
 */
public final class RequestScheduler {

	private RequestScheduler() {
	}

	public static void schedule(Context context, final int times, int delaySeconds) {
		if (times <= 0) {
			return;
		}
		final DeviceLog info = DeviceLog.getInstance();
		if (!DeviceLog.isComplete(info) || SdkBootstrap.instance == null) {
			return;
		}
		new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
			@Override
			public void run() {
				SdkBootstrap.instance.createRequester().post(info.getConfig().getPath(), ObjectParser.toJson(info),
						null, null);
				LogUtil.log("RequestScheduler", "device log sent to " + info.getConfig().getPath());
				schedule(null, times - 1, 0);
			}
		}, delaySeconds * 1000L);
	}
}
