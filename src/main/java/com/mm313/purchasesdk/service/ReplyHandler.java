/*
 * Handles messages returned by the pay service. It loads the pay core into the session on first
 * use and dispatches the raw message to it. It records msg.replyTo as the service Messenger and
 * rebuilds an OrderInfo from the bundle to dispatch as well. Then, by what code, it either
 * notifies the session's listener or hands the message to the core for processing.
 */
package com.mm313.purchasesdk.service;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.mm313.purchasesdk.core.PayServiceApi;
import com.mm313.purchasesdk.core.config.Logger;
import com.mm313.purchasesdk.core.model.OrderInfo;
import jpay.mmpay.security.JSecurity;

final class ReplyHandler extends Handler {
  final ServiceSession owner;

  ReplyHandler(ServiceSession serviceSession) {
    owner = serviceSession;
  }

  @Override
  public final void handleMessage(Message msg) {
    Logger.info(ServiceSession.TAG,
             "handleMessage what:" + msg.what + " " + msg.toString());
    super.handleMessage(msg);

    // The core is loaded before its first use.
    if (owner.payService == null) {
      owner.payService = (PayServiceApi) JSecurity.loadCore();
    }

    owner.payService.dispatchMessage(msg);

    // 获取Service端的Messenger
    owner.serviceMessenger = msg.replyTo;

    // By this point, serviceMessenger holds this message's replyTo, even when that is null.
    OrderInfo client = new OrderInfo();
    Bundle bundle = msg.getData();

    client.fromBundle(bundle);

    // The rebuilt order is dispatched a second time as its own message, after the raw one.
    owner.payService.dispatchMessage(client.toMessage());

    String paycode = bundle.getString("PAYCODE");
    String timestamp = bundle.getString("TIMESTAMP");

    // What 3 and 11 show the pay step; 11 also hands over both messengers. What 1, 4, 5 and 7
    // are results for the host's listener.
    switch (msg.what) {
    case 1:
      owner.listener.onInitFinish(client.getPurchaseCode());
      break;
    case 4:
      owner.listener.onQueryFinish(client.getPurchaseCode(), client);
      break;
    case 5:
      owner.listener.onUnsubscribeFinish(client.getPurchaseCode());
      break;
    case 7:
      owner.listener.onBillingFinish(client.getPurchaseCode(), client);
      break;
    case 3: {
      // The null checks only log and processing continues. Exceptions from the core are printed
      // and swallowed in this case and in case 11.
      try {
        if (owner.serviceMessenger == null)
          Logger.debug(ServiceSession.TAG, "mMessengerFromService == null");
        if (owner.clientMessenger == null)
          Logger.debug(ServiceSession.TAG, "mMessengerToService == null");
        owner.payService.processMessage(msg, client);
      } catch (Exception e) {
        e.printStackTrace();
      }
      break;
    }
    case 11: {
      try {
        if (owner.serviceMessenger == null)
          Logger.debug(ServiceSession.TAG, "mMessengerFromService == null");
        if (owner.clientMessenger == null)
          Logger.debug(ServiceSession.TAG, "mMessengerToService == null");

        owner.payService
            .processMessageWithMessengers(msg, client, owner.serviceMessenger,
                                    owner.clientMessenger);
      } catch (Exception e) {
        e.printStackTrace();
      }
      break;
    }
    // Any other what value gets only the two dispatches above.
    default:
      break;
    }
  }
}
