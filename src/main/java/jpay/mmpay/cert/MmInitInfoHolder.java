/*
 * Keeps one static MmInitInfo that a charge reply stores and launchers read later; it is null
 * until set, and each set replaces the last.
 */
package jpay.mmpay.cert;

import com.renlatro.baseHttp.model.MmInitInfo;

/**
 * The purchase SDK's product data of the last "MM" charge reply, for the launchers.
 */
public final class MmInitInfoHolder {

	private static MmInitInfo cachedInfo;

	private MmInitInfoHolder() {
	}

	public static void setCachedInfo(MmInitInfo info) {
		cachedInfo = info;
	}

	public static MmInitInfo getCachedInfo() {
		return cachedInfo;
	}
}
