/*
 * Declares seven operations a payment processor must provide. Five of them take a request, a
 * parsed response and an order. buildRequest takes a Context and an order, and buildSign takes a
 * response and an order. checkResult returns an int, isValid returns a boolean, and the rest
 * return strings.
 */
package com.mm313.purchasesdk.core;

import android.content.Context;

import com.mm313.purchasesdk.core.model.BaseRequest;
import com.mm313.purchasesdk.core.model.OrderInfo;
import com.mm313.purchasesdk.core.model.ResponseParser;

public interface PayProcessor {
    public int checkResult(BaseRequest request, ResponseParser response, OrderInfo order);
    public boolean isValid(BaseRequest request, ResponseParser response, OrderInfo order);
	public String buildSignedData(BaseRequest payrequestInfo, ResponseParser response, OrderInfo order);	
	public String buildRequest(Context context, OrderInfo orderInfo);
	public String buildRequestBody(BaseRequest payrequestInfo, ResponseParser response, OrderInfo order) ;
	public String buildSign(ResponseParser response, OrderInfo order);
	public String buildResponse(BaseRequest payrequestInfo, ResponseParser response, OrderInfo order);	
}
