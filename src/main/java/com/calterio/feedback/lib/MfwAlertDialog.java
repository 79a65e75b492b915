/*
 * Builds and shows a custom alert dialog whose content is assembled from settings stored before
 * showing: an optional banner image or APNG animation, icon, title, message, a checkbox line,
 * buttons, a list of items or a custom view. The setters only record values. On the first show(),
 * onCreate inflates the layout, looks up the views and sizes the card; show() then sets
 * visibility, text and listeners from the stored values. A single View.OnClickListener routes
 * every button, mask and image click by view id to the matching DialogInterface listener and then,
 * depending on autoDismiss, dismisses. The nested Builder collects the same settings and copies
 * them into a new dialog in create().
 */
package com.calterio.feedback.lib;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;

import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.imagepipeline.image.ImageInfo;
import com.calterio.base.MainSDK;
import com.calterio.base.utils.DPIUtil;
import com.calterio.component.common.check.MFWCheckBox;
import com.calterio.component.common.utils.DrawableUtil;
import com.calterio.component.common.view.MaxHeightLinearLayout;
import com.calterio.newapng.ApngView;
import com.calterio.web.image.WebImageView;

/**
 * Settings must be set before show(), because show() reads them to fill the views; message gravity
 * and the half-screen choice are read only in onCreate, which the framework runs once, during the
 * first show().
 */
public class MfwAlertDialog extends AlertDialog {

    /**
     * Computed once when the class loads: 80% of the screen width, for example 864 px on a 1080 px
     * wide screen. Used for the card width and for banner and APNG heights.
     */
    public static final int DIALOG_WIDTH = (int) (MainSDK.getScreenWidth() * 0.8);
    /**
     * 70% of the screen height. It caps the normal card through setMaxHeight, and reaching it
     * triggers the white fade mask.
     */
    public static final int DIALOG_HEIGHT = (int) (MainSDK.getScreenHeight() * 0.7);

    /**
     * Local copy of the cancelable flag, kept so the mask click handler can decide whether a tap
     * outside the card cancels the dialog.
     */
    private boolean cancelable;
    private boolean imageOnly;
    /**
     * When true, the button, close, description and image clicks dismiss the dialog after calling
     * their listener. Item-list rows dismiss even when it is false.
     */
    private boolean autoDismiss = true;
    private boolean showClose;

    private String bannerUrl;
    /**
     * A value of -1 or any other value that is not positive leaves the banner height uncapped; see
     * setBannerSize.
     */
    private float bannerMinRatio = -1;
    private String desc;
    /**
     * Zero means unset in each of these; show() skips the resource banner when bannerResId is 0,
     * and descTextColor 0 keeps the layout's text colour.
     */
    private int bannerResId, bannerBgColorId, apngWidth, apngHeight, descTextColor;
    private String apngUrl;
    private Drawable mIcon;
    private CharSequence singleChooseItem;
    /**
     * Chooses between a tickable checkbox (true) and a plain, link-clickable text line (false)
     * when a single-choose item is set.
     */
    private Boolean showMFWCheckBox = true;
    private CharSequence mTitle;
    private CharSequence mMessage;
    private CharSequence mPositiveButtonText;
    private CharSequence mNegativeButtonText;

    private int mTitleSize;
    private int mMessageSize;
    private boolean messageSelectable = false;
    private boolean messageLinked = false;
    /**
     * Defaults to 0, which TextView treats as top and start alignment; the Builder passes
     * Gravity.LEFT instead.
     */
    private int mMessageGravity;

    private ImageView btnClose;
    private ApngView mBannerApngView;
    private WebImageView mIconView, mBannerView;
    private TextView mTitleView, descTvForIcon;
    public TextView mMessageView;
    private View whiteMask, mBtnDivider, btnDividerForIcon, checkBoxLayout;
    private TextView negativeBtnForIcon, positiveBtnForIcon;
    private MFWCheckBox checkbox;
    private TextView checkboxTv;
    private View iconBottomView, itemBottomView, textBottomView;
    /**
     * show() replaces this reference with the icon-layout positive button when a banner is shown,
     * so later reads of the field get whichever button is actually visible.
     */
    public TextView mPositiveBtn;
    private TextView mNegativeBtn;

    private FrameLayout mCustomPanel;
    private View mCustomView;
    private int mCustomViewLayoutId;

    private CharSequence[] items;
    private ListView listView;

    public DialogInterface.OnClickListener mPositiveButtonListener;
    private DialogInterface.OnClickListener mNegativeButtonListener;
    private DialogInterface.OnClickListener mItemsClickListener;
    private DialogInterface.OnClickListener mCloseClickListener;
    private DialogInterface.OnClickListener mDescClickListener;
    private DialogInterface.OnClickListener mImageClickListener;
    private SingleChooseClickListener mSingleChooseListener;
    private LinearLayout textContainer;
    private MaxHeightLinearLayout mainContainer;

    /**
     * Reports changes of the single-choose checkbox; which is always 0 and isSelect is the new
     * checked state.
     */
    public interface SingleChooseClickListener {
        void onclick(DialogInterface dialog, int which, boolean isSelect);
    }

    /**
     * Every constructor here ends in this one, so half-screen mode always starts off and must be
     * switched on with setShowHalfScreen before the first show().
     */
    public MfwAlertDialog(Context context, int style) {
        super(context, style);
        showHalfScreen = false;
    }

    public MfwAlertDialog(Context context) {
        this(context, R.style.FullScreenDialog);
    }

    /**
     * Goes through the overridden setCancelable, so the mask handler sees the same flag as the
     * base Dialog.
     */
    protected MfwAlertDialog(Context context, boolean cancelable, OnCancelListener cancelListener) {
        this(context, R.style.FullScreenDialog);
        setCancelable(cancelable);
        setOnCancelListener(cancelListener);
    }

    /**
     * Also records the flag, because a tap on the full-screen mask view reaches mClickListener and
     * not the Dialog's own outside-touch handling.
     */
    @Override
    public void setCancelable(boolean flag) {
        super.setCancelable(flag);
        this.cancelable = flag;
    }

    public void setImageOnly(boolean imageOnly) {
        this.imageOnly = imageOnly;
    }

    public void setAutoDismiss(boolean autoDismiss) {
        this.autoDismiss = autoDismiss;
    }

    public void setShowClose(boolean showClose) {
        this.showClose = showClose;
    }

    public void setBanner(String imgUrl) {
        this.bannerUrl = imgUrl;
    }

    public void setApng(String url, int width, int height) {
        apngUrl = url;
        apngWidth = width;
        apngHeight = height;
    }

    public void setBanner(int bannerResId) {
        this.bannerResId = bannerResId;
    }

    public void setBannerBg(int bannerBgColorId) {
        this.bannerBgColorId = bannerBgColorId;
    }

    /**
     * 设置最小的width/height比例，默认为不限制
     */
    public void setMinBannerRatio(float ratio) {
        this.bannerMinRatio = ratio;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public void setDescTextColor(int colorId) {
        this.descTextColor = colorId;
    }

    @Override
    public void setIcon(Drawable icon) {
        this.mIcon = icon;
    }

    @Override
    public void setMessage(CharSequence msg) {
        this.mMessage = msg;
    }

    public void setMessageSelectable(boolean selectable) {
        this.messageSelectable = selectable;
    }

    public void setMessageLinked(boolean linked) {
        this.messageLinked = linked;
    }

    @Override
    public void setTitle(CharSequence title) {
        this.mTitle = title;
    }

    public void setTitleSize(int size) {
        mTitleSize = size;
    }

    public void setMessageSize(int size) {
        mMessageSize = size;
    }

    public void setPositiveButton(CharSequence text, OnClickListener listener) {
        this.mPositiveButtonText = text;
        this.mPositiveButtonListener = listener;
    }

    public void setNegativeButton(CharSequence text, OnClickListener listener) {
        this.mNegativeButtonText = text;
        this.mNegativeButtonListener = listener;
    }

    public void setMessageGravity(int gravity) {
        mMessageGravity = gravity;
    }

    /**
     * Stores the view for setupCustom; a layout id set by setView(int) takes precedence when
     * show() runs.
     */
    @Override
    public void setView(View v) {
        this.mCustomView = v;
    }

    /**
     * Only ids greater than 0 are inflated, in setupCustom.
     */
    public void setView(int layoutResId) {
        this.mCustomViewLayoutId = layoutResId;
    }

    /**
     * A non-empty array switches show() to list mode, where rows replace the button bars.
     */
    public void setItems(CharSequence[] items, OnClickListener listener) {
        this.items = items;
        this.mItemsClickListener = listener;
    }

    public void setCloseClickListener(OnClickListener listener) {
        this.mCloseClickListener = listener;
    }

    public void setImageClickListener(OnClickListener listener) {
        this.mImageClickListener = listener;
    }

    public void setDescClickListener(OnClickListener listener) {
        this.mDescClickListener = listener;
    }

    /**
     * Leaves showMFWCheckBox at its current value, which starts as true, so the tickable checkbox
     * is shown.
     */
    public void setSingleChooseItem(CharSequence singleChooseItem, SingleChooseClickListener listener) {
        this.singleChooseItem = singleChooseItem;
        this.mSingleChooseListener = listener;
    }

    /**
     * @param singleChooseItem singleChooseItem 样式
     * @param showSelectBox    是否显示勾选样式
     */
    public void setSingleChooseItem(CharSequence singleChooseItem, Boolean showSelectBox, SingleChooseClickListener listener) {
        this.singleChooseItem = singleChooseItem;
        this.showMFWCheckBox = showSelectBox;
        this.mSingleChooseListener = listener;
    }

    /**
     * Chosen in onCreate: true docks the card to the bottom at full width, false centres it at
     * DIALOG_WIDTH.
     */
    private boolean showHalfScreen = false;

    public void setShowHalfScreen(boolean showHalfScreen) {
        this.showHalfScreen = showHalfScreen;
    }

    /**
     * Dispatches by view id. The two button ids per role exist because the text and icon layouts
     * each have their own button pair; both pairs report BUTTON_POSITIVE or BUTTON_NEGATIVE. The
     * close and description clicks report which 0.
     */
    private final View.OnClickListener mClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.positiveBtn || id == R.id.positiveBtnForIcon) {
                if (mPositiveButtonListener != null) {
                    mPositiveButtonListener.onClick(MfwAlertDialog.this, BUTTON_POSITIVE);
                }
                if (autoDismiss) {
                    dismiss();
                }
            } else if (id == R.id.negativeBtn || id == R.id.negativeBtnForIcon) {
                if (mNegativeButtonListener != null) {
                    mNegativeButtonListener.onClick(MfwAlertDialog.this, BUTTON_NEGATIVE);
                }
                if (autoDismiss) {
                    dismiss();
                }
            } else if (id == R.id.maskBg) {
                // A mask tap does nothing unless the dialog is cancelable and autoDismiss is on;
                // with autoDismiss off, outside taps never close it.
                if (cancelable && autoDismiss) {
                    // cancel, not dismiss, so a cancel listener hears the outside tap.
                    cancel();
                }
            } else if (id == R.id.btnClose) {
                if (mCloseClickListener != null) {
                    mCloseClickListener.onClick(MfwAlertDialog.this, 0);
                }
                if (autoDismiss) {
                    dismiss();
                }
            } else if (id == R.id.descTvForIcon) {
                if (mDescClickListener != null) {
                    mDescClickListener.onClick(MfwAlertDialog.this, 0);
                }
                if (autoDismiss) {
                    dismiss();
                }
            } else if (id == R.id.bannerView) {
                if (mImageClickListener != null) {
                    mImageClickListener.onClick(MfwAlertDialog.this, 0);
                    if (autoDismiss) {
                        dismiss();
                    }
                }
            } else if (id == R.id.apngView) {
                if (mImageClickListener != null) {
                    mImageClickListener.onClick(MfwAlertDialog.this, 0);
                    if (autoDismiss) {
                        dismiss();
                    }
                }
            }
        }

    };

    /**
     * Runs inside the first super.show(). It finds all views of dialog_mfw_text, wires the fixed
     * click targets and sizes the card. The buttons get their listener later in show(), because
     * show() may first swap them for the icon variants.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The window is widened to the screen width and stretched to full height, so the mask view
        // can cover the screen behind the card.
        final WindowManager.LayoutParams params = getWindow().getAttributes();
        params.width = MainSDK.getScreenWidth();
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        setContentView(R.layout.dialog_mfw_text);
        View maskBg = findViewById(R.id.maskBg);
        btnClose = findViewById(R.id.btnClose);
        mainContainer = findViewById(R.id.mainContainer);
        textContainer = findViewById(R.id.textContainer);
        mBannerView = findViewById(R.id.bannerView);
        mBannerApngView = findViewById(R.id.apngView);
        mIconView = findViewById(R.id.iconView);
        mTitleView = findViewById(R.id.titleView);
        mMessageView = findViewById(R.id.messageView);
        mPositiveBtn = findViewById(R.id.positiveBtn);
        mNegativeBtn = findViewById(R.id.negativeBtn);
        mCustomPanel = findViewById(R.id.customPanel);
        mBtnDivider = findViewById(R.id.btnDivider);
        textBottomView = findViewById(R.id.textBottomView);
        iconBottomView = findViewById(R.id.iconBottomView);
        itemBottomView = findViewById(R.id.itemBottomView);
        listView = findViewById(R.id.listView);

        negativeBtnForIcon = findViewById(R.id.negativeBtnForIcon);
        positiveBtnForIcon = findViewById(R.id.positiveBtnForIcon);
        btnDividerForIcon = findViewById(R.id.btnDividerForIcon);
        descTvForIcon = findViewById(R.id.descTvForIcon);
        whiteMask = findViewById(R.id.whiteMask);
        checkBoxLayout = findViewById(R.id.checkboxLayout);
        checkbox = findViewById(R.id.checkbox);
        checkboxTv = findViewById(R.id.checkboxTv);

        // Gravity is applied here only once; changing it after the first show() has no effect on
        // the view.
        mMessageView.setGravity(mMessageGravity);
        maskBg.setOnClickListener(mClickListener);
        btnClose.setOnClickListener(mClickListener);
        descTvForIcon.setOnClickListener(mClickListener);
        mBannerView.setOnClickListener(mClickListener);
        mBannerApngView.setOnClickListener(mClickListener);
        // swallow clicks so they don't reach the mask background
        mainContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        // Runs on the first layout and then removes itself. That layout comes after show() has run
        // setupCustom, so mCustomView already holds any inflated custom view. If the card has
        // grown to the 70% cap, the white mask is shown to mark cut-off text, unless custom
        // content is present.
        mainContainer.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                mainContainer.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                if (mainContainer.getHeight() >= DIALOG_HEIGHT && mCustomView == null) {
                    whiteMask.setVisibility(View.VISIBLE);
                }
            }
        });
        // Half-screen mode needs the container's parent to be a RelativeLayout, since
        // setContainerHalfScreen casts its layout params to that type.
        if (showHalfScreen) {
            setContainerHalfScreen();
        } else {
            setContainerBounds();
        }
    }

    /**
     * Normal mode: fixed width of 80% of the screen and height capped at DIALOG_HEIGHT; the card
     * stays centred as the layout places it.
     */
    private void setContainerBounds() {
        final ViewGroup.LayoutParams params = mainContainer.getLayoutParams();
        params.width = DIALOG_WIDTH;
        mainContainer.setLayoutParams(params);
        mainContainer.setMaxHeight(DIALOG_HEIGHT);
    }

    /**
     * Drops the centring rule and pins the card to the bottom edge, at full width with a height
     * cap of 80% of the screen, for example 1536 px on a 1920 px tall screen.
     */
    private void setContainerHalfScreen() {
        final ViewGroup.LayoutParams param = mainContainer.getLayoutParams();
        ((RelativeLayout.LayoutParams) param).width = MainSDK.getScreenWidth();
        ((RelativeLayout.LayoutParams) param).removeRule(RelativeLayout.CENTER_IN_PARENT);
        ((RelativeLayout.LayoutParams) param).addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        mainContainer.setLayoutParams(param);
        mainContainer.setMaxHeight((int) (MainSDK.getScreenHeight() * 0.8));
    }

    /**
     * Called when the banner image has loaded. Width is always DIALOG_WIDTH and height follows the
     * image's height/width ratio. Example on a 1080 px screen with a 1000x800 image: ratio 0.8,
     * height 691 px; with bannerMinRatio 2 the cap 1/2 = 0.5 wins, giving 432 px.
     */
    private void setBannerSize(int imageWidth, int imageHeight) {
        float ratio = imageHeight * 1.0f / imageWidth;
        // A minimum width/height ratio is the same as a maximum height/width ratio of its inverse,
        // so the smaller of the two is kept.
        float minRatio = 0 < bannerMinRatio ? Math.min(1 / bannerMinRatio, ratio) : ratio;
        ViewGroup.LayoutParams params = mBannerView.getLayoutParams();
        params.width = DIALOG_WIDTH;
        params.height = (int) (DIALOG_WIDTH * minRatio);
        mBannerView.setLayoutParams(params);
    }

    private void setFullCornerBg() {
        final int cornerRadius = DPIUtil.dip2px(6);
        textContainer.setBackground(DrawableUtil.getRoundDrawable(Color.WHITE, cornerRadius));
    }

    private void setBottomCornerBg() {
        final int cornerRadius = DPIUtil.dip2px(6);
        textContainer.setBackground(DrawableUtil.getRoundDrawable(Color.WHITE, 0, 0, cornerRadius, cornerRadius));
    }

    /**
     * super.show() must come first: it triggers onCreate on the first call, and every view field
     * read below is only assigned there. The steps then pick the banner, the checkbox line, list
     * or button mode, and fill the text views.
     */
    @Override
    public void show() {
        super.show();
        // Run before the layout listener fires, so the white-mask check sees the final custom
        // view.
        setupCustom();
        boolean isItemMode = null != items && 0 < items.length;
        boolean hasBanner = false;
        // A resource banner takes precedence; when bannerResId is set, bannerUrl is ignored. Both
        // paths attach baseControllerListener so the view is resized to the real image ratio once
        // the image loads.
        if (bannerResId != 0) {
            mBannerView.setVisibility(View.VISIBLE);
            mBannerView.setImageResource(bannerResId);
            mBannerView.setBackgroundColor(bannerBgColorId);
            mBannerView.setOnControllerListener(baseControllerListener);
            hasBanner = true;
        } else {
            if (TextUtils.isEmpty(bannerUrl)) {
                mBannerView.setVisibility(View.GONE);
            } else {
                mBannerView.setVisibility(View.VISIBLE);
                mBannerView.setImageUrl(bannerUrl);
                mBannerView.setOnControllerListener(baseControllerListener);
                hasBanner = true;
            }
        }
        // Drawn only with a URL and both sizes positive; the height is fixed up front from the
        // given size. Example: 600x300 gives ratio 0.5, so 432 px on an 864 px dialog. It can be
        // shown together with the image banner.
        if (!TextUtils.isEmpty(apngUrl) && apngWidth > 0 && apngHeight > 0) {
            mBannerApngView.setVisibility(View.VISIBLE);
            float ratio = apngHeight * 1.0f / apngWidth;
            ViewGroup.LayoutParams params = mBannerApngView.getLayoutParams();
            params.height = (int) (DIALOG_WIDTH * ratio);
            mBannerApngView.setLayoutParams(params);
            mBannerApngView.showApngFromNet(apngUrl);
            hasBanner = true;
        } else {
            mBannerApngView.setVisibility(View.GONE);
        }
        // Hides the whole text card, including title, message and buttons, leaving only the banner
        // views visible.
        if (imageOnly) {
            textContainer.setVisibility(View.GONE);
        }

        // Tickable variant: each checked-state change is forwarded to mSingleChooseListener; the
        // dialog stays open.
        if (!TextUtils.isEmpty(singleChooseItem) && showMFWCheckBox) {
            checkBoxLayout.setVisibility(View.VISIBLE);
            checkboxTv.setText(singleChooseItem);
            checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (null != mSingleChooseListener) {
                        mSingleChooseListener.onclick(MfwAlertDialog.this, 0, isChecked);
                    }
                }
            });
        } else if (!TextUtils.isEmpty(singleChooseItem) && !showMFWCheckBox) {
            // Text-only variant: no checkbox and no change listener; LinkMovementMethod makes any
            // link spans in the text clickable.
            checkBoxLayout.setVisibility(View.VISIBLE);
            checkbox.setVisibility(View.GONE);
            checkboxTv.setText(singleChooseItem);
            checkboxTv.setMovementMethod(LinkMovementMethod.getInstance());
        } else {
            checkBoxLayout.setVisibility(View.GONE);
        }

        // List mode hides both button bars, so any positive and negative buttons set are not
        // visible; the banner choice only changes which corners of the white card are rounded.
        if (isItemMode) {
            itemBottomView.setVisibility(View.VISIBLE);
            textBottomView.setVisibility(View.GONE);
            iconBottomView.setVisibility(View.GONE);
            // Rows use dialog_item_text with the text in R.id.text; the adapter is rebuilt on each
            // show().
            ArrayAdapter adapter = new ArrayAdapter<CharSequence>(getContext(), R.layout.dialog_item_text, R.id.text, items) {
                @Override
                public View getView(final int position, View convertView, ViewGroup parent) {
                    final View view = super.getView(position, convertView, parent);
                    final TextView text = view.findViewById(R.id.text);
                    // Only the first row gets the accent colour c_4d97ff; every other row uses
                    // c_242629. Colours are set on every bind because recycled row views keep the
                    // previous colour.
                    if (0 == position) {
                        text.setTextColor(getContext().getResources().getColor(R.color.c_4d97ff));
                    } else {
                        text.setTextColor(getContext().getResources().getColor(R.color.c_242629));
                    }
                    // A new listener is bound on every getView so recycled rows report their
                    // current position. Rows then dismiss unconditionally, ignoring autoDismiss.
                    view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (mItemsClickListener != null) {
                                mItemsClickListener.onClick(MfwAlertDialog.this, position);
                            }
                            dismiss();
                        }
                    });
                    return view;
                }
            };
            listView.setAdapter(adapter);
            if (hasBanner) {
                setBottomCornerBg();
            } else {
                setFullCornerBg();
            }
        } else {
            itemBottomView.setVisibility(View.GONE);
            // With a banner the icon bottom bar replaces the text bar; the field swap makes the
            // button setup below, and later reads of mPositiveBtn, work on the icon layout's
            // buttons and divider.
            if (hasBanner) {
                setBottomCornerBg();
                textBottomView.setVisibility(View.GONE);
                iconBottomView.setVisibility(View.VISIBLE);
                mPositiveBtn = positiveBtnForIcon;
                mNegativeBtn = negativeBtnForIcon;
                mBtnDivider = btnDividerForIcon;
            } else {
                setFullCornerBg();
                textBottomView.setVisibility(View.VISIBLE);
                iconBottomView.setVisibility(View.GONE);
            }
        }
        if (mIcon != null) {
            mIconView.setVisibility(View.VISIBLE);
            mIconView.setImageDrawable(mIcon);
        } else {
            mIconView.setVisibility(View.GONE);
        }
        if (!TextUtils.isEmpty(mTitle)) {
            mTitleView.setVisibility(View.VISIBLE);
            mTitleView.setText(mTitle);
        } else {
            mTitleView.setVisibility(View.GONE);
        }
        // Sizes are in dp; 0 keeps the layout's size.
        if (mTitleSize != 0) {
            mTitleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, mTitleSize);
        }

        if (!TextUtils.isEmpty(mMessage)) {
            mMessageView.setVisibility(View.VISIBLE);
            mMessageView.setText(mMessage);
        } else {
            mMessageView.setVisibility(View.GONE);
        }
        if (mMessageSize != 0) {
            mMessageView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, mMessageSize);
        }
        // Called on every show so a false value turns selection back off.
        mMessageView.setTextIsSelectable(messageSelectable);
        if (messageLinked) {
            mMessageView.setMovementMethod(LinkMovementMethod.getInstance());
        }

        // The divider appears only when both buttons will be visible, so a single button stands
        // alone.
        if (!TextUtils.isEmpty(mPositiveButtonText) && !TextUtils.isEmpty(mNegativeButtonText)) {
            mBtnDivider.setVisibility(View.VISIBLE);
        } else {
            mBtnDivider.setVisibility(View.GONE);
        }

        // Button labels go through Html.fromHtml, so markup in the text is rendered and characters
        // such as < and & are parsed as HTML.
        mPositiveBtn.setOnClickListener(mClickListener);
        if (!TextUtils.isEmpty(mPositiveButtonText)) {
            mPositiveBtn.setVisibility(View.VISIBLE);
            mPositiveBtn.setText(Html.fromHtml(mPositiveButtonText.toString()));
        } else {
            mPositiveBtn.setVisibility(View.GONE);
        }
        mNegativeBtn.setOnClickListener(mClickListener);
        if (!TextUtils.isEmpty(mNegativeButtonText)) {
            mNegativeBtn.setVisibility(View.VISIBLE);
            mNegativeBtn.setText(Html.fromHtml(mNegativeButtonText.toString()));
        } else {
            mNegativeBtn.setVisibility(View.GONE);
        }
        if (!TextUtils.isEmpty(desc)) {
            descTvForIcon.setText(desc);
            descTvForIcon.setVisibility(View.VISIBLE);
        } else {
            descTvForIcon.setVisibility(View.GONE);
        }

        // Applied as a colour value; 0 keeps the layout's colour.
        if (descTextColor != 0) {
            descTvForIcon.setTextColor(descTextColor);
        }

        // Only turns the close button on; when showClose is false its visibility is left as the
        // layout sets it.
        if (showClose) {
            btnClose.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Decides the content of the custom panel and the window's input-method flag from mCustomView
     * and mCustomViewLayoutId.
     */
    private void setupCustom() {
        // Inflating against mCustomPanel without attaching gives the root its layout params from
        // the XML; the result overwrites a view set through setView(View).
        if (mCustomViewLayoutId > 0) {
            LayoutInflater inflater = LayoutInflater.from(getContext());
            View v = inflater.inflate(mCustomViewLayoutId, mCustomPanel, false);
            if (v != null) {
                mCustomView = v;
            }
        }
        // Removing old children first means repeated show() calls do not stack copies. A view
        // without layout params fills the panel in both directions.
        if (mCustomView != null) {
            mCustomPanel.removeAllViews();
            mCustomPanel.addView(mCustomView, mCustomView.getLayoutParams() == null ? new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT) : mCustomView.getLayoutParams());
        } else {
            mCustomPanel.setVisibility(View.GONE);
        }
        // Runs even when there is no custom view; checkCanTextInput then returns without touching
        // the window.
        checkCanTextInput(mCustomView);
    }

    /**
     * Flips FLAG_ALT_FOCUSABLE_IM on the window: cleared when the custom view holds a text editor
     * so the soft keyboard can open for it, set otherwise. A null window also leaves the flags
     * unchanged.
     */
    private void checkCanTextInput(View customView) {
        if (null == customView) {
            return;
        }
        final Window window = getWindow();
        if (null == window) {
            return;
        }
        if (canTextInput(customView)) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        } else {
            window.setFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM, WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        }
    }

    /**
     * Depth-first search for any view reporting onCheckIsTextEditor; it returns true at the first
     * match.
     */
    private boolean canTextInput(View v) {
        if (v.onCheckIsTextEditor()) {
            return true;
        }
        if (v instanceof ViewGroup) {
            ViewGroup vg = (ViewGroup) v;
            // Children are visited from last to first; order does not change the result, only how
            // soon a match is found.
            int i = vg.getChildCount();
            while (i > 0) {
                i--;
                v = vg.getChildAt(i);
                if (canTextInput(v)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Shared by the resource and URL banners; it resizes the banner once the final image is
     * decoded.
     */
    private BaseControllerListener baseControllerListener = new BaseControllerListener<ImageInfo>() {
        @Override
        public void onFinalImageSet(String id, @Nullable ImageInfo imageInfo, @Nullable Animatable anim) {
            super.onFinalImageSet(id, imageInfo, anim);
            // Missing info or a zero width or height is skipped, which keeps setBannerSize from
            // dividing by zero; the banner then keeps its layout size.
            if (null != imageInfo && 0 < imageInfo.getWidth() && 0 < imageInfo.getHeight()) {
                setBannerSize(imageInfo.getWidth(), imageInfo.getHeight());
            }
        }
    };

    /**
     * Shadows the AlertDialog.Builder setters so values go into this class's fields, then create()
     * copies them into an MfwAlertDialog instead of a stock AlertDialog.
     */
    public static class Builder extends AlertDialog.Builder {

        private boolean autoDismiss = true;
        private boolean isHalfScreen;

        private String bannerUrl;
        /**
         * Defaults to 0, which create() treats as not set, so the dialog keeps its -1 and the
         * banner height stays uncapped.
         */
        private float bannerMinRatio;
        private String desc;
        private int bannerResId, bannerBgColor, apngWidth, apngHeight, color;
        private String apngUrl;

        private Drawable mIcon;
        private CharSequence singleChooseItem;
        private CharSequence mTitle, mMessage;
        private CharSequence mPositiveButtonText, mNegativeButtonText;
        private DialogInterface.OnClickListener mPositiveButtonListener, mNegativeButtonListener,
                mItemsClickListener, mCloseClickListener, mDescClickListener, mOnImageClickListener;
        private DialogInterface.OnDismissListener mOnDismissListener;
        private DialogInterface.OnCancelListener mOnCancelListener;
        private SingleChooseClickListener mSingleChooseListener;

        private View mCustomView;
        private int mCustomViewLayoutId;

        private CharSequence[] items;
        /**
         * Left alignment is the Builder default; it is always passed to the dialog.
         */
        private int mMessageGravity = Gravity.LEFT;
        private int mTitleSize, mMessageSize;
        /**
         * Cancelable by default; create() always applies it, so taps on the mask cancel unless
         * this is set false.
         */
        private boolean mIsCancelable = true;
        private boolean messageSelectable = false;
        private boolean messageLinked = false;
        private boolean imageOnly;
        private boolean showClose;
        private Boolean showMFWCheckBox = true;



        public Builder(Context context) {
            super(context);
        }

        public Builder(Context context, int themeResId) {
            super(context, themeResId);
        }

        public Builder setIsHalfScreen(boolean isHalfScreen) {
            this.isHalfScreen = isHalfScreen;
            return this;
        }

        public Builder setBanner(int resId) {
            this.bannerResId = resId;
            return this;
        }

        public Builder setBannerBgColor(int bgColor) {
            this.bannerBgColor = bgColor;
            return this;
        }

        public Builder setBanner(String imgUrl) {
            this.bannerUrl = imgUrl;
            return this;
        }

        /**
         * 设置最小的width/height比例，默认为不限制
         */
        public Builder setBannerMinRatio(float ratio) {
            this.bannerMinRatio = ratio;
            return this;
        }

        public Builder setApng(String url, int width, int height) {
            apngUrl = url;
            apngWidth = width;
            apngHeight = height;
            return this;
        }

        public Builder setDesc(String desc) {
            this.desc = desc;
            return this;
        }

        public Builder setDescTextColor(int color) {
            this.color = color;
            return this;
        }

        public Builder setAutoDismiss(boolean autoDismiss) {
            this.autoDismiss = autoDismiss;
            return this;
        }

        public Builder setShowClose(boolean showClose) {
            this.showClose = showClose;
            return this;
        }

        @Override
        public Builder setIcon(Drawable icon) {
            this.mIcon = icon;
            return this;
        }

        @Override
        public Builder setIcon(int iconId) {
            this.mIcon = getContext().getResources().getDrawable(iconId);
            return this;
        }

        @Override
        public Builder setTitle(CharSequence title) {
            this.mTitle = title;
            return this;
        }

        @Override
        public Builder setTitle(int titleId) {
            this.mTitle = getContext().getText(titleId);
            return this;
        }

        public Builder setTitle(CharSequence title, int size) {
            this.mTitle = title;
            this.mTitleSize = size;
            return this;
        }

        @Override
        public Builder setMessage(CharSequence msg) {
            this.mMessage = msg;
            return this;
        }

        public Builder setMessage(CharSequence msg, int size) {
            this.mMessage = msg;
            this.mMessageSize = size;
            return this;
        }

        public Builder setMessageSelectable(boolean selectable) {
            this.messageSelectable = selectable;
            return this;
        }

        public Builder setMessageLinked(boolean linked) {
            this.messageLinked = linked;
            return this;
        }

        @Override
        public Builder setMessage(int msgId) {
            this.mMessage = getContext().getString(msgId);
            return this;
        }

        public Builder setMessageGravity(int gravity) {
            this.mMessageGravity = gravity;
            return this;
        }

        @Override
        public Builder setPositiveButton(CharSequence text, OnClickListener listener) {
            this.mPositiveButtonText = text;
            this.mPositiveButtonListener = listener;
            return this;
        }

        @Override
        public Builder setPositiveButton(int textId, OnClickListener listener) {
            this.mPositiveButtonText = getContext().getString(textId);
            this.mPositiveButtonListener = listener;
            return this;
        }

        @Override
        public Builder setNegativeButton(CharSequence text, OnClickListener listener) {
            this.mNegativeButtonText = text;
            this.mNegativeButtonListener = listener;
            return this;
        }

        @Override
        public Builder setNegativeButton(int textId, OnClickListener listener) {
            this.mNegativeButtonText = getContext().getString(textId);
            this.mNegativeButtonListener = listener;
            return this;
        }

        public Builder setCloseClickListener(OnClickListener listener) {
            this.mCloseClickListener = listener;
            return this;
        }

        public Builder setDescClickListener(OnClickListener listener) {
            this.mDescClickListener = listener;
            return this;
        }

        @Override
        public Builder setCancelable(boolean flag) {
            this.mIsCancelable = flag;
            return this;
        }

        public Builder setImageOnly(boolean imageOnly) {
            this.imageOnly = imageOnly;
            return this;
        }

        @Override
        public Builder setView(View v) {
            this.mCustomView = v;
            return this;
        }

        @Override
        public Builder setView(int layoutResId) {
            this.mCustomViewLayoutId = layoutResId;
            return this;
        }

        @Override
        public Builder setItems(CharSequence[] items, OnClickListener listener) {
            this.items = items;
            this.mItemsClickListener = listener;
            return this;
        }

        public Builder setSingleChooseItem(CharSequence singleChooseItem, SingleChooseClickListener listener) {
            this.singleChooseItem = singleChooseItem;
            this.mSingleChooseListener = listener;
            return this;
        }

        /**
         * @param singleChooseItem singleChooseItem 样式
         * @param showSelectBox    是否显示勾选样式
         */
        public Builder setSingleChooseItem(CharSequence singleChooseItem, Boolean showSelectBox, SingleChooseClickListener listener) {
            this.singleChooseItem = singleChooseItem;
            this.showMFWCheckBox = showSelectBox;
            this.mSingleChooseListener = listener;
            return this;
        }

        public Builder setOnImageClickListener(OnClickListener listener) {
            mOnImageClickListener = listener;
            return this;
        }

        @Override
        public Builder setOnDismissListener(OnDismissListener listener) {
            this.mOnDismissListener = listener;
            return this;
        }

        @Override
        public AlertDialog.Builder setOnCancelListener(OnCancelListener listener) {
            this.mOnCancelListener = listener;
            return this;
        }

        /**
         * Copies only set values for the optional content (zero numbers, empty text and null or
         * empty arrays are skipped), then always applies the flags and listeners. The dialog is
         * returned unshown; the caller still calls show().
         */
        @Override
        public MfwAlertDialog create() {
            // Built with the one-argument constructor, so the dialog always uses the
            // FullScreenDialog style.
            final MfwAlertDialog dialog = new MfwAlertDialog(getContext());
            if (bannerResId != 0) {
                dialog.setBanner(bannerResId);
            }
            if (bannerBgColor != 0) {
                dialog.setBannerBg(bannerBgColor);
            }
            if (bannerMinRatio != 0) {
                dialog.setMinBannerRatio(bannerMinRatio);
            }
            if (!TextUtils.isEmpty(bannerUrl)) {
                dialog.setBanner(bannerUrl);
            }
            if (!TextUtils.isEmpty(apngUrl)) {
                dialog.setApng(apngUrl, apngWidth, apngHeight);
            }
            if (!TextUtils.isEmpty(desc)) {
                dialog.setDesc(desc);
            }
            if (color != 0) {
                dialog.setDescTextColor(color);
            }
            if (mIcon != null) {
                dialog.setIcon(mIcon);
            }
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
            if (!TextUtils.isEmpty(mPositiveButtonText)) {
                dialog.setPositiveButton(mPositiveButtonText, mPositiveButtonListener);
            }
            if (!TextUtils.isEmpty(mNegativeButtonText)) {
                dialog.setNegativeButton(mNegativeButtonText, mNegativeButtonListener);
            }
            // Both custom-view forms can be passed on; when a layout id is present, setupCustom
            // inflates it and it replaces the View.
            if (mCustomView != null) {
                dialog.setView(mCustomView);
            }
            if (mCustomViewLayoutId > 0) {
                dialog.setView(mCustomViewLayoutId);
            }
            if (items != null && items.length > 0) {
                dialog.setItems(items, mItemsClickListener);
            }
            // Tested only against null, so an empty text is still passed; show() then hides the
            // checkbox line because the text is empty.
            if (null != singleChooseItem) {
                dialog.setSingleChooseItem(singleChooseItem, showMFWCheckBox, mSingleChooseListener);
            }

            // These are passed even when null, so they clear any listener the dialog already had.
            dialog.setOnDismissListener(mOnDismissListener);
            dialog.setCloseClickListener(mCloseClickListener);
            dialog.setDescClickListener(mDescClickListener);
            dialog.setMessageSelectable(messageSelectable);
            dialog.setMessageLinked(messageLinked);
            dialog.setImageOnly(imageOnly);
            dialog.setShowClose(showClose);
            dialog.setMessageGravity(mMessageGravity);
            // Goes through the dialog's overridden setCancelable so the mask handler and the base
            // Dialog agree.
            dialog.setCancelable(mIsCancelable);
            dialog.setImageClickListener(mOnImageClickListener);
            dialog.setOnCancelListener(mOnCancelListener);
            dialog.setAutoDismiss(autoDismiss);
            dialog.setShowHalfScreen(isHalfScreen);
            return dialog;
        }

    }

}
