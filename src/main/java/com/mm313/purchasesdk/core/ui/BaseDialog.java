/*
 * Base for the pay dialogs: it keeps the order a dialog shows and builds the parts they share, the
 * header, title bar, banner, footer and confirm row, from art loaded through ImageLoader.
 * prepareWindow strips the title, clears the window background, sets the width and then runs
 * initDialog. initDialog copies the order's pay mode, prompt text, prompt address and pay code
 * into static fields and loads the header, close and button art into static drawables. The
 * builders read those statics, so they only get their backgrounds once initDialog has run. Because
 * the statics are shared, opening another dialog changes what every caller of the static getters
 * sees.
 */
package com.mm313.purchasesdk.core.ui;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.NinePatch;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.NinePatchDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.mm313.purchasesdk.core.model.OrderInfo;
import com.mm313.purchasesdk.core.paycode.PayCodeInfo;

/**
 * What the pay dialogs share: the order they show, the header, title bar, banner and footer, the
 * confirm button and the rounded backgrounds. The static values are those of the dialog shown
 * last; initDialog sets them.
 */
public class BaseDialog extends Dialog {

	/**
	 * The order this dialog shows. Listeners in the package read it directly, and
	 * ConfirmClickListener writes the check code into it before submitting.
	 */
	protected OrderInfo orderInfo;

	/**
	 * Corner radius in pixels, used by the fallback button shape and by DrawableFactory's row
	 * backgrounds.
	 */
	static int cornerRadius = 8;

	/**
	 * The confirm button's background: the nine-patch art when it loads as one, else a rounded
	 * shape. It is null until initDialog runs.
	 */
	static Drawable continueBackground;

	/**
	 * Header background built from the title art; createHeaderView, and so createBannerView, puts
	 * it behind the logo.
	 */
	static Drawable headerBackground;

	/**
	 * Close icon for the title bar, loaded by initDialog.
	 */
	static Bitmap closeBitmap;

	/** The items of the pay code being ordered; DialogCallback sets it from the auth step. */
	static PayCodeInfo payCodeInfo;

	/**
	 * Pay mode of the order last passed to initDialog.
	 */
	private static int payMode;

	/**
	 * Prompt address of the order last passed to initDialog; RecordClickListener opens it.
	 */
	private static String recordUrl;

	/**
	 * Prompt text of the order last passed to initDialog; both getRecordText and getExtraTip
	 * return it.
	 */
	private static String recordText;

	/**
	 * Pay code of the order last passed to initDialog.
	 */
	private static String recordCode;

	public BaseDialog(Context context, OrderInfo orderInfo) {
		super(context);
		this.orderInfo = orderInfo;
	}

	/** Reads the order's values that the builders show and loads the shared art. */
	void initDialog() {
		// Copied into statics so code that holds no dialog reference can read them through the
		// static getters.
		payMode = orderInfo.getPayMode();
		recordText = orderInfo.getPromptMsg();
		recordUrl = orderInfo.getPromptUrl();
		recordCode = orderInfo.getPayCode();
		Context context = getContext();
		headerBackground = new BitmapDrawable(context.getResources(),
				ImageLoader.loadBitmap(context, "mmiap/image/vertical/title2_bg.png"));
		closeBitmap = ImageLoader.loadBitmap(context, "mmiap/image/vertical/btn_smalltitle_close.png");
		Bitmap button = ImageLoader.loadBitmap(context, "mmiap/image/vertical/get_verificationcode_press.9.png");
		// A bitmap only draws as a nine-patch when its chunk is valid. Checking for null first
		// keeps a missing asset from throwing, and either failure falls back to the rounded shape.
		if (button != null && NinePatch.isNinePatchChunk(button.getNinePatchChunk())) {
			continueBackground = new NinePatchDrawable(context.getResources(), button,
					button.getNinePatchChunk(), new Rect(), null);
		} else {
			// All four corners take cornerRadius, so with 8 the shape has radius 8 at every
			// corner.
			continueBackground = createBorderDrawable(cornerRadius, cornerRadius, cornerRadius,
					cornerRadius, 0xff2e7d32);
		}
	}

	/** Sets up the window (no title, clear background, the layout's width) and initDialog. */
	void prepareWindow() {
		// A window feature must be requested before content is set, so this has to run before any
		// setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// A clear window background lets the rounded corners of the content show instead of a
		// square frame.
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		WindowManager.LayoutParams params = getWindow().getAttributes();
		// The width comes from ImageLoader.screenWidth rather than match-parent, so the dialog
		// follows ImageLoader's layout size.
		params.width = ImageLoader.screenWidth;
		params.gravity = Gravity.CENTER;
		getWindow().setAttributes(params);
		// Runs last, so the statics the builders read are set once this returns.
		initDialog();
	}

	/** The confirm button, in a row of its own. */
	public View createConfirmButton(Button button, View.OnClickListener listener, String title) {
		LinearLayout row = new LinearLayout(getContext());
		// -1 and -2 are MATCH_PARENT and WRAP_CONTENT.
		LinearLayout.LayoutParams rowParams = new LinearLayout.LayoutParams(-1, -2);
		rowParams.leftMargin = 10;
		rowParams.rightMargin = 10;
		rowParams.topMargin = ImageLoader.marginMedium;
		row.setLayoutParams(rowParams);
		row.setGravity(Gravity.CENTER_HORIZONTAL);
		button.setText(title);
		button.setTextColor(Color.WHITE);
		button.setTextSize(ImageLoader.textSizeXLarge);
		// Every confirm button shares this one drawable instance, so the alpha that
		// ButtonTouchListener sets shows on any view drawing it.
		button.setBackgroundDrawable(continueBackground);
		button.setOnClickListener(listener);
		row.addView(button, new LinearLayout.LayoutParams(-1, -2));
		return row;
	}

	/** The header: the logo on the header background. */
	View createHeaderView(Context context) {
		LinearLayout header = new LinearLayout(context);
		header.setLayoutParams(new LinearLayout.LayoutParams(-1, -2));
		header.setGravity(Gravity.CENTER);
		header.setPadding(0, ImageLoader.paddingTop, 0, ImageLoader.paddingBottom);
		header.setBackgroundDrawable(headerBackground);
		ImageView logo = new ImageView(context);
		logo.setImageBitmap(ImageLoader.loadBitmap(context, "mmiap/image/vertical/logo1.png"));
		header.addView(logo);
		return header;
	}

	/** The title bar: the product's name and the close button, which calls the listener. */
	View createCloseButton(Context context, View.OnClickListener listener) {
		RelativeLayout bar = new RelativeLayout(context);
		bar.setLayoutParams(new LinearLayout.LayoutParams(-1, -2));
		bar.setPadding(10, 5, 5, 5);
		android.widget.TextView title = new android.widget.TextView(context);
		title.setText(orderInfo.getProductName());
		title.setTextColor(0xff333333);
		title.setTextSize(ImageLoader.textSizeXLarge);
		RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(-2, -2);
		titleParams.addRule(RelativeLayout.CENTER_VERTICAL);
		bar.addView(title, titleParams);
		ImageView close = new ImageView(context);
		close.setImageBitmap(closeBitmap);
		close.setOnClickListener(listener);
		RelativeLayout.LayoutParams closeParams = new RelativeLayout.LayoutParams(-2, -2);
		closeParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		closeParams.addRule(RelativeLayout.CENTER_VERTICAL);
		bar.addView(close, closeParams);
		return bar;
	}

	/** The banner that takes the header's place for some pay codes: the header without close. */
	View createBannerView(Context context) {
		// Builds a fresh header on each call, since a view can have only one parent.
		return createHeaderView(context);
	}

	/** The footer: the carrier's logo. */
	View createFooterView(Context context) {
		LinearLayout footer = new LinearLayout(context);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-1, -2);
		params.topMargin = ImageLoader.marginMedium;
		footer.setLayoutParams(params);
		footer.setGravity(Gravity.CENTER);
		footer.setPadding(0, 5, 0, 10);
		ImageView logo = new ImageView(context);
		logo.setImageBitmap(ImageLoader.loadBitmap(context, "mmiap/image/vertical/logo2.png"));
		footer.addView(logo);
		return footer;
	}

	/** A filled shape with the given corner radii (top left, top right, bottom right, bottom left). */
	Drawable createBorderDrawable(int topLeft, int topRight, int bottomRight, int bottomLeft, int color) {
		GradientDrawable drawable = new GradientDrawable();
		drawable.setColor(color);
		// GradientDrawable takes an x and a y radius per corner, in the order top-left, top-right,
		// bottom-right, bottom-left, so each value is given twice.
		drawable.setCornerRadii(new float[] {topLeft, topLeft, topRight, topRight,
				bottomRight, bottomRight, bottomLeft, bottomLeft});
		return drawable;
	}

	static String getRecordUrl() {
		return recordUrl;
	}

	static String getRecordText() {
		return recordText;
	}

	static PayCodeInfo getPayCodeInfo() {
		return payCodeInfo;
	}

	static int getPayMode() {
		return payMode;
	}

	/** The tip that the SMS pay dialog adds below its button: the order's prompt. */
	static String getExtraTip() {
		return recordText;
	}

	static String getRecordCode() {
		return recordCode;
	}
}
