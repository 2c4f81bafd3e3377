package com.renlatro.statistics;

import android.content.Context;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Owns what the statistics share: the application context, one background thread that sends
 * their requests in order, and whether the server wants them (ConfigFetcher asks it).
 */
public final class StatisticsManager {

	public static final String PATH = "statistics";
	private static final StatisticsManager instance = new StatisticsManager();

	private final ExecutorService executor = Executors.newSingleThreadExecutor();
	private Context context;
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
}
