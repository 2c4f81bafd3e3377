/*
 * Singleton shared by the statistics classes. init keeps the application context, and execute runs
 * jobs one at a time, in submission order, on a single background thread. The enabled flag starts
 * true until ConfigFetcher's reply sets it. append and readLines define the line-file format that
 * ReportDispatcher, ConfigUploader and EventTracker share.
 */
package com.renlatro.statistics;

import android.content.Context;

import com.renlatro.util.LogUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Owns what the statistics share: the application context, one background thread that sends
 * their requests in order, and whether the server wants them (ConfigFetcher asks it).
 */
public final class StatisticsManager {

	public static final String PATH = "statistics";
	private static final StatisticsManager instance = new StatisticsManager();

	/**
	 * With one thread, queued jobs never overlap, which is why UNSENT_FILE is read and written
	 * without a lock.
	 */
	private final ExecutorService executor = Executors.newSingleThreadExecutor();
	private Context context;
	/**
	 * Volatile because the reply callback that sets it and the jobs that read it need not run on
	 * the same thread.
	 */
	private volatile boolean enabled = true;

	private StatisticsManager() {
	}

	public static StatisticsManager getInstance() {
		return instance;
	}

	public void init(Context context) {
		if (context != null) {
			this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		}
	}

	Context getContext() {
		return context;
	}

	void execute(Runnable task) {
		executor.execute(task);
	}

	boolean isEnabled() {
		return enabled;
	}

	void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	/**
	 * Appends the entries to the file, one line each; false when they could not be written.
	 */
	static boolean append(File file, List<String> entries) {
		try {
			OutputStreamWriter out = new OutputStreamWriter(new FileOutputStream(file, true), "UTF-8");
			for (String entry : entries) {
				// Newlines become spaces so each entry stays on one line; an entry "a\nb" is read
				// back as "a b".
				out.write(entry.replace('\n', ' ') + "\n");
			}
			out.close();
			return true;
		} catch (IOException e) {
			LogUtil.log("StatisticsManager", "not kept: " + e);
			return false;
		}
	}

	/**
	 * The file's entries that append wrote, oldest first.
	 */
	static List<String> readLines(File file) throws IOException {
		List<String> lines = new ArrayList<String>();
		BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF-8"));
		String line;
		while ((line = in.readLine()) != null) {
			// Blank lines are skipped, so an empty entry is written but never read back.
			if (line.length() > 0) {
				lines.add(line);
			}
		}
		in.close();
		return lines;
	}
}
