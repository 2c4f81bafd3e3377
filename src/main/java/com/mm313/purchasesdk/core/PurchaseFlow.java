/*
 * Runs the pay-code authorization step of a purchase. A PayCodeHttpClient checks a request
 * carrying the order's request data, and the integer code it returns decides the outcome. When a
 * PayCodeInfo comes back, it is given to the callback, stored on the order, and used with the
 * response's encryption method to load encrypted security data for the app. Some failure paths
 * also record the code through BasePurchase.setStatusCode.
 */
package com.mm313.purchasesdk.core;

import android.content.Context;

import com.mm313.purchasesdk.core.paycode.PayCodeInfo;
import com.mm313.purchasesdk.core.model.AuthCallback;
import com.mm313.purchasesdk.core.model.OrderInfo;
import com.mm313.purchasesdk.core.model.PurchaseException;
import com.mm313.purchasesdk.core.config.SecurityStorage;

import java.util.ArrayList;
import java.util.Iterator;

public class PurchaseFlow {
	private static final String logTag = PurchaseFlow.class.getSimpleName();

	public static int startPurchase(Context context, AuthCallback authCallback, OrderInfo orderInfo) {
		int result;

		ArrayList processors = new ArrayList();
		processors.add(new PayCodeHttpClient(context));
		PayCodeRequestBuilder payCodeRequest = new PayCodeRequestBuilder();
		payCodeRequest.setRequestData(orderInfo.getRequestData());
		AuthResponse payCodeResponse = new AuthResponse();
		
		PayProcessor processor;
		// The list holds exactly one processor, so the body runs once and returns from inside. The
		// 709 after the loop is reached only if the list were empty.
		Iterator iterator = processors.iterator();
		while (iterator.hasNext()) {
			processor = (PayProcessor) iterator.next();
			try {
				result = processor.checkResult(payCodeRequest, payCodeResponse, orderInfo);
				if (105 == result) {
					PayCodeInfo payCodeInfo = payCodeResponse.getPaycodeInfo();
					if (null == payCodeInfo) {
						result = 709;
						BasePurchase.setStatusCode(result);
		
					} else {
						// 获取paycodeInfo
						authCallback.onPayCodeInfo(payCodeInfo);
		
						// 存储paycodeInfo信息
						orderInfo.setPayCodeInfo(payCodeInfo);
						SecurityStorage.loadEncryptedSecurity(orderInfo.getAppId(), payCodeResponse.getEnMethod(), false);
					}
		
				} else if (2 == result || 1 == result) {
					PayCodeInfo payCodeInfo = payCodeResponse.getPaycodeInfo();
					if (null == payCodeInfo) {
						result = 709;
						BasePurchase.setStatusCode(result);
		
					} else {
						// 获取paycodeInfo
						authCallback.onPayCodeInfo(payCodeInfo);
		
						// 存储paycodeInfo信息
						orderInfo.setPayCodeInfo(payCodeInfo);
						SecurityStorage.loadEncryptedSecurity(orderInfo.getAppId(), payCodeResponse.getEnMethod(), false);
						
						//授权成功
						result = 105;
					}
					
				} else if (result == 286) {

				} else {
					// 清除生成的任何授权信息
					LocalDataStore authStore = new LocalDataStore(context);
					// Any code other than 105, 1, 2 or 286 wipes the LocalDataStore before
					// becoming 709. Code 286 passes through unchanged, with no callback or
					// storage.
					authStore.clearData();
					result = 709;
				}
				
				return result;
				
			} catch (PurchaseException e) {
				result = 110;
				BasePurchase.setStatusCode(result);
				return result;
			}
		}
		
		result = 709;
		return result;
	}

}
