/*
 * Lazily created singleton that keeps the latest init and charge server responses and turns their
 * string fields into three display flags. setInitResponse decides whether auth tips show, and
 * setChargeResponse decides whether the cancel and confirm buttons show. The is* getters hand
 * these flags to the dialogs, which read them after the responses arrive. Until a setter runs, the
 * buttons show and the auth tips are hidden.
 */
package com.renlatro.dialog;

import android.text.TextUtils;

import com.renlatro.baseHttp.model.ServerChargeResponse;
import com.renlatro.baseHttp.model.ServerInitResponse;

public final class PayConfigState {

	/**
	 * Defaults apply until a non-null charge response arrives.
	 */
	private boolean showCancel = true;
	private boolean showConfirm = true;
	private boolean showAuthTips = false;
	private ServerChargeResponse chargeResponse;
	private ServerInitResponse initResponse;
	public static PayConfigState instance = null;

	private PayConfigState() {

	}

	public static PayConfigState getInstance() {

		if (instance == null) {
			instance = new PayConfigState();
		}
		return instance;
	}
/**
 *  初始化回调判断
 */
	public void setInitResponse(ServerInitResponse initResponse) {
		this.initResponse = initResponse;

		// Starts empty, so a null response or a null field leaves showAuthTips false.
		String isShowAuthTips = "";
		if (initResponse != null) {
			if (initResponse.getIsShowAuthTips() != null)
				isShowAuthTips = initResponse.getIsShowAuthTips().trim();
		}

		// Only "0", after trimming, shows the tips; " 0 " counts, while "1" or "" hides them.
		if (isShowAuthTips.equals("0")) {
			showAuthTips = true;
		} else {
			showAuthTips = false;
		}
	}
/**
 * 回调判断是否显示取消和确认按键
 */
	public void setChargeResponse(ServerChargeResponse cPChargeResponse) {

		this.chargeResponse = cPChargeResponse;

		// A null response is stored as null, but the previous button flags stay as they were.
		if (cPChargeResponse != null) {
			// Null or empty means show, "1" means hide, and any other value such as "0" or "2"
			// means show.
			if (TextUtils.isEmpty(cPChargeResponse.getIsShowCancel())) {
				showCancel = true;
			} else {
				if (cPChargeResponse.getIsShowCancel().equals("1")) {
					showCancel = false;
				} else
					showCancel = true;
			}
			if (TextUtils.isEmpty(cPChargeResponse.getIsShowConfirm())) {
				showConfirm = true;
			} else {
				if (cPChargeResponse.getIsShowConfirm().equals("1")) {
					showConfirm = false;
				} else
					showConfirm = true;
			}
		}
	}

	public ServerChargeResponse getChargeResponse() {
		return chargeResponse;
	}

	public ServerInitResponse getInitResponse() {
		return initResponse;
	}

	public boolean isShowCancel() {
		return showCancel;
	}

	public boolean isShowConfirm() {
		return showConfirm;
	}

	public boolean isShowAuthTips() {
		return showAuthTips;
	}
}
