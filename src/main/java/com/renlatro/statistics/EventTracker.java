/*
 * Collects timestamped event lines in memory under the tracker's lock and moves them in two steps.
 * save appends them to EVENT_FILE and clears the list; upload reads the whole file into one Upload
 * and sends it through ReportDispatcher.send. The static enabled flag gates record, while
 * StatisticsManager's flag and ChargeManager's log setting gate upload.
 */
package com.renlatro.statistics;

import android.content.Context;

import com.renlatro.core.charge.SessionManager;
import com.renlatro.jplugin.ChargeManager;
import com.renlatro.util.LogUtil;
import com.renlatro.util.ObjectParser;
import com.renlatro.util.TimeUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * The steps of init and of each charge, as events. A charge turns the tracking on; outside a
 * charge only forced events are kept. TASK_SYNC saves the kept events to a file, TASK_PRELOAD
 * sends the saved ones to the statistics service when the host allows log upload.
 */
public final class EventTracker {

	public static final int TASK_PRELOAD = 1;
	public static final int TASK_SYNC = 2;
	static final String EVENT_FILE = "jplugin_events.txt";
	private static final EventTracker instance = new EventTracker();
	/**
	 * Static and volatile, so setEnabled from any thread affects the next record at once. It is on
	 * by default.
	 */
	private static volatile boolean enabled = true;

	private final List<String> events = new ArrayList<String>();
	private Context context;

	private EventTracker() {
	}

	public static EventTracker getInstance() {
		return instance;
	}

	public static void setEnabled(boolean on) {
		enabled = on;
	}

	public void init(Context context) {
		if (context != null) {
			this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		}
	}

	/**
	 * Keeps the event when tracking is on, or when forced.
	 */
	public synchronized void record(String event, boolean force) {
		if (enabled || force) {
			events.add(TimeUtil.now() + " " + event);
		}
	}

	private File eventFile() {
		// Falls back to ChargeManager's context when init was never given one. With neither, save
		// and upload do nothing.
		Context ctx = context != null ? context : ChargeManager.getInstance().getContext();
		return ctx == null ? null : new File(ctx.getFilesDir(), EVENT_FILE);
	}

	/**
	 * Appends the kept events to the file and forgets them.
	 */
	synchronized void save() {
		File file = eventFile();
		if (file == null || events.isEmpty()) {
			return;
		}
		if (StatisticsManager.append(file, events)) {
			// Events are cleared only after a good write, so a failed save keeps them for the next
			// one.
			events.clear();
		}
	}

	static final class Upload {
		final String kind = "events";
		String sessionid;
		List<String> events;
	}

	/**
	 * Sends the saved events and removes the file once they reached the server.
	 */
	synchronized void upload() {
		File file = eventFile();
		if (file == null || !file.exists() || !ChargeManager.getInstance().isUploadLogEnabled()
				|| !StatisticsManager.getInstance().isEnabled()) {
			return;
		}
		Upload upload = new Upload();
		upload.sessionid = SessionManager.getInstance().getSessionId();
		try {
			upload.events = StatisticsManager.readLines(file);
			// An empty file is deleted without a request, and a failed send keeps the file for the
			// next upload. The lock is held across the send, so record and save wait until it
			// returns.
			if (upload.events.isEmpty() || ReportDispatcher.send(ObjectParser.toJson(upload))) {
				file.delete();
			}
		} catch (IOException e) {
			LogUtil.log("EventTracker", "not sent: " + e);
		}
	}
}
