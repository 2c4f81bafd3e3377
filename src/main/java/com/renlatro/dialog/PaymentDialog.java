/*
 * Builds the content view of a modal payment dialog in code, choosing one of four layouts by the
 * step field and one of two sizing schemes by PluginResourceLoader.screenMode. Callers set the
 * step, and optionally a callback, before the dialog is first shown, because onCreate calls
 * buildLayout and that is where step is read. buildLayout creates fresh views on each call and
 * stores them in package-visible fields, which the getters and the two remember-number listeners
 * then read. Sizes are fractions of PluginResourceLoader.dialogWidth and dialogHeight, and
 * backgrounds come from its resource-id and drawable caches.
 */
package com.renlatro.dialog;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.InputType;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

/**
 *
 * 支付主要对话框
 */
public final class PaymentDialog extends BaseDialog {

	/**
	 * Root vertical layout passed to setContentView; createRootLayout gives it layout params of
	 * dialogWidth by dialogHeight.
	 */
	LinearLayout		contentLayout;			// 根布局
	/**
	 * A TextView styled as the confirm button, carrying view id 10001; its text, size and parent
	 * change with step.
	 */
	TextView			confirmButton;			// 确认键
	TextView		 	infoTextOne;			// 信息文本一
	TextView			infoTextTwo;			// 信息文本二
	/**
	 * Assigned only by a build with step 2 or 3; after a later build with another step it still
	 * points at the old, detached field.
	 */
	EditText			codeInput;				// 验证码输入
	TextView			footerText;				// 底部信息文本
	TextView			divider;				// 水平分割线
	/**
	 * Remember-number box, created only in step 1; both remember listeners read this field to set
	 * the box's state back.
	 */
	CheckBox            CheckBox;
	/**
	 * Created only in step 1, with the phone input type.
	 */
	EditText            phoneInput;
	/**
	 * Created only in step 3.
	 */
	ImageView			captchaImage;			// 验证码图片
	/**
	 * Starts false and follows CheckBox on every toggle, written by RememberCheckListener or
	 * AltRememberCheckListener.
	 */
	boolean             checked;

	/**
	 * Carries id 10002, the anchor for the info scroll area's BELOW rule and, in step 3, for
	 * layoutx's BELOW rule.
	 */
	Button 				cancelButton;
	
	/**
	 * Picks the layout buildLayout builds: 0 is info text with one confirm button, 1 is phone
	 * entry, 2 is code entry, 3 is code entry with a captcha image. Any other value matches no
	 * switch case.
	 */
	int step = 0;

	PaymentDialog owner = null;

	/**
	 * Null until setCallback assigns it.
	 */
	ChargeCallback callback = null;

	/**
	 * Nothing in this class assigns it; it can only be set from elsewhere in the package.
	 */
	DialogBase listener = null;

	/**
	 * 构造对话框
	 */

	public PaymentDialog(Context context) {
		super(context);
		// Must run before any content view is set. buildLayout's setContentView runs later, in
		// onCreate, so the no-title request still applies.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		owner = this;
		step = 0;
	}


	/**
	 * Creates and stores contentLayout, then picks its background in order: a nonzero id from
	 * resourceIdCache, else a drawable from drawableCache under a second name, else flat grey. The
	 * deprecation suppression covers setBackgroundDrawable.
	 */
	@SuppressWarnings("deprecation")
	private LinearLayout createRootLayout() {
		contentLayout = new LinearLayout(context);
		contentLayout.setPadding(0, 0, 0, 0);	
		Drawable drawable = null;
		int res = -1;
		// A nonzero id wins; 0 falls through to the drawable cache.
		if((res = PluginResourceLoader.resourceIdCache.get("jpay_backmain.9.png")) != 0) {
			contentLayout.setBackgroundResource(res);
		}else {
			try {
				drawable = (Drawable) PluginResourceLoader.drawableCache.get("background.9.png");
				if(drawable != null) {
					contentLayout.setBackgroundDrawable(drawable);
				}else {
					contentLayout.setBackgroundColor(Color.parseColor("#e0e0e0"));
				}
			}catch(EnumConstantNotPresentException exception) {
				contentLayout.setBackgroundColor(Color.parseColor("#e0e0e0"));
			}
		}

		contentLayout.setOrientation(LinearLayout.VERTICAL);
		// The fractional sizes throughout buildLayout are taken from these same two loader values.
		LinearLayout.LayoutParams contentParams = new LinearLayout.LayoutParams(PluginResourceLoader.dialogWidth, PluginResourceLoader.dialogHeight);
		contentLayout.setLayoutParams(contentParams);
		return contentLayout;
	}

	/**
	 * 指定步骤
	 */
	public final void setStep(int s) {
		// Takes effect only at the next buildLayout. onCreate runs that when the dialog is first
		// shown, so set the step before then.
		this.step = s;
	}

	public final void setCallback(ChargeCallback callback) {
		this.callback = callback;
	}

	/**
	 * Rebuilds the whole content view for the current step. It makes a fresh root, then a
	 * transparent RelativeLayout holding the cancel button, an info-text scroll area and a confirm
	 * area. Each call creates new views and reassigns the view fields, so views fetched through
	 * the getters before a rebuild are no longer on screen.
	 */
	public final void buildLayout() {
		contentLayout = null;
		contentLayout = createRootLayout();
		setContentView(contentLayout);

		// screenMode 1 sizes the cancel button from dialogWidth and uses a narrower confirm
		// button; any other value takes the else branch.
		if(PluginResourceLoader.screenMode == 1) {
			RelativeLayout _container_relative = new RelativeLayout(context);
			_container_relative.setBackgroundColor(Color.parseColor("#00000000"));
			// -1 by -1 is MATCH_PARENT in both directions, so the container fills the root.
			_container_relative.setLayoutParams(new RelativeLayout.LayoutParams(-1, -1));

			/***取消按钮***/
			cancelButton = new Button(context);
			cancelButton.setId(10002);
			
			// The square's side is one sixteenth of dialogWidth, truncated: a width of 650 gives
			// 40.625, so 40 pixels.
			RelativeLayout.LayoutParams paramsLeftBtn = new RelativeLayout.LayoutParams((int)(0.0625 * PluginResourceLoader.dialogWidth), (int)(0.0625 * PluginResourceLoader.dialogWidth));
			paramsLeftBtn.topMargin =  10;
			// The fixed 10-pixel top margin is reused as the left margin, placing the button 10
			// pixels in from the corner.
			paramsLeftBtn.leftMargin = paramsLeftBtn.topMargin;
			paramsLeftBtn.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			cancelButton.setLayoutParams(paramsLeftBtn);
			int res = -1;
			Drawable drawable = null;
			// Uses the same two-cache lookup as the root, but with no colour fallback. A drawable
			// missing from the cache sets a null background.
			if((res = PluginResourceLoader.resourceIdCache.get("jpay_button_cancel_up.png")) != 0) {
				cancelButton.setBackgroundResource(res);
			}else {
				drawable = (Drawable) PluginResourceLoader.drawableCache.get("button_cancel_up.9.png");
				cancelButton.setBackgroundDrawable(drawable);
			}

			// The cancel and confirm buttons each get their own PaymentButtonTouchListener bound
			// to this dialog.
			cancelButton.setOnTouchListener(new PaymentButtonTouchListener(this));
			/** 取消按钮 ***/


		/*** 滚动条和滚动区域 ***/
		RelativeLayout.LayoutParams paramsScrollView = new RelativeLayout.LayoutParams(-1, -2);
		// The params are full width with wrap-content height, and the BELOW 10002 and ABOVE 10003
		// rules cap the height at the gap between the cancel button and the confirm area.
		ScrollView _scroll_view = new ScrollView(context);
			// Each side gets 5% of dialogWidth as padding, 30 pixels at 600 wide.
			_scroll_view.setPadding((int)(0.05 * PluginResourceLoader.dialogWidth), 0, (int)(0.05 * PluginResourceLoader.dialogWidth), 0);
			_scroll_view.setBackgroundColor(Color.parseColor("#00000000"));
			paramsScrollView.addRule(RelativeLayout.BELOW, 10002);
			// 10003 is confirm_holder, so this rule resolves only in steps that add the holder.
			paramsScrollView.addRule(RelativeLayout.ABOVE, 10003);
			_scroll_view.setLayoutParams(paramsScrollView);
			// The scroll view never shows an overscroll effect.
			_scroll_view.setOverScrollMode(View.OVER_SCROLL_NEVER);
			LinearLayout.LayoutParams paramsInfoLayout = new LinearLayout.LayoutParams(-1, -1);
			RelativeLayout info_layout_holder = new RelativeLayout(context);
			info_layout_holder.setPadding((int)(0.05 * PluginResourceLoader.dialogWidth), 0, (int)(0.05 * PluginResourceLoader.dialogWidth), 0);
			// Requests a top margin of 15% of dialogHeight for the info texts, 60 pixels at 400
			// high.
			paramsInfoLayout.topMargin = (int)(PluginResourceLoader.dialogHeight * 0.15);
			info_layout_holder.setBackgroundColor(Color.parseColor("#00000000"));
			info_layout_holder.setLayoutParams(paramsInfoLayout);

			infoTextOne = new TextView(context);
			RelativeLayout.LayoutParams tmp_params = new RelativeLayout.LayoutParams(-2, -2);
			infoTextOne.setLayoutParams(tmp_params);
			// Ids 20000, 20001 and 20002 chain the first text, the second text, the divider and
			// the footer downward through BELOW rules.
			infoTextOne.setId(20000);
			infoTextOne.setTextColor(Color.WHITE);
			infoTextOne.setText("");
			// textSize is inherited from BaseDialog, and setTextSize(float) takes sp.
			infoTextOne.setTextSize(textSize);
			infoTextOne.setBackgroundColor(Color.parseColor("#00000000"));

			infoTextTwo = new TextView(context);
			RelativeLayout.LayoutParams paramsInfoTxtTwo = new RelativeLayout.LayoutParams(-2, -2);
			paramsInfoTxtTwo.addRule(RelativeLayout.BELOW, 20000);
			infoTextTwo.setLayoutParams(paramsInfoTxtTwo);
			infoTextTwo.setId(20001);
			infoTextTwo.setText("");
			infoTextTwo.setTextSize(textSize);
			infoTextTwo.setTextColor(Color.WHITE);
			infoTextTwo.setBackgroundColor(Color.parseColor("#00000000"));

			divider = new TextView(context);
			// Full width and 2 pixels high; the grey background draws the line.
			RelativeLayout.LayoutParams paramsDiv = new RelativeLayout.LayoutParams(-1, 2);
			paramsDiv.addRule(RelativeLayout.BELOW, 20001);
			divider.setText(" ");
			divider.setLayoutParams(paramsDiv);
			divider.setBackgroundColor(Color.parseColor("#908a8a"));
			divider.setId(20002);

			footerText = new TextView(context);
			RelativeLayout.LayoutParams paramsFotText = new RelativeLayout.LayoutParams(-1, -2);
			paramsFotText.addRule(RelativeLayout.BELOW, 20002);
			footerText.setLayoutParams(paramsFotText);
			footerText.setTextSize(textSize);
			footerText.setTextColor(Color.WHITE);

			//组合描述文本组件
			info_layout_holder.addView(infoTextOne);
			info_layout_holder.addView(infoTextTwo);
			info_layout_holder.addView(divider);			
			info_layout_holder.addView(footerText);		
			_scroll_view.addView(info_layout_holder);
			/**信息文本滚动区域**/

			/** 确认键 ***/
			LinearLayout confirm_holder = new LinearLayout(context);
			confirm_holder.setId(10003);
			// The height is 24% of dialogHeight with a 3% bottom margin: at 400 high, 96 pixels
			// with a 12-pixel margin.
			RelativeLayout.LayoutParams paramsConfirmHolder = new RelativeLayout.LayoutParams(-1, (int)(PluginResourceLoader.dialogHeight * 0.24));
			paramsConfirmHolder.bottomMargin = (int)(PluginResourceLoader.dialogHeight * 0.03);
			confirm_holder.setBackgroundColor(Color.parseColor("#00000000"));
			confirm_holder.setOrientation(LinearLayout.HORIZONTAL);
			confirm_holder.setGravity(Gravity.CENTER_HORIZONTAL);
			
			
			confirmButton = new TextView(context);
			// One sp larger than the other texts.
			confirmButton.setTextSize(textSize + 1);
			confirmButton.setId(10001);
			confirmButton.setTextColor(Color.WHITE);
			if((res = PluginResourceLoader.resourceIdCache.get("jpay_button_up.9.png")) != 0) {
				confirmButton.setBackgroundResource(res);
			}else {
				drawable = (Drawable) PluginResourceLoader.drawableCache.get("button_up.9.png");
				confirmButton.setBackgroundDrawable(drawable);
			}

			confirmButton.setOnTouchListener(new PaymentButtonTouchListener(this));
			// Default confirm size is a quarter of dialogWidth by a fifth of dialogHeight, 150 by
			// 80 at 600 by 400; steps 0, 1 and 2 use it.
			LinearLayout.LayoutParams paramsTxtConfirm = new LinearLayout.LayoutParams((int)(PluginResourceLoader.dialogWidth * 0.25), 
					(int)(PluginResourceLoader.dialogHeight * 0.2));

			// Exactly one case runs. An unmatched step leaves the holder empty and without these
			// params.
			switch(step) {
			// The phone label, number field, remember box and confirm button sit in one centred
			// row pinned to the bottom.
			case 1:
				confirm_holder.setGravity(Gravity.CENTER);			
				TextView phone = new TextView(context);
				phone.setGravity(Gravity.CENTER);
				phone.setLayoutParams(new LinearLayout.LayoutParams(-2, (int)(PluginResourceLoader.dialogHeight * 0.23)));
				phone.setText("输入手机号码:");
				// Text in the phone row is 3 sp below textSize, e.g. 13 when textSize is 16.
				phone.setTextSize(textSize - 3);
				phone.setTextColor(Color.WHITE);	

				phoneInput = new EditText(context);
				LinearLayout.LayoutParams phoneparams = new LinearLayout.LayoutParams((int)(PluginResourceLoader.dialogWidth * 0.25),(int)(PluginResourceLoader.dialogHeight * 0.18));
				phoneInput.setHint("号码");
				phoneInput.setBackgroundColor(Color.WHITE);				
				phoneInput.setLayoutParams(phoneparams);
				phoneInput.setTextSize(textSize- 3);
				phoneInput.setBackgroundColor(Color.WHITE);
				phoneInput.setInputType(InputType.TYPE_CLASS_PHONE);


				CheckBox = new CheckBox(context);
				LinearLayout.LayoutParams params_vh = new LinearLayout.LayoutParams(-2, (int)(PluginResourceLoader.dialogHeight * 0.23));
				CheckBox.setLayoutParams(params_vh);
				CheckBox.setText("记住号码");
				CheckBox.setTextColor(Color.WHITE);			
				CheckBox.setTextSize(textSize - 3);
				// RememberCheckListener keeps the dialog's checked flag in step with this box.
				CheckBox.setOnCheckedChangeListener(new RememberCheckListener(this));	

				confirmButton.setTextColor(Color.WHITE);
				// In this step the confirm button carries a different label from the other steps.
				confirmButton.setText("获取验证码");			
				confirmButton.setLayoutParams(paramsTxtConfirm);
				confirm_holder.addView(phone);		
				confirm_holder.addView(phoneInput);	
				confirm_holder.addView(CheckBox);			
				confirm_holder.addView(confirmButton);
				paramsConfirmHolder.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
				confirm_holder.setLayoutParams(paramsConfirmHolder);
				break;
			// Only the confirm button goes in the bottom-pinned holder, 1% of dialogHeight below
			// its top, with the info scroll area above it.
			case 0:	
				paramsTxtConfirm.topMargin = (int)(PluginResourceLoader.dialogHeight * 0.01);
				confirmButton.setLayoutParams(paramsTxtConfirm);
				confirmButton.setText("确定");	
				confirmButton.setTextColor(Color.WHITE);
				confirmButton.setGravity(Gravity.CENTER);
				confirm_holder.addView(confirmButton);
				paramsConfirmHolder.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
				confirm_holder.setLayoutParams(paramsConfirmHolder);
				break;
			// The holder turns vertical, with a row holding a code label and code field above the
			// confirm button.
			case 2:
				confirm_holder.removeAllViews();
				LinearLayout verify_texts = new LinearLayout(context);				
				LinearLayout.LayoutParams verifyparams = new LinearLayout.LayoutParams(-1, (int)(PluginResourceLoader.dialogHeight * 0.3));
				verify_texts.setOrientation(LinearLayout.HORIZONTAL);
				verify_texts.setGravity(Gravity.CENTER_HORIZONTAL);
				verify_texts.setLayoutParams(verifyparams);

				TextView text_code = new TextView(context);
				text_code.setTextSize(textSize);
				text_code.setText("请输入验证码：");	
				text_code.setTextSize(textSize);
				text_code.setTextColor(Color.WHITE);
				confirm_holder.setOrientation(LinearLayout.VERTICAL);
				codeInput = new EditText(context);
				LinearLayout.LayoutParams tmp_paramsc = new LinearLayout.LayoutParams(-2, (int)(PluginResourceLoader.dialogHeight * 0.23));
				codeInput.setHint("输入验证码");
				codeInput.setLayoutParams(tmp_paramsc);
				codeInput.setTextSize(textSize );
				codeInput.setBackgroundColor(Color.WHITE);
				verify_texts.addView(text_code);		
				verify_texts.addView(codeInput);	

				confirmButton.setLayoutParams(paramsTxtConfirm);
				confirmButton.setGravity(Gravity.CENTER);
				confirmButton.setText("确定");
				confirm_holder.addView(verify_texts);
				confirm_holder.addView(confirmButton);
				// The holder is centred vertically instead of pinned to the bottom. Height -2
				// replaces the 24% height so it wraps the code row and button, while the 3% bottom
				// margin stays.
				paramsConfirmHolder.addRule(RelativeLayout.CENTER_VERTICAL);
				paramsConfirmHolder.height = -2;
				paramsConfirmHolder.width = -1;
				confirm_holder.setLayoutParams(paramsConfirmHolder);
				break;
			// No holder is used here. A RelativeLayout below the cancel button holds the confirm
			// button pinned to its bottom and a scroll view with the code label, code field and
			// captcha image.
			case 3:
				RelativeLayout layoutx = new RelativeLayout(context);
				RelativeLayout.LayoutParams paramsLayoutx = new RelativeLayout.LayoutParams(-1, -2);
				paramsLayoutx.addRule(RelativeLayout.BELOW, 10002);
				layoutx.setLayoutParams(paramsLayoutx);
				
				 // paramsConfirmHolder is replaced with RelativeLayout params for confirmButton
				 // itself, because layoutx is its parent here. That gives 25% of width by 23% of
				 // height, 150 by 92 at 600 by 400.
				 paramsConfirmHolder = new RelativeLayout.LayoutParams((int)(PluginResourceLoader.dialogWidth * 0.25), (int)(PluginResourceLoader.dialogHeight * 0.23));
				paramsConfirmHolder.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
				paramsConfirmHolder.addRule(RelativeLayout.CENTER_HORIZONTAL);
				confirmButton.setGravity(Gravity.CENTER);
				confirmButton.setText("确定");
				paramsConfirmHolder.bottomMargin = (int)(PluginResourceLoader.dialogHeight * 0.01);
				confirmButton.setLayoutParams(paramsConfirmHolder);				
				layoutx.addView(confirmButton);
				
				ScrollView scrollViewSMS  =  new ScrollView(context);
				scrollViewSMS.setLayoutParams(new RelativeLayout.LayoutParams(-1, -2));
				LinearLayout verify_textss = new LinearLayout(context);
				verify_textss.setOrientation(LinearLayout.HORIZONTAL);
				verify_textss.setGravity(Gravity.CENTER);
				verify_textss.setLayoutParams(new RelativeLayout.LayoutParams(-1, -1));				
				TextView text_codes = new TextView(context);
				text_codes.setTextSize(textSize);
				text_codes.setText("请输入验证码：");	
				text_codes.setTextSize(textSize);
				text_codes.setTextColor(Color.WHITE);
				codeInput = new EditText(context);
				LinearLayout.LayoutParams paramsc = new LinearLayout.LayoutParams(-2, (int)(PluginResourceLoader.dialogHeight * 0.23));
				codeInput.setHint("输入验证码");
				codeInput.setLayoutParams(paramsc);
				codeInput.setTextSize(textSize );
				codeInput.setBackgroundColor(Color.WHITE);
				captchaImage = new ImageView(context);
				// The captcha is 23% of dialogWidth by 20% of dialogHeight, with a 1% left gap
				// from the code field.
				LinearLayout.LayoutParams paramsImg = new LinearLayout.LayoutParams((int)(PluginResourceLoader.dialogWidth * 0.23), (int)(PluginResourceLoader.dialogHeight * 0.2));
				paramsImg.leftMargin = (int)(PluginResourceLoader.dialogWidth * 0.01);
				captchaImage.setLayoutParams(paramsImg);				
				verify_textss.addView(text_codes);		
				verify_textss.addView(codeInput);	
				verify_textss.addView(captchaImage);
				scrollViewSMS.addView(verify_textss);
				layoutx.addView(scrollViewSMS);
				_container_relative.addView(layoutx);
				break;
			}
			
			// The cancel button is added in every step.
			_container_relative.addView(cancelButton);
			// In step 3 the confirm button already sits in layoutx, so the holder stays out.
			if(step!=3) _container_relative.addView(confirm_holder);
			// In steps 2 and 3 the scroll view is not added, so text written to the info views
			// does not appear.
			if(step != 2 && step != 3) _container_relative.addView(_scroll_view);
			
			contentLayout.addView(_container_relative);
			
		}else {
			// Builds the same tree as the first branch, but sizes the cancel button from
			// dialogHeight and widens the confirm controls. In step 1 it also moves the confirm
			// button out of the holder.
			RelativeLayout _container_relative = new RelativeLayout(context);
			_container_relative.setBackgroundColor(Color.parseColor("#00000000"));
			_container_relative.setLayoutParams(new RelativeLayout.LayoutParams(-1, -1));

			/***取消按钮***/
			cancelButton = new Button(context);
			cancelButton.setId(10002);
			
			// The square's side is 10% of dialogHeight, with 3% margins: at 400 high, 40 pixels
			// with 12-pixel margins.
			RelativeLayout.LayoutParams paramsLeftBtn = new RelativeLayout.LayoutParams((int)(0.1 * PluginResourceLoader.dialogHeight), (int)(0.1 * PluginResourceLoader.dialogHeight));
			paramsLeftBtn.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			paramsLeftBtn.topMargin = (int)(0.03 * PluginResourceLoader.dialogHeight);
			paramsLeftBtn.leftMargin = (int)(0.03 * PluginResourceLoader.dialogHeight);
			cancelButton.setLayoutParams(paramsLeftBtn);
			int res = -1;
			Drawable drawable = null;
			if((res = PluginResourceLoader.resourceIdCache.get("jpay_button_cancel_up.png")) != 0) {
				cancelButton.setBackgroundResource(res);
			}else {
				drawable = (Drawable) PluginResourceLoader.drawableCache.get("button_cancel_up.9.png");
				cancelButton.setBackgroundDrawable(drawable);
			}

			cancelButton.setOnTouchListener(new PaymentButtonTouchListener(this));
			/** 取消按钮 ***/


		/*** 滚动条和滚动区域 ***/
		RelativeLayout.LayoutParams paramsScrollView = new RelativeLayout.LayoutParams(-1, -2);
		ScrollView _scroll_view = new ScrollView(context);
			_scroll_view.setPadding((int)(0.05 * PluginResourceLoader.dialogWidth), 0, (int)(0.05 * PluginResourceLoader.dialogWidth), 0);
			_scroll_view.setBackgroundColor(Color.parseColor("#00000000"));
			paramsScrollView.addRule(RelativeLayout.BELOW, 10002);
			paramsScrollView.addRule(RelativeLayout.ABOVE, 10003);
			_scroll_view.setLayoutParams(paramsScrollView);
			_scroll_view.setOverScrollMode(View.OVER_SCROLL_NEVER);
			LinearLayout.LayoutParams paramsInfoLayout = new LinearLayout.LayoutParams(-1, -1);
			// Unlike the first branch, this holder gets no side padding; only the scroll view is
			// padded.
			RelativeLayout info_layout_holder = new RelativeLayout(context);
			paramsInfoLayout.topMargin = (int)(PluginResourceLoader.dialogHeight * 0.15);
			info_layout_holder.setBackgroundColor(Color.parseColor("#00000000"));
			info_layout_holder.setLayoutParams(paramsInfoLayout);

			infoTextOne = new TextView(context);
			RelativeLayout.LayoutParams tmp_params = new RelativeLayout.LayoutParams(-2, -2);
			infoTextOne.setLayoutParams(tmp_params);
			infoTextOne.setId(20000);
			infoTextOne.setTextColor(Color.WHITE);
			infoTextOne.setText("");
			infoTextOne.setTextSize(textSize);
			infoTextOne.setBackgroundColor(Color.parseColor("#00000000"));

			infoTextTwo = new TextView(context);
			RelativeLayout.LayoutParams paramsInfoTxtTwo = new RelativeLayout.LayoutParams(-2, -2);
			paramsInfoTxtTwo.addRule(RelativeLayout.BELOW, 20000);
			infoTextTwo.setLayoutParams(paramsInfoTxtTwo);
			infoTextTwo.setId(20001);
			infoTextTwo.setText("");
			infoTextTwo.setTextSize(textSize);
			infoTextTwo.setTextColor(Color.WHITE);
			infoTextTwo.setBackgroundColor(Color.parseColor("#00000000"));

			divider = new TextView(context);
			RelativeLayout.LayoutParams paramsDiv = new RelativeLayout.LayoutParams(-1, 2);
			paramsDiv.addRule(RelativeLayout.BELOW, 20001);
			divider.setText(" ");
			divider.setLayoutParams(paramsDiv);
			divider.setBackgroundColor(Color.parseColor("#908a8a"));
			divider.setId(20002);

			footerText = new TextView(context);
			RelativeLayout.LayoutParams paramsFotText = new RelativeLayout.LayoutParams(-1, -2);
			paramsFotText.addRule(RelativeLayout.BELOW, 20002);
			footerText.setLayoutParams(paramsFotText);
			footerText.setTextSize(textSize);
			footerText.setTextColor(Color.WHITE);
			//组合描述文本组件
			info_layout_holder.addView(infoTextOne);
			info_layout_holder.addView(infoTextTwo);
			info_layout_holder.addView(divider);			
			info_layout_holder.addView(footerText);		
			_scroll_view.addView(info_layout_holder);
			/**信息文本滚动区域**/

			/** 确认键 ***/
			LinearLayout confirm_holder = new LinearLayout(context);
			confirm_holder.setId(10003);
			RelativeLayout.LayoutParams paramsConfirmHolder = new RelativeLayout.LayoutParams(-1, (int)(PluginResourceLoader.dialogHeight * 0.24));
			paramsConfirmHolder.bottomMargin = (int)(PluginResourceLoader.dialogHeight * 0.03);
			confirm_holder.setBackgroundColor(Color.parseColor("#00000000"));
			confirm_holder.setOrientation(LinearLayout.HORIZONTAL);
			confirm_holder.setGravity(Gravity.CENTER_HORIZONTAL);
			
			
			confirmButton = new TextView(context);
			confirmButton.setTextSize(textSize + 1);
			// Id 10001 is the anchor for the step-1 holder's ABOVE rule in this branch.
			confirmButton.setId(10001);

			if((res = PluginResourceLoader.resourceIdCache.get("jpay_button_up.9.png")) != 0) {
				confirmButton.setBackgroundResource(res);
			}else {
				drawable = (Drawable) PluginResourceLoader.drawableCache.get("button_up.9.png");
				confirmButton.setBackgroundDrawable(drawable);
			}

			confirmButton.setOnTouchListener(new PaymentButtonTouchListener(this));
			confirmButton.setTextColor(Color.WHITE);
			confirmButton.setGravity(Gravity.CENTER);
			// 35% of dialogWidth wide here, 210 pixels at 600.
			LinearLayout.LayoutParams paramsTxtConfirm = new LinearLayout.LayoutParams((int)(PluginResourceLoader.dialogWidth * 0.35), 
					(int)(PluginResourceLoader.dialogHeight * 0.2));

			switch(step) {
			// The holder gets only the phone label, field and remember box; the confirm button is
			// added straight to the container after the switch.
			case 1:
				confirm_holder.setGravity(Gravity.CENTER);			
				TextView phone = new TextView(context);
				phone.setGravity(Gravity.CENTER);
				phone.setLayoutParams(new LinearLayout.LayoutParams(-2, (int)(PluginResourceLoader.dialogHeight * 0.23)));
				phone.setText("输入手机号码:");
				phone.setTextSize(textSize - 3);
				phone.setTextColor(Color.WHITE);	

				phoneInput = new EditText(context);
				// The phone field is 33% by 20% here, against 25% by 18% in the first branch.
				LinearLayout.LayoutParams phoneparams = new LinearLayout.LayoutParams((int)(PluginResourceLoader.dialogWidth * 0.33),(int)(PluginResourceLoader.dialogHeight * 0.2));
				phoneInput.setHint("号码");
				phoneInput.setBackgroundColor(Color.WHITE);				
				phoneInput.setLayoutParams(phoneparams);
				phoneInput.setTextSize(textSize- 3);
				phoneInput.setBackgroundColor(Color.WHITE);
				phoneInput.setInputType(InputType.TYPE_CLASS_PHONE);

				CheckBox = new CheckBox(context);
				LinearLayout.LayoutParams params_vh = new LinearLayout.LayoutParams(-2, (int)(PluginResourceLoader.dialogHeight * 0.2));
				CheckBox.setLayoutParams(params_vh);
				CheckBox.setText("记住号码");
				CheckBox.setTextColor(Color.WHITE);			
				CheckBox.setTextSize(textSize - 3);
				// AltRememberCheckListener does the same job here as RememberCheckListener does in
				// the first branch.
				CheckBox.setOnCheckedChangeListener(new AltRememberCheckListener(this));	
				confirm_holder.addView(phone);		
				confirm_holder.addView(phoneInput);	
				confirm_holder.addView(CheckBox);
				// The holder sits above the confirm button, and its 1% bottom margin (4 pixels at
				// 400 high) replaces the 3% set earlier.
				paramsConfirmHolder.addRule(RelativeLayout.ABOVE, 10001);
				paramsConfirmHolder.bottomMargin = (int)(PluginResourceLoader.dialogHeight * 0.01);
				confirm_holder.setLayoutParams(paramsConfirmHolder);
				break;
			case 0:	
				paramsTxtConfirm.topMargin = (int)(PluginResourceLoader.dialogHeight * 0.01);
				confirmButton.setLayoutParams(paramsTxtConfirm);
				confirmButton.setText("确定");				
				confirm_holder.addView(confirmButton);
				paramsConfirmHolder.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
				confirm_holder.setLayoutParams(paramsConfirmHolder);
				break;
			case 2:
				confirm_holder.removeAllViews();
				LinearLayout verify_texts = new LinearLayout(context);				
				LinearLayout.LayoutParams verifyparams = new LinearLayout.LayoutParams(-1, (int)(PluginResourceLoader.dialogHeight * 0.3));
				verify_texts.setOrientation(LinearLayout.HORIZONTAL);
				verify_texts.setGravity(Gravity.CENTER_HORIZONTAL);
				verify_texts.setLayoutParams(verifyparams);

				TextView text_code = new TextView(context);
				text_code.setTextSize(textSize);
				text_code.setText("请输入验证码：");	
				text_code.setTextSize(textSize);
				text_code.setTextColor(Color.WHITE);
				confirm_holder.setOrientation(LinearLayout.VERTICAL);
				codeInput = new EditText(context);
				LinearLayout.LayoutParams tmp_paramsc = new LinearLayout.LayoutParams(-2, (int)(PluginResourceLoader.dialogHeight * 0.2));
				codeInput.setHint("输入验证码");
				codeInput.setLayoutParams(tmp_paramsc);
				codeInput.setTextSize(textSize );
				codeInput.setBackgroundColor(Color.WHITE);
				verify_texts.addView(text_code);		
				verify_texts.addView(codeInput);	

				confirmButton.setLayoutParams(paramsTxtConfirm);
				confirmButton.setText("确定 ");
				confirm_holder.addView(verify_texts);
				confirm_holder.addView(confirmButton);
				paramsConfirmHolder.addRule(RelativeLayout.CENTER_VERTICAL);
				paramsConfirmHolder.height = -2;
				paramsConfirmHolder.width = -1;
				confirm_holder.setLayoutParams(paramsConfirmHolder);
				break;
			case 3:
				RelativeLayout layoutx = new RelativeLayout(context);
				RelativeLayout.LayoutParams paramsLayoutx = new RelativeLayout.LayoutParams(-1, -2);
				paramsLayoutx.addRule(RelativeLayout.BELOW, 10002);
				layoutx.setLayoutParams(paramsLayoutx);
				
				 // 35% by 20% of the dialog with a 3% bottom margin: 210 by 80 with 12 pixels at
				 // 600 by 400.
				 paramsConfirmHolder = new RelativeLayout.LayoutParams((int)(PluginResourceLoader.dialogWidth * 0.35), (int)(PluginResourceLoader.dialogHeight * 0.2));
				paramsConfirmHolder.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
				paramsConfirmHolder.addRule(RelativeLayout.CENTER_HORIZONTAL);
				confirmButton.setText("确定 ");
				paramsConfirmHolder.bottomMargin = (int)(PluginResourceLoader.dialogHeight * 0.03);
				confirmButton.setLayoutParams(paramsConfirmHolder);				
				layoutx.addView(confirmButton);
				
				ScrollView scrollViewSMS  =  new ScrollView(context);
				scrollViewSMS.setLayoutParams(new RelativeLayout.LayoutParams(-1, -2));
				LinearLayout verify_textss = new LinearLayout(context);
				verify_textss.setOrientation(LinearLayout.HORIZONTAL);
				verify_textss.setGravity(Gravity.CENTER);
				verify_textss.setLayoutParams(new RelativeLayout.LayoutParams(-1, -1));				
				TextView text_codes = new TextView(context);
				text_codes.setTextSize(textSize);
				text_codes.setText("验证码：");	
				text_codes.setTextSize(textSize);
				text_codes.setTextColor(Color.WHITE);
				codeInput = new EditText(context);
				LinearLayout.LayoutParams paramsc = new LinearLayout.LayoutParams(-2, (int)(PluginResourceLoader.dialogHeight * 0.2));
				codeInput.setHint("输入验证码");
				
				codeInput.setLayoutParams(paramsc);
				codeInput.setTextSize(textSize );
				codeInput.setBackgroundColor(Color.WHITE);
				
			    captchaImage = new ImageView(context);
				LinearLayout.LayoutParams paramsImg = new LinearLayout.LayoutParams((int)(PluginResourceLoader.dialogWidth * 0.35), (int)(PluginResourceLoader.dialogHeight * 0.2));
				paramsImg.leftMargin = (int)(PluginResourceLoader.dialogWidth * 0.01);
				captchaImage.setLayoutParams(paramsImg);		
				// The captcha view gets a green background colour.
				captchaImage.setBackgroundColor(Color.GREEN);
				
				verify_textss.addView(text_codes);		
				verify_textss.addView(codeInput);	
				verify_textss.addView(captchaImage);
				scrollViewSMS.addView(verify_textss);
				layoutx.addView(scrollViewSMS);
				_container_relative.addView(layoutx);
				break;
			}
			
			_container_relative.addView(cancelButton);
			if(step!=3) _container_relative.addView(confirm_holder);
			
			// In step 1 the confirm button is placed bottom-centre in the container with its
			// step-1 label. That gives the holder's ABOVE 10001 rule a sibling to resolve against.
			if(step==1) {				
				RelativeLayout.LayoutParams paramsGetCode = new RelativeLayout.LayoutParams((int)(PluginResourceLoader.dialogWidth * 0.35), (int)(PluginResourceLoader.dialogHeight * 0.2));
				confirmButton.setText("获取验证码");
				paramsGetCode.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
				paramsGetCode.addRule(RelativeLayout.CENTER_HORIZONTAL);
				paramsGetCode.bottomMargin = (int)(PluginResourceLoader.dialogHeight * 0.03);
				confirmButton.setLayoutParams(paramsGetCode);	
	            _container_relative.addView(confirmButton);
			}
			// As in the first branch, steps 2 and 3 leave the info scroll area out.
			if(step != 2 && step != 3) _container_relative.addView(_scroll_view);
			
			contentLayout.addView(_container_relative);
		}
		
	}

	/**
	 * The getters return views from the latest buildLayout and are null before the first build;
	 * step-specific views stay null until a build with their step.
	 */
	public final LinearLayout getContentLayout() {
		return contentLayout;
	}

	public final TextView getConfirmButton() {
		return confirmButton;
	}

	public final TextView getInfoTextOne() {
		return infoTextOne;
	}

	public final TextView getInfoTextTwo() {
		return infoTextTwo;
	}

	public final EditText getCodeInput() {
		return codeInput;
	}

	public final TextView getFooterText() {
		return footerText;
	}

	public final TextView getDivider() {
		return divider;
	}

	public final Button getCancelButton() {
		return cancelButton;
	}

	/**
	 * Set only by a build with step 3.
	 */
	public final ImageView getCaptchaImage() {
		return captchaImage;
	}

	@Override
	protected final void onCreate(Bundle savedInstanceState) {
		// Dialog runs onCreate once, before the first show, so the layout is built from whatever
		// step was set before then.
		super.onCreate(savedInstanceState);
		buildLayout();
		// Touches outside the dialog do not dismiss it.
		setCanceledOnTouchOutside(false);
		if(listener != null) {
			DialogBase currentListener = listener;
		}
	}

	/**
	 * Returns false for every key without calling Dialog.onKeyDown. That skips the default
	 * handling, which starts tracking the back key so that releasing it can close the dialog.
	 */
	@Override
	public final boolean onKeyDown(int keyCode, KeyEvent event) {
		return false;
	}

	@Override
	protected final void onStop() {
		super.onStop();
		if(listener != null) {
			DialogBase currentListener = listener;
		}
	}

}
