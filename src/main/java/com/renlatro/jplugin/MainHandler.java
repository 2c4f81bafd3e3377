/*
 * Handler whose handleMessage ignores every message; SdkBootstrap shares one instance.
 */
package com.renlatro.jplugin;

import android.os.Handler;
import android.os.Message;

final class MainHandler extends Handler {

	@Override
	public final void handleMessage(Message msg) {

	}
}
