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

    // Every message, whatever its what, is passed on twice: raw here, then rebuilt from its bundle
    // below.
    owner.payService.dispatchMessage(msg);

    // 获取Service端的Messenger
    owner.serviceMessenger = msg.replyTo;

    OrderInfo client = new OrderInfo();
    Bundle bundle = msg.getData();

    client.fromBundle(bundle);

    owner.payService.dispatchMessage(client.toMessage());

    String paycode = bundle.getString("PAYCODE");
    String timestamp = bundle.getString("TIMESTAMP");

    // Only what 3 and 11 go further. 11 also hands over both messengers.
    switch (msg.what) {
    case 3: {
      // The core is loaded only when none is set yet.
      if (owner.payService == null) {
        owner.payService = (PayServiceApi) JSecurity.loadCore();
      }
      try {
        // A null messenger is only logged; the call still runs.
        if (owner.serviceMessenger == null)
          Logger.debug(ServiceSession.TAG, "mMessengerFromService == null");
        if (owner.clientMessenger == null)
          Logger.debug(ServiceSession.TAG, "mMessengerToService == null");
        // Exceptions are printed and swallowed, so the handler keeps taking messages.
        owner.payService.processMessage(msg, client);
      } catch (Exception e) {
        e.printStackTrace();
      }
      break;
    }
    case 11: {
      if (owner.payService == null) {
        owner.payService = (PayServiceApi) JSecurity.loadCore();
      }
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
    default:
      break;
    }
  }
}
