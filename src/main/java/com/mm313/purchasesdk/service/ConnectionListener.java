/*
 * Binding callback for a ServiceSession. On connect it stores the service's Messenger and creates
 * a reply Messenger backed by a ReplyHandler for the same session. It then marks the session
 * connected and notifies it. On disconnect it clears the service Messenger and the connected flag.
 */
package com.mm313.purchasesdk.service;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Messenger;

/** 服务绑定回调。 */
final class ConnectionListener implements ServiceConnection {
  final ServiceSession owner;

  ConnectionListener(ServiceSession serviceSession) {
    owner = serviceSession;
  }

  /**
   * 当同service建立了链接后调用onServiceConnected。
   */
  @Override
  public final void onServiceConnected(ComponentName className,
                                       IBinder service) {
    ServiceSession serviceSession = owner;
    serviceSession.serviceMessenger = null;
    serviceSession.serviceMessenger = new Messenger(service);
    serviceSession.clientMessenger
        = new Messenger(new ReplyHandler(owner));
    serviceSession.connected = true;
    // All session fields are filled before this notification runs.
    ServiceSession.onConnected(owner);
  }

  @Override
  public final void onServiceDisconnected(ComponentName arg0) {
    owner.serviceMessenger = null;
    owner.connected = false;
  }
}
