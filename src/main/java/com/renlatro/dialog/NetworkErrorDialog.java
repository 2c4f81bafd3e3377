package com.renlatro.dialog;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

/**
 * 弹窗界面：网络信息提示
 *
 */
public final class NetworkErrorDialog extends BaseDialog {

    TextView cancelButton;

    LinearLayout container;

    ChargeCallback listener = null;

    TextView messageView;

    TextView settingsButton;
    Activity activity;
    /**
     * Same object as this; handed to the touch listeners built in onCreate.
     */
    NetworkErrorDialog self;

    public NetworkErrorDialog(Context paramContext) {
        super(paramContext);
        // Must precede setContentView, because Android rejects window features once content is
        // set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.self = this;
    }

    private LinearLayout buildContainer() {
        this.container = new LinearLayout(context);
        this.container.setPadding(0, 0, 0, 0);

        // Needs initPlugin to have filled this key. Id 0 falls back to the plugin's
        // background.9.png, then to solid #e0e0e0.
        Integer id = (Integer) PluginResourceLoader.resourceIdCache.get("jpay_backmain.9.png");
        int i = id.intValue();
        if (i != 0) {
            container.setBackgroundResource(i);
        } else {
            try {
                Drawable localDrawable = (Drawable) PluginResourceLoader.drawableCache.get("background.9.png");
                if (localDrawable != null) {
                    container.setBackgroundDrawable(localDrawable);
                } else {
                    container.setBackgroundColor(Color.parseColor(""
                            + "#" + "e0e0e0"));
                }

            } catch (EnumConstantNotPresentException e) {
                container.setBackgroundColor(Color.parseColor("#" + "e0e0e0"));
            }
        }
        container.setOrientation(LinearLayout.VERTICAL);

        // If initDialogSize never ran, both sizes are -1, which LayoutParams reads as
        // MATCH_PARENT.
        LinearLayout.LayoutParams localLayoutParams = new LinearLayout.LayoutParams(
                PluginResourceLoader.dialogWidth,
                PluginResourceLoader.dialogHeight);
        container.setLayoutParams(localLayoutParams);

        return container;
    }

    /**
     设置调用网络设置的activity
     */
    public final void setActivity(Activity paramActivity) {
        this.activity = paramActivity;
    }

    /**
     打开手机设置
     */
    public final void openNetworkSettings() {
        Intent localIntent;
        // API 11 and up opens the system settings screen by action; older releases name the
        // Settings activity directly. The host activity is then finished and the reference
        // cleared, so it is finished at most once.
        if (Build.VERSION.SDK_INT > 10) {
            localIntent = new Intent("android.settings.SETTINGS");
        } else {
            localIntent = new Intent();
            ComponentName componentName = new ComponentName(
                    "com.android.settings",
                    "com.android.settings.Settings");
            localIntent.setComponent(componentName);
            localIntent.setAction("android.intent.action.VIEW");
        }
        context.startActivity(localIntent);
        if ((activity != null) && (!activity.isFinishing())) {
            activity.finish();
            activity = null;
        }
    }

    @Override
    protected final void onCreate(Bundle paramBundle) {
        super.onCreate(paramBundle);

        // Both branches build the same tree: a transparent RelativeLayout holding the close button
        // (id 10004) at top left and the settings button (id 10002) at bottom centre. A scrolling
        // message sits below 10004 and above 10002, so those ids must match the rules.
        this.container = buildContainer();
        setContentView(this.container);
        // Mode 1 sizes from dialogWidth. E.g. width 1286 gives an 80 px close button, and with
        // height 519 a 321 × 119 settings button.
        if (PluginResourceLoader.screenMode == 1) {
            LinearLayout parent = container;
            RelativeLayout relativeLayout = new RelativeLayout(context);
            relativeLayout.setBackgroundColor(Color.parseColor("#"
                    + "00000000"));
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                    -1, -1);
            relativeLayout.setLayoutParams(layoutParams);
            /********************************************************************************/
            /*
             * 标题栏
             */
            /********************************************************************************/
            cancelButton = new Button(context);
            cancelButton.setId(10004);
            RelativeLayout.LayoutParams layoutParams2 = new RelativeLayout.LayoutParams(
                    (int) (0.0625 * PluginResourceLoader.dialogWidth),
                    (int) (0.0625 * PluginResourceLoader.dialogWidth));
            layoutParams2.topMargin = 10;
            layoutParams2.leftMargin = layoutParams2.topMargin;
            // Rule 9 is ALIGN_PARENT_LEFT.
            layoutParams2.addRule(9);
            cancelButton.setLayoutParams(layoutParams2);
            // Uses only the plugin image, not the host resource id.
            Drawable localDrawable = (Drawable) PluginResourceLoader.drawableCache.get("button_cancel_up.9.png");
            cancelButton.setBackgroundDrawable(localDrawable);
            cancelButton.setOnTouchListener(new TouchButtonListener(self));

            /********************************************************************************/
            /*
             * 提示信息
             */
            /********************************************************************************/
            RelativeLayout.LayoutParams layoutparams7 = new RelativeLayout.LayoutParams(
                    -1, -2);
            ScrollView scrollView = new ScrollView(context);
            scrollView.setPadding((int) (0.05 * PluginResourceLoader.dialogWidth), 0,
                    (int) (0.05 * PluginResourceLoader.dialogWidth), 0);
            scrollView.setBackgroundColor(Color.parseColor("#"
                    + "00000000"));
            // Rules 3 and 2 are BELOW and ABOVE.
            layoutparams7.addRule(3, 10004);
            layoutparams7.addRule(2, 10002);
            scrollView.setLayoutParams(layoutparams7);
            RelativeLayout.LayoutParams layoutparams6 = new RelativeLayout.LayoutParams(
                    -1, -1);
            messageView = new TextView(context);
            // textSize is inherited from the base dialog; the button text is one unit larger.
            messageView.setTextSize(textSize);
            messageView.setGravity(17);
            messageView.setText("\n\n" + "检测到网络不可用，请进行网络设置？");
            // -1 is white; gravity 17 centres the text.
            messageView.setTextColor(-1);
            messageView.setBackgroundColor(Color.parseColor("#"
                    + "00000000"));
            messageView.setLayoutParams(layoutparams6);
            scrollView.addView(messageView);

            /********************************************************************************/
            /*
             * 底部网络设置
             */
            /********************************************************************************/
            RelativeLayout.LayoutParams layoutparams = new RelativeLayout.LayoutParams(
                    (int) (0.25 * PluginResourceLoader.dialogWidth),
                    (int) (0.23 * PluginResourceLoader.dialogHeight));
            layoutparams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            layoutparams.addRule(RelativeLayout.CENTER_HORIZONTAL);
            settingsButton = new Button(context);
            settingsButton.setGravity(17);
            settingsButton.setText("设置网络 ");
            settingsButton.setTextSize(textSize + 1);
            settingsButton.setTextColor(-1);
            settingsButton.setId(10002);
            layoutparams.bottomMargin = (int) (0.03 * PluginResourceLoader.dialogHeight);
            settingsButton.setLayoutParams(layoutparams);
            Drawable drawableLoader = (Drawable) PluginResourceLoader.drawableCache.get("button_up.9.png");
            settingsButton.setBackgroundDrawable(drawableLoader);
            settingsButton.setOnTouchListener(new TouchButtonListener(this.self));
            relativeLayout.addView(cancelButton);
            relativeLayout.addView(settingsButton);
            relativeLayout.addView(scrollView);
            parent.addView(relativeLayout);
        } else {
            // Other modes size from dialogHeight. E.g. height 389 gives a 38 px close button with
            // 11 px margins and a 77 px top margin on the message. With width 544, the settings
            // button is 190 × 77 and sits 31 px above the bottom.
            LinearLayout parent = container;
            RelativeLayout relativeLayout = new RelativeLayout(context);
            relativeLayout.setBackgroundColor(Color.parseColor("#"
                    + "00000000"));
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                    -1, -1);
            relativeLayout.setLayoutParams(layoutParams);
            /********************************************************************************/
            /*
             * 标题栏
             */
            /********************************************************************************/
            cancelButton = new Button(context);
            cancelButton.setId(10004);
            RelativeLayout.LayoutParams layoutParams2 = new RelativeLayout.LayoutParams(
                    (int) (0.1 * PluginResourceLoader.dialogHeight),
                    (int) (0.1 * PluginResourceLoader.dialogHeight));
            layoutParams2.addRule(9);
            layoutParams2.topMargin = (int) (0.03 * PluginResourceLoader.dialogHeight);
            layoutParams2.leftMargin = (int) (0.03 * PluginResourceLoader.dialogHeight);
            cancelButton.setLayoutParams(layoutParams2);
            Drawable localDrawable = (Drawable) PluginResourceLoader.drawableCache.get("button_cancel_up.9.png");
            cancelButton.setBackgroundDrawable(localDrawable);
            cancelButton.setOnTouchListener(new TouchButtonListener(self));

            /********************************************************************************/
            /*
             * 提示信息
             */
            /********************************************************************************/
            RelativeLayout.LayoutParams layoutparams7 = new RelativeLayout.LayoutParams(
                    -1, -2);
            ScrollView scrollView = new ScrollView(context);
            scrollView.setPadding((int) (0.05 * PluginResourceLoader.dialogWidth), 0,
                    (int) (0.05 * PluginResourceLoader.dialogWidth), 0);
            scrollView.setBackgroundColor(Color.parseColor("#"
                    + "00000000"));
            layoutparams7.topMargin = (int) (0.2 * PluginResourceLoader.dialogHeight);
            layoutparams7.addRule(3, 10004);
            layoutparams7.addRule(2, 10002);
            scrollView.setLayoutParams(layoutparams7);
            RelativeLayout.LayoutParams layoutparams6 = new RelativeLayout.LayoutParams(
                    -1, -1);
            messageView = new TextView(context);
            messageView.setTextSize(textSize);
            messageView.setGravity(17);
            messageView.setText("\n\n" + "检测到网络不可用，请进行网络设置？");
            messageView.setTextColor(-1);
            messageView.setBackgroundColor(Color.parseColor("#"
                    + "00000000"));
            // Rule 15 is CENTER_VERTICAL.
            layoutparams6.addRule(15);
            messageView.setLayoutParams(layoutparams6);
            scrollView.addView(messageView);

            /********************************************************************************/
            /*
             * 底部网络设置
             */
            /********************************************************************************/
            RelativeLayout.LayoutParams layoutparams = new RelativeLayout.LayoutParams(
                    (int) (0.35 * PluginResourceLoader.dialogWidth),
                    (int) (0.2 * PluginResourceLoader.dialogHeight));
            layoutparams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            layoutparams.addRule(RelativeLayout.CENTER_HORIZONTAL);
            // Plain TextView here and Button in mode 1; the field is typed TextView, so both fit.
            settingsButton = new TextView(context);
            settingsButton.setGravity(17);
            settingsButton.setText("设置网络 ");
            settingsButton.setTextSize(textSize + 1);
            settingsButton.setTextColor(-1);
            settingsButton.setId(10002);
            layoutparams.bottomMargin = (int) (0.08 * PluginResourceLoader.dialogHeight);
            settingsButton.setLayoutParams(layoutparams);
            Drawable localDrawable2 = (Drawable) PluginResourceLoader.drawableCache.get("button_up.9.png");
            settingsButton.setBackgroundDrawable(localDrawable2);
            settingsButton.setOnTouchListener(new TouchButtonListener(self));
            relativeLayout.addView(cancelButton);
            relativeLayout.addView(settingsButton);
            relativeLayout.addView(scrollView);
            parent.addView(relativeLayout);
        }
        // Taps outside the dialog do not close it.
        setCanceledOnTouchOutside(false);
    }

    /**
     对返回键进行处理
     */
    @Override
    public final boolean onKeyDown(int paramInt, KeyEvent paramKeyEvent) {
        // Back (key 4) finishes the host activity once. The event still goes to the dialog's
        // default handling.
        if ((paramInt == 4) && (activity != null)
                && (!activity.isFinishing())) {
            activity.finish();
            activity = null;
        }
        return super.onKeyDown(paramInt, paramKeyEvent);
    }

}
