/*
 * Builds rounded rectangles with a one-pixel border and BaseDialog.cornerRadius corners. Each call
 * makes a new drawable, so no two views share a drawable's state.
 */
package com.mm313.purchasesdk.core.ui;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;

/**
 * The rounded backgrounds of the notice and info rows.
 */
final class DrawableFactory {

	/** A notice's background: light grey with a grey border. */
	static Drawable createDefaultBackground() {
		return rounded(0xfff4f4f4, 0xffcfcfcf);
	}

	/** An info row's background: white with a grey border. */
	static Drawable getRowBackground() {
		return rounded(0xffffffff, 0xffd4d5d8);
	}

	private static Drawable rounded(int fill, int border) {
		GradientDrawable drawable = new GradientDrawable();
		drawable.setColor(fill);
		// Stroke width is 1 pixel.
		drawable.setStroke(1, border);
		drawable.setCornerRadius(BaseDialog.cornerRadius);
		return drawable;
	}
}
