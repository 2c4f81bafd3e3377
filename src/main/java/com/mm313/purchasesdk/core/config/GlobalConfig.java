/*
 * Holds the purchase SDK's process-wide state as static fields, with no instances: device
 * identifiers, order and session values, feature flags, a status code, a messenger and a result
 * callback. initScreenLayout resets base UI sizes, reads the screen metrics and then writes scaled
 * sizes into ImageLoader and a resource directory into DialogPaths, so it must run before the
 * dialogs read those values. Other helpers build billing-server URLs, identifiers and a base-36
 * timestamp, and fall back to fixed values when device data is missing. parseSplits must run
 * before getSplit returns anything but an empty string.
 */
package com.mm313.purchasesdk.core.config;

import android.content.Context;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Message;
import android.os.Messenger;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

import com.mm313.purchasesdk.core.DialogPaths;
import com.mm313.purchasesdk.core.ResultDispatcher;
import com.mm313.purchasesdk.core.ui.ImageLoader;
import jpay.mmpay.security.JSecurity;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;

public class GlobalConfig {

	private static String transactionPrefix = "";
	private static String lastOrderId = "";
	private static String orderId = null;
	private static String channel = "1";
	private static int state;
	private static String extraData = "";
	private static String appId = null;
	private static String token = null;
	private static String serverUrl = null;
	private static String cacheKey = "";
	/**
	 * Starts empty and is filled by loadImsi or setImsi, which store "10086" when no subscriber ID
	 * exists; getChannelType treats that fallback value as its own case.
	 */
	private static String imsi = "";
	private static String imei = "";// 设备ID
	private static String cacheValue = "";
	public static int screenHeight;
	public static int screenWidth;
	public static float density;// 像素密度
	/**
	 * -1 is the value after resetStatus; setStatus and resetStatus both lock on the GlobalConfig
	 * class.
	 */
	public static int status = -1;
	private static int sequence = 0;
	private static int retryCount = 0;
	private static int timeout = 30;
	private static String tradeName = "";
	/**
	 * Read only by initScreenLayout to choose the resource directory; 0 is treated as 3.
	 * setRetryLimit is the method that writes it.
	 */
	private static int productType = 3;
	private static int unusedCount = 0;
	/**
	 * Null until parseSplits runs; getSplit returns an empty string in that case instead of
	 * failing.
	 */
	private static String[] splits;
	private static Boolean autoBilling = true;
	private static Boolean featureEnabled = false;
	private static Boolean unusedFlag = false;
	private static String mmUrl = null;
	private static String unusedUrl = null;
	private static String resetCode = "0";
	private static Boolean enabledFlag = false;
	private static Boolean payEnabled = false;
	private static Boolean payFlag = false;
	private static boolean ready = false;
	private static Messenger messenger;
	private static ResultDispatcher callback;
	private static Boolean licenseFlag = false;
	private static Message pendingMessage;
	private static boolean pendingReset = false;
	private static Boolean webPayFinished = false;

	/**
	 * Restores the base sizes that initScreenLayout then multiplies in place, so every layout pass
	 * must start here or the scaling would compound across calls.
	 */
	private static void applyUiDefaults() {
		ImageLoader.paddingBottom = 10;
		ImageLoader.paddingTop = 10;
		ImageLoader.marginMedium = 10;
		ImageLoader.titleColor = 20;
		ImageLoader.layoutScale = 1.0F;
		ImageLoader.scale = 1.0F;
		ImageLoader.textSizeNormal = 16F;
		ImageLoader.textSizeMedium = 15F;
		ImageLoader.textSizeLarge = 16F;
		ImageLoader.textSizeXLarge = 18F;
	}

	/**
	 * Returns the metrics held by the context's resources, not those of the window manager's
	 * default display that loadScreenMetrics reads.
	 */
	public static DisplayMetrics getDisplayMetrics2(Context context) {
		new DisplayMetrics();
		DisplayMetrics displaymetrics2 = context.getResources()
				.getDisplayMetrics();
		return displaymetrics2;
	}

	public static String getChannelType() {
		// Gives "4" when NetworkChecker reports no network or the IMSI is the "10086" fallback.
		// Otherwise it gives "1" when payFlag is set and "2" when it is not.
		return !NetworkChecker.isAvailable() || "10086".equals(imsi) ? "4" : (payFlag ? "1" : "2");
	}

	// 根据位数截取字符串当中的数值
	public static String getSplit(int number) {
		// Only indexes 0 to 2 exist after parseSplits. A null array or any other index is caught,
		// and the method returns "".
		String str = "";
		try {
			str = splits[number];
			Logger.debug("MMBillingSDk", "getEnMethodString splits[ " + number
					+ " ]: " + splits[number]);
			return str;
		} catch (NullPointerException e) {
			return str;
		} catch (IndexOutOfBoundsException e1) {
			return str;
		}
	}

	// 将秒数转为36进制字符串
	public static String toBase36(long t10) {
		// 这里如果要修改成26进制 则修改36为26就可以了
		String a;
		String result = "";// 进制置换结果
		Logger.debug("MMBillingSDk", "t10=  " + t10);
		Logger.debug("MMBillingSDk", "tt=  " + t10 + "");
		// The lowest digit is taken before the loop, so an input of 0 still yields "0".
		a = digitToChar(t10 % 36);
		result = result + a;
		// Digits are appended least significant first. For example, 100 gives 100 % 36 = 28, which
		// is "S", then 100 / 36 = 2, which is "2". That builds "S2", and the reverse below turns
		// it into "2S", since 2*36+28 = 100.
		long cur = t10 / 36;
		while (cur > 0) {
			a = digitToChar(cur % 36);
			result = result + a;
			cur = cur / 36;
		}
		StringBuffer sb = new StringBuffer(result);
		String reresult = sb.reverse().toString();
		Logger.debug("MMBillingSDk", "result=  " + result);
		Logger.debug("MMBillingSDk", "reresult=  " + reresult);
		Logger.debug("MMBillingSDk", "result.length()=  " + result.length());
		return reresult;
	}

	public static String generateTransactionId(String telNum, String t26) {
		// Passes the IMEI and IMSI through their OrDefault getters, so JSecurity receives "10086"
		// instead of an empty value.
		String mRandom = JSecurity.generateTransactionID(telNum, t26,
				getImeiOrDefault(), getImsiOrDefault());
		return mRandom;
	}

	/** Set once the web pay page has been closed. */
	public static void setWebPayFinished(Boolean finished) {
		webPayFinished = finished;
	}

	public static void setPendingMessage(Message message) {
		pendingMessage = message;
	}

	public static void setMessenger(Messenger newMessenger) {
		messenger = newMessenger;
	}

	public static void setCallback(ResultDispatcher dispatcher) {
		callback = dispatcher;
	}

	public static void setPayEnabled(Boolean enabled) {
		payEnabled = enabled;
	}

	public static void setTradeName(String name) {
		tradeName = name;
	}

	public static String getOrderId() {
		return orderId;
	}

	private static String digitToChar(long digit) {
		// Digits below 10 become their decimal text. From 10 up, adding 55 maps to uppercase
		// letters: 10 gives 65 ('A') and 35 gives 90 ('Z').
		String strRet = "";
		if (digit < 10) {
			strRet = digit + "";
		} else {
			long tt = 55 + digit;
			char qq = (char) tt;
			strRet = String.valueOf(qq);
		}
		return strRet;
	}

	/**
	 * 加载imsi
	 * 
	 * @param context
	 * @return
	 */
	public static String loadImsi(Context context) {
		// The value is cached, so the TelephonyManager is queried only while imsi is null or
		// blank. A null subscriber ID is replaced with "10086".
		if (imsi == null || imsi.trim().length() <= 0) {
			imsi = ((TelephonyManager) context.getSystemService("phone"))
					.getSubscriberId();
			if (imsi == null) {
				imsi = "10086";
			}
		}
		Logger.log(0, "MMBillingSDk", "Imsi-->" + imsi);
		return imsi;

	}

	public static void setPayFlag(Boolean flag) {
		payFlag = flag;
	}

	public static void setExtraData(String extraData) {
		GlobalConfig.extraData = extraData;
	}

	public static synchronized boolean setStatus(int newStatus) {
		status = newStatus;
		return true;
	}

	public static String getChannel() {
		return channel;
	}

	/**
	 * 加载imei
	 * 
	 * @param context
	 * @return
	 */
	public static String loadImei(Context context) {
		// Unlike loadImsi, this queries the device ID on every call and overwrites any value
		// stored by setImei.
		imei = ((TelephonyManager) context.getSystemService("phone"))
				.getDeviceId();
		// The log runs before the fallback check, so it can show null or an empty ID.
		Logger.log(0, "MMBillingSDk", "mImei-->" + imei);
		if ((imei == null) || (imei.equals(""))) {
			imei = "10086";
		}
		return imei;
	}

	public static void setState(int state) {
		GlobalConfig.state = state;
	}

	public static void setFeatureEnabled(Boolean enabled) {
		featureEnabled = enabled;
	}

	public static void setOrderId(String orderId) {
		GlobalConfig.orderId = orderId;
	}

	public static String getImsiOrDefault() {
		if (imsi != null && imsi.trim().length() > 0) {
			return imsi;
		}
		return "10086";
	}

	public static void setSequence(int newSequence) {
		sequence = newSequence;
	}

	/**
	 * Call order matters. Base sizes are reset, the image lists are initialised and the screen
	 * size is read before any value below is derived from screenWidth, screenHeight or density.
	 */
	public static void initScreenLayout(Context context) {
		// 确认资源配置路径
		applyUiDefaults();

		ImageLoader.initImageLists();
		loadScreenMetrics(context);

		int type = productType == 0 ? 3 : productType;

		// A 2% inset is trimmed from each side. For 1280x720, offsetX = (int)25.6 = 25 and offsetY
		// = (int)14.4 = 14, which leaves 1230x692 for ImageLoader.
		ImageLoader.offsetX = (int) (screenWidth * 0.02);
		ImageLoader.offsetY = (int) (screenHeight * 0.02);
		ImageLoader.screenWidth = screenWidth - ImageLoader.offsetX * 2;
		ImageLoader.screenHeight = screenHeight - ImageLoader.offsetY * 2;
		// On low-density screens the medium margin drops from 10 to 5 before the scaling below
		// multiplies it.
		if (density < 1.0F) {
			ImageLoader.marginMedium = 5;
		}

		if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			// Landscape scales against a 480-pixel height. A 720-pixel-high screen gives scale
			// 1.5.
			ImageLoader.scale = screenHeight / 480f;
			//
			ImageLoader.layoutScale = 39.0F;
			ImageLoader.unusedSize = (int) (39.0F * screenHeight / 100f);
			//
			ImageLoader.iconScale = 31.0F;
			ImageLoader.layoutHeight = (int) (31.0F * screenHeight / 100f);

			// Integer arithmetic with a reference width of 800. A 1280-wide screen gives 160, so
			// the base padding of 10 becomes 10*160/100 = 16.
			ImageLoader.buttonScale = screenWidth * 100 / 800;
			ImageLoader.paddingBottom = (int) (ImageLoader.paddingBottom
					* ImageLoader.buttonScale / 100f);
			ImageLoader.paddingTop = (int) (ImageLoader.paddingTop
					* ImageLoader.buttonScale / 100f);
			ImageLoader.marginMedium = (int) (ImageLoader.marginMedium
					* ImageLoader.buttonScale / 100f);
			ImageLoader.titleColor = (int) (ImageLoader.titleColor
					* ImageLoader.buttonScale / 100f);

			ImageLoader.enabledFlag = true;

			// 资源路径设置
			if (type == 1) {
				DialogPaths.baseDir = "mmiap/01/";
			} else if (type == 2) {
				DialogPaths.baseDir = "mmiap/02/";
			} else {
				DialogPaths.baseDir = "mmiap/03/";
			}
			DialogPaths.baseDir += "horizontal" + "/";
			DialogPaths.setDirectories(DialogPaths.baseDir,
					DialogPaths.splashDir);

			// Text sizes are rescaled only at density exactly 1.0. Other densities keep the
			// defaults from applyUiDefaults.
			if (GlobalConfig.density == 1.0)
			{
				ImageLoader.textSizeXLarge = ImageLoader.scale
						* ImageLoader.textSizeXLarge;
				ImageLoader.textSizeMedium = ImageLoader.textSizeMedium
						* ImageLoader.buttonScale / 100f;
				ImageLoader.textSizeLarge = ImageLoader.scale
						* ImageLoader.textSizeLarge;
			}

		} else {

			// Portrait uses an 800-pixel reference height for both scale and buttonScale. A
			// 1280-high screen gives scale 1.6 and buttonScale 160.
			ImageLoader.scale = screenHeight / 800f;
			//
			ImageLoader.layoutScale = 42.0F;
			ImageLoader.unusedSize = (int) (42.0F * screenHeight / 100f);
			//
			ImageLoader.iconScale = 35.0F;
			ImageLoader.layoutHeight = (int) (35.0F * screenHeight / 100f);

			ImageLoader.buttonScale = screenHeight * 100 / 800;
			ImageLoader.paddingBottom = (int) (ImageLoader.paddingBottom
					* ImageLoader.buttonScale / 100f);
			ImageLoader.paddingTop = (int) (ImageLoader.paddingTop
					* ImageLoader.buttonScale / 100f);
			ImageLoader.marginMedium = (int) (ImageLoader.marginMedium
					* ImageLoader.buttonScale / 100f);
			ImageLoader.titleColor = (int) (ImageLoader.titleColor
					* ImageLoader.buttonScale / 100f);

			if (GlobalConfig.density == 1.0)
			{
				ImageLoader.textSizeXLarge = ImageLoader.scale
						* ImageLoader.textSizeXLarge;
				ImageLoader.textSizeMedium = ImageLoader.textSizeMedium
						* ImageLoader.buttonScale / 100f;
				ImageLoader.textSizeLarge = ImageLoader.scale
						* ImageLoader.textSizeLarge;
			}

			// 资源路径设置
			if (type == 1) {
				DialogPaths.baseDir = "mmiap/01/";
			} else if (type == 2) {
				DialogPaths.baseDir = "mmiap/02/";
			} else {
				DialogPaths.baseDir = "mmiap/03/";
			}
			DialogPaths.baseDir += "vertical" + "/";
			DialogPaths.setDirectories(DialogPaths.baseDir,
					DialogPaths.splashDir);

			ImageLoader.enabledFlag = false;
		}

	}

	public static void setAutoBilling(Boolean autoBilling) {
		GlobalConfig.autoBilling = autoBilling;
	}

	public static void setImsi(String imsiString) {
		// A null or blank value is stored as "10086", so imsi is never left empty by this setter.
		if (imsiString == null || imsiString.trim().length() <= 0) {
			imsiString = "10086";
		}
		imsi = imsiString;
	}

	public static String getImeiOrDefault() {
		if (imei != null && imei.trim().length() > 0) {
			return imei;
		}
		return "10086";
	}

	// The billing server's host:port. The system property mm313.billing.server points it at
	// another machine, such as the local stand-in.
	private static String billingServer() {
		return System.getProperty("mm313.billing.server", "sdk.billing.example:80");
	}

	/**
	 * Returns null when there is no active network. Otherwise it returns the /trust path on the
	 * server from billingServer.
	 */
	public static String getTrustUrl(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		if (info == null) {
			Logger.error("MMBillingSDk", "network not exists, pls check network");
			return null;
		}
		info.getExtraInfo();
		String url = "http://" + billingServer() + "/trust";
		return url;
	}

	/**
	 * Stores the product type that initScreenLayout uses to pick the resource directory.
	 */
	public static void setRetryLimit(int type) {
		productType = type;
	}

	public static void setImei(String imeiString) {
		if (imeiString == null || imeiString.trim().length() <= 0) {
			imeiString = "10086";
		}
		imei = imeiString;
	}

	public static String getCopyrightUrl() {
		Logger.log(0, "MMBillingSDk", "Copyright url-->http://" + billingServer() + "/taac");
		return "http://" + billingServer() + "/taac";
	}

	public static void loadScreenMetrics(Context context) {
		// Fills the shared screenWidth, screenHeight and density fields from the default display.
		// initScreenLayout relies on these being current.
		DisplayMetrics metrics = new DisplayMetrics();
		WindowManager wm = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		Display d = wm.getDefaultDisplay();
		d.getMetrics(metrics);
		density = metrics.density;
		screenHeight = metrics.heightPixels;
		screenWidth = metrics.widthPixels;
	}

	public static void setLicenseFlag(String string) {
		// The string must not be null. Only "1", after trimming, sets the flag.
		if (string.trim().equals("1")) {
			licenseFlag = true;
		} else {
			licenseFlag = false;
		}
	}

	/**
	 * 获取本地IP函数
	 * 
	 * @return
	 */
	public static String getLocalIpAddress() {
		// Returns the first non-loopback address in the order the interfaces enumerate, which may
		// be IPv4 or IPv6. Returns "" when none is found or a SocketException occurs.
		String ipaddress = "";
		try {
			for (Enumeration<NetworkInterface> en = NetworkInterface
					.getNetworkInterfaces(); en.hasMoreElements();) {
				NetworkInterface intf = en.nextElement();
				for (Enumeration<InetAddress> enumIpAddr = intf
						.getInetAddresses(); enumIpAddr.hasMoreElements();) {
					InetAddress inetAddress = enumIpAddr.nextElement();
					if (!inetAddress.isLoopbackAddress()) {
						ipaddress = inetAddress.getHostAddress().toString();
						return ipaddress;
					}
				}
			}
		} catch (SocketException ex) {
			Log.e("WifiPreference IpAddress", ex.toString());
		}

		return ipaddress;
	}

	public static String getNetworkTypeName(Context context) {
		ConnectivityManager manager = (ConnectivityManager)context.getSystemService(
			      "connectivity");
			    NetworkInfo info = manager.getActiveNetworkInfo();
			    if (info == null)
			    {
			      Logger.error("MMBillingSDk", "network not exists, pls check network");
			      return "";
			    }
			    String strNet = info.getTypeName();
			    // Mobile data types, in either case, are reported as "GPRS". Every other type name
			    // is returned unchanged, and "" is returned when there is no network.
			    if ((strNet.compareTo("MOBILE") == 0) || (strNet.compareTo("mobile") == 0))
			      strNet = "GPRS";
			    return strNet;
	}

	public static void parseSplits(String str) {
		splits = new String[3];
		// Precondition: at least six comma-separated fields. Fields 3 to 5 are kept, and a shorter
		// string throws ArrayIndexOutOfBoundsException.
		String[] spl = str.split(",");
		splits[0] = spl[3];
		splits[1] = spl[4];
		splits[2] = spl[5];
		
	}

	public static String getHost() {
		// A constant that is not read from the mm313.billing.server property used by the URL
		// builders.
		String host = "sdk.billing.example";
		return host;
	}

	public static String getWifiSsid(Context context) {
		WifiManager wifiManager = (WifiManager) context
				.getSystemService("wifi");
		WifiInfo wifiInfo = wifiManager.getConnectionInfo();
		String strSsid = wifiInfo.getSSID();

		return strSsid;
	}

	// 去除字符串中的字母和特殊字符
	public static String stripSpecialChars(String str) {
		String strRet = "";
		// Removes ASCII letters and every character listed in the class, including the escaped
		// full-width punctuation. Digits, whitespace and unlisted characters remain.
		String regex = "[a-zA-Z`~!@#$%^&*()+=|{}':;',\\[\\].<>/?~\uff01@#\uffe5%\u2026\u2026&*\uff08\uff09\u2014\u2014+|{}\u3010\u3011\u2018\uff1b\uff1a\u201d\u201c\u2019\u3002\uff0c\u3001\uff1f]";
		strRet = str.replaceAll(regex, "");
		return strRet;
	}

	public static String getPort() {
		String port = "80";
		return port;
	}

	public static String getTrustedUrl3(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		if (info == null) {
			Logger.error("MMBillingSDk", "network not exists, pls check network");
			return null;
		}
		info.getExtraInfo();
		String url = "http://" + billingServer() + "/trusted3";

		return url;
	}

	public static void setMmUrl(String mm) {
		mmUrl = mm;
	}

	public static String getShortImsi() {
		String tmpImsi = getImsiOrDefault();
		// The fallback getter never returns null. Values whose trimmed length is 6 or less give
		// "", and longer ones give their first five characters.
		if (tmpImsi == null || tmpImsi.trim().length() <= 6) {
			return "";
		}
		return tmpImsi.substring(0, 5);
	}

	public static String getTrustedUrl4(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		if (info == null) {
			Logger.error("MMBillingSDk", "network not exists, pls check network");
			return null;
		}
		info.getExtraInfo();
		String url = "http://" + billingServer() + "/trusted4";

		return url;
	}

	public static void setAppId(String appid) {
		appId = appid;
	}

	public static String getDeviceModel() {
		String model = android.os.Build.MODEL;
		if (model == null || model.trim().length() <= 0) {
			return "";
		}
		return model;
	}

	public static String getServiceCode(Context context) {
		String serviceCode = "1065842455";
		// The carrier code picks the service code. Unknown codes keep the default number.
		switch (CarrierUtil.getCarrierType(context)) {
		case 100001:
			serviceCode = "1065842455";
			break;
		case 100002:
			// Only sequence 1 to 30 is used. For example, sequence 5 gives "020" + 675 + "000" =
			// "020675000". Out-of-range values fall through to the 100003 case and yield "0".
			if (sequence > 0 && sequence <= 30) {
				serviceCode = "020" + (sequence + 670) + "000";
				break;
			}
			// 序号超出范围时按 100003 处理
		case 100003:
			serviceCode = "0";
			break;
		default:
			serviceCode = "1065842455";
			break;
		}
		return serviceCode;
	}

	public static String getOsVersion() {
		String osVersion = android.os.Build.VERSION.RELEASE;
		if (osVersion != null && osVersion.trim().length() > 0) {
			return osVersion;
		}
		return "";
	}

	/**
	 * 获得时间戳
	 * 
	 * @return
	 */
	public static String getTimestamp() {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"); // 设置日期格式
		Date dt1 = new Date();
		Date dt2;
		String timestamp = "";
		try {
			long diff;
			// The elapsed time since this fixed parsed instant, read in the default time zone, is
			// cut to whole seconds and encoded by toBase36.
			dt2 = format.parse("2010-01-01 0:0:0");
			diff = new Date().getTime() - dt2.getTime();
			long timeS = diff / 1000;// 秒
			timestamp = toBase36(timeS);

		} catch (ParseException e) {
			e.printStackTrace();
			long diff;
			diff = new Date().getTime() - dt1.getTime();
			long timeS = diff / 1000;// 秒
			timestamp = toBase36(timeS);

		}

		return timestamp;
	}

	public static String getTransactionPrefix() {
		return transactionPrefix;
	}

	public static Messenger getMessenger() {
		return messenger;
	}

	public static ResultDispatcher getCallback() {
		return callback;
	}

	public static Boolean getLicenseFlag() {
		return licenseFlag;
	}

	public static Boolean getEnabledFlag() {
		return enabledFlag;
	}

	public static boolean isReady() {
		return ready;
	}

	public static String getCertificate() {
		return "MIICZzCCAdKgAwIBAgIDNJv2MAsGCSqGSIb3DQEBBTAzMQswCQYDVQQGEwJDTjEkMCIGA1UEAwwbQ01DQSBhcHBsaWNhdGlvbiBzaWduaW5nIENBMB4XDTExMDMyNDAyMjExOFoXDTMxMDMyNDAyMjExOFowXjELMAkGA1UEBhMCQ04xMzAxBgNVBAMMKuS4reWbveenu+WKqOe7iOerr+W6lOeUqOeJiOadg+S/neaKpOWjsOaYjjEaMBgGA1UEBRMRMjAxMTAzMjQxMDI0MjIyMjUwgZ0wCwYJKoZIhvcNAQEBA4GNADCBiQKBgQDb7UlB5k4kdWACNBmHM+Dw9NSD0Q4o7CR3gTaciZQlXeoCCwuYSAWuhoI5ujQsM47eH12OlIn2IwKYObwa6iVY6CLVnEhPkqQfLXPNCoOI+fFdKqLO1YD0+RRj+4oUXi7vAVBEASeyhZesT8P6m2nPpiExlZjDqJYzX/MKYcIkvwIDAQABo2QwYjATBgNVHSUEDDAKBggrBgEFBQcDAzAfBgNVHSMEGDAWgBSXIbIlzOk/0qZTaEGW5ldxZ9uyjTALBgNVHQ8EBAMCB4AwHQYDVR0OBBYEFDTw9zOSP/ZHrahKl9qApKmRNJZiMAsGCSqGSIb3DQEBBQOBgQB6KJgdTQoNXy4xErgbtiRXz7L+J05HM3K6ZFBUE4/cOFcEXiEuu2YekT+pAZcPm2A6iRdYSKo7LCMIDEZUXdMKzTzkxmk39wy05QAyS6QjW8AWp9A9ufvd741IOnjnRGfN4hzuxPjRHEG86T/+nkmYkVgl7gfLJ7mBpyRNKkzIDg==";
	}

	public static Boolean getFeatureEnabled() {
		return featureEnabled;
	}

	public static Boolean getAutoBilling() {
		return autoBilling;
	}

	public static int getTimeout() {
		return timeout;
	}
	
	/**
	 * Clears the per-order values and the license flag and restores the UI base sizes. status is
	 * not touched here; resetStatus handles it.
	 */
	public static void reset(){
		Logger.debug("Global","reset");
		lastOrderId = "";
		resetCode = "0";
		licenseFlag = false;
		applyUiDefaults();
	}

	public static void resetStatus() {
		// Takes the same class lock as setStatus, so both fields change together with respect to
		// that setter.
		synchronized (GlobalConfig.class) {
			pendingReset = false;
			status = -1;
		}
	}

	public static String getExtraData() {
		return extraData;
	}

}
