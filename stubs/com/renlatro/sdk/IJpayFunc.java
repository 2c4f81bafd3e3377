// Stand-in: a type of the program that loads the plug-in (not part of this project).
package com.renlatro.sdk;

import android.app.Activity;

/**
 * Stand-in for the function interface of the program that loads this plug-in: what the plug-in
 * may ask of its host.
 */
public interface IJpayFunc {

	Object getAttribute(String name);

	void setAttribute(String name, Object value);

	String getApkVersion();

	void updateSdk(Activity activity);

	Class<?> getJpayActivityClass();
}
