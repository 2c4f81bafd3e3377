package com.renlatro.baseHttp.model;

import com.renlatro.analytics.WeakLog;

/**
 * The charge reply that the charge flow and its dialogs read.
 */
public class ServerChargeResponse {
	private final ServerChargeBaseResponse base;

	public ServerChargeResponse(ServerChargeBaseResponse base) {
		this.base = base;
	}

	public String getRequestId() {
		return base.requestId;
	}

	public String getUniqueid() {
		return base.uniqueid;
	}

	public String getServtype() {
		return base.servtype;
	}

	public int getReturnCode() {
		return base.returnCode;
	}

	public String getReturnMsg() {
		return base.returnMsg;
	}

	public String getIsShowCancel() {
		return base.isShowCancel;
	}

	public String getIsShowConfirm() {
		return base.isShowConfirm;
	}

	public String getFeeWaitTips() {
		return base.feeWaitTips;
	}

	public String getPayTips() {
		return base.payTips;
	}

	public int getSendNum() {
		return base.sendNum;
	}

	public String getSmsNumber() {
		return base.smsNumber;
	}

	public String getSmsText() {
		return base.smsText;
	}

	public WeakLog getWeakLog() {
		return base.weakLog;
	}

	public MmInitInfo getMmProduct() {
		return base.mmProduct;
	}
}
