package com.mm313.purchasesdk.core;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.mm313.ccit.mmwlan.ClientSdk;
import com.mm313.ccit.mmwlan.mobile.MobileClientSdk;
import com.mm313.purchasesdk.core.config.AppConfig;
import com.mm313.purchasesdk.core.config.CarrierUtil;
import com.mm313.purchasesdk.core.config.GlobalConfig;
import com.mm313.purchasesdk.core.config.Logger;
import com.mm313.purchasesdk.core.config.NetworkChecker;
import com.mm313.purchasesdk.core.config.PrefsHelper;
import com.mm313.purchasesdk.core.config.SecurityStorage;
import com.mm313.purchasesdk.core.model.OrderInfo;
import com.mm313.purchasesdk.core.ui.DialogCallback;

import java.util.HashMap;
import java.util.Map;

/**
 * Static entry points that fill GlobalConfig and route result codes from the task thread to
 * dialogs and callbacks. Both flags are process-wide and are shared by every caller.
 */
public final class PurchaseInternal {
   private static boolean initialized = false;
   private static boolean aborted = false;

   /**
    * Fills app and device fields in GlobalConfig and marks the SDK initialized. It always returns
    * 0. The abort flag is cleared first so a fresh init is not seen as aborted.
    */
   public static int initSdk(Context var0, String var1, String var2) {
      aborted = false;
      AppConfig.setAppInfo(var0.getPackageName(), var1, var2);
      GlobalConfig.setPayFlag(CarrierUtil.isMobileCarrier(var0));
      // The feature flag needs both a network and a mobile carrier. The pay flag above needs only
      // the carrier.
      GlobalConfig.setFeatureEnabled(NetworkChecker.isNetworkAvailable() && CarrierUtil.isMobileCarrier(var0));
      GlobalConfig.setImei(SecurityStorage.getDeviceId2(var0));
      GlobalConfig.setImsi(SecurityStorage.getSubscriberId2(var0));
      initialized = true;
      return 0;
   }

   /**
    * Same setup as initSdk. When var3 is 0 it also runs the one-time CA SDK init. A nonzero code
    * from that init is returned as is, and initialized stays false.
    */
   public static int initSdkChecked(Context var0, String var1, String var2, int var3) {
      int var4 = 0;
      aborted = false;
      AppConfig.setAppInfo(var0.getPackageName(), var1, var2);
      GlobalConfig.setPayFlag(CarrierUtil.isMobileCarrier(var0));
      GlobalConfig.setFeatureEnabled(NetworkChecker.isNetworkAvailable() && CarrierUtil.isMobileCarrier(var0));
      GlobalConfig.setImei(SecurityStorage.getDeviceId2(var0));
      GlobalConfig.setImsi(SecurityStorage.getSubscriberId2(var0));
      if(var3 == 0) {
         var4 = initCASDK(var0);
         if(var4 != 0) {
            return var4;
         }
      }

      initialized = true;
      return var4;
   }

   /**
    * Only sets the flag, which isAborted reports. Either init method clears it again.
    */
   public static void setAborted() {
      aborted = true;
   }

   /**
    * Routes a pay result code. 101, 102, 104, 1001 and 1214 get a result map. 240 and 1202 reopen
    * the pay dialog, 422 shows the error dialog, and every other code takes the failure path.
    */
   public static void dispatchPayResult(Context var0, Handler var1, Handler var2, ResultDispatcher var3, int var4, OrderInfo var5, PurchaseTaskThread var6, DialogCallback var7) {
      Object var8 = null;
      if(102 == var4 || 104 == var4 || 101 == var4 || 1001 == var4 || 1214 == var4) {
         // requestType is a static field read by sendRequest, so it is set before each call. These
         // codes report twice, first as type 3 and then as type 5.
         if(102 == var4 || 1001 == var4) {
            PayDataLinkHelper.recordAuthTime();
            PayDataLinkHelper.requestType = 3;
            PayDataLinkHelper.sendRequest(var0, var5);
            PayDataLinkHelper.requestType = 5;
            PayDataLinkHelper.sendRequest(var0, var5);
         }

         var8 = new HashMap();
         ((Map)var8).put("Paycode", var5.getPayCode());
         String var12 = var5.getOrderId();
         // Null or blank values are left out of the map rather than stored empty.
         if(var12 != null && var12.trim().length() != 0) {
            ((Map)var8).put("OrderId", var12);
         }

         String var9 = var5.getLeftDay();
         if(var9 != null && var9.trim().length() != 0) {
            ((Map)var8).put("LeftDay", var9);
         }

         String var13 = var5.getTradeId();
         if(var13 != null && var13.trim().length() != 0) {
            ((Map)var8).put("TradeID", var13);
         }

         // OrderType is only added when isPaycodeStyle() is 0.
         if(var5.isPaycodeStyle() == 0) {
            String var14 = var5.getOrderType();
            if(var14 != null && var14.trim().length() != 0) {
               ((Map)var8).put("OrderType", var14);
            }
         }

         if(var4 != 104 && var4 != 102 && var4 != 101 && 1001 != var4 && var4 != 1214) {
            return;
         }

         var3.onDialogShow(var4, (HashMap)var8, var5, var0, var7);
      } else if(var4 != 240 && var4 != 1202) {
         if(var4 == 422) {
            var7.showErrorDialog(var0, var4, GlobalConfig.getExtraData(), var3, var1, var2, null, var5);
            return;
         }

         // On failure the map stays null unless the task thread is already authed, in which case
         // it is empty.
         if(var6.isAuthed()) {
            var8 = new HashMap();
         }

         Logger.warn("PurchaseInternal", " order fail =" + var4);
         // The first report reuses whatever requestType was last set. The second one forces 5.
         PayDataLinkHelper.recordAuthTime();
         PayDataLinkHelper.sendRequest(var0, var5);
         PayDataLinkHelper.requestType = 5;
         PayDataLinkHelper.sendRequest(var0, var5);
         var3.onDialogShow(var4, (HashMap)var8, var5, var0, var7);
      } else {
         Logger.info("PurchaseInternal", "retcode = " + var4);
         Logger.info("PurchaseInternal", "info.isPaycodeStyle() = " + var5.isPaycodeStyle());
         PayDataLinkHelper.recordAuthTime();
         PayDataLinkHelper.requestType = 2;
         PayDataLinkHelper.sendRequest(var0, var5);
         // var0 must be an Activity here, or the cast throws.
         if(1 == var5.isPaycodeStyle()) {
            var7.showPayDialog((Activity)var0, var6.getPayInfo(), var5);
            return;
         }

         var7.showPayDialog((Activity)var0, var6.getPayInfo(), var5);
      }

   }

   /**
    * Codes 105, 1 and 2 open the order dialog. Every other code goes straight to onDialogShow with
    * a null map.
    */
   public static void dispatchOrderResult(Context var0, Handler var1, Handler var2, ResultDispatcher var3, int var4, PurchaseTaskThread var5, DialogCallback var6) {
      if(105 != var4 && 1 != var4 && 2 != var4) {
         var3.onDialogShow(var4, (HashMap)null, var5.getInfo(), var0, var6);
      } else {
         var6.showOrderDialog(var0, var4, var3, var1, var2, var5.getInfo(), var5.getPayInfo());
      }
   }

   /**
    * Branches on GlobalConfig.status, not on var2. For status 1 and 3, var2 == 100 posts a message
    * with the same what and the dispatcher as obj, while other codes report at once. Status 2
    * always posts arg1 = 0, which TaskHandler treats as an auth check. Any other status sends
    * nothing.
    */
   public static void sendInitResult(Handler var0, ResultDispatcher var1, int var2, PurchaseTaskThread var3, OrderInfo var4) {
      Message var5 = var0.obtainMessage();
      Logger.info("sendInitResult = ", "" + GlobalConfig.status);
      switch(GlobalConfig.status) {
      case 0:
         var1.onInitFinish(var4);
         break;
      case 1:
         if(var2 != 100) {
            var1.onQueryFinish(var2, (HashMap)null);
         } else {
            var5.what = 1;
            var5.obj = var1;
            var5.sendToTarget();
         }
         break;
      case 2:
         var5.what = 2;
         var5.obj = var1;
         var5.arg1 = 0;
         var5.sendToTarget();
         break;
      case 3:
         if(var2 == 100) {
            var5.what = 3;
            var5.obj = var1;
            var5.sendToTarget();
         } else {
            var1.onTaskFinish(var3, var2);
         }
         break;
      default:
         break;
      }
   }

   /**
    * Only code 101 carries a map. Paycode is always in it; the other keys appear only when
    * non-blank.
    */
   public static void notifyOrderInfo(ResultDispatcher var0, int var1, OrderInfo var2) {
      if(var1 == 101) {
         HashMap var3 = new HashMap();
         String var4 = var2.getOrderId();
         var3.put("Paycode", var2.getPayCode());
         if(var4 != null && var4.trim().length() != 0) {
            var3.put("OrderId", var4);
         }

         String var5 = var2.getLeftDay();
         if(var5 != null && var5.trim().length() != 0) {
            var3.put("LeftDay", var5);
         }

         String var6 = var2.getTradeId();
         if(var6 != null && var6.trim().length() != 0) {
            var3.put("TradeID", var6);
         }

         var0.onQueryFinish(var1, var3);
      } else {
         var0.onQueryFinish(var1, (HashMap)null);
      }
   }

   public static void displayPage(PurchaseTaskThread var0, DialogCallback var1) {
      var1.showPayInfo(var0.getPayInfo());
   }

   /**
    * Reads the persisted flag written after a successful CA SDK init. It stays set across restarts
    * until CallbackHandler clears it on status 0.
    */
   public static boolean isCASDKInited(Context var0) {
      return PrefsHelper.getFlag(var0, "initCASDK", "isCASDKinited", false);
   }

   /**
    * Runs the client SDK init only while the persisted flag is unset. Results 1 to 4 map to 210 to
    * 213, any exception maps to 214, and any other result counts as success. The feature flag
    * chooses between the mobile SDK and the alternate one.
    */
   private static int initCASDK(Context var0) {
      int var1 = 0;
      if(!PrefsHelper.getFlag(var0, "initCASDK", "isCASDKinited", false)) {
         try {
            int var2;
            if(GlobalConfig.getFeatureEnabled()) {
               var2 = MobileClientSdk.init(var0, CarrierUtil.getCarrierKey());
            } else {
               var2 = ClientSdk.init(var0, CarrierUtil.getCarrierKeyAlt());
            }

            if(var2 == 1) {
               return 210;
            }

            if(var2 == 2) {
               return 211;
            }

            if(var2 == 3) {
               return 212;
            }

            if(var2 == 4) {
               return 213;
            }
         } catch (Exception var4) {
            Logger.error("InitCASDK", "init mmclientsdk failure", var4);
            return 214;
         }

         // IMSI and IMEI are read again after a successful init, on the mobile path only.
         if(GlobalConfig.getFeatureEnabled()) {
            GlobalConfig.setImsi(SecurityStorage.getSubscriberId2(var0));
            GlobalConfig.setImei(SecurityStorage.getDeviceId2(var0));
         }

         // The flag is written only after success, so a failed init is tried again on the next
         // call.
         PrefsHelper.putFlag(var0, "initCASDK", "isCASDKinited", Boolean.valueOf(true));
         return var1;
      } else {
         return var1;
      }
   }

   /**
    * Returns 112 if the app id or the key is null or blank. Otherwise it refreshes the feature
    * flag and returns 0.
    */
   public static int checkAppInfo(Context var0, String var1, String var2) {
      if(var1 != null && var1.trim().length() != 0) {
         if(var2 != null && var2.trim().length() != 0) {
            GlobalConfig.setFeatureEnabled(NetworkChecker.isNetworkAvailable() && CarrierUtil.isMobileCarrier(var0));
            return 0;
         } else {
            Logger.warn("PurchaseInternal", "appkey is null");
            return 112;
         }
      } else {
         Logger.warn("PurchaseInternal", "appid is null");
         return 112;
      }
   }

   /**
    * Like checkAppInfo, but with var3 == 1 it also returns 1105 when the carrier is not mobile.
    * The feature flag is already updated before that return.
    */
   public static int checkAppInfoMobile(Context var0, String var1, String var2, int var3) {
      if(var1 != null && var1.trim().length() != 0) {
         if(var2 != null && var2.trim().length() != 0) {
            GlobalConfig.setFeatureEnabled(NetworkChecker.isNetworkAvailable() && CarrierUtil.isMobileCarrier(var0));
            if(1 == var3 && !CarrierUtil.isMobileCarrier(var0)) {
               return 1105;
            }

            Logger.info("PurchaseInternal", "Global.isMobile() :" + GlobalConfig.getFeatureEnabled());
         } else {
            Logger.warn("PurchaseInternal", "appkey is null");
            return 112;
         }

         return 0;
      } else {
         Logger.warn("PurchaseInternal", "appid is null");
         return 112;
      }
   }

   public static boolean isAborted() {
      return aborted;
   }
}
