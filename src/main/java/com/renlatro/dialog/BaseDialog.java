/*
 * A base dialog with a translucent theme. Whenever content is set, it sizes and centres its window
 * using PluginResourceLoader's dialog width and height.
 */
package com.renlatro.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

public class BaseDialog extends Dialog {
	
	Context context;
	/**
	 * This is static, so each construction overwrites it for every instance with the loader's
	 * current default size.
	 */
	static int textSize = 0;

	public BaseDialog(Context context) {
		super(context,android.R.style.Theme_Translucent);
		this.context = context;
		textSize = PluginResourceLoader.defaultSize;
	}
	
	public void applyWindowLayout(){
		WindowManager.LayoutParams params = this.getWindow().getAttributes();
		params.height = PluginResourceLoader.dialogHeight;
		params.width = PluginResourceLoader.dialogWidth;
		this.getWindow().setGravity(Gravity.CENTER);
		this.getWindow().setAttributes(params);
	}
	
	@Override
	public void setContentView(View view){
		super.setContentView(view);
		// Layout is applied after super.setContentView so the window takes the loader's
		// dimensions.
		this.applyWindowLayout();
	}

}
