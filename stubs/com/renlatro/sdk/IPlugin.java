// Stand-in: a type of the program that loads the plug-in (not part of this project).
package com.renlatro.sdk;

import android.app.Activity;

/**
 * Stand-in for the plug-in interface of the program that loads this plug-in: the loader calls the
 * plug-in through it.
 */
public interface IPlugin {

	void callPlugin(Activity activity);
}
