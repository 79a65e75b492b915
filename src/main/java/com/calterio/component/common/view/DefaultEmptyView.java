/*
 * Shows an empty-state placeholder: an image, a tip line and an optional refresh button, inflated
 * from view_default_empty. Each time setImageType is called, it picks either a static image or one
 * of two net-error animations in mEmptyImgView/mApngView, and it sets the tip text to match.
 * mEmptyTip is the state they share. It may be set from the emptyTip XML attribute, by
 * setEmptyTip, or by setImageType, which swaps in NET_ERROR_TIP or a random tip. The setters
 * return this so calls can be chained.
 */
package com.calterio.component.common.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.appcompat.widget.AppCompatTextView;

import com.calterio.base.utils.MfwTextUtils;
import com.calterio.component.common.R;
import com.calterio.web.image.WebImageView;

public class DefaultEmptyView extends LinearLayout {
    /**
     * setImageType compares the current tip to this string, so after a network error it knows to
     * swap the tip out for a random one.
     */
    public static final String NET_ERROR_TIP = "网络出走了，请检查网络状态后重试";
    private static final String DEFAULT_EMPTY_TIP = "这里空空如也";
    private ImageView mEmptyImgView;
    private WebImageView mApngView;
    private AppCompatTextView mEmptyTipTextView;
    private TextView mRefreshTv;
    private String mEmptyTip;

    /**
     * For any type except NET_ERR, NO_SEARCH_RESULT and ORDER_NO_DATA, one of these four is picked
     * at random.
     */
    private static final int[] EMPTY_COMMON_IMGS = new int[]{R.drawable.empty_common_img_1,R.drawable
            .empty_common_img_2,R.drawable.empty_common_img_3,R.drawable.empty_common_img_4};
    /**
     * Shown in mApngView, and only for NET_ERR.
     */
    private static final int[] EMPTY_NET_ERROR_APNG = new int[]{R.drawable.net_error1,R.drawable.net_error2};
    private static final int EMPTY_SEARCH_IMGS = R.drawable.empty_search_img;
    private static final int EMPTY_ORDER_IMGS = R.drawable.empty_order_img;
    private static String[] tips = {"愿你无论何时，心中满满。","愿你每一段坚守,都能不负岁月。","愿你在好玩的世界里玩的更好。",
            "愿每一个旅行愿望得以达成！","愿你在每一条道路上，都能捕捉到沿途的风景。","愿你在每一个早上，都能被阳光亲吻。",
            "愿你在每一个晚上，都有一片好思绪。","愿清风里都掺着淡淡的麦香。","愿每一片海面上，都有碧海蓝天收入眼底。",};


    public DefaultEmptyView(Context context) {
        super(context);
        init(context, null);
    }

    public DefaultEmptyView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    /**
     * Math.random() is in [0, 1), so the index always falls in 0 to tips.length - 1; for example,
     * 0.5 × 9 = 4.5 gives index 4. The result is DEFAULT_EMPTY_TIP, a newline, and that tip.
     */
    public static String getEmptyDateTip() {
        int idx = (int) (Math.random() * tips.length);
        return DEFAULT_EMPTY_TIP + "\n" + tips[idx];
    }

    private void init(Context context, AttributeSet attrs) {
        if (attrs != null) {
            TypedArray attrArray = context.obtainStyledAttributes(attrs, R.styleable.DefaultEmptyView);
            if (attrArray.hasValue(R.styleable.DefaultEmptyView_emptyTip)) {
                mEmptyTip = attrArray.getString(R.styleable.DefaultEmptyView_emptyTip);
            }
            attrArray.recycle();
        }
        // The tip is chosen here but applied only after inflation, because setEmptyTip does
        // nothing to the views while they are null.
        String tip = TextUtils.isEmpty(mEmptyTip) ? getEmptyDateTip() : mEmptyTip;
        setOrientation(LinearLayout.VERTICAL);
        setGravity(Gravity.CENTER);
        // Inflation has to come before every findViewById below.
        inflate(context, R.layout.view_default_empty, this);
        mEmptyImgView = findViewById(R.id.emptyImg);
        mApngView = findViewById(R.id.emptyApng);
        // The animation is set here, but setImageType(NO_CONTENT) below hides mApngView again.
        mApngView.setImageResource(getRandomResName());
        mEmptyTipTextView = findViewById(R.id.emptyTip);
        mRefreshTv = findViewById(R.id.refresh_tv);
        setEmptyTip(tip);
        // This ends with a random common image and the tip set above, unless that tip equals
        // NET_ERROR_TIP, in which case it is replaced by a random tip.
        setImageType(EmptyType.NO_CONTENT);
    }


    /**
     * This shows the button even if no click listener has been set.
     */
    public DefaultEmptyView setRefreshBtnText(String text){
        mRefreshTv.setText(text);
        mRefreshTv.setVisibility(VISIBLE);
        return this;
    }

    /**
     * Passing a null listener hides the button again.
     */
    public DefaultEmptyView setRefreshBtnClickListener(View.OnClickListener listener){
        mRefreshTv.setOnClickListener(listener);
        mRefreshTv.setVisibility(null == listener ? GONE : VISIBLE);
        return this;
    }

    /**
     * A null type leaves the image unchanged but still refreshes the tip. NET_ERR always replaces
     * the tip with NET_ERROR_TIP; other types keep a non-empty custom tip, but not that one.
     */
    public DefaultEmptyView setImageType(EmptyType type) {
        if(null != type) {
            setImg(type);
        }
        if (EmptyType.NET_ERR == type) {
            setEmptyTip(NET_ERROR_TIP);
        } else if (TextUtils.isEmpty(mEmptyTip) || NET_ERROR_TIP.equals(mEmptyTip)){
            setEmptyTip(getEmptyDateTip());
        }
        return this;
    }

    /**
     * Exactly one of the two image views is left visible: NET_ERR shows the animation, and every
     * other type shows the static image.
     */
    private void setImg(EmptyType type) {
        if (EmptyType.NET_ERR == type) {
            mEmptyImgView.setVisibility(GONE);
            // A fresh random animation is picked on each NET_ERR call.
            mApngView.setImageResource(getRandomResName());
            mApngView.setVisibility(VISIBLE);
        } else {
            mApngView.setVisibility(GONE);
            int recource;
            if(EmptyType.NO_SEARCH_RESULT == type) {
                recource = EMPTY_SEARCH_IMGS;
            }
            else if(EmptyType.ORDER_NO_DATA == type) {
                recource = EMPTY_ORDER_IMGS;
            }
            else {
                recource = EMPTY_COMMON_IMGS[(int) (Math.random() * EMPTY_COMMON_IMGS.length)];
            }
            // setImage also makes mEmptyImgView visible.
            setImage(recource);
        }
    }

    /**
     * Returns a drawable resource id, index 0 or 1.
     */
    private int getRandomResName() {
        return EMPTY_NET_ERROR_APNG[(int) (Math.random() * EMPTY_NET_ERROR_APNG.length)];
    }

    /**
     * Only mEmptyImgView is touched, so if mApngView is already visible it stays visible
     * alongside.
     */
    public DefaultEmptyView setImage(@DrawableRes int res) {
        mEmptyImgView.setVisibility(VISIBLE);
        mEmptyImgView.setImageResource(res);
        return this;
    }

    /**
     * A null drawable hides the image view instead of clearing it.
     */
    public DefaultEmptyView setImage(Drawable drawable) {
        if (drawable == null) {
            mEmptyImgView.setVisibility(GONE);
        } else {
            mEmptyImgView.setVisibility(VISIBLE);
            mEmptyImgView.setImageDrawable(drawable);
        }
        return this;
    }

    public DefaultEmptyView setEmptyTip(String emptyTip) {
        // The tip is stored even before the views exist. That lets init read back a tip set
        // through this method.
        mEmptyTip = emptyTip;
        // mEmptyImgView being null means init has not finished yet. The text view is assigned at
        // the same point, so it would be null too.
        if (mEmptyImgView == null) {
            return this;
        }
        if (MfwTextUtils.isNotEmpty(emptyTip)) {
            mEmptyTipTextView.setText(emptyTip);
            mEmptyTipTextView.setVisibility(VISIBLE);
        } else {
            mEmptyTipTextView.setVisibility(GONE);
        }
        return this;
    }

    public enum EmptyType {
        NO_CONTENT, NET_ERR, NO_SEARCH_RESULT,ORDER_NO_DATA;
    }
}
