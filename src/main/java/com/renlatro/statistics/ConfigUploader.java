package com.renlatro.statistics;

import android.content.Context;

import com.renlatro.jplugin.SdkBootstrap;
import com.renlatro.util.LogUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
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
				synchronized (ReportDispatcher.class) {
					if (!file.exists()) {
						return;
					}
					List<String> lines = new ArrayList<String>();
					try {
						BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF-8"));
						String line;
						while ((line = in.readLine()) != null) {
							if (line.length() > 0) {
								lines.add(line);
							}
						}
						in.close();
					} catch (IOException e) {
						LogUtil.log("ConfigUploader", "unreadable: " + e);
						return;
					}
					for (String line : lines) {
						if (!ReportDispatcher.send(line)) {
							return;
						}
					}
					file.delete();
				}
			}
		});
	}
}
