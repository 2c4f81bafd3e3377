/*
 * saveAuth is the only writer here. It takes the text that extractAuthFile returned, decodes it,
 * reads the two validity times from the decoded XML, and then swaps in the row for the order's
 * key, in that order. A decoding failure is logged and ends the save before the database is
 * opened.
 */
package com.mm313.purchasesdk.core;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Base64;

import com.mm313.purchasesdk.core.config.GlobalConfig;
import com.mm313.purchasesdk.core.config.Logger;
import com.mm313.purchasesdk.core.config.ResultChecker;
import com.mm313.purchasesdk.core.model.OrderInfo;

/**
 * The licence file that a server reply carries in its AuthFile element: Base64 of a License XML
 * whose NotBefore and NotAfter are times in milliseconds. Saved licences go to the licence
 * database's auth table, one row per app id, pay code and IMSI, where LocalDataStore finds them.
 */
public final class AuthFileHelper {
	private static final String TAG = AuthFileHelper.class.getSimpleName();

	/** The AuthFile element's text, or null when the reply has none. */
	public static String extractAuthFile(String response) {
		return ResultChecker.element(response, "AuthFile");
	}

	/** Stores the order's licence, replacing an earlier one for the same pay code. */
	public static void saveAuth(Context context, OrderInfo orderInfo, String authFile, String orderId) {
		// The order keeps the raw text even when decoding fails and nothing is stored.
		orderInfo.setAuthFile(authFile);
		String license;
		try {
			license = new String(Base64.decode(authFile, Base64.DEFAULT), "UTF-8");
		} catch (Exception e) {
			Logger.error(TAG, "licence file unreadable", e);
			return;
		}
		ContentValues values = new ContentValues();
		values.put("appid", orderInfo.getAppId());
		values.put("paycode", orderInfo.getPayCode());
		values.put("imsi", GlobalConfig.getImsiOrDefault());
		values.put("notBefore", time(license, "NotBefore"));
		values.put("notAfter", time(license, "NotAfter"));
		values.put("orderId", orderId);
		values.put("content", authFile);
		LicenseDatabaseHelper helper = new LicenseDatabaseHelper(context);
		SQLiteDatabase db = helper.getWritableDatabase();
		// Delete then insert keeps at most one row per app id, pay code and IMSI; both steps use
		// getImsiOrDefault, so rows saved without an IMSI share its fallback value.
		db.delete("auth", "appid = ? and paycode = ? and imsi = ?", new String[] {
				orderInfo.getAppId(), orderInfo.getPayCode(), GlobalConfig.getImsiOrDefault() });
		db.insert("auth", null, values);
		helper.close();
	}

	/**
	 * A missing or non-numeric time yields 0, because parseLong throws NumberFormatException on
	 * null too, and the row is still stored with that value.
	 */
	private static long time(String license, String tag) {
		try {
			return Long.parseLong(ResultChecker.element(license, tag));
		} catch (NumberFormatException e) {
			return 0;
		}
	}
}
