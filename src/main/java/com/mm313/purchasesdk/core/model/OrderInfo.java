/*
 * Carries one order's data, mostly as string fields, with alias pairs that read or write the same
 * field. toBundle flattens every field into a Bundle under upper-case keys, fromBundle restores
 * them in the same order, and toMessage wraps that bundle in a Message whose what is the result
 * code. setPayCodeInfo also fills the product name and amount from the pay-code items.
 * applyDefaults only fills empty values, so it belongs after the host's values are in.
 */
package com.mm313.purchasesdk.core.model;

import android.os.Bundle;
import android.os.Message;

import com.mm313.purchasesdk.core.paycode.PayCodeInfo;

/**
 * One order as it flows from the host's call through the request builders, the parsers and the
 * result message. Where callers spell one value two ways, both names read the same field.
 */
public class OrderInfo {
	private String appId;
	private String appKey;
	private String appUrl;
	private String refererUrl;
	/**
	 * Filled from the "itemprice" item by setPayCodeInfo; fromBundle can also restore it.
	 */
	private String amount;
	private String apkSignature;
	private String authData;
	private String authFile;
	private String authToken;
	private String channel;
	private String channelId;
	private String checkCode;
	private String checkId;
	private String currency;
	/**
	 * Stored in the bundle under ERRORMSG.
	 */
	private String errorMessage;
	private String exData;
	private String imsi;
	private String leftDay;
	private String miniVersion;
	private String mmQryUrl;
	private String msisdnType;
	private String nextCycle;
	private String orderId;
	private String orderType;
	/**
	 * Written by both setOrderValidDate and setValidDate and stored under VALIDDATE.
	 */
	private String orderValidDate;
	private String packageName;
	private String payCode;
	private String paySign;
	private String payType;
	private String pluginVersion;
	/**
	 * Filled from the "itemname" item by setPayCodeInfo.
	 */
	private String productName;
	private String programId;
	private String promptMsg;
	private String promptUrl;
	private String propsCode;
	private String requestData;
	private String result;
	private String secret;
	private String secretKey;
	private String sequence;
	private String serviceCode;
	private String sessionId;
	private String signature;
	private String staticMark;
	private String subsNumb;
	private String taskId;
	private String timestamp;
	private String token;
	private String tradeId;
	private String verifyKey;
	private String version;
	private String wapQryUrl;
	/**
	 * Starts at one; applyDefaults puts one back when the count is zero or negative.
	 */
	private int orderCount = 1;
	private int payMode;
	private int paycodeStyle;
	private int paycodeWtos;
	/**
	 * toMessage copies this into the message's what.
	 */
	private int resultCode;
	private boolean autoBilling;
	private boolean payPassed;
	private boolean recheckEnabled;
	/**
	 * Not part of the bundle: toBundle and fromBundle skip it, so a restored order has no pay-code
	 * info.
	 */
	private PayCodeInfo payCodeInfo;

	public String getAppId() { return appId; }
	public void setAppId(String appId) { this.appId = appId; }
	public String getAppKey() { return appKey; }
	public String getAppUrl() { return appUrl; }
	public String getRefererUrl() { return refererUrl; }
	public String getAmount() { return amount; }
	public String getApkSignature() { return apkSignature; }
	public String getAuthData() { return authData; }
	public void setAuthFile(String authFile) { this.authFile = authFile; }
	public String getAuthToken() { return authToken; }
	public String getChannel() { return channel; }
	public String getChannelId() { return channelId; }
	public void setCheckCode(String checkCode) { this.checkCode = checkCode; }
	public void setCheckId(String checkId) { this.checkId = checkId; }
	public String getCurrency() { return currency; }
	public void setErrorMessage(String errorMessage) { this.errorMessage = errorMessage; }
	/**
	 * Writes the same field as setErrorMessage.
	 */
	public void setErrorMsg(String errorMsg) { this.errorMessage = errorMsg; }
	/** The host's extra data; getExtraData reads the same value. */
	public String getExData() { return exData; }
	public String getExtraData() { return exData; }
	public String getImsi() { return imsi; }
	public String getLeftDay() { return leftDay; }
	public void setLeftDay(String leftDay) { this.leftDay = leftDay; }
	public String getMiniVersion() { return miniVersion; }
	public void setMmQryUrl(String mmQryUrl) { this.mmQryUrl = mmQryUrl; }
	public void setMsisdnType(String msisdnType) { this.msisdnType = msisdnType; }
	public String getNextCycle() { return nextCycle; }
	public String getOrderId() { return orderId; }
	public void setOrderId(String orderId) { this.orderId = orderId; }
	public String getOrderType() { return orderType; }
	public void setOrderType(String orderType) { this.orderType = orderType; }
	public void setOrderValidDate(String validDate) { this.orderValidDate = validDate; }
	/**
	 * Writes the same field as setOrderValidDate.
	 */
	public void setValidDate(String validDate) { this.orderValidDate = validDate; }
	public String getPackageName() { return packageName; }
	public String getPayCode() { return payCode; }
	/**
	 * Reads the same field as getPayCode.
	 */
	public String getPaycode() { return payCode; }
	public void setPaycode(String payCode) { this.payCode = payCode; }
	public String getPaySign() { return paySign; }
	public String getPayType() { return payType; }
	public void setPluginVersion(String pluginVersion) { this.pluginVersion = pluginVersion; }
	public String getProductName() { return productName; }
	public String getProgramId() { return programId; }
	public String getPromptMsg() { return promptMsg; }
	public void setPromptMsg(String promptMsg) { this.promptMsg = promptMsg; }
	/**
	 * Writes the same field as setPromptMsg.
	 */
	public void setPromptMessage(String promptMsg) { this.promptMsg = promptMsg; }
	public String getPromptUrl() { return promptUrl; }
	public void setPromptUrl(String promptUrl) { this.promptUrl = promptUrl; }
	public void setPropsCode(String propsCode) { this.propsCode = propsCode; }
	public String getRequestData() { return requestData; }
	public String getResult() { return result; }
	public String getSecret() { return secret; }
	public String getSecretKey() { return secretKey; }
	public String getSequence() { return sequence; }
	public String getServiceCode() { return serviceCode; }
	public String getSessionId() { return sessionId; }
	public void setSignature(String signature) { this.signature = signature; }
	public String getStaticMark() { return staticMark; }
	public String getSubsNumb() { return subsNumb; }
	public String getTaskId() { return taskId; }
	public void setTaskId(String taskId) { this.taskId = taskId; }
	public String getTimestamp() { return timestamp; }
	public void setTimestamp(String timestamp) { this.timestamp = timestamp; }
	public String getToken() { return token; }
	public String getTradeId() { return tradeId; }
	public void setTradeId(String tradeId) { this.tradeId = tradeId; }
	public String getVerifyKey() { return verifyKey; }
	public String getVersion() { return version; }
	public void setVersion(String version) { this.version = version; }
	public void setWapQryUrl(String wapQryUrl) { this.wapQryUrl = wapQryUrl; }

	/** The number of times to bill; getCount and getRetryLimit read it. */
	public void setOrderCount(int orderCount) { this.orderCount = orderCount; }
	public int getCount() { return orderCount; }
	/**
	 * Reads the same field as getCount; OrderHelper sends this value as SubsNumb.
	 */
	public int getRetryLimit() { return orderCount; }
	public int getPayMode() { return payMode; }
	/** 1 for the SMS (weak) order path, 0 for the online one. */
	public int getPaycodeStyle() { return paycodeStyle; }
	/**
	 * Returns an int despite the is prefix, with the same value as getPaycodeStyle.
	 */
	public int isPaycodeStyle() { return paycodeStyle; }
	public void setPaycodeStyle(int paycodeStyle) { this.paycodeStyle = paycodeStyle; }
	public int getPaycodeWtos() { return paycodeWtos; }
	/** The last result code of the order; getPurchaseCode reads it. */
	public void setResultCode(int resultCode) { this.resultCode = resultCode; }
	public int getPurchaseCode() { return resultCode; }
	public void setAutoBilling(boolean autoBilling) { this.autoBilling = autoBilling; }
	public void setPayPassed(boolean payPassed) { this.payPassed = payPassed; }
	public boolean isRecheckEnabled() { return recheckEnabled; }

	/**
	 * The server's info on the pay code; its name and price items are the order's product name and
	 * amount.
	 */
	public void setPayCodeInfo(PayCodeInfo payCodeInfo) {
		this.payCodeInfo = payCodeInfo;
		// A null info clears the field but keeps the product name and amount. Items with ids
		// itemname "Gold" and itemprice "200" set productName to "Gold" and amount to "200"; a
		// missing item sets its field to null.
		if (payCodeInfo != null) {
			productName = payCodeInfo.getItemValue("itemname");
			amount = payCodeInfo.getItemValue("itemprice");
		}
	}

	/**
	 * Fills what the host left empty: the channel falls back to the channel id and the count to
	 * one order.
	 */
	public void applyDefaults() {
		// Only null falls back to the channel id; an empty string stays as it is.
		if (channel == null) {
			channel = channelId;
		}
		// Catches zero and negative counts, so -3 becomes 1.
		if (orderCount <= 0) {
			orderCount = 1;
		}
	}

	/** Drops what the last auth reply left, before the order goes the SMS way. */
	public void clearAuthInfo() {
		// Only the auth fields are dropped; order id, trade id and result code are kept.
		checkCode = null;
		checkId = null;
		sessionId = null;
		authToken = null;
		payCodeInfo = null;
		payPassed = false;
	}

	public Bundle toBundle() {
		Bundle b = new Bundle();
		// keys() and values() line up by index. A new key must go into both at the same position
		// and into fromBundle's assignment list in the same order.
		String[] keys = keys();
		String[] values = values();
		for (int i = 0; i < keys.length; i++) {
			b.putString(keys[i], values[i]);
		}
		// The non-string fields go under their own keys after the string loop.
		b.putInt("ORDERCOUNT", orderCount);
		b.putInt("PAYMODE", payMode);
		b.putInt("PAYCODESTYLE", paycodeStyle);
		b.putInt("PAYCODEWTOS", paycodeWtos);
		b.putInt("RESULTCODE", resultCode);
		b.putBoolean("AUTOBILLING", autoBilling);
		b.putBoolean("PAYPASSED", payPassed);
		b.putBoolean("RECHECK", recheckEnabled);
		return b;
	}

	public Bundle getBundle() {
		// Builds a fresh bundle on every call, as toBundle does.
		return toBundle();
	}

	/** Reads back what toBundle wrote; keys that are absent leave their field unchanged. */
	public void fromBundle(Bundle b) {
		// A null bundle changes nothing.
		if (b == null) {
			return;
		}
		String[] keys = keys();
		String[] v = values();
		for (int i = 0; i < keys.length; i++) {
			// The current values serve as defaults, so a key missing from the bundle leaves its
			// field as it was.
			v[i] = b.getString(keys[i], v[i]);
		}
		// The assignment order follows values(), so v[0] goes to appId and v[24] (VALIDDATE) to
		// orderValidDate. Shifting one entry moves every later value into the wrong field.
		int i = 0;
		appId = v[i++]; appKey = v[i++]; appUrl = v[i++]; refererUrl = v[i++]; amount = v[i++];
		apkSignature = v[i++]; authData = v[i++]; authFile = v[i++]; authToken = v[i++];
		channel = v[i++]; channelId = v[i++]; checkCode = v[i++]; checkId = v[i++];
		currency = v[i++]; errorMessage = v[i++]; exData = v[i++]; imsi = v[i++];
		leftDay = v[i++]; miniVersion = v[i++]; mmQryUrl = v[i++]; msisdnType = v[i++];
		nextCycle = v[i++]; orderId = v[i++]; orderType = v[i++]; orderValidDate = v[i++];
		packageName = v[i++]; payCode = v[i++]; paySign = v[i++]; payType = v[i++];
		pluginVersion = v[i++]; productName = v[i++]; programId = v[i++]; promptMsg = v[i++];
		promptUrl = v[i++]; propsCode = v[i++]; requestData = v[i++]; result = v[i++];
		secret = v[i++]; secretKey = v[i++]; sequence = v[i++]; serviceCode = v[i++];
		sessionId = v[i++]; signature = v[i++]; staticMark = v[i++]; subsNumb = v[i++];
		taskId = v[i++]; timestamp = v[i++]; token = v[i++]; tradeId = v[i++];
		verifyKey = v[i++]; version = v[i++]; wapQryUrl = v[i++];
		// The defaults are the current values, as for the strings.
		orderCount = b.getInt("ORDERCOUNT", orderCount);
		payMode = b.getInt("PAYMODE", payMode);
		paycodeStyle = b.getInt("PAYCODESTYLE", paycodeStyle);
		paycodeWtos = b.getInt("PAYCODEWTOS", paycodeWtos);
		resultCode = b.getInt("RESULTCODE", resultCode);
		autoBilling = b.getBoolean("AUTOBILLING", autoBilling);
		payPassed = b.getBoolean("PAYPASSED", payPassed);
		recheckEnabled = b.getBoolean("RECHECK", recheckEnabled);
	}

	/** A message carrying the order's bundle, what set to its result code. */
	public Message toMessage() {
		// The bundle is a new snapshot, so later changes to the order do not reach a message that
		// was already built.
		Message msg = Message.obtain();
		msg.what = resultCode;
		msg.setData(toBundle());
		return msg;
	}

	/**
	 * Built afresh on each call, so no caller can change a shared array.
	 */
	private static String[] keys() {
		return new String[] { "APPID", "APPKEY", "APPURL", "REFERERURL", "AMOUNT",
				"APKSIGNATURE", "AUTHDATA", "AUTHFILE", "AUTHTOKEN", "CHANNEL", "CHANNELID",
				"CHECKCODE", "CHECKID", "CURRENCY", "ERRORMSG", "EXDATA", "IMSI", "LEFTDAY",
				"MINIVERSION", "MMQRYURL", "MSISDNTYPE", "NEXTCYCLE", "ORDERID", "ORDERTYPE",
				"VALIDDATE", "PACKAGENAME", "PAYCODE", "PAYSIGN", "PAYTYPE", "PLUGINVERSION",
				"PRODUCTNAME", "PROGRAMID", "PROMPTMSG", "PROMPTURL", "PROPSCODE", "REQUESTDATA",
				"RESULT", "SECRET", "SECRETKEY", "SEQUENCE", "SERVICECODE", "SESSIONID",
				"SIGNATURE", "STATICMARK", "SUBSNUMB", "TASKID", "TIMESTAMP", "TOKEN", "TRADEID",
				"VERIFYKEY", "VERSION", "WAPQRYURL" };
	}

	/**
	 * A snapshot of the fields at call time; fromBundle overwrites this array and then copies it
	 * back into the fields.
	 */
	private String[] values() {
		return new String[] { appId, appKey, appUrl, refererUrl, amount, apkSignature,
				authData, authFile, authToken, channel, channelId, checkCode, checkId, currency,
				errorMessage, exData, imsi, leftDay, miniVersion, mmQryUrl, msisdnType, nextCycle,
				orderId, orderType, orderValidDate, packageName, payCode, paySign, payType,
				pluginVersion, productName, programId, promptMsg, promptUrl, propsCode,
				requestData, result, secret, secretKey, sequence, serviceCode, sessionId,
				signature, staticMark, subsNumb, taskId, timestamp, token, tradeId, verifyKey,
				version, wapQryUrl };
	}
}
