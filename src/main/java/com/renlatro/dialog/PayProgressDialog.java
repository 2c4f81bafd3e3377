/*
 * Modal progress dialog whose layout is built in code rather than inflated. onCreate builds the
 * root layout, makes it the content view and then calls buildContent. buildContent fills a scroll
 * view with a progress bar and four text views stacked by RelativeLayout rules that refer to view
 * ids. Other code reaches the text views through the getters to update the tip, status and hint
 * while the dialog is open. Touching outside the dialog does not dismiss it, and onKeyDown reports
 * every key as unhandled.
 */
package com.renlatro.dialog;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

final public class PayProgressDialog extends BaseDialog {

	LinearLayout rootLayout;

	ProgressBar progressBar;
	TextView tipText;
	TextView divider;
	TextView statusText;
	TextView hintText;

	/**
	 * Default text of tipText, telling the user to wait and not touch anything while the message
	 * is sent, so the charge is not repeated.
	 */
	private String messageText = "发送短信需要较长时间，请内心等待，"
			+ "发送时不要操作，以避免重复扣费。";

	Handler handler = new Handler();

	PayProgressDialog self;

	public PayProgressDialog(Context context) {
		super(context);

		requestWindowFeature(Window.FEATURE_NO_TITLE);

		self = this;

		this.setCanceledOnTouchOutside(false);

	}

	/**
	 * Picks a background in order: a cached resource id, then a cached drawable, then light gray.
	 */
	private LinearLayout createRootLayout() {
		rootLayout = new LinearLayout(context);

		rootLayout.setPadding(0, 0, 0, 0);

		// background
		int resId = (Integer) PluginResourceLoader.resourceIdCache
				.get("jpay_backmain.9.png");

		// A zero id means there is no resource id, so it falls back to the drawable cache.
		if (resId != 0) {
			rootLayout.setBackgroundResource(resId);
		} else {
			try {
				Drawable bg = (Drawable) PluginResourceLoader.drawableCache
						.get("background.9.png");
				if (bg != null)

					rootLayout.setBackgroundDrawable(bg);

				else
					rootLayout.setBackgroundColor(Color.parseColor("#e0e0e0"));
			}

			catch (EnumConstantNotPresentException e) {
				// Uses the same gray fallback when the cache lookup throws this exception.
				rootLayout.setBackgroundColor(Color.parseColor("#e0e0e0"));
			}
		}

		rootLayout.setOrientation(LinearLayout.VERTICAL);

		// The dialog size comes from the plugin loader's shared dimensions, not from the screen.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				PluginResourceLoader.dialogWidth,
				PluginResourceLoader.dialogHeight);

		rootLayout.setLayoutParams(params);

		return rootLayout;
	}

	/**
	 * Needs rootLayout to exist already, as onCreate ensures; if called earlier, rootView is null
	 * and addView fails.
	 */
	public final void buildContent() {

		// [ScrollView Begin]

		LinearLayout rootView = rootLayout;

		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);

		ScrollView scrollView = new ScrollView(context);
		scrollView.setBackgroundColor(Color.parseColor("#00000000"));
		scrollView.setLayoutParams(params);

		scrollView.setOverScrollMode(ScrollView.OVER_SCROLL_NEVER);

		rootView.addView(scrollView);
		// [ScrollView End]

		RelativeLayout scrollRoot = new RelativeLayout(context);

		// Left padding is 5% of the dialog width, for example 600 px gives 30. The tip, divider
		// and status reuse it as their right margin, but the hint does not.
		int padding = (int) (PluginResourceLoader.dialogWidth * 0.05);
		scrollRoot.setPadding(padding, 0, 0, 0);

		scrollRoot.setBackgroundColor(Color.parseColor("#00000000"));

		scrollRoot
				.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
						LinearLayout.LayoutParams.WRAP_CONTENT));

		scrollView.addView(scrollRoot);

		progressBar = new ProgressBar(context);

		// Square progress bar sized at 20% of the dialog height, for example 400 px gives 80 px,
		// pinned to the right.
		RelativeLayout.LayoutParams progressParams = new RelativeLayout.LayoutParams(
				(int) (PluginResourceLoader.dialogHeight * 0.2),
				(int) (PluginResourceLoader.dialogHeight * 0.2));

		progressParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

		progressBar.setLayoutParams(progressParams);

		// tipParams refers to this id in its BELOW rule, so both must change together.
		progressBar.setId(11111);

		tipText = new TextView(context);

		RelativeLayout.LayoutParams tipParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

		// Each view sits below the previous one by id: progress, tip (30003), divider (30004),
		// status (40002), then hint.
		tipParams.addRule(RelativeLayout.BELOW, 11111);
		tipParams.rightMargin = padding;

		tipText.setLayoutParams(tipParams);

		tipText.setText(messageText);

		tipText.setTextSize(textSize);

		tipText.setTextColor(Color.WHITE);

		tipText.setId(30003);

		// divider
		divider = new TextView(context);

		RelativeLayout.LayoutParams dividerParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, 2);

		dividerParams.addRule(RelativeLayout.BELOW, 30003);
		dividerParams.rightMargin = padding;

		divider.setLayoutParams(dividerParams);

		divider.setId(30004);

		divider.setBackgroundColor(Color.BLACK);
		// divider

		statusText = new TextView(context);

		RelativeLayout.LayoutParams statusParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

		statusParams.addRule(RelativeLayout.BELOW, 30004);
		statusParams.rightMargin = padding;

		statusText.setLayoutParams(statusParams);

		statusText.setId(40002);

		statusText.setTextSize(textSize);

		statusText.setTextColor(Color.WHITE);

		hintText = new TextView(context);

		RelativeLayout.LayoutParams hintParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

		hintParams.addRule(RelativeLayout.BELOW, 40002);

		hintText.setLayoutParams(hintParams);

		hintText.setTextSize(textSize);

		hintText.setTextColor(Color.WHITE);

		// RelativeLayout places views by their rules, so this add order affects only drawing
		// order, not position.
		scrollRoot.addView(progressBar);
		scrollRoot.addView(tipText);
		scrollRoot.addView(divider);
		scrollRoot.addView(statusText);
		scrollRoot.addView(hintText);

	}

	public final TextView getTipText() {
		return tipText;
	}

	public final TextView getStatusText() {
		return statusText;
	}

	public final TextView getHintText() {
		return hintText;
	}

	public final TextView getDivider() {
		return divider;
	}

	public final LinearLayout getRootLayout() {
		return rootLayout;
	}

	/**
	 * The order matters: the root must be built before it becomes the content view, and
	 * buildContent then fills it.
	 */
	@Override
	protected final void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		rootLayout = createRootLayout();
		this.setContentView(rootLayout);
		buildContent();

	}

	/**
	 * Returning false for every key, back included, skips Dialog's default key handling.
	 */
	@Override
	public final boolean onKeyDown(int keyCode, KeyEvent event) {

		return false;

	}

}
