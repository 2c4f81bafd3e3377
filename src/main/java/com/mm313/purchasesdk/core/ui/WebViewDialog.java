/*
 * Shows a payment web page inside a non-cancelable dialog and reports back when the user leaves
 * it. The constructor URL-decodes the address and keeps the request code, the parameters and both
 * handlers. show() builds a header with the logo and a close button, a WebView below it and a
 * centered progress bar, then starts loading the page with a JavaScript bridge attached.
 * handleButtonClick is the exit path: it closes the flow through the callback, records which
 * header button was pressed, and sends the purchase session to the result handler. Static
 * accessors let code that holds the dialog reach its WebView, progress bar, root layout and
 * context.
 */
package com.mm313.purchasesdk.core.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.mm313.purchasesdk.core.ResultDispatcher;
import com.mm313.purchasesdk.core.config.GlobalConfig;
import com.mm313.purchasesdk.core.config.Logger;
import com.mm313.purchasesdk.core.model.OrderInfo;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;

/**
 * 嵌入网页内容的视图
 */
public final class WebViewDialog extends BaseDialog {

	private Drawable webBackground;
	private WebView webView;
	private RelativeLayout rootLayout;
	private String url;
	/**
	 * Request parameters, handed back to the purchase session together with requestCode when the
	 * user leaves the page.
	 */
	private HashMap params;
	private int requestCode;
	private Handler callbackHandler;
	/**
	 * Receives the exit message built in handleButtonClick.
	 */
	private Handler resultHandler;
	@Override
	public final void dismiss(){
		dialogCallback.onDismiss();
		super.dismiss();
	}
	private DialogCallback dialogCallback;
	private ResultDispatcher purchaseSession;
	private Context context;
	private ProgressBar progressBar;
	private ImageView backIcon;
	private final String logTag = "WebViewLayout";
	private final int backButtonType = 1;
	private final int finishButtonType = 2;
	/**
	 * Shared listener for the header close button, built with this dialog.
	 */
	private View.OnClickListener buttonClickListener = new BackButtonListener(this);

	public WebViewDialog(Context context, ResultDispatcher purchaseSession,
			Handler resultHandler, Handler callbackHandler, String url, int requestCode,
			HashMap request, OrderInfo orderInfo, DialogCallback callback) {
		super(context, orderInfo);
		setOwnerActivity((Activity) context);
		// Feature 1 removes the title bar; it has to be requested before show() sets the content
		// view.
		this.getWindow().requestFeature(1);
		dialogCallback = callback;
		this.context = context;
		this.resultHandler = resultHandler;
		this.callbackHandler = callbackHandler;
		this.purchaseSession = purchaseSession;
		try {
			// Decoded once as UTF-8, so %20 and + both become spaces; if decoding throws, the raw
			// URL is kept.
			url = URLDecoder.decode(url, "utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		this.url = url;
		Logger.info(logTag, "murl =" + this.url);
		this.requestCode = requestCode;
		this.params = request;
		this.webBackground = createBorderDrawable(BaseDialog.cornerRadius,
				BaseDialog.cornerRadius, BaseDialog.cornerRadius,
				BaseDialog.cornerRadius, -2828840);
	}

	static Context getHostContext(WebViewDialog dialog) {
		return dialog.context;
	}

	/**
	 * Replaces the stored bar and returns the same instance.
	 */
	static ProgressBar setProgressBar(WebViewDialog dialog, ProgressBar progressBar) {
		dialog.progressBar = progressBar;
		return progressBar;
	}

	// Reports the pressed header button to the result handler and closes the flow
	static void handleButtonClick(WebViewDialog dialog, int buttonType) {
		// The callback runs first, then the message goes out; the message comes from
		// resultHandler, so sendToTarget delivers it there.
		dialog.dialogCallback.onClose(dialog.context);
		Message message = dialog.resultHandler.obtainMessage();
		// Types 1 and 2 are recorded on ResultDispatcher; any other value leaves the previously
		// recorded type in place.
		switch (buttonType) {
		case 1:
			Logger.info("WebViewLayout", "onClick KAlipayBackButtonType");
			ResultDispatcher.setAlipayButtonType(1);
			break;
		case 2:
			Logger.info("WebViewLayout", "onClick KAlipayFinishButtonType");
			ResultDispatcher.setAlipayButtonType(2);
			break;
		default:
			break;
		}
		dialog.purchaseSession.setRequestCode(dialog.requestCode);
		dialog.purchaseSession.setRequestParams(dialog.params);
		// Marks the web payment as finished before the result message is sent.
		GlobalConfig.setWebPayFinished(true);
		message.what = 2;
		message.arg1 = 2;
		message.obj = dialog.purchaseSession;
		message.sendToTarget();
	}

	static WebView getWebView(WebViewDialog dialog) {
		return dialog.webView;
	}

	static ProgressBar getProgressBar(WebViewDialog dialog) {
		return dialog.progressBar;
	}

	private View createContentView(Context context) {
		rootLayout = new WebContentLayout(context,this);
		

		LinearLayout.LayoutParams rootParams = new LinearLayout.LayoutParams(-1,
				-1);
		rootLayout.setLayoutParams(rootParams);
		rootLayout.setBackgroundColor(context.getResources().getColor(
				android.R.color.white));
		RelativeLayout.LayoutParams headerParams = new RelativeLayout.LayoutParams(
				-1, -2);
		// The header is pinned to the top; its id 10001, set below, lets the WebView be laid out
		// beneath it.
		headerParams.addRule(10);
		ImageView backButton = backIcon;
		View.OnClickListener listener = buttonClickListener;
		RelativeLayout mainLayout = new RelativeLayout(context);
		RelativeLayout.LayoutParams mainLayoutParams = new RelativeLayout.LayoutParams(-1, -2);
		mainLayout.setPadding(0, ImageLoader.paddingTop, 0, ImageLoader.paddingBottom);
		mainLayout.setLayoutParams(mainLayoutParams);
		mainLayout.setBackgroundDrawable(headerBackground);
		RelativeLayout.LayoutParams imageParams;
			// On densities below 1, the logo gets a fixed 110x40 box with CENTER_INSIDE, so a
			// larger image shrinks to fit; otherwise it takes its own size. logo1.png is in the
			// screen-scaled list, so its size already reflects scale.
			if (GlobalConfig.density < 1) {
				imageParams = new RelativeLayout.LayoutParams(110, 40);
			} else {
				imageParams = new RelativeLayout.LayoutParams(-2, -2);
			}
		imageParams.addRule(13);
		ImageView logoImage = new ImageView(context);
		logoImage.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		logoImage.setImageBitmap(ImageLoader.loadAssetBitmap(this.context,
				"mmiap/image/vertical/logo1.png"));
		mainLayout.addView(logoImage, imageParams);
		 ImageView closeButton = new ImageView(context);
		 // Tagged with backButtonType (1); its view id is set to finishButtonType's value (2).
		 closeButton.setTag(Integer.valueOf(backButtonType));
		 RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(-2, -2);
		 layoutParams.addRule(15, -1);
		 layoutParams.addRule(11, -1);
	        closeButton.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
	        closeButton.setId(finishButtonType);
		 closeButton.setBackgroundColor(0);
		 closeButton.setImageBitmap(closeBitmap);
		 closeButton.setPadding(0, 0, 5, 0);
		closeButton.setOnClickListener(listener);
		mainLayout.addView(closeButton, layoutParams);
		mainLayout.setId(10001);
		rootLayout.addView(mainLayout, headerParams);
		RelativeLayout.LayoutParams webViewParams = new RelativeLayout.LayoutParams(
				-1, -1);
		webViewParams.addRule(3, 10001);
		webView = new WebView(context);
		webView.getSettings().setDefaultTextEncodingName("utf-8");
		webView.setBackgroundColor(context.getResources().getColor(
				android.R.color.white));
		webView.setBackgroundDrawable(this.webBackground);
		// These LinearLayout params are replaced by webViewParams when the view is added below.
		webView.setLayoutParams(new LinearLayout.LayoutParams(-1, -2));
		// JavaScript stays on so that the page can call the bridge registered as mmbilling.
		webView.getSettings().setJavaScriptEnabled(true);
		webView.requestFocus();
		rootLayout.addView(webView, webViewParams);
		progressBar = new ProgressBar(context);
		RelativeLayout.LayoutParams progressParams = new RelativeLayout.LayoutParams(
				-2, -2);
		progressParams.addRule(13);
		// Added after the WebView, so it draws on top of it, centered in the root.
		rootLayout.addView(progressBar, progressParams);
		JsBridge jsBridge = new JsBridge(this);
		webView.setWebViewClient(new PayWebViewClient(this, jsBridge,progressParams));
		webView.setWebChromeClient(new PayWebChromeClient(this));
		// Load failures are only logged; the layout is still returned.
		try {
			webView.loadUrl(url);
			webView.addJavascriptInterface(jsBridge, "mmbilling");
		} catch (Exception e) {
			Logger.error("webview", "error" + e);
		}

		return rootLayout;
	}

	static RelativeLayout getRootLayout(WebViewDialog dialog) {
		return dialog.rootLayout;
	}
	
	@Override
	public final void show(){
		prepareWindow();
		setContentView(createContentView(this.context));
		setCancelable(false);
		super.show();
	}

}
