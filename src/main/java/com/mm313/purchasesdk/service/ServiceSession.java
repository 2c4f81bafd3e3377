/*
 * The host-side client of the purchase service. send parks one request in pending and starts the
 * connection. When ConnectionListener reports the connection up, onConnected sets clientMessenger
 * as the reply address and sends the request through serviceMessenger. order drives the core
 * directly instead: it loads the core once and gives it both messengers for the order's auth and
 * billing steps.
 */
package com.mm313.purchasesdk.service;

import android.content.Context;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.mm313.purchasesdk.core.BasePurchase;
import com.mm313.purchasesdk.core.PayServiceApi;
import com.mm313.purchasesdk.core.config.Logger;
import com.mm313.purchasesdk.core.model.OrderInfo;
import jpay.mmpay.security.JSecurity;

/**
 * The host's side of the purchase service: it connects to PurchaseServiceClient, sends the host's
 * requests through serviceMessenger and takes the replies on clientMessenger (ReplyHandler), which
 * hands the results to the host's listener.
 */
public final class ServiceSession {
  static String TAG = "ap ServiceSession";

  /**
   * Messenger to the service's handler; onConnected sends the waiting request through it.
   */
  Messenger serviceMessenger;
  /**
   * The messenger replies arrive on, set as replyTo on each request.
   */
  Messenger clientMessenger;
  boolean connected;
  /**
   * The core, loaded on the first order and reused for later ones.
   */
  PayServiceApi payService;

  final Context context;
  final BasePurchase.OnPurchaseListener listener;
  /**
   * The request waiting for the connection; onConnected clears it, so each request is sent at most
   * once.
   */
  private Message pending;

  public ServiceSession(Context context, BasePurchase.OnPurchaseListener listener) {
    this.context = context;
    this.listener = listener;
  }

  /**
   * Sends a request to the service: what 1 init, 4 query, 5 unsubscribe, with the order's
   * bundle. The connection is made first; the request goes once it is up.
   */
  public void send(int what, OrderInfo order) {
    // Replaces any request still waiting, so if two sends come before the connection, only the
    // latest goes out.
    pending = Message.obtain(null, what);
    pending.setData(order.toBundle());
    PurchaseServiceClient.getInstance().init(context, new ConnectionListener(this));
  }

  /**
   * Starts an order on the core, with the messengers that carry its auth and billing steps.
   * Returns the core's order id, if it has one yet.
   */
  public String order(OrderInfo order, int count) {
    PurchaseServiceClient.getInstance().init(context, new ConnectionListener(this));
    if (payService == null) {
      // Loaded only once, but init and setMessenger run again for every order.
      payService = (PayServiceApi) JSecurity.loadCore();
    }
    payService.init(context);
    // The core learns where to send this order's results before payment starts.
    payService.setMessenger(clientMessenger);
    return payService.startPayment(context, order.getPayCode(), count, false, order,
        serviceMessenger, clientMessenger);
  }

  /** Sends the waiting request, replies to clientMessenger. */
  static void onConnected(ServiceSession session) {
    Message msg = session.pending;
    session.pending = null;
    // A connect callback with nothing waiting, such as one after the request has already gone,
    // sends nothing.
    if (msg == null) {
      return;
    }
    msg.replyTo = session.clientMessenger;
    try {
      session.serviceMessenger.send(msg);
    } catch (RemoteException e) {
      Logger.error(TAG, "request not sent", e);
    }
  }
}
