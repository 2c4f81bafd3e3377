/*
 * Receives bitmap work as it goes: progress positions, then either the finished Bitmap or an
 * integer error code.
 */
package com.mm313.purchasesdk;

import android.graphics.Bitmap;

public interface BitmapCallback {		
	void onProgress(int position);
	void onBitmap(Bitmap bitmap);
	void onError(int c);
}
