/*
 * Forwards a click to WebViewDialog.handleButtonClick with the view's tag as the button type; the
 * tag must be an Integer, or the cast fails.
 */
package com.mm313.purchasesdk.core.ui;

import android.view.View;

/**
 * The web pay dialog's header button: reports the button type that its tag holds.
 */
final class BackButtonListener implements View.OnClickListener {

	private final WebViewDialog dialog;

	BackButtonListener(WebViewDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void onClick(View view) {
		WebViewDialog.handleButtonClick(dialog, ((Integer) view.getTag()).intValue());
	}
}
