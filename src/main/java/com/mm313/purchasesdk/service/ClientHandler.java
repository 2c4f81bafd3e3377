/*
 * The service-side handler. Each message's bundle is turned into an order, then the what code
 * picks the route. Host requests 1, 4 and 5 first store replyTo as the core's messenger, so the
 * results reach that host. Core message 6 runs the auth handling, remembers replyTo under the
 * order's session id and starts SMS or ordinary billing by pay code style. Message 7 clears the
 * auth state and forwards a copy of the result to the global messenger.
 */
package com.mm313.purchasesdk.service;

import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.mm313.purchasesdk.core.config.GlobalConfig;
import com.mm313.purchasesdk.core.config.Logger;
import com.mm313.purchasesdk.core.model.OrderInfo;

/**
 * The service's inbox. Host requests (what 1 init, 4 query, 5 unsubscribe) run on the core, whose
 * results go back to the request's replyTo. From the core: what 6, the auth step's result, asks
 * the host to show the pay step (what 3, or 11 for an order turned SMS); what 7, the billing
 * result, goes on to the host.
 */
final class ClientHandler extends Handler {
  final PurchaseServiceClient owner;

  ClientHandler(PurchaseServiceClient client) {
    owner = client;
  }

  @Override
  public void handleMessage(Message msg) {
    // Built for every message, including those no case uses, so every route gets an order filled
    // from the bundle.
    OrderInfo order = new OrderInfo();
    order.fromBundle(msg.getData());
    switch (msg.what) {
    case 1:
      owner.core.setMessenger(msg.replyTo);
      PurchaseServiceClient.handleInit(owner, msg, order);
      break;
    case 4:
      owner.core.setMessenger(msg.replyTo);
      PurchaseServiceClient.handleQuery(owner, msg, order);
      break;
    case 5:
      owner.core.setMessenger(msg.replyTo);
      PurchaseServiceClient.handleCoreRequest(owner, msg, order);
      break;
    case 6:
      PurchaseServiceClient.handleAuth(owner, msg, order);
      // Keyed by session id so a later step of this order can find the messenger to reply to; a
      // repeated session id replaces the earlier entry.
      PurchaseServiceClient.messengerMap.put(order.getSessionId(), msg.replyTo);
      if (order.getPaycodeStyle() == 1) {
        PurchaseServiceClient.handlePremiumBill(owner, msg, order);
      } else {
        PurchaseServiceClient.handleBill(owner, msg, order);
      }
      break;
    case 7:
      PurchaseServiceClient.clearAuth(owner);
      Messenger host = GlobalConfig.getMessenger();
      try {
        // With no host messenger set, the result is dropped.
        if (host != null) {
          // A copy is sent because the looper recycles the incoming message after handleMessage
          // returns.
          host.send(Message.obtain(msg));
        }
      } catch (RemoteException e) {
        Logger.error(PurchaseServiceClient.TAG, "billing result not sent", e);
      }
      break;
    default:
      break;
    }
  }
}
