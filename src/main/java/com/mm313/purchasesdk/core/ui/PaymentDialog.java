/*
 * Builds and shows the confirmation dialog for a phone-bill payment of one order. The constructor
 * pulls the product name and amount from the OrderInfo, loads the info icon, and prepares the
 * confirm and close listeners plus the backgrounds. show() then assembles everything into a
 * vertical layout inside a ScrollView and shows it as a non-cancelable dialog. Which notice rows
 * and whether a payment-record row appear depend on the pay mode, the carrier code, and the record
 * URL and code from the base class. dismiss always notifies the DialogCallback before closing, and
 * static accessors give package code the context, handler and dispatcher of a given dialog.
 */
package com.mm313.purchasesdk.core.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.mm313.purchasesdk.core.ResultDispatcher;
import com.mm313.purchasesdk.core.config.CarrierUtil;
import com.mm313.purchasesdk.core.config.GlobalConfig;
import com.mm313.purchasesdk.core.model.OrderInfo;

/**
 * 提示对话框， 显示付费内容，点击取消或者付费按钮
 */
public final class PaymentDialog extends BaseDialog {

	private Bitmap logoBitmap;

	private String title;

	/**
	 * Text color of the amount label, set in the constructor.
	 */
	private int titleColor;

	private String amountText;

	private ImageView logoView;
	private View.OnClickListener confirmListener;
	/**
	 * Label text for the confirm button.
	 */
	private String footerText;
	private Button confirmButton;
	private Drawable contentBackground;

	@Override
	public final void dismiss(){
		dialogCallback.onDismiss();
		super.dismiss();
	}
	private DialogCallback dialogCallback;
	private TextView descriptionView;
	private Drawable scrollBackground;
	/**
	 * Given to the close button built in show(); the record row gets its own RecordClickListener
	 * instead.
	 */
	private View.OnClickListener recordClickListener;
	private ScrollView scrollView;
	private Context hostContext;
	/**
	 * Gates both the extra tip row and the payment-record row; the main constructor sets it to
	 * true.
	 */
	private Boolean showRecordLink;
	private Drawable recordBackground;

	static Context getHostContext(PaymentDialog dialog) {
		return dialog.hostContext;
	}

	/**
	 * Builds a full-width, content-height box with 10 px margins, the shared row background and 6
	 * px padding. It holds one wrapping text at textSizeLarge, with 1 px extra line spacing and a
	 * 1.3 line multiplier; show() uses it for every notice row.
	 */
	private View createInfoRow(String text) {
		LinearLayout layoutContainer = new LinearLayout(hostContext);
		LinearLayout.LayoutParams containerParams = new LinearLayout.LayoutParams(
				-1, -2);
		containerParams.leftMargin = 10;
		containerParams.rightMargin = 10;
		containerParams.topMargin = 10;
		containerParams.bottomMargin = 10;
		layoutContainer.setLayoutParams(containerParams);
		layoutContainer.setBackgroundDrawable(DrawableFactory
				.getRowBackground());
		layoutContainer.setPadding(6, 6, 6, 6);
		TextView label = new TextView(hostContext);
		label.setTextColor(-8289919);
		label.setText(text);
		label.setTextSize(ImageLoader.textSizeLarge);
		label.setLineSpacing(1, 1.3f);
		layoutContainer.addView(label);
		return layoutContainer;
	}

	
	
	@Override
	public final void show() {
		// Prepares the window before any content is set; the whole layout is rebuilt from scratch
		// on every call.
		prepareWindow();
		ContentLayout mainLayout = new ContentLayout(hostContext,this);
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				-1, -1);
		layoutParams.gravity = 1;
		mainLayout.setOrientation(1);
		mainLayout.setLayoutParams(layoutParams);
		mainLayout.addView(createHeaderView(hostContext));
		
		ImageView logo = logoView;
		mainLayout.addView(createCloseButton(hostContext, recordClickListener));

		LinearLayout contentView = new LinearLayout(hostContext);
		int width = GlobalConfig.screenWidth;
		LinearLayout.LayoutParams contentParams = new LinearLayout.LayoutParams(-1,
				ImageLoader.layoutHeight);
		contentParams.gravity = 1;
		contentParams.topMargin = ImageLoader.marginMedium;
		contentParams.leftMargin = 5;
		contentParams.rightMargin = 5;
		contentView.setOrientation(1);
		contentView.setLayoutParams(contentParams);
		contentView.setBackgroundDrawable(contentBackground);
		// The fixed-height content box is split between the icon/amount row and the description:
		// 65% for density below 1, otherwise 75%. With layoutHeight 280 and density 1.5, that is
		// 210 px for the row, 2 px for the divider line and 68 px for the description.
		int descriptionHeight;
			if (GlobalConfig.density < 1) {
				descriptionHeight = (int) (ImageLoader.layoutHeight * 0.65);
			} else {
				descriptionHeight = (int) (ImageLoader.layoutHeight * 0.75);
			}
		LinearLayout spanView = new LinearLayout(hostContext);
		LinearLayout.LayoutParams layoutParams1 = new LinearLayout.LayoutParams(-1,
				descriptionHeight);
		spanView.setOrientation(0);
		spanView.setLayoutParams(layoutParams1);
		// Gravity 17 centers the icon and the amount together, both horizontally and vertically.
		spanView.setGravity(17);
		ImageView logoImage = new ImageView(hostContext);
		logoImage.setImageBitmap(logoBitmap);
		spanView.addView(logoImage);
		TextView amountLabel = new TextView(hostContext);
		amountLabel.setTextSize(25.0f);
		amountLabel.setTextColor(titleColor);
		amountLabel.setGravity(17);
		amountLabel.setText(amountText);
		LinearLayout.LayoutParams amountLabelParams = new LinearLayout.LayoutParams(
				-2, -2);
		amountLabelParams.leftMargin = 10;
		amountLabelParams.gravity = 16;
		amountLabel.setLayoutParams(amountLabelParams);
		spanView.addView(amountLabel);
		contentView.addView(spanView);

		TextView spacerView = new TextView(hostContext);
		spacerView
				.setLayoutParams(new LinearLayout.LayoutParams(-1, 2));
		spacerView.setBackgroundDrawable(new BitmapDrawable(ImageLoader
				.loadBitmap(hostContext, "mmiap/image/vertical/line.png")));

		contentView.addView(spacerView);

		descriptionView = new TextView(hostContext);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-2,
				ImageLoader.layoutHeight - descriptionHeight-2);
		params.gravity = 17;
		descriptionView.setGravity(17);
		descriptionView.setLayoutParams(params);
		descriptionView.setTextColor(-8289919);
		descriptionView.setText(title);
		// Names shorter than 25 characters use 15 sp and longer ones 12 sp, so more text fits in
		// the fixed description height.
		if (title.length() < 25) {
			descriptionView.setTextSize(15f);
		} else {
			descriptionView.setTextSize(12);
		}
		contentView.addView(descriptionView);
		mainLayout.addView(contentView);
		mainLayout.addView(createConfirmButton(confirmButton, confirmListener,
				footerText));

		// Pay mode 1 adds notice rows chosen by the carrier code, and an unknown code falls back
		// to the default text. Any other mode shows the base class's extra tip only when record
		// links are enabled and the tip is non-empty.
		if (BaseDialog.getPayMode() == 1) {
			switch (CarrierUtil.getCarrierCode(hostContext)) {
			case 100001:
				String string = "欢迎您使用中国移动手机话费支付功能，支付成功后系统会向您发送提示短信，请注意查收.";
				View rowView = createInfoRow(string);
				mainLayout.addView(rowView);
				String prompt = "尊敬的用户，欢迎使用中国联通手机话费支付，您的支付请求将通过短信加密方式发送给中国联通支付系统。支付成功后，您可拨打10010查询购买记录。";
				rowView = createInfoRow(prompt);
				mainLayout.addView(rowView);
				break;
			case 100002:
				prompt = "尊敬的用户，欢迎使用中国联通手机话费支付，您的支付请求将通过短信加密方式发送给中国联通支付系统。支付成功后，您可拨打10010查询购买记录。";
				rowView = createInfoRow(prompt);
				mainLayout.addView(rowView);
				break;
			case 100003:
				String name = "尊敬的用户，欢迎使用中国电信手机话费支付，您的支付请求将通过短信加密方式发送给中国电信支付系统。支付成功后，您可拨打10000查询购买记录。";
				rowView = createInfoRow(name);
				mainLayout.addView(rowView);
				break;
			default:
				String tip = "欢迎您使用中国移动手机话费支付功能，支付成功后系统会向您发送提示短信，请注意查收.";
				View info = createInfoRow(tip);
				mainLayout.addView(info);
				break;
			}
		}else if(showRecordLink && !TextUtils.isEmpty(getExtraTip())){
			mainLayout.addView(createInfoRow(getExtraTip()));
		}
		RelativeLayout payHistoryLayout = null ;
		// The record row is built only when both the record URL and the record code are non-empty;
		// otherwise payHistoryLayout stays null and is skipped below.
		boolean bFlag = TextUtils.isEmpty(getRecordUrl())||TextUtils.isEmpty(getRecordCode());
		if (bFlag) {
		}else{
			payHistoryLayout= new RelativeLayout(hostContext);
			payHistoryLayout.setOnClickListener(new RecordClickListener(this));
			payHistoryLayout.setBackgroundDrawable(recordBackground);
			ImageView historyImage = new ImageView(hostContext);
			// Fixed id so that the label can be placed to the right of this icon by the RIGHT_OF
			// rule below.
			int _id = 1001111001;
			historyImage.setId(_id);
			historyImage.setBackgroundDrawable(new BitmapDrawable(ImageLoader
					.loadBitmap(hostContext,
							"mmiap/image/vertical/pay_record.png")));
			RelativeLayout.LayoutParams imageParams = new RelativeLayout.LayoutParams(
					-2, -2);
			imageParams.leftMargin = 10;
			imageParams.topMargin = 10;
			imageParams.bottomMargin = 10;
			// Rules 9 and 15 pin the icon to the left edge and center it vertically.
			imageParams.addRule(9, -1);
			imageParams.addRule(15, -1);
			historyImage.setLayoutParams(imageParams);
			payHistoryLayout.addView(historyImage);

			TextView historyText = new TextView(hostContext);
			RelativeLayout.LayoutParams textParams = new RelativeLayout.LayoutParams(
					-2, -2);
			textParams.leftMargin = 10;
			textParams.addRule(1, _id);
			textParams.addRule(15, -1);
			historyText.setPadding(10, 10, 10, 10);
			historyText.setLayoutParams(textParams);
			historyText.setText("支付记录");
			historyText.setTextColor(-8289919);
			historyText.setTextSize(ImageLoader.textSizeLarge);
			historyText.setTextSize(ImageLoader.textSizeLarge);
			payHistoryLayout.addView(historyText);

			ImageView arrowImage = new ImageView(hostContext);
			arrowImage.setBackgroundDrawable(new BitmapDrawable(ImageLoader
					.loadBitmap(hostContext,
							"mmiap/image/vertical/right_arrow.png")));
			RelativeLayout.LayoutParams arrowParams = new RelativeLayout.LayoutParams(
					-2, -2);
			arrowParams.rightMargin = 20;
			// Aligned to the right edge, 20 px in, and centered vertically.
			arrowParams.addRule(11, -1);
			arrowParams.addRule(15, -1);
			arrowImage.setLayoutParams(arrowParams);
			payHistoryLayout.addView(arrowImage);
			
		}
		// Added with its own params: full width, with 10 px side and top margins.
		if ((showRecordLink)&&(payHistoryLayout != null)) {
			LinearLayout.LayoutParams historyParams = new LinearLayout.LayoutParams(-1,
					-2);
			historyParams.leftMargin=10;
			historyParams.rightMargin=10;
			historyParams.topMargin=10;
			mainLayout.addView(payHistoryLayout, historyParams);
		}
		
		// The footer goes last, so it ends the scrolling content.
		mainLayout.addView(createFooterView(hostContext));
		
		this.scrollView = new ScrollView(hostContext);
		LinearLayout.LayoutParams scrollParams = new LinearLayout.LayoutParams(-1,
				-1);
		this.scrollView = new ScrollView(hostContext);
		this.scrollView.setLayoutParams(scrollParams);
		// Fill viewport stretches short content to the dialog height, so the layout's match_parent
		// height takes effect.
		this.scrollView.setFillViewport(true);
		this.scrollView.setBackgroundDrawable(this.scrollBackground);
		this.scrollView.addView(mainLayout);
		setContentView(scrollView);
		// Not cancelable, so the back key does not close it; the dialog ends only through its
		// buttons.
		setCancelable(false);
		super.show();
		
	}
	
	private Handler handler;
	private ResultDispatcher listener;

	static Handler getHandler(PaymentDialog dialog) {
		return dialog.handler;
	}

	static ResultDispatcher getListener(PaymentDialog dialog) {
		return dialog.listener;
	}

	/** The SMS pay dialog of an order; confirming sends the order to the task thread's handler. */
	PaymentDialog(Context context, Handler handler, ResultDispatcher listener, OrderInfo orderInfo,
			DialogCallback callback) {
		// The context has to be an Activity: it is cast to set the owner activity, and any other
		// Context throws ClassCastException.
		super(context, orderInfo);
		setOwnerActivity((Activity) context);
		hostContext = context;
		this.handler = handler;
		this.listener = listener;
		dialogCallback = callback;
		// A null product name becomes an empty string, since show() reads its length.
		title = orderInfo.getProductName() == null ? "" : orderInfo.getProductName();
		// Shown exactly as given, with no formatting.
		amountText = orderInfo.getAmount();
		titleColor = 0xffff6600;
		logoBitmap = ImageLoader.loadBitmap(context, "mmiap/image/vertical/icon_info.gif");
		footerText = "确认支付";
		confirmButton = new Button(context);
		confirmListener = new ConfirmClickListener(this);
		recordClickListener = new ClickListener(this);
		contentBackground = DrawableFactory.getRowBackground();
		scrollBackground = createBorderDrawable(cornerRadius, cornerRadius, cornerRadius,
				cornerRadius, 0xffd4d5d8);
		recordBackground = DrawableFactory.createDefaultBackground();
		showRecordLink = Boolean.TRUE;
	}

	/**
	 * Leaves every field unset, including the callback and context that dismiss and show depend
	 * on.
	 */
	protected PaymentDialog() {
		super(null, null);
	}

}
