package com.renlatro.dialog;

import android.content.Context;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

/**
 * Shown while the charge goes on after the privacy dialog was agreed to: a spinner in the
 * plug-in's dialog frame.
 */
public final class ResultDialog extends BaseDialog {

	public ResultDialog(Context context) {
		super(context);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LinearLayout root = new LinearLayout(context);
		root.addView(new ProgressBar(context));
		setContentView(root);
	}
}
