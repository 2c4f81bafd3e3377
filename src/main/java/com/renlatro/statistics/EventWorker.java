/*
 * Dispatches on task. TASK_SYNC saves the kept events, TASK_PRELOAD uploads them when the network
 * is up, and any other value does nothing.
 */
package com.renlatro.statistics;

import com.renlatro.util.networkstatus.NetworkStatus;

/**
 * Runs one EventTracker task off the calling thread. online says the caller found the network
 * up; otherwise TASK_PRELOAD checks it before sending.
 */
public final class EventWorker implements Runnable {

	private final int task;
	private final boolean online;

	public EventWorker(int task, boolean online) {
		this.task = task;
		this.online = online;
	}

	@Override
	public void run() {
		EventTracker tracker = EventTracker.getInstance();
		if (task == EventTracker.TASK_SYNC) {
			tracker.save();
		} else if (task == EventTracker.TASK_PRELOAD) {
			NetworkStatus status = NetworkStatus.getInstance();
			// A null NetworkStatus counts as offline unless online is true.
			if (online || (status != null && status.isConnected())) {
				tracker.upload();
			}
		}
	}
}
