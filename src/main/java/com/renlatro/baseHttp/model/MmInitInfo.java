package com.renlatro.baseHttp.model;

/**
 * The purchase SDK's product data in a charge reply of servtype "MM": the SDK's jar version, the
 * app id and key that the carrier gave, and the pay code of the product to order.
 */
public class MmInitInfo {
	private String jarSersion;
	private String appId;
	private String appKey;
	private String payCode;

	public String getJarSersion() {
		return jarSersion;
	}

	public String getAppId() {
		return appId;
	}

	public String getAppKey() {
		return appKey;
	}

	public String getPayCode() {
		return payCode;
	}

	@Override
	public String toString() {
		return "MmInitInfo [jarSersion=" + jarSersion + ", appId=" + appId + ", payCode=" + payCode + "]";
	}
}
