/*
 * Builds its whole view in code in onCreate: a centered LinearLayout holding a default
 * ProgressBar. The layout sits on the plug-in's decoded background when drawableCache has one.
 */
package com.renlatro.dialog;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

/**
 * Shown while the charge is paid after the privacy dialog was agreed to: a spinner on the
 * plug-in's dialog background, which no touch or key closes; the charge activity's end takes it
 * away.
 */
public final class ResultDialog extends BaseDialog {

	public ResultDialog(Context context) {
		super(context);
		// Window features must be requested before any content is set, and the constructor runs
		// before onCreate calls setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setCancelable(false);
	}

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LinearLayout root = new LinearLayout(context);
		root.setGravity(Gravity.CENTER);
		Drawable background = PluginResourceLoader.drawableCache.get("background.9.png");
		if (background != null) {
			root.setBackgroundDrawable(background);
		} else {
			// Without the decoded image, a flat color fills the background.
			root.setBackgroundColor(Color.parseColor("#e0e0e0"));
		}
		root.addView(new ProgressBar(context));
		setContentView(root);
	}
}
