/*
 * A singleton that forwards each launch, with its activity and request id, unchanged to
 * PluginChargeLauncher's shared instance.
 */
package jpay.mmpay.charge.launch;

import android.app.Activity;

import com.renlatro.jplugin.mm.PluginChargeLauncher;

/**
 * Runs a charge of servtype "MM" for jar version "3.0.1": through the one purchase SDK path of
 * PluginChargeLauncher.
 */
public final class MmChargeLauncher {

	/**
	 * Created when the class loads, so getInstance never returns null.
	 */
	private static final MmChargeLauncher instance = new MmChargeLauncher();

	private MmChargeLauncher() {
	}

	public static MmChargeLauncher getInstance() {
		return instance;
	}

	public void launch(Activity activity, String requestId) {
		PluginChargeLauncher.getInstance().launch(activity, requestId);
	}
}
