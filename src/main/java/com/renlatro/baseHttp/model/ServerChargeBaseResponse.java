package com.renlatro.baseHttp.model;

import com.renlatro.analytics.WeakLog;

/**
 * The charge reply as the server sends it (JSON, by field name); ServerChargeResponse reads it.
 */
public class ServerChargeBaseResponse {
	String requestId;
	String uniqueid;
	String servtype;
	int returnCode;
	String returnMsg;
	String isShowCancel;
	String isShowConfirm;
	String feeWaitTips;
	String payTips;
	int sendNum;
	String smsNumber;
	String smsText;
	WeakLog weakLog;
	MmInitInfo mmProduct;

	public String getRequestId() {
		return requestId;
	}
}
