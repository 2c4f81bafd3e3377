/*
 * Checks that LocalDataStore honours a stored licence only inside its validity window, by writing
 * rows straight into the licence database's auth table and asking isValid about the order that
 * PayCodeHttpClientTest builds.
 */
package com.mm313.purchasesdk.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import org.robolectric.RuntimeEnvironment;

import com.mm313.purchasesdk.core.config.GlobalConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LocalDataStoreTest {

	private final Context context = RuntimeEnvironment.getApplication();

	private void saveLicence(String orderId, long notAfter) {
		LicenseDatabaseHelper helper = new LicenseDatabaseHelper(context);
		SQLiteDatabase db = helper.getWritableDatabase();
		ContentValues row = new ContentValues();
		row.put("appid", "300001");
		row.put("paycode", "30000100001");
		row.put("imsi", GlobalConfig.getImsiOrDefault());
		// Starting the window a minute ago puts notBefore before now, so only notAfter decides the
		// outcome.
		row.put("notBefore", System.currentTimeMillis() - 60000);
		row.put("notAfter", notAfter);
		row.put("orderId", orderId);
		row.put("content", "licence");
		db.insert("auth", null, row);
		helper.close();
	}

	@Test
	public void licenceIsValidBeforeNotAfterAndRefusedAfter() {
		AuthResponse response = new AuthResponse();
		saveLicence("EXPIRED", System.currentTimeMillis() - 1000);
		// The only row expired one second ago, so the check fails.
		assertFalse(new LocalDataStore(context).isValid(null, response, PayCodeHttpClientTest.order()));

		saveLicence("O1", System.currentTimeMillis() + 3600000);
		// The expired row stays in the table, yet the new row, valid for an hour, is found; its
		// order id is copied into the response and the status becomes 104.
		assertTrue(new LocalDataStore(context).isValid(null, response, PayCodeHttpClientTest.order()));
		assertEquals("O1", response.getOrderId());
		assertEquals(104, BasePurchase.getStatusCode());
	}
}
