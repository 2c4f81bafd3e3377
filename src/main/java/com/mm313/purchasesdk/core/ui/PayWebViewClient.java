/*
 * Runs the web dialog's progress bar per page. onPageStarted creates it when none exists, adds it
 * to the root layout with the given params and shows it. onPageFinished removes it and clears the
 * dialog's reference, so the next page creates a new one. Returning false from
 * shouldOverrideUrlLoading keeps links loading in this WebView.
 */
package com.mm313.purchasesdk.core.ui;

import android.graphics.Bitmap;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

/**
 * Keeps page loads inside the dialog and shows the progress bar while a page loads.
 */
final class PayWebViewClient extends WebViewClient {

	private final WebViewDialog dialog;

	private final RelativeLayout.LayoutParams progressParams;

	PayWebViewClient(WebViewDialog dialog, JsBridge jsBridge, RelativeLayout.LayoutParams progressParams) {
		this.dialog = dialog;
		this.progressParams = progressParams;
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		return false;
	}

	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
		// Created only when none exists, so a second page start before the first finishes does not
		// add another bar.
		if (WebViewDialog.getProgressBar(dialog) == null) {
			ProgressBar progressBar = new ProgressBar(WebViewDialog.getHostContext(dialog));
			WebViewDialog.getRootLayout(dialog).addView(progressBar, progressParams);
			WebViewDialog.setProgressBar(dialog, progressBar);
		}
		WebViewDialog.getProgressBar(dialog).setVisibility(View.VISIBLE);
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		ProgressBar progressBar = WebViewDialog.getProgressBar(dialog);
		if (progressBar != null) {
			WebViewDialog.getRootLayout(dialog).removeView(progressBar);
			// Clearing the reference makes the next onPageStarted build and add a fresh bar.
			WebViewDialog.setProgressBar(dialog, null);
		}
	}
}
