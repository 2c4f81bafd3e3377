/*
 * A layout for a pay dialog's rows that turns the back key's release into the close button's
 * action.
 */
package com.mm313.purchasesdk.core.ui;

import android.content.Context;
import android.view.KeyEvent;
import android.widget.LinearLayout;

/**
 * The column that holds a pay dialog's rows. The back key closes the dialog the way its close
 * button does.
 */
final class ContentLayout extends LinearLayout {

	private final BaseDialog dialog;

	ContentLayout(Context context, BaseDialog dialog) {
		super(context);
		this.dialog = dialog;
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Only the key-up acts, so one press closes once; the key-down passes on to super.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
			new ClickListener(dialog).onClick(this);
			// Consumed, so the dialog's own back handling does not also run.
			return true;
		}
		return super.dispatchKeyEvent(event);
	}
}
