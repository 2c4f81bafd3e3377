/*
 * Root of the web pay dialog that handles the back key. Back steps back through the WebView's
 * history, and with none left it acts as button 1 of the dialog.
 */
package com.mm313.purchasesdk.core.ui;

import android.content.Context;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.widget.RelativeLayout;

/**
 * The web pay dialog's root. The back key goes back in the page history, and closes the dialog
 * the way its back button does once there is none.
 */
final class WebContentLayout extends RelativeLayout {

	private final WebViewDialog dialog;

	WebContentLayout(Context context, WebViewDialog dialog) {
		super(context);
		this.dialog = dialog;
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Only the key-up acts, so one press goes back one page.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
			WebView webView = WebViewDialog.getWebView(dialog);
			// A null WebView goes straight to closing.
			if (webView != null && webView.canGoBack()) {
				webView.goBack();
			} else {
				WebViewDialog.handleButtonClick(dialog, 1);
			}
			return true;
		}
		return super.dispatchKeyEvent(event);
	}
}
