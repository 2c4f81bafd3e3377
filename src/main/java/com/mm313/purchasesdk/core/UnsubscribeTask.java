/*
 * Runs one unsubscribe exchange. Each PayProcessor in turn is asked to send the request built by
 * UnsubscribeRequestBuilder and to fill UnsubscribeResponseParser. The parser's ReturnCode is then
 * translated into a status, which is both returned and stored with BasePurchase.setStatusCode.
 * Only code 0 touches local licence data, and code 14 resets the sign-in session and marks the
 * purchase aborted.
 */
package com.mm313.purchasesdk.core;

import android.content.Context;

import com.mm313.ccit.mmwlan.SessionCleaner;
import com.mm313.ccit.mmwlan.config.SessionStore;
import com.mm313.purchasesdk.core.model.OrderInfo;
import com.mm313.purchasesdk.core.model.PurchaseException;
import com.mm313.purchasesdk.core.config.GlobalConfig;
import com.mm313.purchasesdk.core.config.Logger;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Sends an unsubscribe request and maps the server's ReturnCode to an SDK status code.
 */
public class UnsubscribeTask {
	private final String logTag = UnsubscribeTask.class.getSimpleName();

	public final int unsubscribe(Context context, String appId, String payCode, OrderInfo orderInfo) {
		int result = 0;

		// Only PayCodeHttpClient is listed, so the loop below makes a single attempt.
		ArrayList processors = new ArrayList();
		processors.add(new PayCodeHttpClient(context));
		UnsubscribeRequestBuilder unsubscribeRequestBuilder = new UnsubscribeRequestBuilder();
		UnsubscribeResponseParser unsubscribeResponseParser = new UnsubscribeResponseParser();

		String response = null;
		PayProcessor processor;
		// The first processor that returns a non-null response wins. A PurchaseException is
		// printed and the next processor is tried.
		for (Iterator iterator = processors.iterator(); iterator.hasNext();) {
			processor = (PayProcessor) iterator.next();
			try {
				response = processor.buildRequestBody(unsubscribeRequestBuilder, unsubscribeResponseParser, orderInfo);
				if (null == response) {
					continue;
				}
				break;
			} catch (PurchaseException e) {
				e.printStackTrace();
			}
		}

		// With no response the result stays 0 and no status code is recorded.
		if (null != response) {
			String retCode = unsubscribeResponseParser.getReturnCode();
			// A missing ReturnCode is treated as 20. Code 20 has no case below and is recorded as
			// is, like any other unlisted code.
			if (retCode == null) {
				result = 20;
			} else {
				// A non-numeric ReturnCode makes parseInt throw NumberFormatException, which is
				// not caught in this method.
				result = Integer.parseInt(retCode);
			}

			Logger.debug(this.logTag, "retCode =" + result);

			// For example 11 becomes 461, 19 becomes 467, and 3 stays 3.
			switch (result) {
			// Code 0 maps to 103. It is the only case that deletes the stored authorization for
			// this app, paycode and IMSI.
			case 0:
				result = 103;
				// 业务管理成功，删除持久化存储数据
				new LocalDataStore(context).deleteAuth(appId, payCode, GlobalConfig.getImsiOrDefault());
				break;

			case 1:
				result = 462;
				break;

			case 2:
				result = 468;
				break;

			case 5:
				result = 460;
				break;

			case 11:
				result = 461;
				break;

			case 12:
				result = 463;
				break;

			case 13:
				result = 469;
				break;

			// Code 14 also clears the session store and aborts the purchase. A failure while
			// clearing is only printed, so the abort still happens.
			case 14:
				result = 464;
				try {
					if (GlobalConfig.getFeatureEnabled()) {
						SessionStore.clear();
					} else {
						SessionCleaner.clear();
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
				PurchaseInternal.setAborted();
				break;

			case 17:
				result = 465;
				break;

			case 18:
				result = 466;
				break;

			case 19:
				result = 467;
				break;
			}

			// Recorded only when a response arrived, so a failed exchange leaves the previous
			// job's status in place.
			BasePurchase.setStatusCode(result);
		}

		return result;
	}

}
