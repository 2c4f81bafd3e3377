package com.mm313.purchasesdk.core;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.mm313.purchasesdk.core.config.Logger;

/**
 * Runs on the Looper passed in, and every message's obj must be a ResultDispatcher. The authed
 * flag is cleared before each message, so only one arg1 path sets it again.
 */
final class TaskHandler extends Handler {
   PurchaseTaskThread owner;

   TaskHandler(PurchaseTaskThread var1, Looper var2) {
      super(var2);
      this.owner = var1;
   }

   @Override
   public final void handleMessage(Message var1) {
      ResultDispatcher var2 = (ResultDispatcher)var1.obj;
      StringBuilder var3 = (new StringBuilder("ReqHandler Handler id:")).append(Thread.currentThread().getId());
      Logger.info("TaskThread", var3.toString());
      Logger.info("TaskThread", "ReqHandler Handler name:" + Thread.currentThread().getName());
      PurchaseTaskThread.setAuthed(this.owner, false);
      switch(var1.what) {
      case 0:
         PurchaseTaskThread.runInit(this.owner, var2);
         break;
      case 1:
         PurchaseTaskThread.queryOrder(this.owner, var2);
         break;
      // arg1 picks the step. 0 checks auth and 2 queries the order. Any other value marks the
      // thread authed and handles the order with the message's Bundle.
      case 2:
         int var4 = var1.arg1;
         Bundle var5 = var1.getData();
         String var6 = "ReqHandler Handler Global.ORDER_REQUEST msg.arg1:" + var1.arg1;
         Logger.info("TaskThread", var6);
         if(var4 == 0) {
            PurchaseTaskThread.auth(this.owner, var2);
         } else if(var4 == 2) {
            PurchaseTaskThread.queryOrder(this.owner, var2);
         } else {
            PurchaseTaskThread.setAuthed(this.owner, true);
            PurchaseTaskThread.orderCode(this.owner, var2, var5);
         }
         break;
      case 3:
         PurchaseTaskThread.unsubscribe(this.owner, var2);
         break;
      case 4:
         PurchaseTaskThread.checkAuth(this.owner, var2);
         break;
      // Messages with any other what value are ignored.
      case 7:
         PurchaseTaskThread.runFetchInfo(this.owner, var2);
      }

      super.handleMessage(var1);
   }
}
