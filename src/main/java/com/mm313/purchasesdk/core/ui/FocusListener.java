/*
 * Switches an edit field's background between the dialog's focused drawable and its nine-patch
 * drawable as focus comes and goes.
 */
package com.mm313.purchasesdk.core.ui;

import android.view.View;

/**
 * Gives the order dialog's edit fields the active background while they have focus.
 */
final class FocusListener implements View.OnFocusChangeListener {

	private final PurchaseDialog dialog;

	FocusListener(PurchaseDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void onFocusChange(View view, boolean hasFocus) {
		view.setBackgroundDrawable(hasFocus ? PurchaseDialog.getEditBackground(dialog)
				: PurchaseDialog.getNinePatchEdit(dialog));
	}
}
