/*
 * Holds the results of one auth step for the order dialog. The auth code fills it through setters,
 * and the dialog reads back the licence image, check id, pay-code info and task handler. Most
 * fields have only a setter here, so the getters shown are the only way to read its state.
 * onPayCodeInfo and setPayCodeInfo write the same field and keep the object they are given rather
 * than a copy.
 */
package com.mm313.purchasesdk.core.model;

import android.graphics.Bitmap;
import android.os.Handler;

import com.mm313.purchasesdk.core.paycode.PayCodeInfo;

/**
 * What the auth step found for the order dialog: the licence image, the check and session ids,
 * the prompts and the pay-code info, with the handlers that the dialog answers through.
 */
public class AuthCallback {
	/**
	 * The licence image that the order dialog shows.
	 */
	private Bitmap licenseImage;
	private String checkCode;
	private String checkId;
	private String sessionId;
	/**
	 * Whether the auth reply let payment pass; false until set.
	 */
	private boolean payPassed;
	/**
	 * Boxed, so null means the reply never set it, which is not the same as false.
	 */
	private Boolean smsCodeSwitch;
	private String imsi;
	private String appId;
	/**
	 * Boxed like smsCodeSwitch: null means unset.
	 */
	private Boolean needPay;
	private boolean featureFlag;
	private String dynamicQuestion;
	/**
	 * Shared with whatever set it, because no copy is made.
	 */
	private PayCodeInfo payCodeInfo;
	private String promptMsg;
	private String promptUrl;
	private String instructionUrl;
	private String payWapOrder;
	private String msisdnType;
	/**
	 * The handler the dialog answers through; getTaskHandler hands it back.
	 */
	private Handler taskHandler;
	/**
	 * Set here, but this class has no getter for it.
	 */
	private Handler responseHandler;

	public Bitmap getLicenseImage() { return licenseImage; }
	public void setLicenseImage(Bitmap licenseImage) { this.licenseImage = licenseImage; }
	public String getCheckCode() { return checkCode; }
	public String getCheckId() { return checkId; }
	public void setCheckId(String checkId) { this.checkId = checkId; }
	public void setSessionId(String sessionId) { this.sessionId = sessionId; }
	public void setPayPassed(boolean payPassed) { this.payPassed = payPassed; }
	public void setSmsCodeSwitch(Boolean smsCodeSwitch) { this.smsCodeSwitch = smsCodeSwitch; }
	public void setImsi(String imsi) { this.imsi = imsi; }
	public void setAppId(String appId) { this.appId = appId; }
	public void setNeedPay(Boolean needPay) { this.needPay = needPay; }
	public void setFeatureFlag(boolean featureFlag) { this.featureFlag = featureFlag; }
	public void setDynamicQuestion(String dynamicQuestion) { this.dynamicQuestion = dynamicQuestion; }
	public PayCodeInfo getPayCodeInfo() { return payCodeInfo; }
	public void setPayCodeInfo(PayCodeInfo payCodeInfo) { this.payCodeInfo = payCodeInfo; }
	public void setPromptMsg(String promptMsg) { this.promptMsg = promptMsg; }
	public void setPromptUrl(String promptUrl) { this.promptUrl = promptUrl; }
	public void setInstructionUrl(String instructionUrl) { this.instructionUrl = instructionUrl; }
	public void setPayWapOrder(String payWapOrder) { this.payWapOrder = payWapOrder; }
	public void setMsisdnType(String msisdnType) { this.msisdnType = msisdnType; }
	public Handler getTaskHandler() { return taskHandler; }
	public void setTaskHandler(Handler taskHandler) { this.taskHandler = taskHandler; }
	public void setResponseHandler(Handler responseHandler) { this.responseHandler = responseHandler; }

	/** The pay-code reply's info for this order, as setPayCodeInfo. */
	public void onPayCodeInfo(PayCodeInfo info) {
		// Has the same effect as setPayCodeInfo. Unlike OrderInfo.setPayCodeInfo, it derives no
		// product name or amount.
		this.payCodeInfo = info;
	}
}
