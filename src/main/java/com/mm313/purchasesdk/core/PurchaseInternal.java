/*
 * Static helpers behind the purchase flow. The init methods store app info, carrier and network
 * flags, and device IDs in AppConfig and GlobalConfig. initSdkChecked can also run the CA client
 * SDK init, which is skipped while a persisted flag records an earlier success. The dispatch
 * methods turn a result code and an OrderInfo into a result map or a dialog through
 * ResultDispatcher and DialogCallback, and they report progress through PayDataLinkHelper by
 * setting its static requestType before each send. sendInitResult chains phases by posting the
 * next step to a handler. Two static flags are shared across calls: aborted is cleared by both
 * init methods and set by setAborted, and initialized is set when init completes.
 */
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

public final class PurchaseInternal {
   /**
    * Set by both init methods; initSdkChecked leaves it unchanged when the CA init returns a
    * nonzero code.
    */
   private static boolean initialized = false;
   private static boolean aborted = false;

   public static int initSdk(Context context, String appId, String appKey) {
      aborted = false;
      AppConfig.setAppInfo(context.getPackageName(), appId, appKey);
      GlobalConfig.setPayFlag(CarrierUtil.isMobileCarrier(context));
      // The feature flag is true only when a network is available and the carrier is mobile;
      // initCASDK uses it to choose between MobileClientSdk and ClientSdk.
      GlobalConfig.setFeatureEnabled(NetworkChecker.isNetworkAvailable() && CarrierUtil.isMobileCarrier(context));
      GlobalConfig.setImei(SecurityStorage.getDeviceId2(context));
      GlobalConfig.setImsi(SecurityStorage.getSubscriberId2(context));
      initialized = true;
      return 0;
   }

   /**
    * Same setup as initSdk. When paycodeStyle is 0 it also runs the one-time CA SDK init. A nonzero code
    * from that init is returned as is, and initialized stays false.
    */
   public static int initSdkChecked(Context context, String appId, String appKey, int paycodeStyle) {
      int resultCode = 0;
      aborted = false;
      AppConfig.setAppInfo(context.getPackageName(), appId, appKey);
      GlobalConfig.setPayFlag(CarrierUtil.isMobileCarrier(context));
      GlobalConfig.setFeatureEnabled(NetworkChecker.isNetworkAvailable() && CarrierUtil.isMobileCarrier(context));
      GlobalConfig.setImei(SecurityStorage.getDeviceId2(context));
      GlobalConfig.setImsi(SecurityStorage.getSubscriberId2(context));
      if(paycodeStyle == 0) {
         resultCode = initCASDK(context);
         if(resultCode != 0) {
            return resultCode;
         }
      }

      initialized = true;
      return resultCode;
   }

   public static void setAborted() {
      aborted = true;
   }

   public static void dispatchPayResult(Context context, Handler uiHandler, Handler callbackHandler, ResultDispatcher dispatcher, int resultCode, OrderInfo orderInfo, PurchaseTaskThread taskThread, DialogCallback dialogCallback) {
      Object resultMap = null;
      // Codes 102, 104, 101, 1001 and 1214 count as success and build a result map. Codes 240 and
      // 1202 reopen the pay dialog, 422 shows the error dialog, and any other code is reported as
      // a failure.
      if(102 == resultCode || 104 == resultCode || 101 == resultCode || 1001 == resultCode || 1214 == resultCode) {
         if(102 == resultCode || 1001 == resultCode) {
            // requestType is a static field read by sendRequest, so each assignment must come
            // before its send: here type 3 is sent first, then type 5.
            PayDataLinkHelper.recordAuthTime();
            PayDataLinkHelper.requestType = 3;
            PayDataLinkHelper.sendRequest(context, orderInfo);
            PayDataLinkHelper.requestType = 5;
            PayDataLinkHelper.sendRequest(context, orderInfo);
         }

         // Paycode is always put. OrderId, LeftDay and TradeID are put only when non-blank; for
         // example, an order id of "  " is left out.
         resultMap = new HashMap();
         ((Map)resultMap).put("Paycode", orderInfo.getPayCode());
         String orderId = orderInfo.getOrderId();
         if(orderId != null && orderId.trim().length() != 0) {
            ((Map)resultMap).put("OrderId", orderId);
         }

         String leftDay = orderInfo.getLeftDay();
         if(leftDay != null && leftDay.trim().length() != 0) {
            ((Map)resultMap).put("LeftDay", leftDay);
         }

         String tradeId = orderInfo.getTradeId();
         if(tradeId != null && tradeId.trim().length() != 0) {
            ((Map)resultMap).put("TradeID", tradeId);
         }

         // OrderType is added only for paycode style 0.
         if(orderInfo.isPaycodeStyle() == 0) {
            String orderType = orderInfo.getOrderType();
            if(orderType != null && orderType.trim().length() != 0) {
               ((Map)resultMap).put("OrderType", orderType);
            }
         }

         if(resultCode != 104 && resultCode != 102 && resultCode != 101 && 1001 != resultCode && resultCode != 1214) {
            return;
         }

         dispatcher.onDialogShow(resultCode, (HashMap)resultMap, orderInfo, context, dialogCallback);
      } else if(resultCode != 240 && resultCode != 1202) {
         if(resultCode == 422) {
            dialogCallback.showErrorDialog(context, resultCode, GlobalConfig.getExtraData(), dispatcher, uiHandler, callbackHandler, null, orderInfo);
            return;
         }

         // On failure the map is empty when the task thread is authed and null otherwise.
         if(taskThread.isAuthed()) {
            resultMap = new HashMap();
         }

         Logger.warn("PurchaseInternal", " order fail =" + resultCode);
         PayDataLinkHelper.recordAuthTime();
         // This send uses whatever requestType the last caller left set; only the second send sets
         // type 5 explicitly.
         PayDataLinkHelper.sendRequest(context, orderInfo);
         PayDataLinkHelper.requestType = 5;
         PayDataLinkHelper.sendRequest(context, orderInfo);
         dispatcher.onDialogShow(resultCode, (HashMap)resultMap, orderInfo, context, dialogCallback);
      } else {
         Logger.info("PurchaseInternal", "retcode = " + resultCode);
         Logger.info("PurchaseInternal", "info.isPaycodeStyle() = " + orderInfo.isPaycodeStyle());
         PayDataLinkHelper.recordAuthTime();
         // Type 2 is sent before the pay dialog is shown again with the task thread's current pay
         // info.
         PayDataLinkHelper.requestType = 2;
         PayDataLinkHelper.sendRequest(context, orderInfo);
         // context must be an Activity here, or the cast throws.
         if(1 == orderInfo.isPaycodeStyle()) {
            dialogCallback.showPayDialog((Activity)context, taskThread.getPayInfo(), orderInfo);
            return;
         }

         dialogCallback.showPayDialog((Activity)context, taskThread.getPayInfo(), orderInfo);
      }

   }

   public static void dispatchOrderResult(Context context, Handler uiHandler, Handler callbackHandler, ResultDispatcher dispatcher, int resultCode, PurchaseTaskThread taskThread, DialogCallback dialogCallback) {
      // Codes 105, 1 and 2 open the order dialog with the task's order and pay info; any other
      // code goes to onDialogShow with a null map.
      if(105 != resultCode && 1 != resultCode && 2 != resultCode) {
         dispatcher.onDialogShow(resultCode, (HashMap)null, taskThread.getInfo(), context, dialogCallback);
      } else {
         dialogCallback.showOrderDialog(context, resultCode, dispatcher, uiHandler, callbackHandler, taskThread.getInfo(), taskThread.getPayInfo());
      }
   }

   /**
    * Branches on GlobalConfig.status, not on resultCode. For status 1 and 3, resultCode == 100 posts a message
    * with the same what and the dispatcher as obj, while other codes report at once. Status 2
    * always posts arg1 = 0, which TaskHandler treats as an auth check. Any other status sends
    * nothing.
    */
   public static void sendInitResult(Handler handler, ResultDispatcher dispatcher, int resultCode, PurchaseTaskThread taskThread, OrderInfo orderInfo) {
      Message message = handler.obtainMessage();
      Logger.info("sendInitResult = ", "" + GlobalConfig.status);
      switch(GlobalConfig.status) {
      case 0:
         dispatcher.onInitFinish(orderInfo);
         break;
      case 1:
         if(resultCode != 100) {
            dispatcher.onQueryFinish(resultCode, (HashMap)null);
         } else {
            message.what = 1;
            message.obj = dispatcher;
            message.sendToTarget();
         }
         break;
      case 2:
         message.what = 2;
         message.obj = dispatcher;
         message.arg1 = 0;
         message.sendToTarget();
         break;
      case 3:
         if(resultCode == 100) {
            message.what = 3;
            message.obj = dispatcher;
            message.sendToTarget();
         } else {
            dispatcher.onTaskFinish(taskThread, resultCode);
         }
         break;
      default:
         break;
      }
   }

   public static void notifyOrderInfo(ResultDispatcher dispatcher, int resultCode, OrderInfo orderInfo) {
      // Only code 101 builds a map, with the same optional-key rules as dispatchPayResult but
      // without OrderType.
      if(resultCode == 101) {
         HashMap resultMap = new HashMap();
         String orderId = orderInfo.getOrderId();
         resultMap.put("Paycode", orderInfo.getPayCode());
         if(orderId != null && orderId.trim().length() != 0) {
            resultMap.put("OrderId", orderId);
         }

         String leftDay = orderInfo.getLeftDay();
         if(leftDay != null && leftDay.trim().length() != 0) {
            resultMap.put("LeftDay", leftDay);
         }

         String tradeId = orderInfo.getTradeId();
         if(tradeId != null && tradeId.trim().length() != 0) {
            resultMap.put("TradeID", tradeId);
         }

         dispatcher.onQueryFinish(resultCode, resultMap);
      } else {
         dispatcher.onQueryFinish(resultCode, (HashMap)null);
      }
   }

   public static void displayPage(PurchaseTaskThread taskThread, DialogCallback dialogCallback) {
      dialogCallback.showPayInfo(taskThread.getPayInfo());
   }

   public static boolean isCASDKInited(Context context) {
      return PrefsHelper.getFlag(context, "initCASDK", "isCASDKinited", false);
   }

   /**
    * Returns 0 at once when the persisted flag is already set. Init results 1 to 4 map to 210 to
    * 213 and an exception maps to 214, and in all these cases the flag stays false, so the next
    * call tries again. For example, a ClientSdk.init result of 3 returns 212. Any other result is
    * treated as success: IMSI and IMEI are re-read when the feature flag is on, and the flag is
    * persisted.
    */
   private static int initCASDK(Context context) {
      int resultCode = 0;
      if(!PrefsHelper.getFlag(context, "initCASDK", "isCASDKinited", false)) {
         try {
            int initResult;
            if(GlobalConfig.getFeatureEnabled()) {
               initResult = MobileClientSdk.init(context, CarrierUtil.getCarrierKey());
            } else {
               initResult = ClientSdk.init(context, CarrierUtil.getCarrierKeyAlt());
            }

            if(initResult == 1) {
               return 210;
            }

            if(initResult == 2) {
               return 211;
            }

            if(initResult == 3) {
               return 212;
            }

            if(initResult == 4) {
               return 213;
            }
         } catch (Exception exception) {
            Logger.error("InitCASDK", "init mmclientsdk failure", exception);
            return 214;
         }

         if(GlobalConfig.getFeatureEnabled()) {
            GlobalConfig.setImsi(SecurityStorage.getSubscriberId2(context));
            GlobalConfig.setImei(SecurityStorage.getDeviceId2(context));
         }

         PrefsHelper.putFlag(context, "initCASDK", "isCASDKinited", true);
         return resultCode;
      } else {
         return resultCode;
      }
   }

   public static int checkAppInfo(Context context, String appId, String appKey) {
      // A null or blank app id or app key returns 112 before the feature flag is touched.
      if(appId != null && appId.trim().length() != 0) {
         if(appKey != null && appKey.trim().length() != 0) {
            GlobalConfig.setFeatureEnabled(NetworkChecker.isNetworkAvailable() && CarrierUtil.isMobileCarrier(context));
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
    * Like checkAppInfo, but with type == 1 it also returns 1105 when the carrier is not mobile.
    * The feature flag is already updated before that return.
    */
   public static int checkAppInfoMobile(Context context, String appId, String appKey, int type) {
      if(appId != null && appId.trim().length() != 0) {
         if(appKey != null && appKey.trim().length() != 0) {
            GlobalConfig.setFeatureEnabled(NetworkChecker.isNetworkAvailable() && CarrierUtil.isMobileCarrier(context));
            if(1 == type && !CarrierUtil.isMobileCarrier(context)) {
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
