/*
 * submit queues a job on StatisticsManager's single thread that turns a ReportInfo into JSON and
 * sends it, appending it to UNSENT_FILE when sending does not happen. ConfigUploader and
 * EventTracker also call send directly.
 */
package com.renlatro.statistics;

import android.content.Context;

import com.renlatro.jplugin.SdkBootstrap;
import com.renlatro.util.LogUtil;
import com.renlatro.util.ObjectParser;

import java.io.File;
import java.util.Collections;

/**
 * Sends reports to the statistics service on the statistics thread. A report that cannot be sent
 * is kept in a file, one JSON line each, for ConfigUploader to send later; only the statistics
 * thread touches that file.
 */
public final class ReportDispatcher {

	static final String UNSENT_FILE = "jplugin_reports.txt";
	private static final ReportDispatcher instance = new ReportDispatcher();

	private ReportDispatcher() {
	}

	public static ReportDispatcher getInstance() {
		return instance;
	}

	public void submit(final ReportInfo info) {
		final StatisticsManager manager = StatisticsManager.getInstance();
		manager.execute(new Runnable() {
			@Override
			public void run() {
				String json = ObjectParser.toJson(info);
				// While statistics are disabled nothing is sent, and the report is kept rather
				// than dropped.
				if (!manager.isEnabled() || !send(json)) {
					keep(manager.getContext(), json);
				}
			}
		});
	}

	/**
	 * Sends one JSON report now; false when it did not reach the server.
	 */
	static boolean send(String json) {
		SdkBootstrap environment = SdkBootstrap.instance;
		if (environment == null) {
			return false;
		}
		try {
			// Success means execute returned without throwing; any exception, not only an I/O one,
			// counts as not sent.
			environment.createRequester().execute(StatisticsManager.PATH, json, null);
			return true;
		} catch (Exception e) {
			LogUtil.log("ReportDispatcher", "not sent: " + e);
			return false;
		}
	}

	private static void keep(Context context, String json) {
		// Without a context the report is lost.
		if (context != null) {
			StatisticsManager.append(new File(context.getFilesDir(), UNSENT_FILE), Collections.singletonList(json));
		}
	}
}
