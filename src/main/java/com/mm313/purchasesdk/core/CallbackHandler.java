/*
 * Routes results of background task work back into the service on the thread that created this
 * handler. The message's what selects the phase: init, query, order, unsubscribe, page display,
 * billing finish or info fetch. The result code and the ResultDispatcher from obj then go either
 * to a PurchaseInternal helper or to the dispatcher itself. The owner's task thread, task handler,
 * context and UI helper are reached through static accessors on PurchaseServiceImpl, and
 * GlobalConfig.status is read to decide the init follow-up. In the init case, sendInitResult may
 * post a new message to the owner's task handler, so control can pass back and forth between the
 * two handlers across several phases.
 */
package com.mm313.purchasesdk.core;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.mm313.purchasesdk.core.config.GlobalConfig;
import com.mm313.purchasesdk.core.config.Logger;
import com.mm313.purchasesdk.core.config.PrefsHelper;
import com.mm313.purchasesdk.core.model.OrderInfo;
import com.mm313.purchasesdk.core.ui.DialogCallback;

/**
 * Constructed without a Looper argument, so it binds to the Looper of the thread that creates it.
 * arg1 carries the result code and obj must be a ResultDispatcher.
 */
final class CallbackHandler extends Handler {
   /**
    * Service whose task thread, task handler, context and UI helper every case reads; it is fixed
    * at construction.
    */
   final PurchaseServiceImpl owner;

   CallbackHandler(PurchaseServiceImpl service) {
      this.owner = service;
   }

   @Override
   public final void handleMessage(Message msg) {
      int resultCode = msg.arg1;
      int arg2 = msg.arg2;
      ResultDispatcher dispatcher = (ResultDispatcher)msg.obj;
      // The code is stored on the dispatcher for every message, before the switch runs, so it
      // happens even for what values that no case handles.
      dispatcher.setBillingCode(resultCode);
      int status = GlobalConfig.status;
      String logTag = PurchaseServiceImpl.tag;
      StringBuilder statusLog = (new StringBuilder("Global.mCurrentRequest  =")).append(status);
      Logger.info(logTag, statusLog.toString());
      switch(msg.what) {
      case 0:
         Logger.info(PurchaseServiceImpl.tag, "INIT_REQUEST");
         OrderInfo orderInfo = PurchaseServiceImpl.getTaskThread(this.owner).getInfo();
         // An order that reaches init with an empty or null pay sign gets a task id applied before
         // its result is forwarded.
         if(TextUtils.isEmpty(orderInfo.getPaySign())) {
            PurchaseServiceImpl.applyTaskId(this.owner, orderInfo);
         }

         // paycodeType starts at 1, and only status 2 replaces it with the value PayCodeStore
         // keeps for this app id and pay code.
         int paycodeType = 1;
         if(GlobalConfig.status == 2) {
            String appId = orderInfo.getAppId();
            String appKey = orderInfo.getAppKey();
            paycodeType = PayCodeStore.getPayCodeType(appId, orderInfo.getPayCode());
         } else if(GlobalConfig.status == 0) {
            // Clearing the persisted isCASDKinited flag means the next initSdkChecked call with
            // paycodeStyle 0 runs the CA SDK init again instead of skipping it.
            PrefsHelper.putFlag(PurchaseServiceImpl.getContext(this.owner), "initCASDK", "isCASDKinited", false);
            String initTag = PurchaseServiceImpl.tag;
            StringBuilder typeLog = (new StringBuilder("paycodeType  =")).append(1);
            Logger.info(initTag, typeLog.toString());
         }

         if(paycodeType == 1) {
            Handler taskHandler = PurchaseServiceImpl.getTaskHandler(this.owner);
            PurchaseServiceImpl.getTaskHandler(this.owner);
            // What happens next depends on GlobalConfig.status, not on this branch. For example,
            // status 1 with code 100 posts what = 1 back to the task handler, while status 1 with
            // code 120 reports the query result at once.
            PurchaseInternal.sendInitResult(taskHandler, dispatcher, resultCode, PurchaseServiceImpl.getTaskThread(this.owner), orderInfo);
         } else {
            Handler taskHandler = PurchaseServiceImpl.getTaskHandler(this.owner);
            PurchaseServiceImpl.getTaskHandler(this.owner);
            PurchaseInternal.sendInitResult(taskHandler, dispatcher, resultCode, PurchaseServiceImpl.getTaskThread(this.owner), orderInfo);
         }
         break;
      case 1:
         // Query result: only code 101 produces a result map, and every other code is reported
         // with a null map.
         PurchaseInternal.notifyOrderInfo(dispatcher, resultCode, PurchaseServiceImpl.getTaskThread(this.owner).getInfo());
         break;
      case 2:
         Context payContext = PurchaseServiceImpl.getContext(this.owner);
         Handler payUiHandler = PurchaseServiceImpl.getTaskHandler(this.owner);
         Handler payCallbackHandler = PurchaseServiceImpl.getTaskHandler(this.owner);
         OrderInfo payOrderInfo = PurchaseServiceImpl.getTaskThread(this.owner).getInfo();
         // The same task handler is passed as both the UI handler and the callback handler.
         PurchaseInternal.dispatchPayResult(payContext, payUiHandler, payCallbackHandler, dispatcher, resultCode, payOrderInfo, PurchaseServiceImpl.getTaskThread(this.owner), PurchaseServiceImpl.getUiHelper(this.owner));
         break;
      case 3:
         dispatcher.onTaskFinish(PurchaseServiceImpl.getTaskThread(this.owner), resultCode);
         break;
      case 4:
         PurchaseInternal.displayPage(PurchaseServiceImpl.getTaskThread(this.owner), PurchaseServiceImpl.getUiHelper(this.owner));
         break;
      case 5:
         String infoTag = PurchaseServiceImpl.tag;
         StringBuilder infoLog = (new StringBuilder("mTaskThread.getInfo() = ")).append(PurchaseServiceImpl.getTaskThread(this.owner).getInfo());
         Logger.info(infoTag, infoLog.toString());
         String styleTag = PurchaseServiceImpl.tag;
         StringBuilder styleLog = (new StringBuilder("mTaskThread.getInfo().isPaycodeStyle() = ")).append(PurchaseServiceImpl.getTaskThread(this.owner).getInfo().isPaycodeStyle());
         Logger.info(styleTag, styleLog.toString());
         OrderInfo currentInfo = PurchaseServiceImpl.getTaskThread(this.owner).getInfo();
         // The SMS receiver is unregistered only when an order is present and its paycode style is
         // 1, and in either case billing-finish is reported afterwards.
         if(currentInfo != null) {
            int paycodeStyle = PurchaseServiceImpl.getTaskThread(this.owner).getInfo().isPaycodeStyle();
            if(paycodeStyle == 1) {
               this.owner.unregisterSmsReceiver(PurchaseServiceImpl.getContext(this.owner));
            }
         }

         dispatcher.onBillingFinish(PurchaseServiceImpl.getTaskThread(this.owner).getInfo(), PurchaseServiceImpl.getContext(this.owner), PurchaseServiceImpl.getUiHelper(this.owner));
         break;
      case 7:
         Context orderContext = PurchaseServiceImpl.getContext(this.owner);
         Handler orderUiHandler = PurchaseServiceImpl.getTaskHandler(this.owner);
         Handler orderCallbackHandler = PurchaseServiceImpl.getTaskHandler(this.owner);
         PurchaseTaskThread taskThread = PurchaseServiceImpl.getTaskThread(this.owner);
         DialogCallback dialogCallback = PurchaseServiceImpl.getUiHelper(this.owner);
         // Order result: codes 105, 1 and 2 open the order dialog, and other codes go straight to
         // the dispatcher's dialog callback.
         PurchaseInternal.dispatchOrderResult(orderContext, orderUiHandler, orderCallbackHandler, dispatcher, resultCode, taskThread, dialogCallback);
      }

      // A what value with no case, such as 6, only logs the status and sets the billing code
      // before reaching here.
      super.handleMessage(msg);
   }
}
