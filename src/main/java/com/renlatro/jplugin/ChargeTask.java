/*
 * Runnable that builds one ChargeRequest from the session, ChargeManager's static ids and the
 * manager's product fields, then posts it through the data store's requester. The reply is wrapped
 * in ServerChargeResponse and routed to a ChargeRequestCallback. Transport failures pass their
 * message on unchanged.
 */
package com.renlatro.jplugin;

import com.renlatro.baseHttp.model.ServerChargeBaseResponse;
import com.renlatro.baseHttp.model.ServerChargeResponse;
import com.renlatro.baseHttp.request.ChargeCallback;
import com.renlatro.baseHttp.request.ReplyCallback;
import com.renlatro.baseHttp.request.UniqueIdProvider;
import com.renlatro.core.charge.FlowHelper;
import com.renlatro.core.charge.SessionManager;

/**
 * Sends the charge request of the charge under way, once init has finished, and answers through
 * ChargeRequestCallback: a reply whose returnCode is not OK fails with its returnMsg. It gives
 * ChargeManager the unique id of its reply while no reply is kept ("" before one came).
 */
final class ChargeTask implements Runnable, UniqueIdProvider {

	static final String PATH = "charge";
	private final ChargeManager manager;
	private String uniqueId = "";

	ChargeTask(ChargeManager manager, byte marker) {
		this.manager = manager;
		// Because registration happens in the constructor, the task built last answers
		// ChargeManager's unique-id queries, even before it runs.
		manager.uniqueIdProvider = this;
	}

	@Override
	public String getUniqueId() {
		return uniqueId;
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
		// Blocks until init is done; only after that are the session id and device id read.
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
		final ChargeCallback callback = new ChargeRequestCallback(manager, (byte) 0);
		manager.getDataStore().createRequester().post(PATH, request, ServerChargeBaseResponse.class,
				new ReplyCallback<ServerChargeBaseResponse>() {
					@Override
					public void onSuccess(ServerChargeBaseResponse reply) {
						ServerChargeResponse response = new ServerChargeResponse(reply);
						// The unique id is taken before returnCode is checked, so a refused charge
						// also updates it.
						uniqueId = response.getUniqueid();
						if (response.getReturnCode() == FlowHelper.CODE_OK) {
							// On success the callback gets the raw reply, not the wrapper.
							callback.onSuccess(reply);
						} else {
							callback.onFailure(response.getReturnMsg());
						}
					}

					@Override
					public void onFailure(String message) {
						callback.onFailure(message);
					}
				});
	}
}
