package com.renlatro.analytics;

/**
 * What a server reply asks of the device log: the service path under the charge server's address
 * to send it to.
 */
public class WeakLog {

	private String path;

	public String getPath() {
		return path;
	}

	@Override
	public String toString() {
		return "WeakLog [path=" + path + "]";
	}
}
