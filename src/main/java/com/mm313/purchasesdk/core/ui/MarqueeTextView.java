/*
 * A text view that always reports itself focused, so a marquee set on it keeps scrolling.
 */
package com.mm313.purchasesdk.core.ui;

import android.content.Context;
import android.widget.TextView;

/**
 * A one-line text view whose marquee runs without focus.
 */
final class MarqueeTextView extends TextView {

	MarqueeTextView(Context context) {
		super(context);
	}

	// A marquee only scrolls in a focused view
	@Override
	public boolean isFocused() {
		return true;
	}
}
