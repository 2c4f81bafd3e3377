/*
 * Builds "@@"-separated report strings about the stages of a payment and hands them to
 * EventReporter, or to ActionSender through sendLog. The static requestType chooses both the
 * action name in getActionName and the string layout in buildLinkData. Callers therefore set it
 * before calling sendRequest. The timestamps kept by recordInitTime and recordAuthTime fill the t1
 * and t2 fields. If those methods have not run, the fields are sent as "0". All of this state is
 * static and shared by every caller in the process.
 */
package com.mm313.purchasesdk.core;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.mm313.analytics.ActionSender;
import com.mm313.common.util.AppInfo;
import com.mm313.common.util.DebugLogger;
import com.mm313.purchasesdk.core.model.OrderInfo;
import com.mm313.purchasesdk.core.config.ByteConverter;
import com.mm313.purchasesdk.core.config.Encryptor;
import com.mm313.purchasesdk.core.config.GlobalConfig;
import com.mm313.purchasesdk.core.config.Logger;
import com.mm313.purchasesdk.core.config.SecurityStorage;
import jpay.mmpay.security.JSecurity;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public final class PayDataLinkHelper {

	/**
	 * Two series of numeric codes, 1001 to 1015 and 2001 to 2021, each holding the number in its
	 * name.
	 */
	public static int CODE_1001 = 1001;
	public static int CODE_1002 = 1002;
	public static int CODE_1003 = 1003;
	public static int CODE_1004 = 1004;
	public static int CODE_1005 = 1005;
	public static int CODE_1006 = 1006;
	public static int CODE_1007 = 1007;
	public static int CODE_1008 = 1008;
	public static int CODE_1009 = 1009;
	public static int CODE_1010 = 1010;
	public static int CODE_1011 = 1011;
	public static int CODE_1012 = 1012;
	public static int CODE_1013 = 1013;
	public static int CODE_1014 = 1014;
	public static int CODE_1015 = 1015;
	public static int CODE_2001 = 2001;
	public static int CODE_2002 = 2002;
	public static int CODE_2003 = 2003;
	public static int CODE_2004 = 2004;
	public static int CODE_2005 = 2005;
	public static int CODE_2006 = 2006;
	public static int CODE_2007 = 2007;
	public static int CODE_2008 = 2008;
	public static int CODE_2009 = 2009;
	public static int CODE_2010 = 2010;
	public static int CODE_2011 = 2011;
	public static int CODE_2012 = 2012;
	public static int CODE_2013 = 2013;
	public static int CODE_2014 = 2014;
	public static int CODE_2015 = 2015;
	public static int CODE_2016 = 2016;
	public static int CODE_2017 = 2017;
	public static int CODE_2018 = 2018;
	public static int CODE_2019 = 2019;
	public static int CODE_2020 = 2020;
	public static int CODE_2021 = 2021;
	
	/**
	 * 支付流程各阶段的时间戳（秒）
	 */
	private static long initTimestamp = 0;
	/**
	 * Epoch seconds stored by recordAuthTime and sent as the t2 field. It stays 0 until that
	 * method is called.
	 */
	private static long authTimestamp = 0;
	private static long payTimestamp = 0;
	
	/* 请求类型，决定上报的动作名和数据格式 */
	public static int requestType = -1;

	/**
	 * Stores the current epoch seconds, which buildLinkData sends as the t1 field.
	 */
	public static void recordInitTime(){
		initTimestamp = Calendar.getInstance().getTimeInMillis()/1000;
	}
	
	/**
	 * When requestType is 1, two reports are sent, built with pageCode 0 and then pageCode 1.
	 * Every other type sends a single report built with pageCode 0.
	 */
	public static void sendRequest(Context context, OrderInfo info){
		switch(requestType){
		
		case 1:
			EventReporter.reportEvent(context, getActionName(), buildLinkData(context, info, 0));
			EventReporter.reportEvent(context, getActionName(), buildLinkData(context, info, 1));
			break;
		default:
			EventReporter.reportEvent(context, getActionName(), buildLinkData(context, info, 0));
		}
	}

	/**
	 * Sets requestType to 4, and it stays 4 for later sendRequest calls until someone changes it.
	 * getActionName has no case for 4, so these reports go out as "_pay_logaction" with pageCode
	 * as the last field.
	 */
	public static void sendRequestAt(Context context, OrderInfo info, int pageCode){
		requestType = 4;
		EventReporter.reportEvent(context, getActionName(), buildLinkData(context, info, pageCode));
	}
	
	public static void sendLog(Context context, String name, String data){
		ActionSender.send(context, name, data);
	}
	
	/**
	 * linkData starts as "unknown" and keeps that value for any pay mode and type pair with no
	 * layout. Examples are requestType -1, type 4 with pay mode 1, and type 6 with any other pay
	 * mode. Type 5 replaces whatever was built here.
	 */
	private static String buildLinkData(Context context, OrderInfo info, int pageCode){
		String appid = info.getAppId();
		String name = info.getProductName();
		String price = String.valueOf(info.getAmount());
		String amouts = info.getCurrency();
		String orderNum = String.valueOf(info.getCount());
		
		String channel = info.getChannel();
		// A null channel is replaced with AppInfo.DEFAULT_CHANNEL. An empty string is kept as it
		// is.
		channel = channel == null ? AppInfo.DEFAULT_CHANNEL : channel;
		String cli = info.getExtraData();
		String pt = info.getPayType();
		String paycode = info.getPayType();
		
		// The SDK-held IMSI and IMEI go into the payment layouts, while the values loaded from the
		// system go into the init layouts.
		String sdkImsi = GlobalConfig.getImsiOrDefault();
		String sdkImei = GlobalConfig.getImeiOrDefault();
		String systemImsi = GlobalConfig.loadImsi(context);
		String systemImei = GlobalConfig.loadImei(context);
		
		String deviceModel = Build.MODEL;
		String serviceCode = info.getServiceCode();
		String os = "Android";
		String osVersion = Build.VERSION.RELEASE;
		// Width and height joined by "*", for example "1080*1920".
		String screenSize = "" + GlobalConfig.getDisplayMetrics2(context).widthPixels + "*" + GlobalConfig.getDisplayMetrics2(context).heightPixels;
		String ip = GlobalConfig.getLocalIpAddress();
		String sdkVersion = AppInfo.SDK_VERSION;
		String networkType = GlobalConfig.getNetworkTypeName(context);
		String subNetwork = "";
		// subNetwork stays empty only when the network type name is exactly "GPRS". For any other
		// name it holds the Wi-Fi SSID.
		if (networkType.compareTo("GPRS") != 0)
			subNetwork = GlobalConfig.getWifiSsid(context);
		String localDate = info.getExtraData();
		String t1 = String.valueOf(initTimestamp);
		String t2 = String.valueOf(authTimestamp);
		
		// 生成linkdata数据
		String linkData = "unknown";
		// Epoch seconds, read only by the type 4 layout.
		long timestamp2016976 = Calendar.getInstance().getTimeInMillis()/1000;
		String timestamp2010 = secondsSince2010();
		String transaction = GlobalConfig.getTransactionPrefix();
		
		// Pay mode 1 selects the layouts that start with "2@@". Every other mode uses the "1@@"
		// layouts.
		if (1 == info.getPayMode())
			switch(requestType){
			case 1:
				// The pageCode 0 init layout leaves out serviceCode and has no trailing "@@3". The
				// pageCode 1 layout adds both.
				if(pageCode == 0){
				    linkData = "2@@" + appid + "@@" + channel + "@@" + cli + "@@" + pt + "@@" + systemImsi + "@@" + systemImei + "@@" + deviceModel + "@@" + osVersion + "@@" + screenSize + "@@" + networkType + "@@" + ip + "@@" + subNetwork + "@@" + localDate + "@@" + t1 + "@@" + t2;
				    break;
				}
			    else if(pageCode == 1){
			    	linkData = "2@@" + appid + "@@" + channel + "@@" + cli + "@@" + pt + "@@" + serviceCode + "@@" + systemImsi + "@@" + systemImei + "@@" + deviceModel + "@@" + osVersion + "@@" + screenSize + "@@" + networkType + "@@" + ip + "@@" + subNetwork + "@@" + localDate + "@@" + t1 + "@@" + t2+"@@3";
			    	break;
			    }
				// 其他pageCode按支付数据处理
			case 2:
			case 3:
				// Types 2 and 3 share one layout. It also covers type 1 with a pageCode other than
				// 0 or 1, which falls through to this case.
				linkData = "2@@" + appid + "@@" + name + "@@" + price + "@@" + amouts + "@@" + orderNum + "@@" + channel + "@@" + cli + "@@" + pt + "@@" + serviceCode + "@@" + sdkImsi + "@@" + sdkImei + "@@" + networkType + "@@" + ip + "@@" + subNetwork + "@@" + localDate + "@@" + t1 + "@@" + t2+"@@3";
				break;
			case 6:
				// The type 6 layout has no leading mode digit. It uses seconds since 2010 plus the
				// transaction prefix in place of t1 and t2.
				linkData = appid + "@@" + channel + "@@" + cli + "@@" + pt + "@@" + serviceCode + "@@" + sdkImsi + "@@" + sdkImei + "@@" + localDate + "@@" + timestamp2010 + "@@" + transaction+"@@3";
				break;
			}
		else
			switch(requestType){
			case 1:
				// In this branch a type 1 pageCode other than 0 or 1 leaves linkData as "unknown",
				// because the break stops any fall-through.
				if(pageCode == 0){
					linkData = "1@@" + appid + "@@" + channel + "@@" + cli + "@@" + pt + "@@" + systemImsi + "@@" +  systemImei + "@@" + deviceModel + "@@" + osVersion + "@@" + screenSize + "@@" + networkType + "@@" + ip + "@@" + subNetwork + "@@" + localDate + "@@" + t1 + "@@" + t2;
				}
				else if(pageCode == 1){
					linkData = "1@@" + appid + "@@" + channel + "@@" + cli + "@@" + pt + "@@" + serviceCode + "@@" + systemImsi + "@@" +  systemImei + "@@" + deviceModel + "@@" + osVersion + "@@" + screenSize + "@@" + networkType + "@@" + ip + "@@" + subNetwork + "@@" + localDate + "@@" + t1 + "@@" + t2+"@@3";
				}
				break;
			case 2:
				// Here types 2 and 3 build the same string, with no serviceCode and no trailing
				// "@@3".
				linkData = "1@@" + appid + "@@" + name + "@@" + price + "@@" + amouts + "@@" + orderNum + "@@" + channel + "@@" + cli + "@@" + pt + "@@" + sdkImsi + "@@" + sdkImei + "@@" + networkType + "@@" + ip + "@@" + subNetwork + "@@" + localDate + "@@" + t1 + "@@" + t2;
				break;
			case 3:
				linkData = "1@@" + appid + "@@" + name + "@@" + price + "@@" + amouts + "@@" + orderNum + "@@" + channel + "@@" + cli + "@@" + pt + "@@" + sdkImsi + "@@" + sdkImei + "@@" + networkType + "@@" + ip + "@@" + subNetwork + "@@" + localDate + "@@" + t1 + "@@" + t2;
				break;
			case 4:
				// The type 4 layout ends with the current epoch seconds and then the pageCode. For
				// example, a pageCode of 7 makes the string end in "@@7".
				linkData = "1@@" + appid + "@@" + channel + "@@" + sdkVersion + "@@" + pt + "@@" + paycode + "@@" + serviceCode + "@@" + sdkImsi + "@@" + sdkImei + "@@" + localDate + "@@" + deviceModel + "@@" + os + "@@" + osVersion + "@@"+timestamp2016976+"@@"+pageCode;
				break;
			}
		// 安全检查数据，加密后上报
		if (requestType == 5) {
			// Current epoch seconds as a string, passed to the security object together with the
			// paycode and appid.
			String localtime=Long.valueOf(Calendar.getInstance().getTimeInMillis()/1000).toString();
			// The security object is created lazily, on the first type 5 report.
			if (JSecurity.getSecurityObject() == null) {
				JSecurity.init();
			}
			// The string returned here becomes the first field of the security layout.
			String staticMark = JSecurity.getSecurityObject().a(info.getPaycode(), info.getAppId(), localtime);
			String dexSha1 = AppInfo.DEX_SHA1;
			// An empty or missing APK signature on the order is replaced with
			// AppInfo.DEFAULT_SIGNATURE.
			String apkSignature = ((info!=null)&&!TextUtils.isEmpty(info.getApkSignature())) ? info.getApkSignature() : AppInfo.DEFAULT_SIGNATURE;
			DebugLogger.log("生成log的dexSha1："+dexSha1);
			DebugLogger.log("生成log的staticMark："+staticMark);
			DebugLogger.log("生成log的apksignture："+apkSignature);

			Logger.debug("DAHelper", "apksignture: " + apkSignature);

			Logger.debug("DAHelper", "PKI(contex): "+AppInfo.DEFAULT_SIGNATURE);

			// The security layout drops the currency and localDate fields that the payment layouts
			// carry.
			linkData = staticMark+"@@"+dexSha1+"@@"+apkSignature+"@@"+appid+"@@"+name
					+ "@@" + price + "@@" + orderNum + "@@" + channel + "@@" + cli + "@@"
					+ pt + "@@" + serviceCode + "@@" + sdkImsi + "@@" + sdkImei + "@@" + networkType
					+ "@@" + ip + "@@" + subNetwork + "@@" + t1 + "@@" + t2;
			Logger.debug("DAHelper", "beforeEncypt: "+new String(linkData));

			String[] securityDa = null;
			byte[] encryptedBytes = null;
			try
			{
				// Element 1 of the loaded array is the key passed to Encryptor, and element 0 is
				// sent in plain text in the result. If any step throws, encryptedBytes stays null
				// and the unencrypted string is returned.
				securityDa = SecurityStorage.loadSecurityDa();
				encryptedBytes = Encryptor.encrypt(linkData.getBytes(), securityDa[1]);
			}
			catch(Exception e) {
				e.printStackTrace();
			}

			if (encryptedBytes!=null) {
				String base64Str = ByteConverter.encode(encryptedBytes);
				// The final form is appid#element0#base64 of the encrypted bytes.
				linkData = appid + "#" + securityDa[0] + "#" + base64Str;
			}
		}
		Logger.debug("DAHelper", "linkData: "+linkData);
		return linkData;
	}
	
	public static void recordAuthTime(){
		authTimestamp = Calendar.getInstance().getTimeInMillis()/1000;
	}
	
	/**
	 * Types 1, 2, 3, 5 and 6 have their own action names. Type 4, -1 and any other value fall back
	 * to "_pay_logaction".
	 */
	private static String getActionName(){
		String name;
		switch(requestType){
		case 1:
			name = "_pay_init";
			break;
		case 2:
			name = "_pay_auth";
			break;
		case 3:
			name = "_pay_pay";
			break;
		case 5:
			name = "_security_check";
			break;
		case 6:
			name =  "_pay_remain";
			break;
		default:
			name =  "_pay_logaction";
		}		
		return   name;
	}
	
	/**
	 * Returns whole seconds from 2010-01-01 00:00:00, read in the default time zone, to now. A
	 * moment exactly one day after that start gives "86400". If parsing fails, d2 stays at the
	 * current time, so the result is about "0".
	 */
	private static String secondsSince2010(){
		SimpleDateFormat s = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date d2 = new Date();
		try {
		    d2 = s.parse("2010-01-01 0:0:0");  
		} catch (ParseException e1) {
			e1.printStackTrace();
			return Long.toString(((new Date().getTime() - d2.getTime())/1000));
		}
		return Long.toString(((new Date().getTime() - d2.getTime())/1000));
	}
}
