/*
 * Builds a title-less, non-cancelable purchase confirmation dialog in code and shows it over its
 * owning Activity. The constructor stores handlers, dispatcher and callbacks and reads the saved
 * phone number. show() loads nine-patch backgrounds, then stacks these parts inside a ScrollView:
 * header or banner, billing info from BaseDialog.getPayCodeInfo(), phone row, code panel or
 * already-bought notice, confirm button, optional record notice and footer. Listener classes of
 * this package reach the private views through the static accessors, so those views exist only
 * after show(). The public alreadyBought flag must be set before show(), since it picks the middle
 * panel and the confirm button's look.
 */
package com.mm313.purchasesdk.core.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.NinePatch;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextUtils.TruncateAt;
import android.text.method.LinkMovementMethod;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ScrollView;
import android.widget.TextView;

import com.mm313.purchasesdk.core.LocalDataStore;
import com.mm313.purchasesdk.core.ResultDispatcher;
import com.mm313.purchasesdk.core.paycode.PayCodeInfo;
import com.mm313.purchasesdk.core.model.AuthCallback;
import com.mm313.purchasesdk.core.model.OrderInfo;
import com.mm313.purchasesdk.core.config.GlobalConfig;

import java.util.ArrayList;

public final class PurchaseDialog extends BaseDialog {
    private final String tag = "PurchaseDialog";

    private ResultDispatcher listener;
    private Context context;
    private Button confirmButton;
    private EditText phoneEditText;
    private EditText codeEditText;
    private TextView phoneLabel;
    private LinearLayout mainLayout;
    private Handler handler, uiHandler;
    private DialogCallback helper;
    private AuthCallback authCallback;
    /**
     * Loaded once in show() from editbg.9.png and kept for later calls; it is exposed through
     * getNinePatchEdit rather than set on any view built in this class.
     */
    private Drawable ninePatchEdit = null;
    /**
     * Nine-patch backgrounds filled lazily in show(); each stays null if its asset fails to load,
     * and a view given a null background simply draws none.
     */
    private Drawable editBackground, infoBackground, lineBackground, rowBackground;
    private Drawable linkBackground, panelBackground, scrollBackground, buttonBackground;
    /**
     * The same focus and key listener objects are attached to both the phone field and the code
     * field; the touch listener goes only on the phone field.
     */
    private View.OnFocusChangeListener focusListener = new FocusListener(this);
    public View.OnKeyListener keyListener = new KeyListener(this);
    private View.OnTouchListener touchListener = new EditTouchListener(this);
    private ScrollView scrollView;
    private boolean closeable;
    private ImageView headerImage;
    private View footerView;
    private View infoPanel;
    private LinearLayout phoneRow;
    private LinearLayout reasonPanel;
    private LinearLayout confirmRow;
    private TextView changeLink, codeLink;
    private Boolean enabled = true, scrollable;
    /**
     * Phone number read from LocalDataStore in the constructor and replaceable through setPhone;
     * null or empty makes createPhoneRow show an input field instead of the change link.
     */
    private String phone;
    private Bitmap dividerBitmap;
    /**
     * Null until a listener class installs one through setCallback; getCallback returns whatever
     * was last set.
     */
    private PurchaseListener callback = null;
    private LinearLayout codePanel;
    /**
     * Must be set before show(): true swaps the verification-code panel for the already-bought
     * notice and turns the confirm button into the continue-style button with its own touch
     * listener.
     */
    public boolean alreadyBought;
    public boolean fromSettings;
    private LinearLayout noticeLayout;
    private View.OnClickListener clickListener;
    private View.OnClickListener confirmListener;
    /**
     * Cached divider drawable, created from the first non-null bitmap passed to createImageView
     * and then shared by every divider built afterwards.
     */
    private Drawable imageBackground;

    /**
     * Stores references and the saved phone number; apart from the confirm button, no views are
     * created until show().
     */
    public PurchaseDialog(final Context context, final Handler uiHandler, final Handler handler,
            final ResultDispatcher listener, final AuthCallback authCallback, OrderInfo orderInfo,
            DialogCallback helper) {
        super(context, orderInfo);

        clickListener = new ClickListener(this);
        lineBackground = null;

        confirmListener = new ConfirmClickListener(this);
        rowBackground = null;
        panelBackground = null;
        linkBackground = null;
        buttonBackground = null;
        scrollable = false;
        closeable = true;
        alreadyBought = false;
        fromSettings = false;
        // The cast requires context to be an Activity, since any other Context throws
        // ClassCastException here; the same object is later used to build every view.
        setOwnerActivity((Activity) context);
        // Must run before any content is set; setContentView is only called later in show(), so
        // the no-title feature can still be requested at this point.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        this.listener = listener;
        this.handler = handler;
        this.uiHandler = uiHandler;
        LocalDataStore dataStore = new LocalDataStore(context);
        // Saved phone number, possibly null or empty, which later decides whether the phone row
        // asks for input.
        phone = dataStore.loadData();
        this.context = context;
        this.orderInfo = orderInfo;
        this.authCallback = authCallback;
        // Created here rather than in show() so the button already exists for getConfirmButton and
        // setConfirmButton; show() passes whatever this field holds at that time to
        // createConfirmButton.
        confirmButton = new Button(context);
        this.helper = helper;
    }

    // accessors used by the listener classes of this package
    static Context getDialogContext(PurchaseDialog dialog) {
        // These accessors let the listener classes, which hold a reference to this dialog, read
        // and swap its private state; the setters return the value they store, so a caller can use
        // the assignment inside an expression.
        return dialog.context;
    }

    /**
     * Delegates to the private builder, which also overwrites noticeLayout with the new view.
     */
    static View createNoticeView(PurchaseDialog dialog, String message, String address) {
        return dialog.createNoticeView(message, address);
    }

    /**
     * Replaces only the field; a button already placed in confirmRow by show() is not removed or
     * re-parented by this call.
     */
    static Button setConfirmButton(PurchaseDialog dialog, Button button) {
        dialog.confirmButton = button;
        return button;
    }

    static PurchaseListener setCallback(PurchaseDialog dialog, PurchaseListener callback) {
        dialog.callback = callback;
        return callback;
    }

    /**
     * Changes the stored number only; phoneLabel keeps showing the old text unless the caller
     * updates that view as well.
     */
    static String setPhone(PurchaseDialog dialog, String phone) {
        dialog.phone = phone;
        return phone;
    }

    static Drawable getEditBackground(PurchaseDialog dialog) {
        return dialog.editBackground;
    }

    static Handler getHandler(PurchaseDialog dialog) {
        return dialog.handler;
    }

    static View.OnClickListener getConfirmListener(PurchaseDialog dialog) {
        return dialog.confirmListener;
    }

    static View getInfoPanel(PurchaseDialog dialog) {
        return dialog.infoPanel;
    }

    static Button getConfirmButton(PurchaseDialog dialog) {
        return dialog.confirmButton;
    }

    static EditText getPhoneEditText(PurchaseDialog dialog) {
        return dialog.phoneEditText;
    }

    static LinearLayout getMainLayout(PurchaseDialog dialog) {
        return dialog.mainLayout;
    }

    static TextView getPhoneLabel(PurchaseDialog dialog) {
        return dialog.phoneLabel;
    }

    static String getPhone(PurchaseDialog dialog) {
        return dialog.phone;
    }

    static ResultDispatcher getListener(PurchaseDialog dialog) {
        return dialog.listener;
    }

    static DialogCallback getHelper(PurchaseDialog dialog) {
        return dialog.helper;
    }

    static PurchaseListener getCallback(PurchaseDialog dialog) {
        return dialog.callback;
    }

    static Drawable getNinePatchEdit(PurchaseDialog dialog) {
        return dialog.ninePatchEdit;
    }

    static Handler getUiHandler(PurchaseDialog dialog) {
        return dialog.uiHandler;
    }

    static View getFooterView(PurchaseDialog dialog) {
        return dialog.footerView;
    }

    static EditText getCodeEditText(PurchaseDialog dialog) {
        return dialog.codeEditText;
    }

    static LinearLayout getPhoneRow(PurchaseDialog dialog) {
        return dialog.phoneRow;
    }

    static TextView getChangeLink(PurchaseDialog dialog) {
        return dialog.changeLink;
    }

    static LinearLayout getReasonPanel(PurchaseDialog dialog) {
        return dialog.reasonPanel;
    }

    static LinearLayout getConfirmRow(PurchaseDialog dialog) {
        return dialog.confirmRow;
    }

    static LinearLayout getCodePanel(PurchaseDialog dialog) {
        return dialog.codePanel;
    }

    static ImageView getHeaderImage(PurchaseDialog dialog) {
        return dialog.headerImage;
    }

    static LinearLayout getNoticeLayout(PurchaseDialog dialog) {
        return dialog.noticeLayout;
    }

    /**
     * Builds one horizontal row with a label that has a 3-pixel right margin, followed by a
     * single-line marquee value. Both use ImageLoader.textSizeLarge, and each takes its own color
     * from the item.
     */
    private View createInfoRow(ViewItemInfo infoItem) {
        LinearLayout row = new LinearLayout(this.context);
        LayoutParams layoutParams = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
        row.setOrientation(LinearLayout.HORIZONTAL);
        row.setPadding(10, 5, 10, 5);
        row.setLayoutParams(layoutParams);
        TextView textView = new TextView(this.context);
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.rightMargin = 3;
        textView.setLayoutParams(params);
        textView.setText(infoItem.label);
        textView.setTextColor(infoItem.labelColor);
        textView.setTextSize(ImageLoader.textSizeLarge);
        row.addView(textView);
        MarqueeTextView marqueTextView = new MarqueeTextView(this.context);
        marqueTextView.setTextSize(ImageLoader.textSizeLarge);
        LayoutParams mParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        marqueTextView.setLayoutParams(mParams);
        marqueTextView.setText(infoItem.value);
        marqueTextView.setSingleLine();
        // valueOf("MARQUEE") yields TruncateAt.MARQUEE, so long values scroll instead of being cut
        // with an ellipsis; a repeat limit of -1 makes the scroll repeat without end.
        marqueTextView.setEllipsize(TruncateAt.valueOf("MARQUEE"));
        marqueTextView.setMarqueeRepeatLimit(-1);
        marqueTextView.setTextColor(infoItem.valueColor);
        row.addView(marqueTextView);
        return row;
    }

    /**
     * Builds a row holding two items side by side; each cell has width 0 and weight 1, so the
     * row's width is split evenly, e.g. a 400-pixel row minus its 20 pixels of horizontal padding
     * gives each cell 190 pixels.
     */
    private View createInfoRowPair(ViewItemInfo leftInfoItem, ViewItemInfo rightInfoItem) {
        LinearLayout row = new LinearLayout(context);
        LayoutParams rowLayoutParams = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
        row.setPadding(10, 5, 10, 5);
        row.setLayoutParams(rowLayoutParams);

        LinearLayout leftCell = new LinearLayout(context);
        LayoutParams leftCellLayoutParam = new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1);
        leftCell.setOrientation(LinearLayout.HORIZONTAL);
        leftCell.setLayoutParams(leftCellLayoutParam);
        TextView labelTextView = new TextView(context);
        labelTextView.setText(leftInfoItem.label);
        LayoutParams labelTextViewParams = new LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        labelTextViewParams.rightMargin = 3;
        labelTextView.setLayoutParams(labelTextViewParams);
        labelTextView.setTextColor(leftInfoItem.labelColor);
        labelTextView.setTextSize(ImageLoader.textSizeLarge);
        leftCell.addView(labelTextView);

        MarqueeTextView valueTextView = new MarqueeTextView(context);
        LayoutParams valueTextViewParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        valueTextView.setLayoutParams(valueTextViewParams);
        valueTextView.setTextSize(ImageLoader.textSizeLarge);
        valueTextView.setSingleLine();
        valueTextView.setEllipsize(TruncateAt.valueOf("MARQUEE"));
        valueTextView.setMarqueeRepeatLimit(-1);
        valueTextView.setText(leftInfoItem.value);
        valueTextView.setTextColor(leftInfoItem.valueColor);
        leftCell.addView(valueTextView);
        row.addView(leftCell);
        LinearLayout rightCell = new LinearLayout(context);
        LayoutParams rightCellLayoutParam = new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1);
        rightCell.setOrientation(LinearLayout.HORIZONTAL);
        rightCell.setLayoutParams(rightCellLayoutParam);
        TextView mLabelTextView = new TextView(this.context);
        // Reuses the left label's LayoutParams object, so both labels share one instance and any
        // later change to its margin affects both.
        mLabelTextView.setLayoutParams(labelTextViewParams);
        mLabelTextView.setText(rightInfoItem.label);
        mLabelTextView.setTextColor(rightInfoItem.labelColor);
        mLabelTextView.setTextSize(ImageLoader.textSizeLarge);
        rightCell.addView(mLabelTextView);
        MarqueeTextView mValueTextView = new MarqueeTextView(context);
        LayoutParams mValuetextViewParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        mValueTextView.setLayoutParams(mValuetextViewParams);
        mValueTextView.setTextSize(ImageLoader.textSizeLarge);
        mValueTextView.setSingleLine(true);
        mValueTextView.setSingleLine();
        mValueTextView.setEllipsize(TruncateAt.valueOf("MARQUEE"));
        mValueTextView.setMarqueeRepeatLimit(-1);
        mValueTextView.setText(rightInfoItem.value);
        mValueTextView.setTextColor(rightInfoItem.valueColor);
        rightCell.addView(mValueTextView);
        row.addView(rightCell);
        return row;
    }

    /**
     * Builds the record notice box: a padded vertical container with the default background and
     * one grey text line, stored in noticeLayout so each call replaces the previous reference.
     */
    private View createNoticeView(String message, String address) {
        LinearLayout linearLayout = new LinearLayout(context);
        noticeLayout = linearLayout;
        LayoutParams params = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        params.leftMargin = 10;
        params.rightMargin = 10;
        params.topMargin = 10;
        params.bottomMargin = 10;
        linearLayout.setLayoutParams(params);
        linearLayout.setBackgroundDrawable(DrawableFactory.createDefaultBackground());
        linearLayout.setPadding(6, 6, 6, 6);

        TextView textView = new TextView(context);
        // A null or blank address keeps plain text. Otherwise the message becomes an HTML link
        // whose target comes from BaseDialog.getRecordUrl(); the address argument only decides
        // whether a link is made at all.
        if ((address == null) || (address.trim().length() == 0)) {
            textView.setText(message);
        } else {
            textView.setText(Html.fromHtml("<a href=\"" + BaseDialog.getRecordUrl() + "\">" + message + "</a> "));
            // Without LinkMovementMethod the anchor would be drawn as a link, but taps on it would
            // not open it.
            textView.setMovementMethod(LinkMovementMethod.getInstance());
        }
        // Line height becomes the normal height times 1.3 plus 1 pixel.
        textView.setLineSpacing(1, 1.3f);
        textView.setTextSize(ImageLoader.textSizeLarge);
        textView.setTextColor(0xff818181);
        linearLayout.addView(textView);
        return linearLayout;
    }

    /**
     * Wraps the given button in a centered vertical row stored in confirmRow. The click listener
     * is always set; alreadyBought decides the background, text and touch listener, while screen
     * density and ImageLoader.enabledFlag decide the size.
     */
    @Override
    public final View createConfirmButton(Button button, View.OnClickListener listener, String title) {
        LinearLayout linearLayout = new LinearLayout(context);
        confirmRow = linearLayout;
        LayoutParams params = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
        params.leftMargin = 10;
        params.rightMargin = 10;
        params.topMargin = ImageLoader.titleColor;
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        params.gravity = Gravity.CENTER_HORIZONTAL;
        linearLayout.setLayoutParams(params);
        button.setGravity(Gravity.CENTER);
        button.setPadding(0, 8, 0, 12);
        button.setText(title);
        button.setTextSize(TypedValue.COMPLEX_UNIT_DIP, ImageLoader.marginXLarge);
        button.setTextColor(Color.WHITE);

        // When alreadyBought the title is replaced with "继续使用".
        button.setOnClickListener(listener);
        // With alreadyBought, the caller's title is overwritten by the fixed continue text and the
        // button uses continueBackground. Otherwise it uses buttonBackground loaded in show(),
        // which stays null if its asset failed to load.
        if (alreadyBought) {
            button.setBackgroundDrawable(continueBackground);
            button.setText("继续使用");
            button.setTextSize(TypedValue.COMPLEX_UNIT_DIP, ImageLoader.marginXLarge);
        } else {
            button.setBackgroundDrawable(buttonBackground);
        }

        // The extra touch listener is attached only in the continue case; the plain confirm button
        // relies on the click listener alone.
        if (alreadyBought) {
            button.setOnTouchListener(new ButtonTouchListener(this));
        }

        // Width is 60% of GlobalConfig.screenWidth when ImageLoader.enabledFlag is set, otherwise
        // the full row. Height steps with density: below 1.0 gives 40 px, exactly 1.0 wraps
        // content, between 1.0 and 2.0 gives 80 px, and 2.0 or more gives 130 px. Example: a
        // 720-pixel-wide screen at density 2.0 with the flag set yields a 432 by 130 button.
        LayoutParams confirmBtnLayoutParams;
        // 按钮高度随屏幕密度变化
        if (GlobalConfig.density < 1.0f) {
            if (ImageLoader.enabledFlag) {
                confirmBtnLayoutParams = new LayoutParams((int) (GlobalConfig.screenWidth * 0.6), 40);
            } else {
                confirmBtnLayoutParams = new LayoutParams(LayoutParams.FILL_PARENT, 40);
            }
        } else if (GlobalConfig.density == 1.0f) {
            if (ImageLoader.enabledFlag) {
                confirmBtnLayoutParams = new LayoutParams((int) (GlobalConfig.screenWidth * 0.6),
                        LayoutParams.WRAP_CONTENT);
            } else {
                confirmBtnLayoutParams = new LayoutParams(LayoutParams.FILL_PARENT,
                        LayoutParams.WRAP_CONTENT);
            }
        } else if (GlobalConfig.density > 1.0f
                && GlobalConfig.density < 2.0f) {
            if (ImageLoader.enabledFlag) {
                confirmBtnLayoutParams = new LayoutParams((int) (GlobalConfig.screenWidth * 0.6), 80);
            } else {
                confirmBtnLayoutParams = new LayoutParams(LayoutParams.FILL_PARENT, 80);
            }
        } else {
            if (ImageLoader.enabledFlag) {
                confirmBtnLayoutParams = new LayoutParams((int) (GlobalConfig.screenWidth * 0.6), 130);
            } else {
                confirmBtnLayoutParams = new LayoutParams(LayoutParams.FILL_PARENT, 130);
            }
        }
        // Centers the button horizontally inside the vertical row whenever it is narrower than the
        // row.
        confirmBtnLayoutParams.gravity = Gravity.CENTER_HORIZONTAL;
        button.setLayoutParams(confirmBtnLayoutParams);
        linearLayout.addView(button);
        return linearLayout;
    }

    /**
     * Builds the verification code row: a label, an input field, the check code's image and a
     * "获取" link that requests a new check.
     */
    public final View createCodePanel() {
        // Relies on infoBackground and editBackground loaded earlier in show(); if it were called
        // before that loading, both would be null and these views would draw no background.
        LinearLayout panel = new LinearLayout(this.context);
        LayoutParams panelParams = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
        // Stored so getCodePanel can hand the panel to the listener classes.
        this.codePanel = panel;
        // Uses the same ImageLoader.marginMedium top margin as the info panel and phone row, so
        // the stacked panels are evenly spaced.
        panelParams.topMargin = ImageLoader.marginMedium;
        panelParams.leftMargin = 5;
        panelParams.rightMargin = 5;
        panel.setLayoutParams(panelParams);
        panel.setOrientation(LinearLayout.VERTICAL);
        panel.setPadding(10, 5, 10, 5);
        panel.setBackgroundDrawable(infoBackground);
        LinearLayout row = new LinearLayout(this.context);
        LayoutParams panelRowParams = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
        row.setPadding(10, 5, 10, 5);
        row.setLayoutParams(panelRowParams);
        row.setGravity(Gravity.CENTER_VERTICAL);
        TextView label = new TextView(this.context);

        label.setText("请输入验证码:");
        LayoutParams labelParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        labelParams.rightMargin = 6;
        labelParams.gravity = Gravity.CENTER_VERTICAL;
        label.setLayoutParams(labelParams);
        // -8289919 is the same int as 0xff818181, the grey used for the other labels in this
        // dialog.
        label.setTextColor(-8289919);
        label.setTextSize(ImageLoader.textSizeLarge);
        row.addView(label);
        // The row joins the panel now. The edit field, image and link below are appended to this
        // same row afterwards, giving the order label, field, image, link.
        panel.addView(row);

        //创建 获取 按钮
        codeLink = new TextView(this.context);
        LayoutParams codeParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

        //编辑框
        codeEditText = new EditText(this.context);
        LayoutParams editParams;
        // Field width follows density: up to 1.0 it is 30% of screenWidth and 30 px tall, up to
        // 1.5 it is 30% wide with wrapped height, and above 1.5 both sides wrap. For example, a
        // 480-pixel screen at density 1.0 gives a 144 by 30 field.
        if (GlobalConfig.density <= 1.0f) {
            editParams = new LayoutParams((int) (GlobalConfig.screenWidth * 0.30), 30);
        } else if (GlobalConfig.density <= 1.5f) {
            editParams = new LayoutParams((int) (GlobalConfig.screenWidth * 0.30), LayoutParams.WRAP_CONTENT);
        } else {
            editParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        }
        editParams.gravity = Gravity.CENTER_VERTICAL;
        codeEditText.setLayoutParams(editParams);
        codeEditText.setOnKeyListener(keyListener);
        codeEditText.setOnFocusChangeListener(focusListener);
        codeEditText.setCursorVisible(true);
        codeEditText.setFocusableInTouchMode(true);
        codeEditText.setBackgroundDrawable(editBackground);
        codeEditText.setTextSize(ImageLoader.textSizeLarge);
        codeEditText.setId(2);
        codeEditText.setHint("请输入验证码");
        // TYPE_NULL together with setFocusable(false) leaves the field, as built here, unable to
        // take focus or bring up the soft keyboard.
        codeEditText.setInputType(InputType.TYPE_NULL);
        codeEditText.setFocusable(false);

        row.addView(codeEditText);
        headerImage = new ImageView(this.context);
        // The image next to the field is read from authCallback.getLicenseImage() at build time;
        // the same ImageView is kept in headerImage and exposed through getHeaderImage.
        headerImage.setImageBitmap(authCallback.getLicenseImage());
        row.addView(headerImage);
        codeParams.gravity = Gravity.CENTER_VERTICAL;
        codeLink.setLayoutParams(codeParams);
        codeLink.setPadding(15, 1, 1, 1);
        codeLink.setText(Html.fromHtml("<u>获取</u>"));
        codeLink.setTextSize(ImageLoader.textSizeLarge);
        codeLink.setTextColor(Color.BLUE);
        // Tapping the underlined 获取 text runs GetCodeClickListener with this dialog.
        codeLink.setOnClickListener(new GetCodeClickListener(this));
        row.addView(codeLink);
        return panel;
    }

    @Override
    public final void show() {
        String path;
        String defPath;
        // initDialog runs first on every call. The drawable loads below are guarded by null
        // checks, so they happen only on the first show() or after an earlier load failed.
        initDialog();
        // Each nine-patch asset is loaded as a bitmap, and its chunk is passed to
        // NinePatchDrawable with an empty padding Rect. A null bitmap leaves the field null, so
        // the next show() tries again.
        if (ninePatchEdit == null) {
            Bitmap ninePatchBitmap = ImageLoader.loadBitmap(context, "mmiap/image/vertical/editbg.9.png");
            if (ninePatchBitmap != null) {
                byte[] chunk = ninePatchBitmap.getNinePatchChunk();
                NinePatch.isNinePatchChunk(chunk);
                ninePatchEdit = new NinePatchDrawable(ninePatchBitmap,
                        chunk, new Rect(), null);
            }
        }

        if (editBackground == null) {
            path = "mmiap/image/vertical/editbg_a.9.png";

            Bitmap ninePatchBitmap = ImageLoader.loadBitmap(context, path);
            if (ninePatchBitmap != null) {
                byte[] chunk = ninePatchBitmap.getNinePatchChunk();
                NinePatch.isNinePatchChunk(chunk);
                editBackground = new NinePatchDrawable(ninePatchBitmap,
                        chunk, new Rect(), null);
            }
        }

        if (infoBackground == null) {
            path = "mmiap/image/vertical/infobg.9.png";
            Bitmap ninePatchBitmap = ImageLoader.loadBitmap(context, path);
            if (ninePatchBitmap != null) {
                byte[] chunk = ninePatchBitmap.getNinePatchChunk();
                NinePatch.isNinePatchChunk(chunk);
                infoBackground = new NinePatchDrawable(ninePatchBitmap,
                        chunk, new Rect(), null);
            }
        }

        // rowBackground, panelBackground, lineBackground and linkBackground each load the same
        // infobg asset in a separate step, so every field holds its own drawable instance.
        if (rowBackground == null) {
            defPath = "mmiap/image/vertical/infobg.9.png";

            Bitmap ninePatchBitmap = ImageLoader.loadBitmap(context, defPath);
            if (ninePatchBitmap != null) {
                byte[] chunk = ninePatchBitmap.getNinePatchChunk();
                NinePatch.isNinePatchChunk(chunk);
                rowBackground = new NinePatchDrawable(ninePatchBitmap,
                        chunk, new Rect(), null);
            }
        }

        if (panelBackground == null) {
            defPath = "mmiap/image/vertical/infobg.9.png";
            Bitmap ninePatchBitmap = ImageLoader.loadBitmap(context, defPath);
            if (ninePatchBitmap != null) {
                byte[] chunk = ninePatchBitmap.getNinePatchChunk();
                NinePatch.isNinePatchChunk(chunk);
                panelBackground = new NinePatchDrawable(ninePatchBitmap,
                        chunk, new Rect(), null);
            }
        }

        if (lineBackground == null) {
            defPath = "mmiap/image/vertical/infobg.9.png";
            Bitmap ninePatchBitmap = ImageLoader.loadBitmap(context, defPath);
            if (ninePatchBitmap != null) {
                byte[] chunk = ninePatchBitmap.getNinePatchChunk();
                NinePatch.isNinePatchChunk(chunk);
                lineBackground = new NinePatchDrawable(ninePatchBitmap,
                        chunk, new Rect(), null);
            }
        }

        // Unlike the nine-patch fields, this drawable is rebuilt on every show() from
        // createBorderDrawable. It uses cornerRadius for all four corners and the color
        // 0xffd4d5d8.
        this.scrollBackground = createBorderDrawable(cornerRadius, cornerRadius, cornerRadius, cornerRadius, 0xffd4d5d8);
        if (linkBackground == null) {
            defPath = "mmiap/image/vertical/infobg.9.png";
            Bitmap ninePatchBitmap = ImageLoader.loadBitmap(this.context, defPath);
            if (ninePatchBitmap != null) {
                byte[] chunk = ninePatchBitmap.getNinePatchChunk();
                NinePatch.isNinePatchChunk(chunk);
                linkBackground = new NinePatchDrawable(ninePatchBitmap,
                        chunk, new Rect(), null);
            }
        }

        if (buttonBackground == null) {
            defPath = "mmiap/image/vertical/get_verificationcode_press.9.png";
            Bitmap ninePatchBitmap = ImageLoader.loadBitmap(context, defPath);
            if (ninePatchBitmap != null) {
                byte[] chunk = ninePatchBitmap.getNinePatchChunk();
                NinePatch.isNinePatchChunk(chunk);
                buttonBackground = new NinePatchDrawable(ninePatchBitmap,
                        chunk, new Rect(), null);
            }
        }

        // ImageLoader.enabledFlag picks between the two layouts below; the same flag also narrows
        // the confirm button in createConfirmButton.
        scrollable = ImageLoader.enabledFlag;
        LayoutParams linearLayoutParams;
        if (scrollable) {
            // Every show() builds a fresh tree, so all view fields, such as infoPanel, phoneRow
            // and codePanel, are replaced, and references taken earlier point at detached views.
            this.mainLayout = new ContentLayout(this.context, this);
            linearLayoutParams = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
            this.mainLayout.setOrientation(LinearLayout.VERTICAL);
            this.mainLayout.setLayoutParams(linearLayoutParams);

            // 计费点id的前三位决定头部的样式
            String orderId = GlobalConfig.getOrderId();
            // type stays -1 for a null or blank order id or an unrecognized prefix; an order id
            // starting with 101 gives type 1.
            int type = -1;
            if (orderId != null && orderId.trim().length() > 0) {
                String prefixFlag = orderId.substring(0, 3);
                if (prefixFlag.equals("101")) {
                    type = 1;
                } else if (prefixFlag.equals("110")) {
                    type = 0;
                } else if (prefixFlag.equals("111")) {
                    type = 2;
                }
            }
            // Only type 1 gets the banner, with no header or close button; types 0, 2 and -1 all
            // get the header plus the close button wired to clickListener.
            if (1 != type) {
                this.mainLayout.addView(this.createHeaderView(this.context));
                this.mainLayout.addView(this.createCloseButton(this.context, clickListener));
            } else {
                this.mainLayout.addView(this.createBannerView(this.context));
            }

            // This branch packs up to three items per row; the other branch uses createInfoPanel,
            // which puts at most two in a row.
            infoPanel = createInfoPanelPairs();
            this.mainLayout.addView(infoPanel);
            this.mainLayout.addView(createPhoneRow());

            //处理已有套餐的情况
            if (alreadyBought) {
                // In the already-bought case the notice replaces the code input, so codePanel,
                // codeEditText and headerImage are not rebuilt on this call.
                this.mainLayout.addView(createReasonPanel());
            } else {
                this.mainLayout.addView(createCodePanel());
            }

            // Passes the button created in the constructor, or the one installed through
            // setConfirmButton, together with confirmListener.
            this.mainLayout.addView(createConfirmButton(confirmButton, confirmListener, "确 认"));

            // The notice is added only when BaseDialog.getRecordText() is non-empty, and its link
            // target is BaseDialog.getRecordUrl().
            String recordText = BaseDialog.getRecordText();
            if (!TextUtils.isEmpty(recordText)) {
                this.mainLayout.addView(createNoticeView(recordText, BaseDialog.getRecordUrl()));
            }

            footerView = createFooterView(context);
            this.mainLayout.addView(footerView);
            this.scrollView = new ScrollView(this.context);

            LayoutParams scrollableLayoutParams = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
            this.scrollView.setLayoutParams(scrollableLayoutParams);
            // fillViewport stretches mainLayout to the dialog height when the content is shorter
            // than the available space.
            this.scrollView.setFillViewport(true);
            this.scrollView.setBackgroundDrawable(this.scrollBackground);
            this.scrollView.addView(this.mainLayout);

            this.setContentView(this.scrollView);
        } else {
            // Same sequence as above, except that the header and close button are always added and
            // the info panel comes from createInfoPanel.
            this.mainLayout = new ContentLayout(this.context, this);
            linearLayoutParams = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
            this.mainLayout.setOrientation(LinearLayout.VERTICAL);
            this.mainLayout.setLayoutParams(linearLayoutParams);
            this.mainLayout.addView(this.createHeaderView(this.context));
            this.mainLayout.addView(this.createCloseButton(this.context, clickListener));
            infoPanel = createInfoPanel();
            this.mainLayout.addView(this.infoPanel);

            this.mainLayout.addView(createPhoneRow());

            if (alreadyBought) {
                mainLayout.addView(createReasonPanel());
            } else {
                mainLayout.addView(createCodePanel());
            }

            mainLayout.addView(createConfirmButton(confirmButton, confirmListener, "确 认"));

            String recordText = BaseDialog.getRecordText();
            if (!TextUtils.isEmpty(recordText)) {
                mainLayout.addView(createNoticeView(recordText, BaseDialog.getRecordUrl()));
            }

            footerView = createFooterView(context);
            mainLayout.addView(footerView);

            LayoutParams mLayoutParams = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
            this.scrollView = new ScrollView(this.context);
            this.scrollView.setLayoutParams(mLayoutParams);
            this.scrollView.setFillViewport(true);
            this.scrollView.setBackgroundDrawable(scrollBackground);
            this.scrollView.addView(mainLayout);
            this.setContentView(this.scrollView);
        }
        //不允许点击空白处自动关闭
        this.setCancelable(false);
        // Shown only after setContentView and setCancelable(false), so the full tree is in place
        // and the back key or a touch outside cannot cancel the dialog. Closing has to go through
        // the listeners, such as the close button, in layouts that have it.
        super.show();
    }

    /**
     * 创建计费信息布局：首行和末两行各显示一项，其余每行两项
     */
    private View createInfoPanel() {
        // Reads items in key-list order. The first item, the last item and the second-to-last item
        // each get a row of their own, and the rest are paired. Trace with 5 items: index 0
        // single; index 1 pairs with 2 and index jumps to 2; index 3 single; index 4 single,
        // giving rows [0], [1,2], [3], [4].
        LinearLayout panel = new LinearLayout(this.context);
        LayoutParams panelParams = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
        panelParams.topMargin = ImageLoader.marginMedium;
        panelParams.leftMargin = 5;
        panelParams.rightMargin = 5;
        panel.setLayoutParams(panelParams);
        panel.setOrientation(LinearLayout.VERTICAL);
        panel.setPadding(5, 0, 5, 0);
        panel.setBackgroundDrawable(lineBackground);
        View panelView = null;
        // Loaded once per panel; a null result makes createImageView return dividers without a
        // background.
        Bitmap dividerBitmap = ImageLoader.loadBitmap(this.context, "mmiap/image/vertical/infoline.png");
        PayCodeInfo mPayCodeInfo = BaseDialog.getPayCodeInfo();
        Bundle infoBundle = mPayCodeInfo.getInfoBundle();
        ArrayList<String> keyList = mPayCodeInfo.getKeyList();
        int infoSize = infoBundle.size();
        for (int index = 0; index < infoSize; index++) {
            // Each key from getKeyList() is looked up in the bundle and cast to ViewItemInfo, so
            // the list order, not the bundle's, sets the display order, and every value must be a
            // ViewItemInfo.
            ViewItemInfo mViewItemInfo = (ViewItemInfo) infoBundle.get(keyList.get(index));
            if (index == 0) {
                panelView = this.createInfoRow(mViewItemInfo);
            } else if (index == (infoSize - 1)) {
                panelView = this.createInfoRow(mViewItemInfo);
            } else if (index == (infoSize - 2)) {
                panelView = this.createInfoRow(mViewItemInfo);
            } else {
                // The pre-increment consumes the partner item, so the loop's own increment then
                // moves past it.
                panelView = this.createInfoRowPair(mViewItemInfo, (ViewItemInfo) infoBundle.get(keyList.get(++index)));
            }
            panel.addView(panelView);
            // A divider follows every row except the one ending at the last item, so dividers only
            // sit between rows.
            if (index != (infoSize - 1)) {
                ImageView divider = this.createImageView(dividerBitmap);
                panel.addView(divider);
            }
        }
        return panel;
    }

    /**
     * Builds the phone row: a label and the current number, then either an input field when no
     * number is stored or the underlined 更改 link when one is. The field and the link are both
     * always created and kept in fields, but only one of them is added to the row.
     */
    private View createPhoneRow() {
        LinearLayout row = new LinearLayout(this.context);
        this.phoneRow = row;
        row.setOrientation(LinearLayout.HORIZONTAL);
        LayoutParams rowParams = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
        rowParams.topMargin = ImageLoader.marginMedium;
        rowParams.leftMargin = 5;
        rowParams.rightMargin = 5;
        row.setLayoutParams(rowParams);
        row.setGravity(Gravity.CENTER_VERTICAL);
        row.setBackgroundDrawable(rowBackground);

        TextView labelTextView = new TextView(this.context);
        LayoutParams labelLayoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        labelLayoutParams.rightMargin = 3;
        labelTextView.setPadding(10, 10, 10, 10);
        labelTextView.setLayoutParams(labelLayoutParams);
        labelTextView.setText("手机号码:");
        labelTextView.setTextColor(0xff818181);
        labelTextView.setTextSize(ImageLoader.textSizeLarge);
        row.addView(labelTextView);

        TextView phoneView = new TextView(this.context);
        phoneView.setTextSize(ImageLoader.textSizeLarge);
        LayoutParams phoneLayoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        phoneView.setLayoutParams(phoneLayoutParams);
        // A null phone leaves this text view empty.
        phoneView.setText(this.phone);
        phoneView.setTextColor(Color.BLACK);
        row.addView(phoneView);
        this.phoneLabel = phoneView;
        LayoutParams mLayoutParams;
        row.setWeightSum(1);
        changeLink = new TextView(this.context);
        mLayoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        changeLink.setLayoutParams(mLayoutParams);
        changeLink.setPadding(15, 1, 1, 1);
        changeLink.setText(Html.fromHtml("<u>更改</u>"));
        changeLink.setTextSize(ImageLoader.textSizeLarge);
        changeLink.setTextColor(Color.BLUE);
        changeLink.setOnClickListener(new ChangeClickListener(this));

        phoneEditText = new EditText(this.context);
        LayoutParams editPhoneParams;
        // Width rules: density up to 1.0 gives 30% of screenWidth by 30 px, exactly 1.5 gives 40%
        // by 30 px, between 1.0 and 1.5 gives 30% with wrapped height, and above 1.5 both sides
        // wrap. The equality test comes before the <= 1.5 test, so 1.5 itself gets 40%; an
        // 800-pixel screen at 1.5 gives 320 by 30.
        if (GlobalConfig.density <= 1.0f) {
            editPhoneParams = new LayoutParams((int) (GlobalConfig.screenWidth * 0.30), 30);
        } else if (GlobalConfig.density == 1.5f) {
            editPhoneParams = new LayoutParams((int) (GlobalConfig.screenWidth * 0.40), 30);
        } else if (GlobalConfig.density <= 1.5f) {
            editPhoneParams = new LayoutParams((int) (GlobalConfig.screenWidth * 0.30), LayoutParams.WRAP_CONTENT);
        } else {
            editPhoneParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        }
        editPhoneParams.gravity = Gravity.CENTER_VERTICAL;
        phoneEditText.setLayoutParams(editPhoneParams);
        phoneEditText.setOnKeyListener(keyListener);
        phoneEditText.setOnFocusChangeListener(focusListener);
        // Only the phone field gets the touch listener; the code field has only the key and focus
        // listeners.
        phoneEditText.setOnTouchListener(touchListener);
        phoneEditText.setCursorVisible(true);
        phoneEditText.setFocusableInTouchMode(true);
        phoneEditText.setBackgroundDrawable(editBackground);
        phoneEditText.setId(2);
        phoneEditText.setTextSize(ImageLoader.textSizeLarge);
        phoneEditText.setHint("请输入手机号码");
        phoneEditText.setInputType(InputType.TYPE_NULL);
        // A stored non-empty number shows the change link, so editing has to start from that link.
        // A null or empty number shows the input field straight away.
        if (this.phone == null || this.phone.length() <= 0) {
            row.addView(phoneEditText);
        } else {
            row.addView(changeLink);
        }
        return row;
    }

    /**
     * 提示该手机号已购买过此商品
     */
    private View createReasonPanel() {
        // Shown in place of the code panel when alreadyBought is set. It uses rowBackground like
        // the phone row and is stored in reasonPanel, which getReasonPanel returns.
        LinearLayout row = new LinearLayout(this.context);
        row.setOrientation(LinearLayout.HORIZONTAL);
        LayoutParams rowParams = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
        rowParams.topMargin = ImageLoader.marginMedium;
        rowParams.leftMargin = 5;
        rowParams.rightMargin = 5;
        row.setLayoutParams(rowParams);
        row.setGravity(Gravity.CENTER_VERTICAL);
        row.setBackgroundDrawable(rowBackground);

        TextView labelTextView = new TextView(this.context);
        LayoutParams labelLayoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        labelLayoutParams.rightMargin = 3;
        labelTextView.setPadding(10, 10, 10, 10);
        labelTextView.setLayoutParams(labelLayoutParams);
        labelTextView.setText("该手机号已购买过此商品,可以继续使用,如果这不是你的手机号,请更改.");
        labelTextView.setTextColor(0xff818181);
        labelTextView.setTextSize(ImageLoader.textSizeLarge);

        row.addView(labelTextView);
        this.reasonPanel = row;
        return row;
    }

    /**
     * 创建计费信息布局，每行最多显示三项
     */
    private View createInfoPanelPairs() {
        // Packs items in key-list order. Items 0 and 1 always share the first row; after that, the
        // number of items left after the current one picks the layout, and the last item always
        // stands alone. With 6 items: [0,1], then three remain at index 2 giving [2,3,4], then
        // [5]. With 5: [0,1], [2,3], [4]; with 4: [0,1], [2], [3].
        LinearLayout panel = new LinearLayout(this.context);
        LayoutParams panelParams = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
        panelParams.topMargin = ImageLoader.marginMedium;
        panelParams.leftMargin = 5;
        panelParams.rightMargin = 5;
        panel.setLayoutParams(panelParams);
        panel.setOrientation(LinearLayout.VERTICAL);
        panel.setPadding(5, 0, 5, 0);
        panel.setBackgroundDrawable(lineBackground);
        View panelView = null;
        Bitmap dividerBitmap = ImageLoader.loadBitmap(this.context, "mmiap/image/vertical/infoline.png");
        PayCodeInfo mPayCodeInfo = BaseDialog.getPayCodeInfo();
        Bundle infoBundle = mPayCodeInfo.getInfoBundle();
        ArrayList<String> keyList = mPayCodeInfo.getKeyList();
        int infoSize = infoBundle.size();
        for (int index = 0; index < infoSize; index++) {
            ViewItemInfo mViewItemInfo = (ViewItemInfo) infoBundle.get(keyList.get(index));
            if (index == 0) {
                panelView = this.createInfoRowPair(mViewItemInfo, (ViewItemInfo) infoBundle.get(keyList.get(++index)));
            } else if (index == (infoSize - 1)) {
                panelView = this.createInfoRow(mViewItemInfo);
            } else {
                // infoSize - index - 1 is how many items follow the current one. With 1, the
                // current item stays alone so the last item still gets its own row; with 2, it is
                // paired with the next; with 3 or more, three go into one row.
                switch ((infoSize - index) - 1) {
                    case 1:
                        panelView = this.createInfoRow(mViewItemInfo);
                        break;
                    case 2:
                        ViewItemInfo mViewItemInfo1 = (ViewItemInfo) infoBundle.get(keyList.get(++index));
                        panelView = this.createInfoRowPair(mViewItemInfo, mViewItemInfo1);
                        break;
                    // Three cells of weight 1 share the row equally, and the two pre-increments
                    // consume both partner items.
                    default:
                        ViewItemInfo mPViewItemInfo1 = (ViewItemInfo) infoBundle.get(keyList.get(++index));
                        ViewItemInfo mPViewItemInfo2 = (ViewItemInfo) infoBundle.get(keyList.get(++index));
                        LinearLayout row = new LinearLayout(context);
                        LayoutParams rowLayoutParams = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
                        row.setPadding(10, 5, 10, 5);
                        row.setLayoutParams(rowLayoutParams);
                        // One wrap-content params object is shared by all three labels in this
                        // row.
                        LayoutParams cellParam = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                        row.addView(createInfoCell(mViewItemInfo, cellParam));
                        row.addView(createInfoCell(mPViewItemInfo1, cellParam));
                        row.addView(createInfoCell(mPViewItemInfo2, cellParam));
                        panelView = row;
                        break;

                }
            }
            panel.addView(panelView);
            // Same divider rule as in createInfoPanel: no divider after the row that ends at the
            // last item.
            if (index != (infoSize - 1)) {
                ImageView divider = this.createImageView(dividerBitmap);
                panel.addView(divider);
            }
        }
        return panel;
    }

    /**
     * Because of the cached drawable the first bitmap wins: later calls reuse imageBackground even
     * when given a different bitmap, and a null bitmap gives a divider with no background.
     */
    private ImageView createImageView(Bitmap bitmapSrc) {
        ImageView divider = new ImageView(context);
        LayoutParams dividerParams = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
        divider.setLayoutParams(dividerParams);
        if (bitmapSrc != null) {
            if (imageBackground == null) {
                imageBackground = new BitmapDrawable(bitmapSrc);
            }
            divider.setBackgroundDrawable(imageBackground);
        }
        return divider;
    }

    /**
     * Builds one equal-weight cell (width 0, weight 1) holding a label with the caller's params
     * and a single-line marquee value; it is used for the three-item rows.
     */
    private LinearLayout createInfoCell(ViewItemInfo mViewItemInfo, LayoutParams cellParam) {
        LinearLayout cell = new LinearLayout(context);

        LayoutParams cellLayoutParam = new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1);
        cell.setOrientation(LinearLayout.HORIZONTAL);
        cell.setLayoutParams(cellLayoutParam);
        TextView leftLabelTextView = new TextView(context);
        leftLabelTextView.setText(mViewItemInfo.label);
        leftLabelTextView.setLayoutParams(cellParam);
        leftLabelTextView.setTextColor(mViewItemInfo.labelColor);
        leftLabelTextView.setTextSize(ImageLoader.textSizeLarge);
        cell.addView(leftLabelTextView);
        MarqueeTextView leftValueTextViw = new MarqueeTextView(context);
        LayoutParams leftValueTextViwParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        leftValueTextViw.setLayoutParams(leftValueTextViwParams);
        leftValueTextViw.setTextSize(ImageLoader.textSizeLarge);
        leftValueTextViw.setSingleLine(true);
        leftValueTextViw.setText(mViewItemInfo.value);
        leftValueTextViw.setSingleLine();
        leftValueTextViw.setEllipsize(TruncateAt.valueOf("MARQUEE"));
        leftValueTextViw.setMarqueeRepeatLimit(-1);
        leftValueTextViw.setTextColor(mViewItemInfo.valueColor);
        cell.addView(leftValueTextViw);
        return cell;
    }

    /**
     * Only delegates to the base class; nothing held by this dialog is released here.
     */
    @Override
    public final void dismiss() {
        super.dismiss();
    }

    /**
     * Like dismiss, this adds no work beyond the base class.
     */
    @Override
    protected final void onStop() {
        super.onStop();
    }

}
