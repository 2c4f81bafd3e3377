/*
 * Activity that is also a click listener, but onClick does nothing.
 */
package com.renlatro.jplugin;

import android.app.Activity;
import android.view.View;

public class DebugActivity extends Activity implements View.OnClickListener {

	@Override
	public void onClick(View view) {
	}
}
