/*
 * Runs the task phases on the task thread's Looper. The message's what chooses init, query, order,
 * unsubscribe, auth check or info fetch on the owning PurchaseTaskThread, and each call is given
 * the ResultDispatcher from obj. For an order message, arg1 selects the step and the message
 * Bundle carries the data for placing the order. A what value with no case, such as 5, only logs
 * the thread.
 */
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

   TaskHandler(PurchaseTaskThread taskThread, Looper looper) {
      super(looper);
      this.owner = taskThread;
   }

   @Override
   public final void handleMessage(Message msg) {
      ResultDispatcher dispatcher = (ResultDispatcher)msg.obj;
      StringBuilder idLog = (new StringBuilder("ReqHandler Handler id:")).append(Thread.currentThread().getId());
      Logger.info("TaskThread", idLog.toString());
      Logger.info("TaskThread", "ReqHandler Handler name:" + Thread.currentThread().getName());
      PurchaseTaskThread.setAuthed(this.owner, false);
      switch(msg.what) {
      case 0:
         PurchaseTaskThread.runInit(this.owner, dispatcher);
         break;
      case 1:
         PurchaseTaskThread.queryOrder(this.owner, dispatcher);
         break;
      case 2:
         // Order step: arg1 0 runs auth, 2 runs a query, and any other value, such as 1, marks the
         // thread authed and places the order with the Bundle.
         int step = msg.arg1;
         Bundle data = msg.getData();
         String orderLog = "ReqHandler Handler Global.ORDER_REQUEST msg.arg1:" + msg.arg1;
         Logger.info("TaskThread", orderLog);
         if(step == 0) {
            PurchaseTaskThread.auth(this.owner, dispatcher);
         } else if(step == 2) {
            PurchaseTaskThread.queryOrder(this.owner, dispatcher);
         } else {
            PurchaseTaskThread.setAuthed(this.owner, true);
            PurchaseTaskThread.orderCode(this.owner, dispatcher, data);
         }
         break;
      case 3:
         PurchaseTaskThread.unsubscribe(this.owner, dispatcher);
         break;
      case 4:
         PurchaseTaskThread.checkAuth(this.owner, dispatcher);
         break;
      case 7:
         PurchaseTaskThread.runFetchInfo(this.owner, dispatcher);
      }

      super.handleMessage(msg);
   }
}
