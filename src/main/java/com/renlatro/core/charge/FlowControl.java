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
	private static boolean waitingForUser;
	private static FlowCallback listener;
	private static String serverType;
	private static String requestId;

	private FlowControl() {
	}

	/**
	 * Starts a new flow: nothing is given or cleaned up yet and no reply has come.
	 */
	public static void reset() {
		running = true;
		resultGiven = false;
		cleanedUp = false;
		waitingForUser = false;
		serverType = null;
		requestId = null;
	}

	/**
	 * Ends the flow once its result is given: the listener completes it (reports, cleans up and
	 * closes the charge activity), and a new charge may start.
	 */
	public static void clearFlow() {
		running = false;
		waitingForUser = false;
		if (listener != null) {
			listener.onComplete();
		}
	}

	/**
	 * The flow's automatic part is over: a dialog waits for the user's answer.
	 */
	public static void stop() {
		waitingForUser = true;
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

	public static void setServerType(String type) {
		serverType = type;
	}

	public static void setRequestId(String id) {
		requestId = id;
	}
}
