/*
 * Runs a pay-code query by passing a PayCodeInfoRequest and a PayCodeListParser to
 * PayCodeHttpClient.buildResponse; the parser saves the pay codes as it goes. Returns an empty
 * string on success and null on failure.
 */
package com.mm313.purchasesdk.core;

import android.content.Context;

import com.mm313.purchasesdk.core.model.BaseRequest;
import com.mm313.purchasesdk.core.model.OrderInfo;
import com.mm313.purchasesdk.core.model.PurchaseException;
import com.mm313.purchasesdk.core.model.ResponseParser;
import com.mm313.purchasesdk.core.config.Logger;

import java.util.ArrayList;

public class PayCodeManager {
	
	private static final String TAG = PayCodeManager.class.getName();
	
	private boolean enabled = false;
	
	public static String getPayCodeInfo(final Context context,
			OrderInfo orderInfo) {
		String response = null;
		ArrayList<PayProcessor> processors = new ArrayList<PayProcessor>();
		processors.add(new PayCodeHttpClient(context));

		BaseRequest payCodeInfoRequest = new PayCodeInfoRequest();
		ResponseParser responseParser = new PayCodeListParser();

		// The list holds one processor; the loop keeps the result of the last one it runs.
		try {
			for (PayProcessor processor : processors) {
				response = processor.buildResponse(payCodeInfoRequest,
						responseParser, orderInfo);
			}
		} catch (Exception e) {
			// buildResponse throws PurchaseException without declaring it
			if (!(e instanceof PurchaseException)) {
				// Any other exception, such as a NumberFormatException from a bad return code,
				// reaches the caller.
				throw e;
			}
			e.printStackTrace();
			Logger.error(TAG, "payCodeInfoManager error: "	+ e.getMessage());
			response = null;
		}

		return response;
	}
}
