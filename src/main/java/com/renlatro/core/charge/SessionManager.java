/*
 * Holds one process-wide session. getInstance creates it lazily under a lock, and init or
 * loadConfig give it the application context. loadConfig restores the saved session id and token
 * from private preferences, and setSession replaces both in memory and on disk. Nothing here
 * clears a session.
 */
package com.renlatro.core.charge;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The plug-in's session with the charge server: the session id and token that the init reply
 * gives (kept across runs, so a report can carry them before the next reply), the channel and
 * the host's ids.
 */
public final class SessionManager {

	private static final String PREFS_NAME = "jplugin_session";
	private static final String KEY_SESSION_ID = "sessionid";
	private static final String KEY_TOKEN = "token";
	private static SessionManager instance;

	private Context context;
	private SessionParams params = new SessionParams();
	private String sessionId;
	private String token;
	private String channel;

	private SessionManager() {
	}

	public static synchronized SessionManager getInstance() {
		if (instance == null) {
			instance = new SessionManager();
		}
		return instance;
	}

	public void init(Context context) {
		setContext(context);
	}

	public void setContext(Context context) {
		if (context != null) {
			// The application context is kept so the singleton does not hold an activity. A null
			// argument leaves the earlier context in place.
			this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		}
	}

	public SessionParams getParams() {
		return params;
	}

	public void setChannel(String channel) {
		this.channel = channel;
	}

	public String getChannel() {
		return channel;
	}

	/**
	 * Reads the session saved by the last init, unless this run has one already.
	 */
	public void loadConfig(Context context) {
		setContext(context);
		// A session already in memory, such as one setSession gave earlier in this run, wins over
		// the saved one. Without any context nothing can be read.
		if (this.context == null || sessionId != null) {
			return;
		}
		SharedPreferences prefs = this.context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		sessionId = prefs.getString(KEY_SESSION_ID, null);
		token = prefs.getString(KEY_TOKEN, null);
	}

	/**
	 * Keeps the session that the init reply gives, and saves it.
	 */
	public void setSession(String sessionId, String token) {
		this.sessionId = sessionId;
		this.token = token;
		// With no context yet, the session lives only in memory and is lost with the process.
		// commit writes synchronously on the calling thread.
		if (context != null) {
			context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit()
					.putString(KEY_SESSION_ID, sessionId).putString(KEY_TOKEN, token).commit();
		}
	}

	public String getSessionId() {
		return sessionId;
	}

	public String getToken() {
		return token;
	}
}
