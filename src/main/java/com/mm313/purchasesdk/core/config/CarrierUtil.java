/*
 * Answers SIM questions from TelephonyManager and builds the billing HTTP client. getCarrierType
 * maps the SIM operator code to one of three carrier constants. getCarrierCode, getNetType and
 * isMobileCarrier all derive from it, so an operator code added there reaches all of them. Both
 * key getters return AppInfo's app key, which is null before init.
 */
package com.mm313.purchasesdk.core.config;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.mm313.common.util.AppInfo;

import org.apache.http.client.HttpClient;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.config.RegistryBuilder;
import org.apache.http.conn.socket.ConnectionSocketFactory;
import org.apache.http.conn.socket.PlainConnectionSocketFactory;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.impl.conn.PoolingHttpClientConnectionManager;

/**
 * The SIM's carrier, from its operator code, and the HTTP client the billing requests go through.
 */
public final class CarrierUtil {

	public static final int CARRIER_MOBILE = 100001;
	public static final int CARRIER_UNICOM = 100002;
	public static final int CARRIER_TELECOM = 100003;

	/**
	 * Used for both the connect timeout and the socket timeout, 30 000 ms each.
	 */
	private static final int TIMEOUT_MS = 30 * 1000;

	/** 100001, 100002 or 100003 for the three carriers; 0 without a known SIM. */
	public static int getCarrierType(Context context) {
		// A missing telephony service or operator gives 0, the same as an unknown operator; for
		// example "46001" gives 100002 and "46004" gives 0.
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		String op = tm == null ? null : tm.getSimOperator();
		if (op == null) {
			return 0;
		}
		if (op.equals("46000") || op.equals("46002") || op.equals("46007") || op.equals("46008")) {
			return CARRIER_MOBILE;
		}
		if (op.equals("46001") || op.equals("46006") || op.equals("46009")) {
			return CARRIER_UNICOM;
		}
		if (op.equals("46003") || op.equals("46005") || op.equals("46011")) {
			return CARRIER_TELECOM;
		}
		return 0;
	}

	/**
	 * Same value as getCarrierType; comparing against the carrier constants gives the same answer
	 * from any of the three methods.
	 */
	public static int getCarrierCode(Context context) {
		return getCarrierType(context);
	}

	public static int getNetType(Context context) {
		return getCarrierType(context);
	}

	/** Whether the SIM is ready to use. */
	public static boolean isAvailable(Context context) {
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		// Only SIM_STATE_READY counts; absent, locked or unknown states give false.
		return tm != null && tm.getSimState() == TelephonyManager.SIM_STATE_READY;
	}

	public static boolean isMobileCarrier(Context context) {
		return getCarrierType(context) == CARRIER_MOBILE;
	}

	/** The key the mobile sign-in SDK is opened with: the app's key. */
	public static String getCarrierKey() {
		return AppInfo.appKey;
	}

	/** The key the WLAN sign-in SDK is opened with: the app's key. */
	public static String getCarrierKeyAlt() {
		return AppInfo.appKey;
	}

	/**
	 * A client with the SDK's connect and read timeouts, for the billing server's http URLs;
	 * null without a context. Its sockets are plain: Android's own copy of the older Apache
	 * classes lacks what the library's default TLS set-up needs.
	 */
	public static HttpClient getHttpClient(Context context) {
		if (context == null) {
			return null;
		}
		// Each call builds a new pool and a new client rather than sharing one.
		RequestConfig config = RequestConfig.custom().setConnectTimeout(TIMEOUT_MS)
				.setSocketTimeout(TIMEOUT_MS).build();
		// Only the "http" scheme is registered, so this client has no socket factory for an https
		// URL.
		PoolingHttpClientConnectionManager manager = new PoolingHttpClientConnectionManager(
				RegistryBuilder.<ConnectionSocketFactory>create()
						.register("http", PlainConnectionSocketFactory.getSocketFactory()).build());
		return HttpClientBuilder.create().setConnectionManager(manager)
				.setDefaultRequestConfig(config).build();
	}
}
