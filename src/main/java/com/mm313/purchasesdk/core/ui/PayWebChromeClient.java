/*
 * Hides the dialog's progress bar when load progress reaches 100.
 */
package com.mm313.purchasesdk.core.ui;

import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ProgressBar;

/**
 * Hides the progress bar once the page has fully loaded.
 */
final class PayWebChromeClient extends WebChromeClient {

	private final WebViewDialog dialog;

	PayWebChromeClient(WebViewDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void onProgressChanged(WebView view, int newProgress) {
		ProgressBar progressBar = WebViewDialog.getProgressBar(dialog);
		// The bar is null before the first page starts and after PayWebViewClient removes it, and
		// then nothing happens.
		if (progressBar != null && newProgress >= 100) {
			progressBar.setVisibility(View.GONE);
		}
	}
}
