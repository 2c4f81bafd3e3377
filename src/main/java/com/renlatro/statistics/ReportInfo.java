/*
 * Immutable value object that ReportDispatcher serializes with ObjectParser.toJson. kind marks it
 * as a start report on the statistics path, which also carries settings requests and event
 * uploads.
 */
package com.renlatro.statistics;

/**
 * The start report of one init: the plug-in's ids and versions, the device and the network.
 */
public final class ReportInfo {

	final String kind = "start";
	final String sdkId;
	final String channelCode;
	final String appVersion;
	final String deviceId;
	final String deviceType;
	final String jarVersion;
	final String apkVersion;
	final String netType;
	final String extra;

	/**
	 * Arguments go to the fields in order, without checks.
	 */
	public ReportInfo(String sdkId, String channelCode, String appVersion, String deviceId, String deviceType,
			String jarVersion, String apkVersion, String netType, String extra) {
		this.sdkId = sdkId;
		this.channelCode = channelCode;
		this.appVersion = appVersion;
		this.deviceId = deviceId;
		this.deviceType = deviceType;
		this.jarVersion = jarVersion;
		this.apkVersion = apkVersion;
		this.netType = netType;
		this.extra = extra;
	}
}
