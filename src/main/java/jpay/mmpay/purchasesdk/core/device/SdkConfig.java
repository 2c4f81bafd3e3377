/*
 * Holds payment SDK state in static fields and supplies device, network and screen facts to the
 * rest of the SDK. Callers store identifiers, flags, the callback and the messenger through
 * setters, and other code reads them back later. Every field is static, so all callers share one
 * copy. initScreen reads the display size and writes derived layout sizes into ImageLoader's
 * static fields, and reset restores those defaults along with per-session values. A blank IMSI or
 * IMEI becomes the literal "10086", and that value flows into the operator code and the
 * transaction id.
 */
package jpay.mmpay.purchasesdk.core.device;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Message;
import android.os.Messenger;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Enumeration;

import jpay.mmpay.crypto.util.CryptoHelper;
import jpay.mmpay.purchasesdk.core.PayCallback;
import com.mm313.purchasesdk.core.config.Logger;
import com.mm313.purchasesdk.core.ui.ImageLoader;
import jpay.mmpay.security.JSecurity;

public class SdkConfig {

	private static boolean locked = false;
	/**
	 * Filled in pixels by loadScreenMetrics and read by initScreen; they stay 0 until
	 * loadScreenMetrics has run.
	 */
	public static int screenWidth;
	public static int screenHeight;
	public static float density;
     private static int errorCode;
     private static Messenger messenger;
     private static Message message;
     private static PayCallback callback;
     private static String sessionData = "";
     /**
      * resetState sets this back to -1 and setStep overwrites it, both while holding the class
      * lock.
      */
     public static int state = -1;
    
     private static Boolean enabled = true;
     private static Boolean online = false;
    
     private static Boolean debug = false;
     private static Boolean verified = false;
     private static String channel = null;
     private static String payType = "1";
     private static String userId = "";
     private static String sessionId = null;
     private static int retryTimes = 0;
     private static String appId = null;
     private static String appKey = null;
     private static String packageName = "";
     private static Boolean loading = false;
     private static String statusCode = "0";
     private static String orderId = null;
     private static String tradeId = null;
     private static String merchantId = "";
     private static Boolean test = false;
     private static boolean ready = false;
     /**
      * An empty value means not loaded yet: the getters fall back to "10086" on blank, and
      * loadImsi queries the device only while this is blank.
      */
     private static String imsi = "";
     private static String imei = "";
     private static Boolean autoPay = false;
     private static int timeout = 30;
     private static String s_extra = "";


     /**
      * Clears only session data, status code and auto-pay, and restores ImageLoader's unscaled
      * defaults. Identifiers, callback and screen metrics are kept, so initScreen must run again
      * before the scaled layout sizes apply.
      */
     public static void reset() {
          Logger.info("Global", "reset");
          sessionData = "";
          statusCode = "0";
          autoPay = false;
          resetScreenDefaults();
     }

     /**
      * Walks interfaces and their addresses in enumeration order and returns the first
      * non-loopback address, which may be IPv4 or IPv6. The do-while ends only when interfaces run
      * out, and both that case and a SocketException give "".
      */
     public static String getLocalIpAddress() {
          try {
               Enumeration interfaces = NetworkInterface.getNetworkInterfaces();
               do {
                    if (!interfaces.hasMoreElements()) {
                         break;
                    }
                    Enumeration addresses = ((NetworkInterface)interfaces
                            .nextElement()).getInetAddresses();
                    while (addresses.hasMoreElements()) {
                         InetAddress address = (InetAddress)addresses
                                 .nextElement();
                         if (address.isLoopbackAddress())
                              continue;
                         String str = address.getHostAddress().toString();
                         return str;
                    }
               } while (true);
          } catch (SocketException e) {
               Log.e("WifiPreference IpAddress", e.toString());
          }
          return "";
     }

     /**
      * Returns "" when there is no active network. A "MOBILE" or "mobile" type name becomes
      * "GPRS", and any other name, such as "WIFI", is returned as reported.
      */
     public static String getNetworkType(Context context) {

          NetworkInfo networkInfo = ((ConnectivityManager)context
                  .getSystemService("connectivity")).getActiveNetworkInfo();
          String networkType = "";
          if (networkInfo == null) {
               Logger.error("MMBillingSDk", "network not exists, pls check network");
               return "";
          }
          networkType = networkInfo.getTypeName();
          if ((networkType.compareTo("MOBILE") == 0)
                  || (networkType.compareTo("mobile") == 0)) {
               networkType = "GPRS";
          }
          return networkType;
     }

     /**
      * Returns the SSID string exactly as WifiManager reports it, with no null check on the
      * service or the connection info.
      */
     public static String getWifiSsid(Context context) {
          return ((WifiManager)context.getSystemService("wifi"))
                  .getConnectionInfo().getSSID();
     }

     /**
      * initScreen scales these fields in place by buttonScale, so they must be restored first.
      * Without this, each call would compound the previous scaling.
      */
     private static void resetScreenDefaults() {
          ImageLoader.paddingBottom = 10;
          ImageLoader.paddingTop = 10;
          ImageLoader.marginMedium = 10;
          ImageLoader.titleColor = 20;
          ImageLoader.layoutScale = 1.0F;
          ImageLoader.scale = 1.0F;
          ImageLoader.textSizeNormal = 16.0F;
          ImageLoader.textSizeMedium = 15.0F;
          ImageLoader.textSizeLarge = 16.0F;
          ImageLoader.textSizeXLarge = 18.0F;
     }

     /**
      * The new DisplayMetrics is replaced at once by the resources' own metrics object, which is
      * what the caller receives.
      */
     public static DisplayMetrics getDisplayMetrics3(Context context){  
          DisplayMetrics dm = new DisplayMetrics();  
          dm = context.getResources().getDisplayMetrics();  
          return dm;  
        }  
     /**
      * Reads the default display's metrics and copies density, width and height into the shared
      * static fields.
      */
     public static void loadScreenMetrics(Context context) {
    	 DisplayMetrics metrics = new DisplayMetrics();
    	
    	    WindowManager windowManager = (WindowManager) context  
    	            .getSystemService(Context.WINDOW_SERVICE);  
    	    Display display = windowManager.getDefaultDisplay();  
    	    display.getMetrics(metrics);  
    	    density = metrics.density;
    	    screenHeight = metrics.heightPixels;
    	    screenWidth = metrics.widthPixels;
     }

     public static void initScreen(Context context) {
          // Defaults go first because the lines below multiply paddings, margins and text sizes in
          // place, and screen metrics must load before any offset is derived.
          resetScreenDefaults();
          ImageLoader.initImageLists();
          loadScreenMetrics(context);
          // The offsets are 2% of each side, truncated. At 480x800 offsetX=(int)9.6=9 and
          // offsetY=16, which leaves ImageLoader.screenWidth=462 and screenHeight=768.
          ImageLoader.offsetX = (int)(0.02D * screenWidth);
          ImageLoader.offsetY = ((int)(0.02D * screenHeight));
          ImageLoader.screenWidth = (screenWidth - ImageLoader.offsetX * 2);
          ImageLoader.screenHeight = (screenHeight - ImageLoader.offsetY * 2);
         
          // On low-density screens the margin drops to 5 before scaling, so it ends at half the
          // usual scaled value.
          if (density < 1.0F) {
               ImageLoader.marginMedium = 5;
          }
          // Orientation 2 is Configuration.ORIENTATION_LANDSCAPE. Landscape bases scale on a 480
          // px height and buttonScale on an 800 px width, so at 800x480 scale=1.0,
          // unusedSize=(int)187.2=187, layoutHeight=148 and buttonScale=100, and the paddings stay
          // at 10.
          if (context.getResources().getConfiguration().orientation == 2) {
        	   ImageLoader.scale = (screenHeight / 480.0F);
               ImageLoader.layoutScale = 39.0F;
               ImageLoader.unusedSize = ((int)(screenHeight * ImageLoader.layoutScale / 100.0F));
               ImageLoader.iconScale = 31.0F;
               ImageLoader.layoutHeight = ((int)(screenHeight * 31.0F / 100.0F));
               // buttonScale is a percentage computed in integer math: width is multiplied by 100
               // before the division by 800, so truncation happens once.
               ImageLoader.buttonScale = ((int)(screenWidth * 100 / 800));
               ImageLoader.paddingBottom = ((int)(ImageLoader.buttonScale * ImageLoader.paddingBottom / 100.0F));
               ImageLoader.paddingTop = ((int)(ImageLoader.buttonScale * ImageLoader.paddingTop / 100.0F));
               ImageLoader.marginMedium = ((int)(ImageLoader.buttonScale * ImageLoader.marginMedium / 100.0F));
               ImageLoader.titleColor = ((int)(ImageLoader.buttonScale * ImageLoader.titleColor / 100.0F));
               ImageLoader.enabledFlag = true;
               // Text sizes are scaled only when density is exactly 1.0, and any other density
               // keeps the defaults. XLarge and Large follow scale, while Medium follows
               // buttonScale as a percentage.
               if (density == 1.0F) {
            	   ImageLoader.textSizeXLarge *= ImageLoader.scale;
                   ImageLoader.textSizeMedium = ImageLoader.textSizeMedium * ImageLoader.buttonScale / 100.0F;
                   ImageLoader.textSizeLarge *= ImageLoader.scale;
               }
          } else {
               // Portrait bases both scale and buttonScale on an 800 px height. At 720x1280
               // buttonScale=160, paddingBottom=(int)(160*10/100)=16, titleColor=32 and
               // layoutHeight=448.
               ImageLoader.scale = (screenHeight / 800.0F);
               ImageLoader.layoutScale = 42.0F;
               ImageLoader.unusedSize = ((int)(screenHeight * 42.0F / 100.0F));
               ImageLoader.iconScale = 35.0F;
               ImageLoader.layoutHeight = ((int)(screenHeight * 35.0F / 100.0F));
               ImageLoader.buttonScale = ((int)(screenHeight * 100 / 800));
               ImageLoader.paddingBottom = ((int)(ImageLoader.buttonScale * ImageLoader.paddingBottom / 100.0F));
               ImageLoader.paddingTop = ((int)(ImageLoader.buttonScale * ImageLoader.paddingTop / 100.0F));
               ImageLoader.marginMedium = ((int)(ImageLoader.buttonScale * ImageLoader.marginMedium / 100.0F));//框间隔
               ImageLoader.titleColor = ((int)(ImageLoader.buttonScale * ImageLoader.titleColor / 100.0F));//框间隔
               if (density == 1.0F) {
            	   ImageLoader.textSizeXLarge *= ImageLoader.scale;
                   ImageLoader.textSizeMedium = ImageLoader.textSizeMedium * ImageLoader.buttonScale / 100.0F;
                   ImageLoader.textSizeLarge *= ImageLoader.scale;
               }
               // enabledFlag ends true after a landscape pass and false after a portrait pass.
               ImageLoader.enabledFlag = false;
          }
     }

     /**
      * The fixed port and host are joined into every URL built below.
      */
     public static String getPort() {
          return "80";
     }

     public static String getHost() {
          return "ospd.mmarket.com";
     }


     /**
      * Returns the first five characters only when the trimmed IMSI is longer than six characters.
      * A 15-digit IMSI gives its first five digits, while the fallback "10086" has length 5 and
      * gives "".
      */
     public static String getOperatorCode() {
          String str = getImsiOrDefault();
          if ((str != null) && (str.trim().length() > 6)) {
               return str.substring(0, 5);
          }
          return "";
     }

     /**
      * Returns null when there is no active network. Otherwise the URL is the same for every
      * network type and ends in "/trusted3".
      */
     public static String getTrustedUrl(Context context) {
          NetworkInfo networkInfo = ((ConnectivityManager)context
                  .getSystemService("connectivity")).getActiveNetworkInfo();
          if (networkInfo == null) {
               Logger.error("MMBillingSDk",
                       "network not exists, pls check network");
               return null;
          }
          networkInfo.getExtraInfo();
          return "http://" + getHost() + ":" + getPort() + "/trusted3";
     }

      /**
       * Same network check as getTrustedUrl, but the path is "/trust".
       */
      public static String getTrustUrl(Context context) {
          NetworkInfo networkInfo = ((ConnectivityManager)context.getSystemService("connectivity")).getActiveNetworkInfo();
          if (networkInfo == null) {
                Logger.error("MMBillingSDk", "network not exists, pls check network");
                return null;
          }
          networkInfo.getExtraInfo();
          return "http://" + getHost() + ":" + getPort() + "/trust";
      }

     public static String getCertificate() {
          return "MIICZzCCAdKgAwIBAgIDNJv2MAsGCSqGSIb3DQEBBTAzMQswCQYDVQQGEwJDTjEkMCIGA1UEAwwbQ01DQSBhcHBsaWNhdGlvbiBzaWduaW5nIENBMB4XDTExMDMyNDAyMjExOFoXDTMxMDMyNDAyMjExOFowXjELMAkGA1UEBhMCQ04xMzAxBgNVBAMMKuS4reWbveenu+WKqOe7iOerr+W6lOeUqOeJiOadg+S/neaKpOWjsOaYjjEaMBgGA1UEBRMRMjAxMTAzMjQxMDI0MjIyMjUwgZ0wCwYJKoZIhvcNAQEBA4GNADCBiQKBgQDb7UlB5k4kdWACNBmHM+Dw9NSD0Q4o7CR3gTaciZQlXeoCCwuYSAWuhoI5ujQsM47eH12OlIn2IwKYObwa6iVY6CLVnEhPkqQfLXPNCoOI+fFdKqLO1YD0+RRj+4oUXi7vAVBEASeyhZesT8P6m2nPpiExlZjDqJYzX/MKYcIkvwIDAQABo2QwYjATBgNVHSUEDDAKBggrBgEFBQcDAzAfBgNVHSMEGDAWgBSXIbIlzOk/0qZTaEGW5ldxZ9uyjTALBgNVHQ8EBAMCB4AwHQYDVR0OBBYEFDTw9zOSP/ZHrahKl9qApKmRNJZiMAsGCSqGSIb3DQEBBQOBgQB6KJgdTQoNXy4xErgbtiRXz7L+J05HM3K6ZFBUE4/cOFcEXiEuu2YekT+pAZcPm2A6iRdYSKo7LCMIDEZUXdMKzTzkxmk39wy05QAyS6QjW8AWp9A9ufvd741IOnjnRGfN4hzuxPjRHEG86T/+nkmYkVgl7gfLJ7mBpyRNKkzIDg==";
     }

     /**
      * Unlike the trust URLs, this one has no network check and is never null; it is logged before
      * being returned.
      */
     public static String getCopyrightUrl() {
          Logger.log(0, "MMBillingSDk", "Copyright url-->" + "http://" + getHost() + ":" + getPort() + "/taac");
          return "http://" + getHost() + ":" + getPort() + "/taac";
     }

     /**
      * Null, empty or whitespace-only values become "", so callers never receive null.
      */
     public static String getOsVersion() {
          String version = Build.VERSION.RELEASE;
          return version != null && version.trim().length() > 0 ? version : "";
     }

     public static String getDeviceModel() {
          String model = Build.MODEL;
          return model != null && model.trim().length() > 0 ? model : "";
     }

     /**
      * Delegates the whole signature to CryptoHelper built around the given text.
      */
     public static String signData(String data) {
          return CryptoHelper.create(data).sign();
     }

     /** 计算MD5函数 */
     public static String md5Short(String str) {
             // Stays "" if MD5 is unavailable. A null str throws NullPointerException at getBytes,
             // which uses the platform default charset.
             String result = "";
             try {
                     MessageDigest md5 = MessageDigest.getInstance("MD5");
                     md5.update(str.getBytes());
                     byte b[] = md5.digest();                 
                     int i;                 
                     StringBuffer buf = new StringBuffer("");                 
                     // Each signed byte becomes two lowercase hex digits: -1 becomes 255, then
                     // "ff", and 10 becomes "0a" through the leading zero. The 16 bytes make 32
                     // characters before the slice below.
                     for (int offset = 0; offset < b.length; offset++) {                         
                     i = b[offset];                         
                     if(i<0)                             
                     i+= 256;                         
                     if(i<16)                         
                     buf.append("0");                         
                     buf.append(Integer.toHexString(i));                 
                     }                 
                     //16位，取第9位到第24位
                     result = buf.toString().substring(8, 24).toUpperCase();                 
             } catch (NoSuchAlgorithmException e) {                 
            	 return result;
             }     
             
             try {
				Log.e("555", "result: " + result);
			} catch (Exception e) {
				e.printStackTrace();
			}
    		 return result;
			
     }

    
     /**
      * Passes the IMEI and IMSI through their fallback getters, so blank values reach JSecurity as
      * "10086".
      */
     public static String generateTransactionId(String header, String market) {
           return JSecurity.generateTransactionID(header, market, getImeiOrDefault(), getImsiOrDefault());
     }

     /**
      * Always returns true; the class lock orders it with resetState.
      */
     public static synchronized boolean setStep(int step) {
          state = step;
          return true;
     }

     public static synchronized void resetState() {
          locked = false;
          state = -1;
     }


   public static String getChannel() {
         return channel;
   }

   public static void setChannel(String channelID) {
         channel = channelID;
   }

   public static String getPayType() {
         return payType;
   }

   public static void setPayType(String str) {
         payType = str;
   }

   public static Messenger getMessenger() {
         return messenger;
   }

   public static void setMessenger(Messenger newMessenger) {
         messenger = newMessenger;
   }

   public static void setMessage(Message msg) {
         message = msg;
   }

   /**
    * Online with test gives "1", online without test gives "2", and offline gives "4" whatever
    * test holds.
    */
   public static String getPayMode() {
          if (online.booleanValue()) {
                if (test.booleanValue()) {
                        return "1";
                }
                return "2";
          }
          return "4";
   }

   public static Boolean getOnline() {
         return online;
   }

   public static void setOnline(Boolean isOnline) {
         online = isOnline;
   }

   public static PayCallback getCallback() {
         return callback;
   }

   public static void setCallback(PayCallback payCallback) {
         callback = payCallback;
   }

   public static void setAppId(String id) {
         appId = id;
   }

   public static void setAppKey(String key) {
         appKey = key;
   }

   /**
    * Logs the raw value. The fallback is returned but not stored, unlike in loadImsi and setImsi.
    */
   public static String getImsiOrDefault() {
       Logger.log(0, "MMBillingSDk", "Imsi-->" + imsi);
       return (imsi != null) && (imsi.trim().length() > 0) ? imsi : "10086";
   }

   public static String getImeiOrDefault() {
       return (imei != null) && (imei.trim().length() > 0) ? imei : "10086";
   }

   /**
    * Queries TelephonyManager only while the cached IMSI is blank. A null answer stores "10086",
    * so later calls skip the query.
    */
   public static String loadImsi(Context context) {
       if ((imsi == null) || (imsi.trim().length() <= 0)) {
               imsi = ((TelephonyManager)context
                       .getSystemService("phone")).getSubscriberId();
               if (imsi == null)
                       imsi = "10086";
       }
       Logger.log(0, "MMBillingSDk", "Imsi-->" + imsi);
       return imsi;
   }

   /**
    * Blank or null input stores "10086" instead of clearing the field.
    */
   public static void setImsi(String imsiString) {
       if ((imsiString != null) && (imsiString.trim().length() > 0)) {
               imsi = imsiString;
               return;
       }
       imsi = "10086";
   }

   /**
    * Unlike loadImsi, this queries the device on every call and overwrites any value set through
    * setImei. Only null or exactly "" is replaced, so a whitespace-only id stays stored, though
    * getImeiOrDefault still falls back on it.
    */
   public static String loadImei(Context context) {
       imei = ((TelephonyManager)context.getSystemService("phone"))
               .getDeviceId();
       Logger.log(0, "MMBillingSDk", "mImei-->" + imei);
       if ((imei == null) || (imei.equals(""))) {
               imei = "10086";
       }
       return imei;
   }

   /**
    * Blank or null input stores "10086".
    */
   public static void setImei(String imeiString) {
       if ((imeiString != null) && (imeiString.trim().length() > 0)) {
               imei = imeiString;
               return;
       }
       imei = "10086";
   }

   public static Boolean getEnabled() {
     return enabled;
   }

   public static void setEnabled(Boolean isEnabled) {
     enabled = isEnabled;
   }

   public static void setPackageName(String name) {
     packageName = name;
   }

   public static boolean isReady() {
     return ready;
   }

   public static String getUserId() {
     return userId;
   }

   public static void setUserId(String id) {
     userId = id;
   }

   public static Boolean getAutoPay() {
     return autoPay;
   }

   /**
    * Only "1" enables auto-pay, after trimming, and any other text disables it. A null flag throws
    * NullPointerException at trim.
    */
   public static void setAutoPay(String flag) {
     if (flag.trim().equals("1"))
       autoPay = true;
     else
       autoPay = false;
   }

   public static Boolean getVerified() {
     return verified;
   }

   public static void setLoading(Boolean isLoading) {
     loading = isLoading;
   }

   public static void setErrorCode(int code) {
     errorCode = code;
   }
}
