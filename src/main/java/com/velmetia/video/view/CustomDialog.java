/*
 * Builds a custom dialog from its own layout: setters and the nested Builder only store title,
 * message, buttons, checkbox and custom-view settings in fields, and nothing touches views until
 * the dialog is shown. The first show() runs onCreate, which inflates dialog_custom_layout, looks
 * up the views and sizes the main container either as a centred box or as a bottom-aligned
 * full-width sheet. show() then copies every stored setting onto those views, hiding any piece
 * whose text is empty. Button clicks go through the one onClick handler, which calls the stored
 * listener and then dismisses unless auto-dismiss was turned off. Settings changed after show()
 * take effect only on the next show().
 */
package com.velmetia.video.view;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.velmetia.video.R;
import com.calterio.base.MainSDK;

/**
 * 自定义的Dialog
 */
public class CustomDialog extends AlertDialog implements View.OnClickListener {

    /**
     * Custom content set directly; setupCustom replaces it with the inflated layout when
     * mCustomViewLayoutId is positive.
     */
    private View mCustomView;
    /**
     * Layout resource for the custom panel; 0 or less means no layout is inflated.
     */
    private int mCustomViewLayoutId;
    private CharSequence mMessage;
    private CharSequence mTitle;
    private CharSequence mPositiveButtonText;
    private OnClickListener mPositiveButtonListener;
    private CharSequence mNegativeButtonText;
    private OnClickListener mNegativeButtonListener;
    private CharSequence mCheckBoxText;
    private CheckBoxClickListener mCheckBoxClickListener;
    /**
     * Title text size in dip; 0 keeps the size from the layout.
     */
    private int titleSize;
    /**
     * Message text size in dip; 0 keeps the size from the layout.
     */
    private int messageSize;
    /**
     * Passed to setGravity in onCreate; it stays 0 unless setMessageGravity is called, while the
     * Builder always passes its own value, Gravity.LEFT by default.
     */
    private int messageGravity;
    private boolean messageSelectable = false;
    private boolean messageLinked = false;
    private boolean isCancelable = true;
    private boolean autoDismiss = true;//默认按钮点击后自动dismiss
    private boolean showCheckBox = false;//默认不显示checkbox

    /**
     * Outer box of the dialog content; its width and height cap are set in onCreate.
     */
    private MaxHeightLayout mainContainer;
    private FrameLayout mCustomPanel;
    private TextView mTitleView;
    private TextView mMessageView;
    private TextView mPositiveBtn;
    private TextView mNegativeBtn;
    private CheckBox mCheckBox;
    /**
     * Only touched in half-screen mode, where it is given a white background.
     */
    private View bottomContainer;
    private boolean showHalfScreen = false;//是否显示半屏弹窗

    /**
     * Computed once when the class is loaded, e.g. a 1080-pixel-wide screen gives 864.
     */
    public static final int DIALOG_WIDTH = (int) (MainSDK.getScreenWidth() * 0.8);
    /**
     * Used as the height cap of mainContainer, e.g. a 2400-pixel-tall screen gives 1680.
     */
    public static final int DIALOG_HEIGHT = (int) (MainSDK.getScreenHeight() * 0.7);

    /**
     * Uses the FullScreenDialog theme, which is also what Builder.create uses.
     */
    protected CustomDialog(Context context) {
        this(context, R.style.FullScreenDialog);
    }

    protected CustomDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    protected CustomDialog(Context context, boolean cancelable, OnCancelListener cancelListener) {
        this(context, R.style.FullScreenDialog);
        setCancelable(cancelable);
        setOnCancelListener(cancelListener);
    }

    @Override
    public void setCancelable(boolean flag) {
        super.setCancelable(flag);
        // Kept locally as well so the dialog's own field matches the value given to the platform.
        isCancelable = flag;
    }

    @Override
    public void setMessage(CharSequence message) {
        // Only stored; the view is filled in show(), so this overrides AlertDialog's own message
        // handling.
        mMessage = message;
    }

    @Override
    public void setTitle(CharSequence title) {
        // Only stored; show() hides the title view when this is empty.
        mTitle = title;
    }

    public void setTitleSize(int titleSize) {
        this.titleSize = titleSize;
    }

    public void setMessageSize(int messageSize) {
        this.messageSize = messageSize;
    }

    public void setMessageGravity(int messageGravity) {
        this.messageGravity = messageGravity;
    }

    public void setMessageSelectable(boolean selectable) {
        messageSelectable = selectable;
    }

    public void setMessageLinked(boolean linked) {
        messageLinked = linked;
    }

    public void setPositiveButton(CharSequence text, final OnClickListener listener) {
        mPositiveButtonText = text;
        mPositiveButtonListener = listener;
    }

    public void setNegativeButton(CharSequence text, final OnClickListener listener) {
        mNegativeButtonText = text;
        mNegativeButtonListener = listener;
    }

    /**
     * showCheckBox is unboxed into a primitive field, so it must not be null; the box appears only
     * if the text is non-empty as well.
     */
    public void setCheckBox(CharSequence checkBoxText, Boolean showCheckBox, CheckBoxClickListener checkBoxClickListener) {
        mCheckBoxText = checkBoxText;
        this.showCheckBox = showCheckBox;
        mCheckBoxClickListener = checkBoxClickListener;
    }

    public void setShowHalfScreen(boolean showHalfScreen) {
        this.showHalfScreen = showHalfScreen;
    }

    public void setAutoDismiss(boolean autoDismiss) {
        this.autoDismiss = autoDismiss;
    }

    /**
     * Ignored by setupCustom whenever a positive layout id has also been set.
     */
    public void setView(View view) {
        mCustomView = view;
    }

    public void setView(int layoutId) {
        mCustomViewLayoutId = layoutId;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Edits the window's attribute object for full screen width and full height, before the
        // content is set.
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.width = MainSDK.getScreenWidth();

        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        setContentView(R.layout.dialog_custom_layout);

        // These lookups need setContentView to have run first; show() relies on them, which is why
        // the first show() must create the dialog before setupCustom runs.
        mainContainer = findViewById(R.id.mainContainer);
        bottomContainer = findViewById(R.id.bottomContent);
        mTitleView = findViewById(R.id.titleView);
        mMessageView = findViewById(R.id.messageView);
        mMessageView.setGravity(messageGravity);
        mPositiveBtn = findViewById(R.id.positiveBtn);
        mPositiveBtn.setOnClickListener(this);
        mNegativeBtn = findViewById(R.id.negativeBtn);
        mNegativeBtn.setOnClickListener(this);
        mCustomPanel = findViewById(R.id.customPanel);
        mCheckBox = findViewById(R.id.checkbox);
        // Chooses between the bottom sheet and the centred box; both cap the height at
        // DIALOG_HEIGHT.
        if (showHalfScreen) {
            setContainerHalfScreen();
        } else {
            setContainerBounds();
        }

    }

    /**
     * Centred mode: width fixed at 80% of the screen, height grows with content up to 70% of the
     * screen through MaxHeightLayout.
     */
    private void setContainerBounds() {
        ViewGroup.LayoutParams lp = mainContainer.getLayoutParams();
        lp.width = DIALOG_WIDTH;
        mainContainer.setLayoutParams(lp);
        mainContainer.setMaxHeight(DIALOG_HEIGHT);
    }

    /**
     * The cast requires mainContainer's parent in dialog_custom_layout to be a RelativeLayout;
     * otherwise it throws ClassCastException.
     */
    private void setContainerHalfScreen() {
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mainContainer.getLayoutParams();
        lp.width = MainSDK.getScreenWidth();

        // Removing the centring rule is needed for ALIGN_PARENT_BOTTOM to pin the container to the
        // bottom edge.
        lp.removeRule(RelativeLayout.CENTER_IN_PARENT);
        lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

        mainContainer.setLayoutParams(lp);
        mainContainer.setMaxHeight(DIALOG_HEIGHT);
        bottomContainer.setBackgroundColor(Color.WHITE);
    }


    @Override
    public void show() {
        // super.show() has to come first: on the first call it runs onCreate, and the view fields
        // used below are null until then.
        super.show();
        setupCustom();
        if (!TextUtils.isEmpty(mTitle)) {
            mTitleView.setVisibility(View.VISIBLE);
            mTitleView.setText(mTitle);
        } else {
            mTitleView.setVisibility(View.GONE);
        }
        // A size of 0 means none was set, so the text keeps the size from the layout.
        if (titleSize != 0) {
            mTitleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, titleSize);
        }
        if (!TextUtils.isEmpty(mMessage)) {
            mMessageView.setVisibility(View.VISIBLE);
            mMessageView.setText(mMessage);
        } else {
            mMessageView.setVisibility(View.GONE);
        }
        if (messageSize != 0) {
            mMessageView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, messageSize);
        }
        mMessageView.setTextIsSelectable(messageSelectable);
        // LinkMovementMethod makes link spans in the message clickable; without it they show but
        // do not react to taps.
        if (messageLinked) {
            mMessageView.setMovementMethod(LinkMovementMethod.getInstance());
        }

        // Both a non-empty text and the showCheckBox flag are needed; the listener fires on every
        // change of the checked state with the dialog and the new state.
        if (!TextUtils.isEmpty(mCheckBoxText) && showCheckBox) {
            mCheckBox.setVisibility(View.VISIBLE);
            mCheckBox.setText(mCheckBoxText);
            mCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (null != mCheckBoxClickListener) {
                        mCheckBoxClickListener.onClick(CustomDialog.this, isChecked);
                    }
                }
            });
        } else {
            mCheckBox.setVisibility(View.GONE);
        }

        // Each button is shown only when its text is non-empty; a button with text but a null
        // listener still dismisses the dialog on click when autoDismiss is on.
        if (!TextUtils.isEmpty(mPositiveButtonText)) {
            mPositiveBtn.setVisibility(View.VISIBLE);
            mPositiveBtn.setText(mPositiveButtonText);
        } else {
            mPositiveBtn.setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(mNegativeButtonText)) {
            mNegativeBtn.setVisibility(View.VISIBLE);
            mNegativeBtn.setText(mNegativeButtonText);
        } else {
            mNegativeBtn.setVisibility(View.GONE);
        }
    }

    /**
     * The inflated layout takes precedence over a directly set view: with a positive layout id,
     * mCustomView is replaced before the panel is filled.
     */
    private void setupCustom() {
        View customView = null;
        if (mCustomViewLayoutId > 0) {
            // Passing the panel with attachToRoot false lets the root's XML layout attributes
            // produce layout params without adding the view yet.
            customView = LayoutInflater.from(getContext()).inflate(mCustomViewLayoutId, mCustomPanel, false);
            if (customView != null) {
                mCustomView = customView;
            }
        }
        if (mCustomView != null) {
            // Clearing first means a second show() re-adds the content once instead of stacking
            // it.
            mCustomPanel.removeAllViews();
            // Content without layout params fills the panel in both directions.
            mCustomPanel.addView(mCustomView, mCustomView.getLayoutParams() == null ?
                    new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT) :
                    mCustomView.getLayoutParams());
        } else {
            // With no custom content the panel is collapsed so it takes no space.
            mCustomPanel.setVisibility(View.GONE);
        }

        //自定义view含输入控件时允许弹出键盘
        checkCanTextInput(mCustomView);
    }

    /**
     * FLAG_ALT_FOCUSABLE_IM decides whether the window can interact with the soft keyboard: it is
     * cleared when the custom content holds a text editor so the keyboard can come up, and set
     * otherwise.
     */
    private void checkCanTextInput(View view) {
        if (view == null) {
            return;
        }

        Window window = getWindow();
        if (window == null) {
            return;
        }

        if (canTextInput(view)) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        } else {
            window.setFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM, WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        }
    }

    /**
     * 检测自定义view里面是否有输入控件
     */
    private boolean canTextInput(View v) {
        // Depth-first search: a view that reports itself as a text editor ends the search with
        // true right away.
        if (v.onCheckIsTextEditor()) {
            return true;
        }

        if (!(v instanceof ViewGroup)) {
            return false;
        }

        ViewGroup vg = (ViewGroup) v;
        int i = vg.getChildCount();
        // Walks the children from last to first and stops at the first subtree holding an editor;
        // leaf views that are not editors give false.
        while (i > 0) {
            i--;
            v = vg.getChildAt(i);
            if (canTextInput(v)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void onClick(View v) {
        // Only the two buttons are registered with this listener in onCreate, so the id tells
        // which one was tapped.
        int id = v.getId();
        if (id == R.id.positiveBtn) {
            if (null != mPositiveButtonListener) {
                mPositiveButtonListener.onClick(this, BUTTON_POSITIVE);
            }
        } else if (id == R.id.negativeBtn) {
            if (null != mNegativeButtonListener) {
                mNegativeButtonListener.onClick(this, BUTTON_NEGATIVE);
            }
        }
        // Runs after the listener, so the listener still sees a showing dialog; with autoDismiss
        // off the caller has to dismiss it.
        if (autoDismiss) {
            dismiss();
        }
    }

    /**
     * 勾选状态变化回调
     */
    public interface CheckBoxClickListener {
        /**
         * Receives the dialog and the new checked state.
         */
        void onClick(DialogInterface dialog, boolean ischecked);
    }

    /**
     * 自定义Dialog的Builder
     */
    public static class Builder extends AlertDialog.Builder {

        private View mCustomView;
        private int mCustomViewLayoutId;
        private CharSequence mMessage;
        private CharSequence mTitle;
        private CharSequence mPositiveButtonText;
        private OnClickListener mPositiveButtonListener;
        private CharSequence mNegativeButtonText;
        private OnClickListener mNegativeButtonListener;
        private CharSequence mCheckBoxText;
        private CheckBoxClickListener mCheckBoxClickListener;
        private int mTitleSize;
        private int mMessageSize;
        /**
         * Unlike the dialog's own default of 0, the Builder always sends this gravity, so messages
         * built through it are left-aligned unless changed.
         */
        private int mMessageGravity = Gravity.LEFT;
        private boolean messageSelectable = false;
        private boolean messageLinked = false;
        private boolean isCancelable = true;
        private boolean autoDismiss = true;//默认按钮点击后自动dismiss
        /**
         * Has an effect only when setCheckBox is called with non-empty text, since create forwards
         * the checkbox settings only then.
         */
        private Boolean showCheckBox = true;//默认显示checkbox
        private boolean isHalfScreen = false;//是否半屏弹窗

        public Builder(Context context) {
            super(context);
        }

        @Override
        public Builder setTitle(CharSequence title) {
            mTitle = title;
            return this;
        }

        @Override
        public Builder setTitle(int titleId) {
            // getText keeps any styling of the resource, while setMessage(int) below uses
            // getString, which returns plain text.
            mTitle = getContext().getText(titleId);
            return this;
        }

        public Builder setTitle(CharSequence title, int titleSize) {
            mTitle = title;
            mTitleSize = titleSize;
            return this;
        }

        @Override
        public Builder setMessage(CharSequence message) {
            mMessage = message;
            return this;
        }

        @Override
        public Builder setMessage(int messageId) {
            mMessage = getContext().getString(messageId);
            return this;
        }

        public Builder setMessage(CharSequence message, int messageSize) {
            mMessage = message;
            mMessageSize = messageSize;
            return this;
        }

        public Builder setMessageGravity(int gravity) {
            mMessageGravity = gravity;
            return this;
        }

        public Builder setMessageSelectable(boolean selectable) {
            messageSelectable = selectable;
            return this;
        }

        public Builder setMessageLinked(boolean linked) {
            messageLinked = linked;
            return this;
        }

        @Override
        public Builder setView(View view) {
            mCustomView = view;
            return this;
        }

        @Override
        public Builder setView(int layoutId) {
            mCustomViewLayoutId = layoutId;
            return this;
        }

        @Override
        public Builder setPositiveButton(CharSequence text, final OnClickListener listener) {
            mPositiveButtonText = text;
            mPositiveButtonListener = listener;
            return this;
        }

        @Override
        public Builder setPositiveButton(int textId, final OnClickListener listener) {
            mPositiveButtonText = getContext().getString(textId);
            mPositiveButtonListener = listener;
            return this;
        }

        @Override
        public Builder setNegativeButton(CharSequence text, final OnClickListener listener) {
            mNegativeButtonText = text;
            mNegativeButtonListener = listener;
            return this;
        }

        @Override
        public Builder setNegativeButton(int textId, final OnClickListener listener) {
            mNegativeButtonText = getContext().getString(textId);
            mNegativeButtonListener = listener;
            return this;
        }

        /**
         * Returns void, so it cannot be chained like the other setters; the Boolean must not be
         * null when create forwards it.
         */
        public void setCheckBox(CharSequence checkBoxText, Boolean showCheckBox, CheckBoxClickListener checkBoxClickListener) {
            mCheckBoxText = checkBoxText;
            this.showCheckBox = showCheckBox;
            mCheckBoxClickListener = checkBoxClickListener;
        }

        public Builder setAutoDismiss(boolean autoDismiss) {
            this.autoDismiss = autoDismiss;
            return this;
        }

        public Builder setIsHalfScreen(boolean isHalfScreen) {
            this.isHalfScreen = isHalfScreen;
            return this;
        }

        @Override
        public Builder setCancelable(boolean flag) {
            // Only stored here; create passes it to the dialog's setCancelable, which applies it
            // to the platform dialog.
            isCancelable = flag;
            return this;
        }

        @Override
        public CustomDialog create() {
            CustomDialog dialog = new CustomDialog(getContext());
            // Empty titles, messages and button texts are skipped, leaving the dialog fields null
            // so show() hides those views.
            if (!TextUtils.isEmpty(mTitle)) {
                dialog.setTitle(mTitle);
            }
            if (mTitleSize != 0) {
                dialog.setTitleSize(mTitleSize);
            }
            if (!TextUtils.isEmpty(mMessage)) {
                dialog.setMessage(mMessage);
            }
            if (mMessageSize != 0) {
                dialog.setMessageSize(mMessageSize);
            }
            if (mCustomView != null) {
                dialog.setView(mCustomView);
            }
            // When both a view and a layout id were given, both are forwarded, and setupCustom
            // then uses the layout.
            if (mCustomViewLayoutId > 0) {
                dialog.setView(mCustomViewLayoutId);
            }
            if (!TextUtils.isEmpty(mPositiveButtonText)) {
                dialog.setPositiveButton(mPositiveButtonText, mPositiveButtonListener);
            }
            if (!TextUtils.isEmpty(mNegativeButtonText)) {
                dialog.setNegativeButton(mNegativeButtonText, mNegativeButtonListener);
            }
            if (!TextUtils.isEmpty(mCheckBoxText)) {
                dialog.setCheckBox(mCheckBoxText, showCheckBox, mCheckBoxClickListener);
            }
            // These flags are always forwarded, so the Builder's defaults replace the dialog's
            // own.
            dialog.setMessageSelectable(messageSelectable);
            dialog.setMessageLinked(messageLinked);
            dialog.setMessageGravity(mMessageGravity);
            dialog.setAutoDismiss(autoDismiss);
            dialog.setCancelable(isCancelable);
            dialog.setShowHalfScreen(isHalfScreen);
            return dialog;
        }
    }

}
