package com.renlatro.baseHttp.request;

import com.renlatro.baseHttp.HttpEnvironment;
import com.renlatro.util.LogUtil;

/**
 * The report of a charge's server result, sent as JSON to "report" when the report queue runs it.
 */
public final class ReportRequest implements Runnable {
	public static final String PATH = "report";

	private final transient HttpEnvironment environment;
	private String code;
	private String msg;
	private String token;
	private String sessionId;
	private String deviceInfo;

	public ReportRequest(HttpEnvironment environment) {
		this.environment = environment;
	}

	/**
	 * deviceInfo is JSON, or null when the device is not reported.
	 */
	public final synchronized void fill(String code, String msg, String token, String sessionId, String deviceInfo) {
		this.code = code;
		this.msg = msg;
		this.token = token;
		this.sessionId = sessionId;
		this.deviceInfo = deviceInfo;
	}

	@Override
	public final synchronized void run() {
		try {
			environment.createRequester().execute(PATH, this, null);
		} catch (Exception e) {
			LogUtil.log("ReportRequest", "report failed: " + e);
		}
	}
}
