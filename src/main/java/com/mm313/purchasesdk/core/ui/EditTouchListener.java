/*
 * On press, sets the touched field's input type, a phone keypad for the phone field and digits for
 * any other, then makes it focusable and focused.
 */
package com.mm313.purchasesdk.core.ui;

import android.text.InputType;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

/**
 * A touch on an edit field of the order dialog makes it take input.
 */
final class EditTouchListener implements View.OnTouchListener {

	private final PurchaseDialog dialog;

	EditTouchListener(PurchaseDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public boolean onTouch(View view, MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN && view instanceof EditText) {
			EditText edit = (EditText) view;
			// The phone field is told apart by identity with the dialog's phone field.
			edit.setInputType(view == PurchaseDialog.getPhoneEditText(dialog)
					? InputType.TYPE_CLASS_PHONE : InputType.TYPE_CLASS_NUMBER);
			edit.setFocusable(true);
			edit.setFocusableInTouchMode(true);
			edit.requestFocus();
		}
		// Returning false lets the field handle the touch too, so the cursor and keyboard still
		// work.
		return false;
	}
}
