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
   final PurchaseServiceImpl owner;

   CallbackHandler(PurchaseServiceImpl var1) {
      this.owner = var1;
   }

   @Override
   public final void handleMessage(Message var1) {
      int var2 = var1.arg1;
      int var3 = var1.arg2;
      ResultDispatcher var4 = (ResultDispatcher)var1.obj;
      // The code is stored on the dispatcher before any branch runs, so every callback below sees
      // it.
      var4.setBillingCode(var2);
      int var5 = GlobalConfig.status;
      String var6 = PurchaseServiceImpl.tag;
      StringBuilder var7 = (new StringBuilder("Global.mCurrentRequest  =")).append(var5);
      Logger.info(var6, var7.toString());
      switch(var1.what) {
      case 0:
         Logger.info(PurchaseServiceImpl.tag, "INIT_REQUEST");
         OrderInfo var8 = PurchaseServiceImpl.getTaskThread(this.owner).getInfo();
         // The order is filled from the service only while it has no pay sign yet.
         if(TextUtils.isEmpty(var8.getPaySign())) {
            PurchaseServiceImpl.applyTaskId(this.owner, var8);
         }

         int var9 = 1;
         // Status 2 looks up the paycode type. Status 0 clears the persisted CA SDK flag, so the
         // next checked init runs the client SDK again.
         if(GlobalConfig.status == 2) {
            String var11 = var8.getAppId();
            String var12 = var8.getAppKey();
            var9 = PayCodeStore.getPayCodeType(var11, var8.getPayCode());
         } else if(GlobalConfig.status == 0) {
            PrefsHelper.putFlag(PurchaseServiceImpl.getContext(this.owner), "initCASDK", "isCASDKinited", Boolean.valueOf(false));
            String var15 = PurchaseServiceImpl.tag;
            StringBuilder var16 = (new StringBuilder("paycodeType  =")).append(1);
            Logger.info(var15, var16.toString());
         }

         if(var9 == 1) {
            Handler var10 = PurchaseServiceImpl.getTaskHandler(this.owner);
            PurchaseServiceImpl.getTaskHandler(this.owner);
            PurchaseInternal.sendInitResult(var10, var4, var2, PurchaseServiceImpl.getTaskThread(this.owner), var8);
         } else {
            Handler var13 = PurchaseServiceImpl.getTaskHandler(this.owner);
            PurchaseServiceImpl.getTaskHandler(this.owner);
            PurchaseInternal.sendInitResult(var13, var4, var2, PurchaseServiceImpl.getTaskThread(this.owner), var8);
         }
         break;
      case 1:
         PurchaseInternal.notifyOrderInfo(var4, var2, PurchaseServiceImpl.getTaskThread(this.owner).getInfo());
         break;
      case 2:
         Context var14 = PurchaseServiceImpl.getContext(this.owner);
         Handler var17 = PurchaseServiceImpl.getTaskHandler(this.owner);
         Handler var18 = PurchaseServiceImpl.getTaskHandler(this.owner);
         OrderInfo var19 = PurchaseServiceImpl.getTaskThread(this.owner).getInfo();
         // The dispatcher goes before the code here, matching the parameter order of
         // dispatchPayResult.
         PurchaseInternal.dispatchPayResult(var14, var17, var18, var4, var2, var19, PurchaseServiceImpl.getTaskThread(this.owner), PurchaseServiceImpl.getUiHelper(this.owner));
         break;
      case 3:
         var4.onTaskFinish(PurchaseServiceImpl.getTaskThread(this.owner), var2);
         break;
      case 4:
         PurchaseInternal.displayPage(PurchaseServiceImpl.getTaskThread(this.owner), PurchaseServiceImpl.getUiHelper(this.owner));
         break;
      case 5:
         String var20 = PurchaseServiceImpl.tag;
         StringBuilder var21 = (new StringBuilder("mTaskThread.getInfo() = ")).append(PurchaseServiceImpl.getTaskThread(this.owner).getInfo());
         Logger.info(var20, var21.toString());
         String var22 = PurchaseServiceImpl.tag;
         StringBuilder var23 = (new StringBuilder("mTaskThread.getInfo().isPaycodeStyle() = ")).append(PurchaseServiceImpl.getTaskThread(this.owner).getInfo().isPaycodeStyle());
         Logger.info(var22, var23.toString());
         OrderInfo var24 = PurchaseServiceImpl.getTaskThread(this.owner).getInfo();
         // The SMS receiver is only unregistered for paycode style 1.
         if(var24 != null) {
            int var25 = PurchaseServiceImpl.getTaskThread(this.owner).getInfo().isPaycodeStyle();
            if(var25 == 1) {
               this.owner.unregisterSmsReceiver(PurchaseServiceImpl.getContext(this.owner));
            }
         }

         var4.onBillingFinish(PurchaseServiceImpl.getTaskThread(this.owner).getInfo(), PurchaseServiceImpl.getContext(this.owner), PurchaseServiceImpl.getUiHelper(this.owner));
         break;
      case 7:
         Context var26 = PurchaseServiceImpl.getContext(this.owner);
         Handler var27 = PurchaseServiceImpl.getTaskHandler(this.owner);
         Handler var28 = PurchaseServiceImpl.getTaskHandler(this.owner);
         PurchaseTaskThread var29 = PurchaseServiceImpl.getTaskThread(this.owner);
         DialogCallback var30 = PurchaseServiceImpl.getUiHelper(this.owner);
         PurchaseInternal.dispatchOrderResult(var26, var27, var28, var4, var2, var29, var30);
      }

      super.handleMessage(var1);
   }
}
