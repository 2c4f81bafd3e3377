/*
 * Process-wide registry that holds at most one dialog of each known kind and hands them out to
 * callers. Dialogs are stored by registerDialogs, read back through the getters, and closed
 * together by dismissAll. Nothing is created here, so each getter returns null until a matching
 * dialog has been registered.
 */
package com.renlatro.dialog;

import android.app.Dialog;
import android.app.ProgressDialog;

/**
 * 弹框管理类
 * 
 */
public final class DialogManager {
	/**
	 * Eagerly created single instance; the private constructor keeps it the only one.
	 */
	private static DialogManager instance = new DialogManager();
	private PaymentDialog mainDialog;
	private PayProgressDialog feeDialog;
	private ProgressDialog progressDialog;
	private NetworkErrorDialog networkDialog;
	private PrivacyDialog privacyDialog;

	private DialogManager() {
	}


	public static DialogManager getInstance() {
		return instance;
	}

	/**
	 * 注册弹窗对象
	 */
	public final void registerDialogs(Dialog... dialogs) {
		// Each element is matched by its first fitting instanceof branch. Null elements match no
		// branch and are skipped, and a later dialog of the same kind replaces the earlier one.
		if (dialogs != null) {
			for (int i = 0; i < dialogs.length; ++i) {
				if (dialogs[i] instanceof PaymentDialog) {
					this.mainDialog = ((PaymentDialog) dialogs[i]);
				} else if (dialogs[i] instanceof PayProgressDialog) {
					this.feeDialog = ((PayProgressDialog) dialogs[i]);
				}else if (dialogs[i] instanceof NetworkErrorDialog) {
					this.networkDialog = ((NetworkErrorDialog) dialogs[i]);
				}else if (dialogs[i] instanceof ProgressDialog) {
					this.progressDialog = ((ProgressDialog) dialogs[i]);
				}else if (dialogs[i] instanceof PrivacyDialog) {
					this.privacyDialog = ((PrivacyDialog) dialogs[i]);
				}
			}
		}
	}

	public final PaymentDialog getMainDialog() {
		return this.mainDialog;
	}

	public final PayProgressDialog getFeeDialog() {
		return this.feeDialog;
	}

	public final PrivacyDialog getPrivacyDialog() {
		return this.privacyDialog;
	}

	/**
	 * Only the payment, fee, progress and network dialogs are closed here, and each only when it
	 * is registered and currently showing.
	 */
	public final void dismissAll() {
		if ((this.mainDialog != null) && (this.mainDialog.isShowing())) {
			this.mainDialog.dismiss();
		}
		if ((this.feeDialog != null) && (this.feeDialog.isShowing())) {
			this.feeDialog.dismiss();
		}
		if ((this.progressDialog != null) && (this.progressDialog.isShowing())) {
			this.progressDialog.dismiss();
		}
		if ((this.networkDialog != null) && (this.networkDialog.isShowing())) {
			this.networkDialog.dismiss();
		}
	}
}
