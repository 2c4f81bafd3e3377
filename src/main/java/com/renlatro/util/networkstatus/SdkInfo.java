/*
 * A plain holder of string ids and versions whose public fields callers fill directly, as
 * ConfigWriter does.
 */
package com.renlatro.util.networkstatus;

/**
 * The plug-in's and the host's ids and versions, sent with each request and report.
 */
public class SdkInfo {
	public String apkVersion;
	public String sdkId;
	public String versionCode;
	public String jarVersion;
	public String channelCode;
	public String appVersion;
	public String deviceId;
	public String deviceType;
}
