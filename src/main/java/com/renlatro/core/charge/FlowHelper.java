package com.renlatro.core.charge;

import android.app.Activity;

import com.renlatro.baseHttp.model.ServerChargeResponse;
import com.renlatro.baseHttp.model.ServerInitResponse;
import com.renlatro.baseHttp.request.ReplyCallback;
import com.renlatro.dialog.PayConfigState;
import com.renlatro.download.DownloadListener;
import com.renlatro.download.FileDownloader;
import com.renlatro.jplugin.ChargeManager;
import com.renlatro.jplugin.SdkBootstrap;
import com.renlatro.sdk.IJpayFunc;
import com.renlatro.statistics.EventTracker;
import com.renlatro.util.LogUtil;
import com.renlatro.util.networkstatus.NetworkState;
import com.renlatro.util.networkstatus.SdkInfo;

/**
 * Sends the init request to the charge server and keeps what its reply gives: the session, the
 * flags for the dialogs and the host's upload flag, and starts the download of the plug-in update
 * that it offers, which the next init hands to the loader. Posted at the end of init and before a
 * charge; a charge reply that came before init finished is handed on once it has.
 */
public final class FlowHelper implements Runnable {

	public static final String PATH = "init";
	/** The reply's returnCode when init succeeded. */
	public static final int CODE_OK = 200;
	private static final String TAG = "FlowHelper";

	private final Activity activity;
	private final SdkBootstrap dataStore;
	private final SdkInfo sdkInfo;
	private final NetworkState networkState;
	private final IJpayFunc jpayFunc;
	private FileDownloader downloader;
	private ServerChargeResponse pendingResponse;
	private boolean sending;
	private boolean closed;

	public FlowHelper(Activity activity, SdkBootstrap dataStore, SdkInfo sdkInfo, NetworkState networkState,
			IJpayFunc jpayFunc) {
		this.activity = activity;
		this.dataStore = dataStore;
		this.sdkInfo = sdkInfo;
		this.networkState = networkState;
		this.jpayFunc = jpayFunc;
	}

	/**
	 * The init request as the server reads it.
	 */
	static final class InitRequest {
		String appId;
		String channelId;
		String cid;
		String vcode;
		String jarver;
		String apkver;
		String channel;
		String deviceId;
		String deviceType;
		String appVersion;
		String netType;
		String sessionid;
	}

	@Override
	public void run() {
		if (sending) {
			return;
		}
		sending = true;
		closed = false;
		SessionManager session = SessionManager.getInstance();
		InitRequest request = new InitRequest();
		request.appId = ChargeManager.appId;
		request.channelId = ChargeManager.payChannelId;
		request.cid = sdkInfo.sdkId;
		request.vcode = sdkInfo.versionCode;
		request.jarver = sdkInfo.jarVersion;
		request.apkver = sdkInfo.apkVersion;
		request.channel = session.getChannel();
		request.deviceId = session.getParams().getDeviceId();
		request.deviceType = sdkInfo.deviceType;
		request.appVersion = sdkInfo.appVersion;
		request.netType = networkState == null ? null : String.valueOf(networkState.getType());
		request.sessionid = session.getSessionId();
		dataStore.createRequester().post(PATH, request, ServerInitResponse.class,
				new ReplyCallback<ServerInitResponse>() {
					@Override
					public void onSuccess(ServerInitResponse reply) {
						if (reply != null && reply.getReturnCode() == CODE_OK) {
							onInit(reply);
						} else {
							onFailure(reply == null ? "" : reply.getReturnCode() + " " + reply.getReturnMsg());
						}
					}

					@Override
					public void onFailure(String message) {
						LogUtil.log(TAG, "init failed: " + message);
						EventTracker.getInstance().record("initFail:" + message, true);
						ChargeManager.getInstance().markInitFailed();
						finish();
					}
				});
	}

	private void onInit(ServerInitResponse reply) {
		LogUtil.log(TAG, "init: " + reply);
		SessionManager.getInstance().setSession(reply.getSessionid(), reply.getProductKey());
		PayConfigState.getInstance().setInitResponse(reply);
		if (jpayFunc != null && reply.getUploadLogFlag() != null) {
			jpayFunc.setAttribute("bUploadLogFlag", Boolean.valueOf("1".equals(reply.getUploadLogFlag())));
		}
		EventTracker.getInstance().record("initOk", true);
		if (reply.getDownloadUrl() != null && downloader == null) {
			downloader = new FileDownloader();
			downloader.start(activity, reply.getDownloadUrl(), new UpdateListener());
		}
		finish();
	}

	/**
	 * Logs how the update's download goes; a finished one waits in files/download for the next
	 * init.
	 */
	private static final class UpdateListener implements DownloadListener {
		@Override
		public void onProgress(int cur, int total) {
			LogUtil.log(TAG, "update: " + cur + " of " + total);
		}

		@Override
		public void onError() {
			LogUtil.log(TAG, "update: bad download URL");
		}

		@Override
		public void onSuccess() {
			LogUtil.log(TAG, "update: downloaded");
		}

		@Override
		public void onFailure() {
			LogUtil.log(TAG, "update: download failed");
		}

		@Override
		public void onBytesDownloaded(int len) {
		}
	}

	/**
	 * Init is over, done or failed: a charge waiting for it goes on.
	 */
	private void finish() {
		sending = false;
		JpayAttributes.setInitialized(jpayFunc, sdkInfo, true);
		ChargeManager.getInstance().setPending(true);
		ServerChargeResponse response = pendingResponse;
		pendingResponse = null;
		if (response != null && !closed) {
			ChargeManager.getInstance().dispatchServerResponse(response);
		}
	}

	/**
	 * A charge reply for a type that init has not prepared: init runs again and the reply is
	 * handed on when it ends.
	 */
	public void handleResponse(ServerChargeResponse response) {
		pendingResponse = response;
		JpayAttributes.setInitialized(jpayFunc, sdkInfo, false);
		run();
	}

	/**
	 * The charge flow ended: a reply still waiting for init is dropped.
	 */
	public void close() {
		closed = true;
		pendingResponse = null;
	}
}
