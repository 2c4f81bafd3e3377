/*
 * Builds a consent dialog entirely in code: a scrollable message, a small cancel button at the top
 * left and an agree button at the bottom centre. Every size is a fraction of
 * PluginResourceLoader's dialog width and height. Both buttons share a ButtonTouchListener that
 * reads okButton, cancelButton, listener and hostContext from this instance. So onCreate must have
 * built the views, and setCallback should have run, before any touch arrives. Outside touches do
 * not cancel the window, and onKeyDown returns false for every key.
 */
package com.renlatro.dialog;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

public final class PrivacyDialog extends BaseDialog {
	
	PrivacyDialog self;
	
	LinearLayout rootLayout;
	Button okButton;
	Button cancelButton;
	TextView messageView;
	/**
	 * This stays null until setCallback is called, and the touch listener checks for null before
	 * each call.
	 */
	ChargeCallback listener = null;
	Context hostContext ;
	/**
	 * Like the base class's textSize, this is static and overwritten on each construction. It sets
	 * the text size of the message and the agree button.
	 */
	private static int textSize2 = 0;
	
	public PrivacyDialog(Context context){
		super(context);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		hostContext = context;
		this.self = this;
		textSize2 = PluginResourceLoader.defaultSize;
	}

	/**
	 * Agree calls onStart, cancel onFinish.
	 */
	public final void setCallback(ChargeCallback callback) {
		this.listener = callback;
	}
	
	@Override
	public final void applyWindowLayout(){
		WindowManager.LayoutParams params = getWindow().getAttributes();
		params.height = PluginResourceLoader.dialogHeight;
		params.width = PluginResourceLoader.dialogWidth;
		this.getWindow().setGravity(Gravity.CENTER);
		getWindow().setAttributes(params);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		rootLayout = new LinearLayout(hostContext);
		rootLayout.setPadding(0, 0, 0, 0);
		rootLayout.setBackgroundColor(Color.parseColor("#40000000"));
		rootLayout.setOrientation(LinearLayout.VERTICAL);
		// The root is given the full dialog width and height.
		LinearLayout.LayoutParams clParams = new LinearLayout.LayoutParams(PluginResourceLoader.dialogWidth,PluginResourceLoader.dialogHeight);
		rootLayout.setLayoutParams(clParams);
		this.rootLayout =  rootLayout;
		this.setContentView(rootLayout);
		this.applyWindowLayout();
		// This local shadows the field but refers to the same layout.
		LinearLayout rootLayout = this.rootLayout;
		
		RelativeLayout cl = new RelativeLayout(hostContext);
		
		cl.setBackgroundColor(Color.parseColor("#e0e0e0"));
		RelativeLayout.LayoutParams clParams2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.MATCH_PARENT);
		
		cl.setLayoutParams(clParams2);
		
		cancelButton = new Button(hostContext);
		cancelButton.setId(10003);
		// The cancel button is a square of one sixteenth of the dialog width, for example 40 by 40
		// px when the width is 640.
		RelativeLayout.LayoutParams p4 = new RelativeLayout.LayoutParams((int)(PluginResourceLoader.dialogWidth * 0.0625),(int)(PluginResourceLoader.dialogWidth * 0.0625));
		p4.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		cancelButton.setLayoutParams(p4);
		Drawable db=(Drawable)PluginResourceLoader.drawableCache.get("button_cancel_up.9.png");
		cancelButton.setBackgroundDrawable(db);
		cancelButton.setOnTouchListener(new ButtonTouchListener(self));
		
		RelativeLayout.LayoutParams scrollViewParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.WRAP_CONTENT);        
		
		ScrollView scrollView=new ScrollView(hostContext);
		
		// The horizontal padding is 5% of the width on each side, for example 32 px when the width
		// is 640.
		scrollView.setPadding((int)(PluginResourceLoader.dialogWidth * 0.05), 0, (int)(PluginResourceLoader.dialogWidth * 0.05), 0);
		scrollView.setBackgroundColor(Color.parseColor("#e0e0e0"));
		// The scroll view is placed between the cancel button and the agree button. RelativeLayout
		// resolves these id rules among siblings at layout time. So the only requirement is that
		// the button with that id is a child of cl when layout happens.
		scrollViewParams.addRule(RelativeLayout.BELOW,cancelButton.getId());
		// the ok button is created below with id 10002
		scrollViewParams.addRule(RelativeLayout.ABOVE,10002);
		
		scrollView.setLayoutParams(scrollViewParams);
		
		
		RelativeLayout.LayoutParams messageViewParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
		messageView = new TextView(hostContext);
		messageView.setTextSize(textSize2);
		messageView.setText("      您将使用星云支付服务，将有可能读取或者使用你的手机状态和身份、文字讯息、精确位置、通讯录、查看与更改网络连接等，您是否同意使用？");
		messageView.setTextColor(Color.WHITE);
		
		messageView.setBackgroundColor(Color.parseColor("#e0e0e0"));
		messageView.setLayoutParams(messageViewParams);

		scrollView.addView(messageView);

		// The agree button is a quarter of the width by 23% of the height. For a 640 by 400 dialog
		// that gives 160 by 92 px, with a bottom margin of 3%, or 12 px.
		RelativeLayout.LayoutParams okButtonParams = new RelativeLayout.LayoutParams((int)(0.25 * PluginResourceLoader.dialogWidth),(int)(PluginResourceLoader.dialogHeight * 0.23 ) );
		okButtonParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		okButtonParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		okButtonParams.bottomMargin=(int)(PluginResourceLoader.dialogHeight*0.03);
		okButton = new Button(hostContext);
		okButton.setGravity(Gravity.CENTER);
		okButton.setText("同意 ");
		
 		okButton.setTextSize(textSize2);
		okButton.setTextColor(Color.WHITE);
		// ButtonTouchListener switches on ids 10002 and 10003, so changing an id here means
		// changing it there as well.
		okButton.setId(10002);
	    okButton.setLayoutParams(okButtonParams);
		Drawable db2=(Drawable) PluginResourceLoader.drawableCache.get("button_up.9.png");
		okButton.setBackgroundDrawable(db2);
	    okButton.setOnTouchListener(new ButtonTouchListener(self));
		
		cl.addView(cancelButton);
		cl.addView(okButton);
		cl.addView(scrollView);
		
		rootLayout.addView(cl);
		
		this.setCanceledOnTouchOutside(false);
        
	}
	
	@Override
	public final boolean onKeyDown(int keyCode, KeyEvent event){
		return false;
	}
	
}
