/*
 * Shows one custom toast at a time. A lazily created singleton holds the toast, an inflated layout
 * with a message text and two optional icons, and the last message, position and icon that were
 * applied. Each show cancels the current toast and any pending post, wraps the same layout in a
 * new toast, and records the new settings. It then applies them and shows the toast, either at
 * once or after a short delay through run().
 */
package com.calterio.base.toast;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.view.ViewCompat;

import com.calterio.arsenal.core.R;
import com.calterio.base.MainSDK;
import com.calterio.video.utils.DPIUtil;
import com.velmetia.video.utils.toast.MfwToastImp;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * 统一Toast显示
 */
public final class MfwToast implements Runnable {
    /**
     * Created on the first getToast call, using the application context from MainSDK.
     */
    private static MfwToast mInstance;
    private Context mAppContext;
    /**
     * Bound to the main looper, so the deferred run() executes on the UI thread.
     */
    private static Handler toastHandler = new Handler(Looper.getMainLooper());

    //default values
    //message info
    private CharSequence mCurMsg = "";
    //Location info
    private int mGravity;
    private int mXOffset;
    private int mYOffset;
    //icon info
    private int iconAlignment = ICON_NONE;
    private Drawable iconDrawable;

    private Toast mToast;

    /**
     * Inflated once in createToast and reused by every rebuilt toast, so its child views keep
     * their previous settings until setIconStyle overwrites them.
     */
    private View toastContainer;
    private TextView messageTv;
    private ImageView iconLeft;
    private ImageView iconTop;

    @Retention(RetentionPolicy.SOURCE)
    public @interface IconAlignment {
    }

    /**
     * The values iconAlignment can take; any other value makes setIconStyle change nothing.
     */
    public static final int ICON_LFET = 0;
    public static final int ICON_TOP = 1;
    public static final int ICON_NONE = -1;

    /**
     * A null context leaves mAppContext null.
     */
    private MfwToast(Context context) {
        if (context != null) {
            mAppContext = context;
        }
    }

    /**
     * The show methods call this first, so mInstance and its toast are non-null by the time
     * showHelper runs.
     */
    private static Toast getToast() {
        if (mInstance == null) {
            mInstance = new MfwToast(MainSDK.getApplication());
        }
        if (mInstance.mToast == null) {
            createToast();
        }
        return mInstance.mToast;
    }

    /**
     * Sets up the toast and the layout once; setInitialPosInfo copies the toast's default gravity
     * and x offset as the starting position.
     */
    private static void createToast() {
        mInstance.mToast = new MfwToastImp(mInstance.mAppContext);
        mInstance.mToast.setDuration(Toast.LENGTH_SHORT);
        mInstance.setInitialPosInfo();

        mInstance.toastContainer = LayoutInflater.from(MainSDK.getApplication()).inflate(R.layout.custom_toast_layout, null);
        mInstance.messageTv = mInstance.toastContainer.findViewById(R.id.messageTv);
        mInstance.iconLeft = mInstance.toastContainer.findViewById(R.id.iconLeft);
        mInstance.iconTop = mInstance.toastContainer.findViewById(R.id.iconTop);

        mInstance.mToast.setView(mInstance.toastContainer);
    }

    /**
     * The new toast gets the same container but a default duration and position, which showHelper
     * and updateToast then set.
     */
    private static void rebuildToast() {
        dismiss();
        mInstance.mToast = new MfwToastImp(mInstance.mAppContext);
        mInstance.mToast.setView(mInstance.toastContainer);
    }

    /**
     * 显示带UI样式的Toast - 可配置图标
     */
    public static void show(CharSequence msg, @IconAlignment int iconAlignment, Drawable iconDrawable) {
        // Returns early only when there is neither text nor icon, so an icon-only call with null
        // text goes ahead and shows an empty message.
        if (TextUtils.isEmpty(msg) && iconDrawable == null) {
            return;
        }
        getToast();
        showHelper(msg, iconAlignment, iconDrawable, Gravity.CENTER, 0, 0, Toast.LENGTH_SHORT);
    }

    /**
     * 显示带UI样式的Toast - 默认图标不显示
     */
    public static void show(CharSequence msg) {
        if (TextUtils.isEmpty(msg)) {
            return;
        }
        getToast();
        showHelper(msg, Gravity.CENTER, 0, 0, Toast.LENGTH_SHORT);
    }

    public static void showAtLocation(CharSequence msg, int gravity, int xOffset, int yOffset) {
        if (TextUtils.isEmpty(msg)) {
            return;
        }
        getToast();
        // Offsets arrive in dp and are converted to pixels, e.g. 8 dp at density 2.0 becomes 16
        // px.
        xOffset = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, xOffset, mInstance.mAppContext.getResources().getDisplayMetrics()));
        yOffset = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, yOffset, mInstance.mAppContext.getResources().getDisplayMetrics()));
        showHelper(msg, gravity, xOffset, yOffset, Toast.LENGTH_SHORT);
    }

    private static void showHelper(CharSequence msg, @IconAlignment int iconAlignment, Drawable iconDrawable, int gravity, int xOffset, int yOffset, int duration) {
        //每次显示前重新创建Toast
        rebuildToast();
        if (msg == null) {
            msg = "";
        }
        getToast().setDuration(duration);

        // The change flags are computed against the previous call's values before those values are
        // overwritten below.
        final boolean locationChanged = mInstance.locationChanged(gravity, xOffset, yOffset);
        final boolean iconChanged = mInstance.iconChanged(iconAlignment, iconDrawable);
        final boolean contentChanged = mInstance.mCurMsg.equals(msg) == false;

        mInstance.mCurMsg = msg;
        mInstance.mGravity = gravity;
        mInstance.mXOffset = xOffset;
        mInstance.mYOffset = yOffset;

        mInstance.iconAlignment = iconAlignment;
        mInstance.iconDrawable = iconDrawable;

        // If the reused layout is still attached to a window and anything differs, the update and
        // show wait 150 ms through run(); otherwise they happen now.
        if (ViewCompat.isAttachedToWindow(getToast().getView()) &&
                (contentChanged || locationChanged || iconChanged)) {
            toastHandler.postDelayed(mInstance, 150);
        } else {
            mInstance.updateToast();
            getToast().show();
        }
    }

    private static void showHelper(CharSequence msg, int gravity, int xOffset, int yOffset, int duration) {
        showHelper(msg, ICON_NONE, null, gravity, xOffset, yOffset, duration);
    }

    public static void dismiss() {
        if (mInstance != null && mInstance.mToast != null) {
            mInstance.mToast.cancel();
        }
        // Passing null removes every pending callback on this handler, including a deferred run.
        toastHandler.removeCallbacksAndMessages(null);
    }

    private boolean locationChanged(int gravity, int x, int y) {
        return mGravity != gravity || mXOffset != x || mYOffset != y;
    }

    private boolean iconChanged(@IconAlignment int alignment, Drawable drawable) {
        return iconAlignment != alignment || iconDrawable != drawable;
    }

    private void setInitialPosInfo() {
        mGravity = mToast.getGravity();
        mXOffset = mToast.getXOffset();
    }

    /**
     * Writes the stored message, icon style and position into the current toast; callers call
     * show() afterwards.
     */
    private void updateToast() {
        getToast();
        messageTv.setText(mCurMsg);
        setIconStyle();
        getToast().setGravity(mGravity, mXOffset, mYOffset);
    }

    private void setIconStyle() {
        // The width caps leave room around the text: with no icon it is screen width minus 120 dp
        // over two lines, with a left icon screen width minus 152 dp on one line, and with a top
        // icon a fixed 135 dp over two lines.
        if (iconAlignment == ICON_NONE) {
            iconLeft.setVisibility(View.GONE);
            iconTop.setVisibility(View.GONE);
            messageTv.setMaxLines(2);
            messageTv.setMaxWidth(MainSDK.getScreenWidth() - DPIUtil.dip2px(120));
            setContainerPadding(DPIUtil.dip2px(10));
        } else if (iconAlignment == ICON_LFET) {
            iconLeft.setVisibility(View.VISIBLE);
            iconTop.setVisibility(View.GONE);
            messageTv.setMaxLines(1);
            messageTv.setMaxWidth(MainSDK.getScreenWidth() - DPIUtil.dip2px(152));
            setImageIcon(iconLeft);
            setContainerPadding(DPIUtil.dip2px(10));
        } else if (iconAlignment == ICON_TOP) {
            iconLeft.setVisibility(View.GONE);
            iconTop.setVisibility(View.VISIBLE);
            messageTv.setMaxLines(2);
            messageTv.setMaxWidth(DPIUtil.dip2px(135));
            setImageIcon(iconTop);
            setContainerPadding(DPIUtil.dip2px(16));
        }
    }

    private void setContainerPadding(int padding) {
        // Horizontal padding is a fixed 20 dp; only the vertical padding changes with the style.
        toastContainer.setPadding(DPIUtil.dip2px(20), padding, DPIUtil.dip2px(20), padding);
    }


    private void setImageIcon(ImageView iv) {
        // A null drawable leaves whatever image the view already had.
        if (iconDrawable != null) {
            iv.setImageDrawable(iconDrawable);
        }
    }

    @Override
    public void run() {
        updateToast();
        getToast().show();
    }

}
