package com.renlatro.baseHttp.request;

import com.renlatro.baseHttp.HttpEnvironment;

/**
 * Holds the result of the charge under way until sendRequest posts it as JSON to "result"; a
 * later init takes the place of one not yet sent.
 */
public final class RequestDispatcher {
	public static final String PATH = "result";
	private static RequestDispatcher pending;

	private final transient HttpEnvironment environment;
	private final String code;
	private final String msg;
	private final String sessionId;
	private final String requestId;
	private final String uniqueId;
	private final String state;
	private final String sendNum;
	private final String orderNo;

	private RequestDispatcher(HttpEnvironment environment, String code, String msg, String sessionId,
			String requestId, String uniqueId, String state, String sendNum, String orderNo) {
		this.environment = environment;
		this.code = code;
		this.msg = msg;
		this.sessionId = sessionId;
		this.requestId = requestId;
		this.uniqueId = uniqueId;
		this.state = state;
		this.sendNum = sendNum;
		this.orderNo = orderNo;
	}

	public static synchronized void init(HttpEnvironment environment, String code, String msg, String sessionId,
			String requestId, String uniqueId, String state, String sendNum, String orderNo) {
		pending = new RequestDispatcher(environment, code, msg, sessionId, requestId, uniqueId, state,
				sendNum, orderNo);
	}

	/**
	 * Posts the held result once; does nothing when none is held.
	 */
	public static synchronized void sendRequest() {
		RequestDispatcher request = pending;
		pending = null;
		if (request != null && request.environment != null) {
			request.environment.createRequester().post(PATH, request, null, null);
		}
	}
}
