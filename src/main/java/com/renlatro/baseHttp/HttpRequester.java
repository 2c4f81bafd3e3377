package com.renlatro.baseHttp;

import android.os.Handler;

import com.google.gson.JsonParseException;
import com.renlatro.baseHttp.model.ExceptionXml;
import com.renlatro.baseHttp.request.ReplyCallback;
import com.renlatro.util.LogUtil;
import com.renlatro.util.ObjectParser;
import com.renlatro.util.ServerConfig;
import com.renlatro.util.xml.XmlObject;
import com.renlatro.util.xml.XmlParser;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Posts a request as JSON to a path under the charge server's address. An XML reply becomes the
 * object of the factory registered for its root, and an exception reply fails with its message; any
 * other reply is JSON of the asked type.
 */
public final class HttpRequester {
	private static final String TAG = "HttpRequester";
	private static final int CONNECT_TIMEOUT = 15000;
	private static final int READ_TIMEOUT = 30000;

	private final HttpEnvironment environment;

	public HttpRequester(HttpEnvironment environment) {
		this.environment = environment;
	}

	/**
	 * Sends the request on a thread of its own and answers on the environment's handler; a null
	 * callback leaves the reply unread.
	 */
	public final <T> void post(final String path, final Object request, final Class<T> replyType,
			final ReplyCallback<T> callback) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				Runnable answer;
				try {
					final T reply = execute(path, request, replyType);
					answer = new Runnable() {
						@Override
						public void run() {
							callback.onSuccess(reply);
						}
					};
				} catch (final Exception e) {
					LogUtil.log(TAG, path + " failed: " + e);
					answer = new Runnable() {
						@Override
						public void run() {
							callback.onFailure(e.getMessage());
						}
					};
				}
				if (callback != null) {
					Handler handler = environment.getHandler();
					handler.post(answer);
				}
			}
		}).start();
	}

	/**
	 * Sends the request on this thread and returns the reply as replyType, or null when replyType
	 * is null and the reply is no exception. A reply with no registered root, of another type, or an
	 * exception reply throws IOException.
	 */
	public final <T> T execute(String path, Object request, Class<T> replyType) throws IOException {
		String body = request == null ? "" : request instanceof String ? (String) request : ObjectParser.toJson(request);
		HttpURLConnection conn = (HttpURLConnection) new URL(ServerConfig.getBaseUrl() + path).openConnection();
		String text;
		int status;
		try {
			conn.setConnectTimeout(CONNECT_TIMEOUT);
			conn.setReadTimeout(READ_TIMEOUT);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
			OutputStream out = conn.getOutputStream();
			out.write(body.getBytes("UTF-8"));
			out.close();
			status = conn.getResponseCode();
			InputStream in = status >= 400 ? conn.getErrorStream() : conn.getInputStream();
			text = in == null ? "" : readText(in).trim();
		} finally {
			conn.disconnect();
		}
		LogUtil.log(TAG, path + " -> " + status + " " + text);
		if (text.startsWith("<")) {
			XmlObject reply;
			try {
				reply = XmlParser.parse(new ByteArrayInputStream(text.getBytes("UTF-8")));
			} catch (Exception e) {
				throw new IOException("bad XML reply: " + e.getMessage(), e);
			}
			if (reply == null) {
				throw new IOException("unknown reply");
			}
			if (reply instanceof ExceptionXml) {
				throw new IOException(((ExceptionXml) reply).getErrorMsg());
			}
			if (replyType == null || !replyType.isInstance(reply)) {
				throw new IOException("unexpected reply " + reply.getClass().getSimpleName());
			}
			return replyType.cast(reply);
		}
		if (status != HttpURLConnection.HTTP_OK) {
			throw new IOException("HTTP " + status);
		}
		if (replyType == null) {
			return null;
		}
		if (text.length() == 0) {
			throw new IOException("empty reply");
		}
		try {
			return ObjectParser.fromJson(text, replyType);
		} catch (JsonParseException e) {
			throw new IOException("bad reply: " + e.getMessage(), e);
		}
	}

	private static String readText(InputStream in) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int len;
		while ((len = in.read(buffer)) > 0) {
			bytes.write(buffer, 0, len);
		}
		in.close();
		return bytes.toString("UTF-8");
	}
}
