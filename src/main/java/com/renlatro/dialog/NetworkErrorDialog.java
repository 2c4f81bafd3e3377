/*
 * Dialog that tells the user the network is unavailable and offers a button that opens the system
 * settings screen. Its view tree is built in code in onCreate from sizes, drawables and resource
 * ids that PluginResourceLoader holds in static fields, so initDialogSize and initPlugin must have
 * run first. An optional host activity set through setActivity is finished, and the reference
 * dropped, either when settings are opened or when Back is pressed. Both on-screen buttons pass
 * touches to a TouchButtonListener bound to this dialog.
 */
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

    /**
     * Close button at the top left, given view id 10004 so the message area can be placed below
     * it.
     */
    TextView cancelButton;

    LinearLayout container;

    ChargeCallback listener = null;

    TextView messageView;

    /**
     * Bottom action view with id 10002. It is a Button in screen mode 1 and a plain TextView
     * otherwise, hence the TextView type.
     */
    TextView settingsButton;
    Activity activity;
    /**
     * Reference to this dialog, handed to the touch listeners built in onCreate.
     */
    NetworkErrorDialog self;

    public NetworkErrorDialog(Context context) {
        super(context);
        // Drops the window title so only the custom layout from onCreate is shown; Android
        // requires this before any content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.self = this;
    }

    /**
     * Creates the vertical root layout and picks its background in three steps: first the app
     * drawable whose id initPlugin cached under jpay_backmain.9.png, else the extracted
     * background.9.png drawable, else the flat color e0e0e0.
     */
    private LinearLayout buildContainer() {
        this.container = new LinearLayout(context);
        this.container.setPadding(0, 0, 0, 0);

        // Requires the key to be present in resourceIdCache, which initPlugin fills for every jpay
        // name whenever it gets a non-null activity. An id of 0 means getIdentifier found no such
        // drawable.
        Integer id = (Integer) PluginResourceLoader.resourceIdCache.get("jpay_backmain.9.png");
        int resId = id.intValue();
        if (resId != 0) {
            container.setBackgroundResource(resId);
        } else {
            try {
                Drawable background = PluginResourceLoader.drawableCache.get("background.9.png");
                if (background != null) {
                    container.setBackgroundDrawable(background);
                } else {
                    container.setBackgroundColor(Color.parseColor(""
                            + "#" + "e0e0e0"));
                }

            } catch (EnumConstantNotPresentException e) {
                container.setBackgroundColor(Color.parseColor("#" + "e0e0e0"));
            }
        }
        container.setOrientation(LinearLayout.VERTICAL);

        // Width and height come from initDialogSize. Before it runs both are -1, which Android
        // reads as MATCH_PARENT.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                PluginResourceLoader.dialogWidth,
                PluginResourceLoader.dialogHeight);
        container.setLayoutParams(params);

        return container;
    }

    /**
     设置调用网络设置的activity
     */
    public final void setActivity(Activity activity) {
        this.activity = activity;
    }

    /**
     打开手机设置
     */
    public final void openNetworkSettings() {
        // Above API level 10 the generic settings action is used. On older releases the settings
        // activity is addressed by an explicit component with a VIEW action.
        Intent intent;
        if (Build.VERSION.SDK_INT > 10) {
            intent = new Intent("android.settings.SETTINGS");
        } else {
            intent = new Intent();
            ComponentName componentName = new ComponentName(
                    "com.android.settings",
                    "com.android.settings.Settings");
            intent.setComponent(componentName);
            intent.setAction("android.intent.action.VIEW");
        }
        // Started through the dialog's context. The host activity is then finished once and the
        // field cleared, so later calls or Back do nothing more to it.
        context.startActivity(intent);
        if ((activity != null) && (!activity.isFinishing())) {
            activity.finish();
            activity = null;
        }
    }

    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.container = buildContainer();
        setContentView(this.container);
        // Screen mode 1 sizes the close button from the dialog width and uses a Button for
        // settings. The other mode sizes it from the height, adds a top margin to the message and
        // uses a TextView. For example, with a width of 640 the mode-1 close button is 40 by 40
        // pixels with a fixed 10-pixel margin.
        if (PluginResourceLoader.screenMode == 1) {
            LinearLayout parent = container;
            RelativeLayout relativeLayout = new RelativeLayout(context);
            // #00000000 is fully transparent, so the container background chosen in buildContainer
            // shows through.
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
            RelativeLayout.LayoutParams closeParams = new RelativeLayout.LayoutParams(
                    (int) (0.0625 * PluginResourceLoader.dialogWidth),
                    (int) (0.0625 * PluginResourceLoader.dialogWidth));
            closeParams.topMargin = 10;
            closeParams.leftMargin = closeParams.topMargin;
            // Rule 9 is ALIGN_PARENT_LEFT, which pins the close button to the left edge.
            closeParams.addRule(9);
            cancelButton.setLayoutParams(closeParams);
            Drawable cancelDrawable = PluginResourceLoader.drawableCache.get("button_cancel_up.9.png");
            cancelButton.setBackgroundDrawable(cancelDrawable);
            cancelButton.setOnTouchListener(new TouchButtonListener(self));

            /********************************************************************************/
            /*
             * 提示信息
             */
            /********************************************************************************/
            RelativeLayout.LayoutParams scrollParams = new RelativeLayout.LayoutParams(
                    -1, -2);
            ScrollView scrollView = new ScrollView(context);
            scrollView.setPadding((int) (0.05 * PluginResourceLoader.dialogWidth), 0,
                    (int) (0.05 * PluginResourceLoader.dialogWidth), 0);
            scrollView.setBackgroundColor(Color.parseColor("#"
                    + "00000000"));
            // In both branches, rules 3 and 2 are BELOW and ABOVE. The scroll area fills the space
            // between the close button (10004) and the settings button (10002), so these ids must
            // stay in step with the ones set on those views.
            scrollParams.addRule(3, 10004);
            scrollParams.addRule(2, 10002);
            scrollView.setLayoutParams(scrollParams);
            RelativeLayout.LayoutParams messageParams = new RelativeLayout.LayoutParams(
                    -1, -1);
            messageView = new TextView(context);
            messageView.setTextSize(textSize);
            // Gravity 17 is CENTER; text color -1 is opaque white.
            messageView.setGravity(17);
            messageView.setText("\n\n" + "检测到网络不可用，请进行网络设置？");
            messageView.setTextColor(-1);
            messageView.setBackgroundColor(Color.parseColor("#"
                    + "00000000"));
            messageView.setLayoutParams(messageParams);
            scrollView.addView(messageView);

            /********************************************************************************/
            /*
             * 底部网络设置
             */
            /********************************************************************************/
            RelativeLayout.LayoutParams layoutparams = new RelativeLayout.LayoutParams(
                    (int) (0.25 * PluginResourceLoader.dialogWidth),
                    (int) (0.23 * PluginResourceLoader.dialogHeight));
            // Anchored at the bottom center. For example, a 640 by 258 dialog gives a 160 by 59
            // button lifted 7 pixels from the bottom.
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
            // All three views go into the same RelativeLayout so the id-based rules above can
            // resolve; that layout then fills the container.
            relativeLayout.addView(cancelButton);
            relativeLayout.addView(settingsButton);
            relativeLayout.addView(scrollView);
            parent.addView(relativeLayout);
        } else {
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
            // Here the close button is a square one tenth of the dialog height. For example, a
            // height of 300 gives 30 pixels with 9-pixel top and left margins.
            RelativeLayout.LayoutParams closeParams = new RelativeLayout.LayoutParams(
                    (int) (0.1 * PluginResourceLoader.dialogHeight),
                    (int) (0.1 * PluginResourceLoader.dialogHeight));
            closeParams.addRule(9);
            closeParams.topMargin = (int) (0.03 * PluginResourceLoader.dialogHeight);
            closeParams.leftMargin = (int) (0.03 * PluginResourceLoader.dialogHeight);
            cancelButton.setLayoutParams(closeParams);
            Drawable cancelDrawable = PluginResourceLoader.drawableCache.get("button_cancel_up.9.png");
            cancelButton.setBackgroundDrawable(cancelDrawable);
            cancelButton.setOnTouchListener(new TouchButtonListener(self));

            /********************************************************************************/
            /*
             * 提示信息
             */
            /********************************************************************************/
            RelativeLayout.LayoutParams scrollParams = new RelativeLayout.LayoutParams(
                    -1, -2);
            ScrollView scrollView = new ScrollView(context);
            scrollView.setPadding((int) (0.05 * PluginResourceLoader.dialogWidth), 0,
                    (int) (0.05 * PluginResourceLoader.dialogWidth), 0);
            scrollView.setBackgroundColor(Color.parseColor("#"
                    + "00000000"));
            // The message area starts a fifth of the height below its anchor, which is 60 pixels
            // for a height of 300.
            scrollParams.topMargin = (int) (0.2 * PluginResourceLoader.dialogHeight);
            scrollParams.addRule(3, 10004);
            scrollParams.addRule(2, 10002);
            scrollView.setLayoutParams(scrollParams);
            RelativeLayout.LayoutParams messageParams = new RelativeLayout.LayoutParams(
                    -1, -1);
            messageView = new TextView(context);
            messageView.setTextSize(textSize);
            messageView.setGravity(17);
            messageView.setText("\n\n" + "检测到网络不可用，请进行网络设置？");
            messageView.setTextColor(-1);
            messageView.setBackgroundColor(Color.parseColor("#"
                    + "00000000"));
            // Rule 15 is CENTER_VERTICAL.
            messageParams.addRule(15);
            messageView.setLayoutParams(messageParams);
            scrollView.addView(messageView);

            /********************************************************************************/
            /*
             * 底部网络设置
             */
            /********************************************************************************/
            RelativeLayout.LayoutParams layoutparams = new RelativeLayout.LayoutParams(
                    (int) (0.35 * PluginResourceLoader.dialogWidth),
                    (int) (0.2 * PluginResourceLoader.dialogHeight));
            // In this mode the bottom view is wider and shorter relative to the dialog. For
            // example, a width of 420 and a height of 300 give 147 by 60 pixels with a 24-pixel
            // bottom margin.
            layoutparams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            layoutparams.addRule(RelativeLayout.CENTER_HORIZONTAL);
            settingsButton = new TextView(context);
            settingsButton.setGravity(17);
            settingsButton.setText("设置网络 ");
            settingsButton.setTextSize(textSize + 1);
            settingsButton.setTextColor(-1);
            settingsButton.setId(10002);
            layoutparams.bottomMargin = (int) (0.08 * PluginResourceLoader.dialogHeight);
            settingsButton.setLayoutParams(layoutparams);
            Drawable settingsDrawable = PluginResourceLoader.drawableCache.get("button_up.9.png");
            settingsButton.setBackgroundDrawable(settingsDrawable);
            settingsButton.setOnTouchListener(new TouchButtonListener(self));
            relativeLayout.addView(cancelButton);
            relativeLayout.addView(settingsButton);
            relativeLayout.addView(scrollView);
            parent.addView(relativeLayout);
        }
        // Touches outside the dialog window do not close it.
        setCanceledOnTouchOutside(false);
    }

    /**
     对返回键进行处理
     */
    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back finishes the host activity at most once. The default handling then still runs, so
        // the key is not consumed here.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (activity != null)
                && (!activity.isFinishing())) {
            activity.finish();
            activity = null;
        }
        return super.onKeyDown(keyCode, event);
    }

}
