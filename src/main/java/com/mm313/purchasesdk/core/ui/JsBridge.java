/*
 * Exposes finish() to the page. The call arrives off the UI thread, so it is posted to the main
 * looper before it touches the dialog, which handles it as button 2.
 */
package com.mm313.purchasesdk.core.ui;

import android.os.Handler;
import android.os.Looper;
import android.webkit.JavascriptInterface;

/**
 * The page's "mmbilling" object: the pay page calls finish() when the payment is done, which
 * closes the dialog as its finish button does.
 */
final class JsBridge {

	private final WebViewDialog dialog;

	JsBridge(WebViewDialog dialog) {
		this.dialog = dialog;
	}

	/**
	 * On API 17 and later, page script can reach only methods with this annotation.
	 */
	@JavascriptInterface
	public void finish() {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				WebViewDialog.handleButtonClick(dialog, 2);
			}
		});
	}
}
