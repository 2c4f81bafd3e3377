package com.renlatro.core.charge;

/**
 * The state of the one charge flow that may run at a time. reset starts a flow and clearFlow ends
 * it; the result reaches the host once (isStopped turns true when it was given), and the flow is
 * cleaned up once (isBusy turns true when that happened).
 */
public final class FlowControl {

	private static boolean running;
	private static boolean resultGiven;
	private static boolean cleanedUp;
	private static FlowCallback listener;

	private FlowControl() {
	}

	/**
	 * Starts a new flow: nothing is given or cleaned up yet.
	 */
	public static void reset() {
		running = true;
		resultGiven = false;
		cleanedUp = false;
	}

	/**
	 * Ends the flow once its result is given: the listener completes it (reports, cleans up and
	 * closes the charge activity), and a new charge may start.
	 */
	public static void clearFlow() {
		running = false;
		if (listener != null) {
			listener.onComplete();
		}
	}

	/**
	 * The flow's automatic part is over: a dialog waits for the user's answer. Nothing asks for
	 * that, so it is not kept.
	 */
	public static void stop() {
	}

	public static boolean isRunning() {
		return running;
	}

	public static boolean isStopped() {
		return resultGiven;
	}

	public static void setInProgress(boolean given) {
		resultGiven = given;
	}

	public static boolean isBusy() {
		return cleanedUp;
	}

	public static void setActive(boolean done) {
		cleanedUp = done;
	}

	public static void setListener(FlowCallback callback) {
		listener = callback;
	}

	/**
	 * Nothing reads the reply's service type or request id from here, so neither is kept.
	 */
	public static void setServerType(String type) {
	}

	public static void setRequestId(String id) {
	}
}
