/*
 * When screenMode is 1, copies the step-1 remember box's state into PaymentDialog.checked and sets
 * it back on the box; an unchanged state raises no second callback.
 */
package com.renlatro.dialog;

import android.widget.CompoundButton;

final class RememberCheckListener implements CompoundButton.OnCheckedChangeListener {
	final PaymentDialog dialog;
	RememberCheckListener(PaymentDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		dialog.checked = isChecked;
		if(dialog.listener != null){
			DialogBase currentListener = dialog.listener;
		}
		dialog.CheckBox.setChecked(isChecked);
	}

}
