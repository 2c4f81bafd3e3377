package com.renlatro.core.charge;

import android.text.TextUtils;

import com.renlatro.dialog.PayConfigState;
import com.renlatro.baseHttp.model.ServerInitResponse;
import com.renlatro.sdk.IJpayFunc;
import com.renlatro.util.networkstatus.SdkInfo;

/**
 * Flags that the plug-in keeps in the host's attribute map, so that they outlive one plug-in
 * object: whether init has finished. Without a host function object the flags stay here.
 */
public final class JpayAttributes {

	static final String ATTR_INIT_DONE = "bInitDone";
	private static Boolean initDone;

	private JpayAttributes() {
	}

	/**
	 * True when no host function object can hold the flags, so the caller keeps them itself.
	 */
	public static boolean isChargeAllowed(IJpayFunc func, SdkInfo info) {
		return func == null;
	}

	public static void setInitialized(IJpayFunc func, SdkInfo info, boolean done) {
		if (func == null) {
			initDone = Boolean.valueOf(done);
		} else {
			func.setAttribute(ATTR_INIT_DONE, Boolean.valueOf(done));
		}
	}

	private static Boolean readInitDone(IJpayFunc func) {
		if (func == null) {
			return initDone;
		}
		Object value = func.getAttribute(ATTR_INIT_DONE);
		return value instanceof Boolean ? (Boolean) value : null;
	}

	public static boolean isInitialized(IJpayFunc func, SdkInfo info) {
		return Boolean.TRUE.equals(readInitDone(func));
	}

	/**
	 * True while an init that was started has not finished: a charge waits for it.
	 */
	public static boolean needsInitWait(IJpayFunc func, SdkInfo info) {
		return Boolean.FALSE.equals(readInitDone(func));
	}

	/**
	 * True when init has finished and its reply allows the charge's service type (no type in the
	 * reply allows every type).
	 */
	public static boolean isFitCharge(IJpayFunc func, SdkInfo info, String servType) {
		if (!isInitialized(func, info)) {
			return false;
		}
		ServerInitResponse init = PayConfigState.getInstance().getInitResponse();
		if (init == null) {
			return false;
		}
		String allowed = init.getInitServtype();
		return TextUtils.isEmpty(allowed) || (servType != null && allowed.equalsIgnoreCase(servType));
	}
}
