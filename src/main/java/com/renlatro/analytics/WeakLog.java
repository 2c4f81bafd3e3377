package com.renlatro.analytics;

/**
 * What a server reply asks of the device log: the service path under the charge server's address
 * to send it to, and the reply's own label for it.
 */
public class WeakLog {

	private String path;
	private String label;

	public String getPath() {
		return path;
	}

	public String getLabel() {
		return label;
	}

	@Override
	public String toString() {
		return "WeakLog [path=" + path + ", label=" + label + "]";
	}
}
