package com.mm313.purchasesdk.service;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Messenger;

/**
 * ServiceConnection回调服务
 */
final class ServiceConnectionHandler implements ServiceConnection {

    final ServiceSession owner;
    
    ServiceConnectionHandler(ServiceSession client) {
    	owner = client;
    	
	}
    
	@Override
	public void onServiceConnected(ComponentName name, IBinder service){
		owner.serviceMessenger = null;
		
		// Outgoing requests go through this Messenger; replies come back to the ReplyHandler
		// behind clientMessenger.
		owner.serviceMessenger = new Messenger(service);
		owner.clientMessenger = new Messenger(new ReplyHandler(owner));
		
		// Set before onConnected so code run from that call already sees the service as bound.
		owner.connected = true;
		
		ServiceSession.onConnected(owner);
	}

	@Override
	public void onServiceDisconnected(ComponentName name){
		// Dropping the messenger keeps later sends off a binder whose service is gone.
		owner.serviceMessenger = null;
		
		owner.connected = false;
	}

}
