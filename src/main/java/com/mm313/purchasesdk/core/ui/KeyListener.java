/*
 * Handles Enter in the phone field. It stores the trimmed number on the dialog, shows it in the
 * phone label and puts the change link back in place of the field.
 */
package com.mm313.purchasesdk.core.ui;

import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

/**
 * Enter in the phone field takes the number: the row shows it with the change link again.
 */
final class KeyListener implements View.OnKeyListener {

	private final PurchaseDialog dialog;

	KeyListener(PurchaseDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public boolean onKey(View view, int keyCode, KeyEvent event) {
		EditText phoneEdit = PurchaseDialog.getPhoneEditText(dialog);
		// Only the release of Enter in the phone field is handled; every other key goes on to the
		// field.
		if (view != phoneEdit || keyCode != KeyEvent.KEYCODE_ENTER
				|| event.getAction() != KeyEvent.ACTION_UP) {
			return false;
		}
		String phone = phoneEdit.getText().toString().trim();
		// An empty entry is consumed but ignored, so the field stays open; "   " trims to empty
		// this way.
		if (phone.length() == 0) {
			return true;
		}
		PurchaseDialog.setPhone(dialog, phone);
		PurchaseDialog.getPhoneLabel(dialog).setText(phone);
		LinearLayout row = PurchaseDialog.getPhoneRow(dialog);
		row.removeView(phoneEdit);
		// Added only when detached, because adding a view that already has a parent throws.
		if (PurchaseDialog.getChangeLink(dialog).getParent() == null) {
			row.addView(PurchaseDialog.getChangeLink(dialog));
		}
		return true;
	}
}
