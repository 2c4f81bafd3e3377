// Stand-in: a type of the program that loads the plug-in (not part of this project).
package com.renlatro.sdk;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

/**
 * Stand-in for the activity proxy interface of the program that loads this plug-in: the host's
 * JPay activity forwards each lifecycle call to it.
 */
public interface IActivity {

	void onCreate(Bundle savedInstanceState);

	void onRestart();

	void onStart();

	void onResume();

	void onPause();

	void onStop();

	void onDestroy();

	void onActivityResult(int requestCode, int resultCode, Intent data);

	void onSaveInstanceState(Bundle outState);

	void onRestoreInstanceState(Bundle savedInstanceState);

	void onKeyDown(int keyCode, KeyEvent event);

	void onPostCreate(Bundle savedInstanceState);

	void onPostResume();

	void onUserLeaveHint();
}
