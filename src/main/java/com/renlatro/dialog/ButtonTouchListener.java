/*
 * One touch handler serves both buttons of a PrivacyDialog and tells them apart by view id. On
 * press it sets the pressed background from the loader's drawable cache. On release it passes the
 * user's choice to the dialog's callback.
 */
package com.renlatro.dialog;

import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;

final class ButtonTouchListener implements View.OnTouchListener{
	final PrivacyDialog dialog;
	ButtonTouchListener(PrivacyDialog dialog){
		this.dialog= dialog;
	}
	@SuppressWarnings("deprecation")
	@Override
	public boolean onTouch(View v, MotionEvent e) {
		// 10002 is the agree button, 10003 the cancel button
		switch(v.getId()){
		case 10002:
			if(e.getAction() == MotionEvent.ACTION_DOWN){
				Drawable db=(Drawable) PluginResourceLoader.drawableCache.get("button_down.9.png");
				dialog.okButton.setBackgroundDrawable(db);
			}else if(e.getAction() == MotionEvent.ACTION_UP){
				// Releasing agree shows a ResultDialog on the host context and dismisses this
				// dialog. It then calls onStart if a callback is set.
				new ResultDialog(dialog.hostContext).show();
				dialog.dismiss();
				if(dialog.listener!=null){
					dialog.listener.onStart();
				}
			}
			break;
		case 10003:
			if(e.getAction() == MotionEvent.ACTION_DOWN){
				Drawable db=(Drawable) PluginResourceLoader.drawableCache.get("button_cancel_down.9.png");
				dialog.cancelButton.setBackgroundDrawable(db);
			}else if(e.getAction() == MotionEvent.ACTION_UP){
				// Cancel restores its normal background but does not dismiss the dialog.
				Drawable db=(Drawable) PluginResourceLoader.drawableCache.get("button_cancel_up.9.png");
				dialog.cancelButton.setBackgroundDrawable(db);

				if(dialog.listener!=null){
					dialog.listener.onFinish();
				}
			}
			break;
		}
		
		// Returning false leaves every touch event unconsumed.
		return false;
	}

}
