/*
 * Static holder whose init takes a context and does nothing, so calling it has no effect.
 */
package com.renlatro.statistics;

import android.content.Context;

/**
 * The products the host charged with, for the statistics. No job saves or reads them yet, so init
 * keeps nothing.
 */
public final class LocalProductStore {

	private LocalProductStore() {
	}

	public static void init(Context context) {
	}
}
