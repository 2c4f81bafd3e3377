/*
 * Swaps the phone row's change link for the phone field, fills the field with the stored number
 * and focuses it; KeyListener does the reverse.
 */
package com.mm313.purchasesdk.core.ui;

import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

/**
 * The change link: the phone row swaps the link for the phone field.
 */
final class ChangeClickListener implements View.OnClickListener {

	private final PurchaseDialog dialog;

	ChangeClickListener(PurchaseDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void onClick(View view) {
		LinearLayout row = PurchaseDialog.getPhoneRow(dialog);
		EditText phoneEdit = PurchaseDialog.getPhoneEditText(dialog);
		row.removeView(PurchaseDialog.getChangeLink(dialog));
		// The field may already be in the row, and adding a view that has a parent throws, so it
		// is only added when detached.
		if (phoneEdit.getParent() == null) {
			row.addView(phoneEdit);
		}
		phoneEdit.setText(PurchaseDialog.getPhone(dialog));
		phoneEdit.setFocusable(true);
		phoneEdit.setFocusableInTouchMode(true);
		phoneEdit.requestFocus();
	}
}
