package com.renlatro.jplugin;

import com.renlatro.baseHttp.model.ServerChargeBaseResponse;
import com.renlatro.core.charge.SessionManager;

/**
 * Sends the charge request of the charge under way, once init has finished, and answers through
 * ChargeRequestCallback.
 */
final class ChargeTask implements Runnable {

	static final String PATH = "charge";
	private final ChargeManager manager;

	ChargeTask(ChargeManager manager, byte marker) {
		this.manager = manager;
	}

	/**
	 * The charge request as the server reads it.
	 */
	static final class ChargeRequest {
		String sessionid;
		String appId;
		String channelId;
		String cid;
		String vcode;
		String deviceId;
		String price;
		String productName;
		String productDesc;
		String cpServerParam;
	}

	@Override
	public void run() {
		manager.waitForInit();
		SessionManager session = SessionManager.getInstance();
		ChargeRequest request = new ChargeRequest();
		request.sessionid = session.getSessionId();
		request.appId = ChargeManager.appId;
		request.channelId = ChargeManager.payChannelId;
		request.cid = manager.sdkInfo.sdkId;
		request.vcode = manager.sdkInfo.versionCode;
		request.deviceId = session.getParams().getDeviceId();
		request.price = manager.price;
		request.productName = manager.productName;
		request.productDesc = manager.productDesc;
		request.cpServerParam = manager.cpServerParam;
		manager.getDataStore().createRequester().post(PATH, request, ServerChargeBaseResponse.class,
				new ChargeRequestCallback(manager, (byte) 0));
	}
}
