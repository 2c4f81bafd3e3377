/*
 * A result page showing a success or failure icon, the code's message with the code in brackets,
 * and a button that closes it. The layout is built in show rather than in the constructor. Every
 * close runs the dismiss listener, which copies the params into the dispatcher and sends what 5,
 * with the code as arg1 and the dispatcher as obj, to the callback handler. The page cannot be
 * cancelled, so only the button or a dismiss call closes it.
 */
package com.mm313.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mm313.purchasesdk.core.BasePurchase;
import com.mm313.purchasesdk.core.ResultDispatcher;
import com.mm313.purchasesdk.core.model.OrderInfo;
import com.mm313.purchasesdk.core.ui.ImageLoader;

import java.util.HashMap;
import java.util.Map;

/**
 * The result page of an order: the code and its message. Closing it hands the code to the
 * service's callback handler (what 5), which finishes the billing.
 */
public class ResultDialog extends Dialog {

	private final int code;
	private final ResultDispatcher dispatcher;
	private final Map params;
	private final Handler callbackHandler;

	public ResultDialog(Context context, int code, OrderInfo orderInfo, ResultDispatcher dispatcher,
			Map params, Handler callbackHandler) {
		super(context);
		this.code = code;
		this.dispatcher = dispatcher;
		this.params = params;
		this.callbackHandler = callbackHandler;
		// A window feature must be requested before content is set, and show sets the content
		// later.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
	}

	/**
	 * These five codes take the success icon and any other the failure icon: 1214 shows success,
	 * 103 shows failure.
	 */
	private static boolean isSuccess(int code) {
		return code == 101 || code == 102 || code == 104 || code == 1001 || code == 1214;
	}

	@Override
	public void show() {
		Context context = getContext();
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setGravity(Gravity.CENTER_HORIZONTAL);
		layout.setPadding(20, 20, 20, 20);
		layout.setBackgroundColor(Color.WHITE);
		ImageView icon = new ImageView(context);
		icon.setImageBitmap(ImageLoader.loadBitmap(context, isSuccess(code)
				? "mmiap/image/vertical/icon_success.gif" : "mmiap/image/vertical/icon_false.gif"));
		layout.addView(icon);
		TextView message = new TextView(context);
		// Code 102, for example, shows its message followed by " (102)".
		message.setText(BasePurchase.getCodeMessage(code) + " (" + code + ")");
		message.setTextColor(0xff333333);
		message.setTextSize(ImageLoader.textSizeLarge);
		message.setGravity(Gravity.CENTER);
		message.setPadding(0, 10, 0, 10);
		layout.addView(message);
		Button ok = new Button(context);
		ok.setText("确定");
		ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dismiss();
			}
		});
		layout.addView(ok, new LinearLayout.LayoutParams(-1, -2));
		// Reporting on dismiss rather than in the click means the result is sent whatever
		// dismisses the dialog.
		setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				report();
			}
		});
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		setContentView(layout);
		// Not cancelable, so the back key and outside taps leave it open.
		setCancelable(false);
		super.show();
	}

	private void report() {
		if (params != null) {
			// The dispatcher gets its own copy of the map. With no params, the dispatcher's query
			// result is not set.
			dispatcher.setQueryResult(new HashMap(params));
		}
		// obtainMessage is called on callbackHandler directly, so the dialog must be given a
		// non-null handler.
		Message message = callbackHandler.obtainMessage(5, code, 0, dispatcher);
		message.sendToTarget();
	}
}
