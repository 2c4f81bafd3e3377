/*
 * Refreshes the payment and progress dialogs for each stage of a charge. Each method shows the
 * dialog, clears its content layout and rebuilds it, then sets visibility and text from the charge
 * reply stored in PayConfigState. The single instance is created lazily and carries only a
 * context, which showPayTip needs before it can show authorization tips.
 */
package com.renlatro.dialog;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.renlatro.baseHttp.model.ServerChargeResponse;
import com.renlatro.util.AuthTipsHelper;
import com.renlatro.util.LogUtil;

public final class TipDialogHelper {
	public static TipDialogHelper instance = null;
	private Context context;
	private TipDialogHelper(){
		
	}
	
	public static TipDialogHelper getInstance(){ 
		// Created on the first call; later calls return the same object.
		if (instance == null)
			instance = new TipDialogHelper();
		return instance;
	}

	public final void setContext(Context context){
		this.context =context;
	}
	/**
	 * 显示支付框，携带验证码
	 */
	public static void showBillingTipImage(PaymentDialog dialog, Bitmap captcha) {
		LogUtil.log("billingTipDialog对象：" + dialog);
		// Both a dialog and a captcha image are required; otherwise nothing is shown.
		if ((dialog == null) || (captcha == null)) {
			return;
		}
		dialog.setStep(3);
		dialog.show();

		dialog.getContentLayout().removeAllViews();
		dialog.buildLayout();

		ImageView captchaImage = dialog.getCaptchaImage();
		if ((captchaImage != null) && (captcha != null)) {
			captchaImage.setBackgroundDrawable(new BitmapDrawable(captcha));
		}
	}

	/**
	 * 显示提示和等待框
	 */
	public static void showFeeWaitTip(PayProgressDialog progressDialog) {
		if (progressDialog != null) {
			progressDialog.show();
			progressDialog.getRootLayout().removeAllViews();
			progressDialog.buildContent();

			ServerChargeResponse PayOK = PayConfigState.getInstance().getChargeResponse();
			// Only the tip text stays visible. Its text gets two leading line breaks, and is left
			// as built when no charge reply is stored or its tips are empty.
			progressDialog.getDivider().setVisibility(View.GONE);
			progressDialog.getStatusText().setVisibility(View.GONE);
			progressDialog.getHintText().setVisibility(View.GONE);
			progressDialog.getTipText().setVisibility(View.VISIBLE);

			String infoTextTwo = PayOK == null ? null : PayOK.getFeeWaitTips();
			if (!TextUtils.isEmpty(infoTextTwo)) {
				progressDialog.getTipText().setText("\n\n" + infoTextTwo);
			}
		}
	}

	/**
	 * 计费等待框
	 */
	public static void showFeeAndPayTips(
			PayProgressDialog progressDialog) {
		progressDialog.show();
		progressDialog.getRootLayout().removeAllViews();
		progressDialog.buildContent();

		// Divider, status, hint and tip are all made visible here, but the hint is hidden again at
		// the end, so it stays hidden.
		progressDialog.getDivider().setVisibility(View.VISIBLE);

		progressDialog.getStatusText().setVisibility(View.VISIBLE);
		progressDialog.getHintText().setVisibility(View.VISIBLE);
		progressDialog.getTipText().setVisibility(View.VISIBLE);
		ServerChargeResponse PayOK = PayConfigState.getInstance()
				.getChargeResponse();
		if (PayOK != null) {
			String infoTextTwo = PayOK.getFeeWaitTips();
			String footerText = PayOK.getPayTips();
			if (!TextUtils.isEmpty(infoTextTwo)) {
				// Fee wait tips go into the tip text as they are, and pay tips go into the status
				// text after two line breaks. Empty values leave the built text in place.
				progressDialog.getTipText().setText(infoTextTwo);
			}
			if (!TextUtils.isEmpty(footerText)) {
				progressDialog.getStatusText().setText("\n\n" + footerText);
			}
		}
		progressDialog.getHintText().setVisibility(View.GONE);
	}

	/**
	 * 显示弹框信息提示
	 */
	public final void showPayTip(PaymentDialog dialog) {
		dialog.setStep(0);
		dialog.show();
		dialog.getContentLayout().removeAllViews();
		dialog.buildLayout();

		// When cancelling is turned off, the cancel button becomes invisible but keeps its space
		// in the layout.
		if (!PayConfigState.getInstance().isShowCancel()) {
			dialog.getCancelButton().setVisibility(View.INVISIBLE);
		}
		ServerChargeResponse PayOK = PayConfigState.getInstance().getChargeResponse();

		// Without a stored charge reply the pay tips stay as built.
		if (PayOK != null) {
			String footerText1 = PayOK.getPayTips();
			LogUtil.log("短信计费内容", footerText1);
			dialog.getInfoTextOne().setText("\n\n" + footerText1);
		}
		dialog.getInfoTextTwo().setVisibility(View.GONE);
		dialog.getDivider().setVisibility(View.GONE);
		// Auth tips need the config flag, a context set through setContext, and
		// AuthTipsHelper.canShow. When the text is non-empty, the tips are marked as shown, the
		// divider returns and the text goes into the footer.
		if ((PayConfigState.getInstance().isShowAuthTips())
				&& ((this.context != null) && (AuthTipsHelper.canShow()))) {
			String authTips = PayConfigState.getInstance().getInitResponse()
					.getAuthTips();

			if (!TextUtils.isEmpty(authTips)) {
				if (this.context != null) {
					AuthTipsHelper.markShown();
				}
				dialog.getDivider().setVisibility(View.VISIBLE);
				dialog.getFooterText().setText(authTips);
			}
		}
	}
}
