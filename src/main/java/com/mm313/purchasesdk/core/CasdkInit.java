/*
 * Turns one MobileClientSdk.init call, made with CarrierUtil's key, into a single int code and
 * lets no Exception out.
 */
package com.mm313.purchasesdk.core;

import android.content.Context;

import com.mm313.ccit.mmwlan.mobile.MobileClientSdk;
import com.mm313.purchasesdk.core.config.CarrierUtil;
import com.mm313.purchasesdk.core.config.Logger;

/**
 * Starts the carrier's sign-in SDK again once its first init is recorded: 100 when it is up, the
 * init codes 210 to 213 for its failures 1 to 4, and 214 when it throws.
 */
public final class CasdkInit {

	public static int initialize(Context context) {
		try {
			int code = MobileClientSdk.init(context, CarrierUtil.getCarrierKey());
			// A result of 3 gives 212; any result outside 1 to 4, including 0 or a negative
			// number, counts as up and gives 100.
			if (code >= 1 && code <= 4) {
				return 209 + code;
			}
			return 100;
		} catch (Exception e) {
			Logger.error("CasdkInit", "init mmclientsdk failure", e);
			return 214;
		}
	}
}
