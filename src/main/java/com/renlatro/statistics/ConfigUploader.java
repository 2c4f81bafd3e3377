/*
 * Queues one job on the statistics thread. The job reads UNSENT_FILE, sends its lines oldest first
 * through ReportDispatcher.send, and deletes the file once every line went. It sends nothing when
 * there is no context, statistics are disabled or the file is absent.
 */
package com.renlatro.statistics;

import android.content.Context;

import com.renlatro.jplugin.SdkBootstrap;
import com.renlatro.util.LogUtil;

import java.io.File;
import java.io.IOException;
import java.util.List;

/**
 * Sends the reports that ReportDispatcher kept because they could not be sent; the file is
 * removed once all of them went, and kept whole otherwise.
 */
public final class ConfigUploader {

	public ConfigUploader(SdkBootstrap store) {
	}

	public void upload() {
		final StatisticsManager manager = StatisticsManager.getInstance();
		manager.execute(new Runnable() {
			@Override
			public void run() {
				Context context = manager.getContext();
				if (context == null || !manager.isEnabled()) {
					return;
				}
				File file = new File(context.getFilesDir(), ReportDispatcher.UNSENT_FILE);
				if (!file.exists()) {
					return;
				}
				List<String> lines;
				try {
					lines = StatisticsManager.readLines(file);
				} catch (IOException e) {
					LogUtil.log("ConfigUploader", "unreadable: " + e);
					return;
				}
				for (String line : lines) {
					if (!ReportDispatcher.send(line)) {
						// The first failure stops the run and leaves the file untouched, so lines
						// sent before it go again on the next upload. An empty file is simply
						// deleted.
						return;
					}
				}
				file.delete();
			}
		});
	}
}
