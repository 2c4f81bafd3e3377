package com.renlatro.baseHttp;

import android.os.Handler;

/**
 * What an HttpRequester needs from the plug-in: the handler its answers are posted on.
 */
public interface HttpEnvironment {
	Handler getHandler();

	HttpRequester createRequester();
}
