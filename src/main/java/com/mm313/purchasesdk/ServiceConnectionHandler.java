package com.mm313.purchasesdk;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Messenger;

import com.mm313.purchasesdk.weak.ResponseHandler;

/**
 * ServiceConnection回调服务
 */
final class ServiceConnectionHandler implements ServiceConnection {

    final PurchaseClient owner;
    
    ServiceConnectionHandler(PurchaseClient client) {
    	owner = client;
    	
	}
    
	@Override
	public void onServiceConnected(ComponentName name, IBinder service){
		owner.serviceMessenger = null;
		
		// Outgoing requests go through this Messenger; replies come back to the ResponseHandler
		// behind replyMessenger.
		owner.serviceMessenger = new Messenger(service);
		owner.replyMessenger = new Messenger(new ResponseHandler(owner.context, owner.listener, owner.purchaseHandler));
		
		// Set before onServiceBound so code run from that call already sees the service as bound.
		owner.serviceBound = true;
		
		owner.onServiceBound();
	}

	@Override
	public void onServiceDisconnected(ComponentName name){
		// Dropping the messenger keeps later sends off a binder whose service is gone.
		owner.serviceMessenger = null;
		
		owner.serviceBound = false;
	}

}
