// Stand-in: a type of the program that loads the plug-in (not part of this project).
package com.renlatro.sdk;

import android.app.Activity;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the loader's function object that a host hands to the plug-in: an attribute map
 * shared by host and plug-in, the loader's apk version and the host's JPay activity class.
 */
public class JpayFuncImpl implements IJpayFunc {

	private final Map<String, Object> attributes = new HashMap<String, Object>();
	private final Class<?> jpayActivityClass;
	private final String apkVersion;

	public JpayFuncImpl(Class<?> jpayActivityClass, String apkVersion) {
		this.jpayActivityClass = jpayActivityClass;
		this.apkVersion = apkVersion;
	}

	@Override
	public Object getAttribute(String name) {
		return attributes.get(name);
	}

	@Override
	public void setAttribute(String name, Object value) {
		attributes.put(name, value);
	}

	@Override
	public String getApkVersion() {
		return apkVersion;
	}

	/**
	 * The real loader fetches and loads a newer plug-in here; this stand-in only notes the request
	 * and keeps the loaded one.
	 */
	@Override
	public void updateSdk(Activity activity) {
		Log.i("JpayFuncImpl", "updateSdk requested by " + activity);
	}

	@Override
	public Class<?> getJpayActivityClass() {
		return jpayActivityClass;
	}
}
