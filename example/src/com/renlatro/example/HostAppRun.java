package com.renlatro.example;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.renlatro.core.charge.SessionManager;
import com.renlatro.jplugin.ChargeManager;
import com.renlatro.server.ChargeServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the example host app under Robolectric against the charge server's stand-in and prints
 * what each call returned (the README's start command runs it).
 */
@RunWith(RobolectricTestRunner.class)
public class HostAppRun {

	@Test
	public void run() throws Exception {
		ChargeServer server = ChargeServer.start();
		try {
			System.out.println("charge server stand-in: " + server.getBaseUrl());
			Robolectric.buildActivity(HostActivity.class).setup();
			System.out.println("PluginImp.init returned " + HostActivity.initResult);
			for (int i = 0; i < 200 && SessionManager.getInstance().getSessionId() == null
					&& !ChargeManager.getInstance().isInitFailed(); i++) {
				shadowOf(Looper.getMainLooper()).idle();
				Thread.sleep(50);
			}
			System.out.println("init request the server got: " + server.requests("init"));
			System.out.println("session id kept: " + SessionManager.getInstance().getSessionId());
			System.out.println("init failed: " + ChargeManager.getInstance().isInitFailed());
		} finally {
			server.stop();
		}
	}
}
