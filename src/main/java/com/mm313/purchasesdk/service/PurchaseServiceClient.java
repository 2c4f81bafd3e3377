/*
 * Lazily created singleton that loads the pay core through JSecurity and routes orders either to
 * the core or back to the requesting client's Messenger. init stores the context and connection,
 * loads the core, then calls the connection's onServiceConnected with this client's own reply
 * binder. It does all of this only when a connection is given. The static handle methods take the
 * instance explicitly. The bill handlers look up the caller's Messenger in messengerMap by session
 * id and remove it after sending.
 */
package com.mm313.purchasesdk.service;

import android.content.Context;
import android.content.ServiceConnection;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.mm313.purchasesdk.core.PayServiceApi;
import com.mm313.purchasesdk.core.config.Logger;
import com.mm313.purchasesdk.core.model.OrderInfo;
import jpay.mmpay.security.JSecurity;

import java.util.HashMap;

/**
 * <p>绑定/解绑</p>
 */
public final class PurchaseServiceClient {
  static String TAG = "ap PurchaseService";

  static HashMap sessionMap = new HashMap<>();

  static HashMap messengerMap = new HashMap<>();

  public static PurchaseServiceClient instance = null;

  ServiceConnection connection;
  Messenger serviceMessenger;
  final Messenger replyMessenger = new Messenger(new ClientHandler(this));

  String orderId;
  PayServiceApi core;

  Context context;
  Messenger localMessenger;
  String authToken = null;

  private PurchaseServiceClient() {
  }

  /**
   * The same instance is returned until disconnect clears it; after that, a fresh client is built.
   */
  public static PurchaseServiceClient getInstance() {
    if (instance == null) {
      instance = new PurchaseServiceClient();
    }
    return instance;
  }

  static void handleInit(PurchaseServiceClient client, Message msg, OrderInfo order) {
    Logger.debug(TAG, "init:" + order.toString() + "/" + msg.toString());
    try {
      client.core.handleMessage(client.context, msg, order);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  static void handleAuth(PurchaseServiceClient client, Message msg, OrderInfo order) {
    Logger.debug(TAG, "auth:" + order.toString() + "/" + msg.toString());
    client.authToken = order.getAuthToken();
  }

  static void handleBill(PurchaseServiceClient client, Message msg, OrderInfo order) {
    Logger.debug(TAG, "bill:" + order.toString() + "/" + msg.toString());
    // The reply uses what=3 and carries the order as a bundle. The map entry is removed only after
    // a successful send, so a RemoteException leaves it in place. A session id with no stored
    // Messenger makes send throw NullPointerException, which is not caught here.
    Message reply = Message.obtain(null, 3, 0, 0);
    try {
      client.localMessenger = (Messenger) messengerMap.get(order.getSessionId());
      reply.setData(order.toBundle());
      reply.replyTo = client.replyMessenger;
      client.localMessenger.send(reply);
      messengerMap.remove(order.getSessionId());
      client.orderId = "";
    } catch (RemoteException e) {
      e.printStackTrace();
    }
  }

  static void handleQuery(PurchaseServiceClient client, Message msg, OrderInfo order) {
    Logger.debug(TAG, "query:" + order.toString() + "/" + msg.toString());
    try {
      client.core.sendMessageWithData(client.context, order.getPayCode(), order.getTradeId(), msg, order);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  static void clearAuth(PurchaseServiceClient client) {
    client.authToken = null;
  }

  static void handleCoreRequest(PurchaseServiceClient client, Message msg, OrderInfo order) {
    try {
      client.core.sendMessage(client.context, order.getPayCode(), msg, order);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  static void handlePremiumBill(PurchaseServiceClient client, Message msg, OrderInfo order) {
    Logger.debug(TAG, "bill:" + order.toString() + "/" + msg.toString());
    // This follows the same flow as handleBill, but the reply uses what=11.
    Message reply = Message.obtain(null, 11, 0, 0);
    try {
      client.localMessenger = (Messenger) messengerMap.get(order.getSessionId());
      reply.setData(order.toBundle());
      reply.replyTo = client.replyMessenger;
      client.localMessenger.send(reply);
      messengerMap.remove(order.getSessionId());
      client.orderId = "";
    } catch (RemoteException e) {
      e.printStackTrace();
    }
  }

  public final void init(Context context, ServiceConnection connection) {
    this.context = context;
    this.connection = connection;
    // With a null connection, only the context and connection are stored; no core is loaded and no
    // callback fires.
    if (this.connection != null) {
      Logger.init();
      core = (PayServiceApi) JSecurity.loadCore();
      if (core == null) {
        Logger.info(TAG, "动态加载失败返回null");
      } else {
        Logger.info(TAG, "动态加载成功");
      }
      // The connection receives a null component name and this client's reply binder.
      connection.onServiceConnected(null, replyMessenger.getBinder());
    }
  }

  public final void disconnect() {
		// The singleton is cleared even without a connection. The static sessionMap and
		// messengerMap survive this reset.
		if (connection != null) {
      connection.onServiceDisconnected(null);
		}
    // 清除单例
    instance = null;
  }
}
