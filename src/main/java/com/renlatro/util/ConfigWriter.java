/*
 * Fills only the still-null fields of an SdkInfo from the package manager, the build model and the
 * session's device id, so fields the caller already set are never overwritten.
 */
package com.renlatro.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;

import com.renlatro.core.charge.SessionManager;
import com.renlatro.util.networkstatus.SdkInfo;

/**
 * Writes what the device and the host app tell into the SdkInfo that init reports: the app's
 * version, the device's model and id. Values already set stay.
 */
public final class ConfigWriter {
	private ConfigWriter() {
	}

	public static void write(Context context, SdkInfo info) {
		if (context == null || info == null) {
			return;
		}
		if (info.appVersion == null) {
			// A failed package lookup is only logged, which leaves appVersion null while the other
			// fields are still filled.
			try {
				PackageInfo pkg = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
				info.appVersion = pkg.versionName;
			} catch (Exception e) {
				LogUtil.log("ConfigWriter", "no package info: " + e);
			}
		}
		if (info.deviceType == null) {
			info.deviceType = Build.MODEL;
		}
		if (info.deviceId == null) {
			info.deviceId = SessionManager.getInstance().getParams().getDeviceId();
		}
	}
}
