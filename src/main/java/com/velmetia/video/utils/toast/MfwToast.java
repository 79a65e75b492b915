/*
 * Shows short on-screen messages through one lazily created singleton that reuses a single
 * inflated layout holding a message text and an optional left or top icon. Each public show call
 * makes sure the instance and toast exist, then showHelper cancels the current toast and builds a
 * fresh one bound to the same view. It records the requested text, position, icon and duration,
 * then either shows at once or posts the instance as a Runnable to a main-looper handler to show
 * 150 ms later. Those recorded fields are the shared state that updateToast and setIconStyle apply
 * to the views before every show.
 */
package com.velmetia.video.utils.toast;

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

import androidx.annotation.IntDef;
import androidx.core.view.ViewCompat;

import com.velmetia.video.R;
import com.calterio.base.MainSDK;
import com.calterio.video.utils.DPIUtil;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Implements Runnable so the singleton itself can be posted as the delayed refresh.
 */
public final class MfwToast implements Runnable {
    public static final int ICON_LFET = 0;
    public static final int ICON_NONE = -1;
    public static final int ICON_TOP = 1;
    /**
     * Created on first use by getToast and never cleared afterwards.
     */
    private static MfwToast instance;
    /**
     * Bound to the main looper, so delayed refreshes run on the main thread; dismiss clears every
     * message pending on it.
     */
    private static Handler toastHandler = new Handler(Looper.getMainLooper());
    private Drawable iconDrawable;
    private ImageView iconLeft;
    private ImageView iconTop;
    /**
     * Starts empty so the first non-empty message counts as a change.
     */
    private CharSequence mCurMsg = "";
    private Context mAppContext;
    private int mGravity;
    private Toast mToast;
    private int mXOffset;
    private int mYOffset;
    private TextView messageTv;
    private View toastContainer;
    private int iconAlignment = ICON_NONE;

    /**
     * A null context leaves mAppContext null.
     */
    private MfwToast(Context context) {
        if (context != null) {
            mAppContext = context;
        }
    }

    /**
     * Every public show path calls this before showHelper, because rebuildToast and showHelper use
     * instance without a null check.
     */
    private static Toast getToast() {
        if (instance == null) {
            instance = new MfwToast(MainSDK.getApplication());
        }
        if (instance.mToast == null) {
            createToast();
        }
        return instance.mToast;
    }

    private static void createToast() {
        instance.mToast = new MfwToastImp(instance.mAppContext);
        instance.mToast.setDuration(Toast.LENGTH_SHORT);
        // Must follow the toast's creation because it reads that toast's default gravity and x
        // offset; the y offset is not copied and stays at its field default.
        setInitialPosInfo();
        LayoutInflater inflater = LayoutInflater.from(MainSDK.getApplication());
        instance.toastContainer = inflater.inflate(R.layout.custom_toast_layout, null);
        instance.messageTv = instance.toastContainer.findViewById(R.id.messageTv);
        instance.iconLeft = instance.toastContainer.findViewById(R.id.iconLeft);
        instance.iconTop = instance.toastContainer.findViewById(R.id.iconTop);
        instance.mToast.setView(instance.toastContainer);
    }

    /**
     * The container view is reused, so its old text and icon remain until updateToast rewrites
     * them; duration is set afterwards by showHelper.
     */
    private static void rebuildToast() {
        dismiss();
        instance.mToast = new MfwToastImp(instance.mAppContext);
        instance.mToast.setView(instance.toastContainer);
    }

    public static void show(CharSequence message, @IconAlignment int iconAlignment, Drawable iconDrawable) {
        show(message, iconAlignment, iconDrawable, Toast.LENGTH_SHORT);
    }

    public static void show(CharSequence message, @IconAlignment int iconAlignment, Drawable iconDrawable, int duration) {
        // Returns only when both text and icon are absent; a null message with an icon later
        // becomes an empty string.
        if (TextUtils.isEmpty(message) && iconDrawable == null) {
            return;
        }
        getToast();
        showHelper(message, iconAlignment, iconDrawable, Gravity.CENTER, 0, 0, duration);
    }

    public static void show(CharSequence message, int duration) {
        if (TextUtils.isEmpty(message)) {
            return;
        }
        getToast();
        showHelper(message, Gravity.CENTER, 0, 0, duration);
    }
    public static void show(CharSequence message) {
        show(message, Toast.LENGTH_SHORT);
    }
    public static void showAtLocation(CharSequence message, int gravity, int xOffset, int yOffset, int duration) {
        if (TextUtils.isEmpty(message)) {
            return;
        }
        getToast();
        // Offsets arrive in dp and are converted to rounded pixels, e.g. xOffset 10 at density 1.5
        // gives 15 px.
        showHelper(message, gravity, Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, xOffset,
                        instance.mAppContext.getResources().getDisplayMetrics())),
                Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, yOffset,
                        instance.mAppContext.getResources().getDisplayMetrics())), duration);
    }

    public static void showAtLocation(CharSequence message, int gravity, int xOffset, int yOffset) {
        showAtLocation(message, gravity, xOffset, yOffset, Toast.LENGTH_SHORT);
    }
    private static void showHelper(CharSequence message, int iconAlignment, Drawable iconDrawable, int gravity, int xOffset, int yOffset, int duration) {
        rebuildToast();
        message = message == null ? "" : message;
        getToast().setDuration(duration);
        // Compared against the previous call's values before the assignments below overwrite them.
        boolean isLocChanged = instance.locationChanged(gravity, xOffset, yOffset);
        boolean isIconChanged = instance.iconChanged(iconAlignment, iconDrawable);
        boolean isMsgChanged = instance.mCurMsg.equals(message) ? false : true;
        instance.mCurMsg = message;
        instance.mGravity = gravity;
        instance.mXOffset = xOffset;
        instance.mYOffset = yOffset;
        instance.iconAlignment = iconAlignment;
        instance.iconDrawable = iconDrawable;
        // A visible toast whose content changed is refreshed after a short delay
        if (ViewCompat.isAttachedToWindow(getToast().getView()) && (isMsgChanged || isLocChanged || isIconChanged)) {
            // The posted run applies the latest stored fields; a newer show cancels it, since
            // dismiss removes all handler callbacks.
            toastHandler.postDelayed(instance, 150L);
        } else {
            instance.updateToast();
            getToast().show();
        }
    }

    private static void showHelper(CharSequence message, int gravity, int xOffset, int yOffset, int duration) {
        showHelper(message, ICON_NONE, null, gravity, xOffset, yOffset, duration);
    }

    public static void dismiss() {
        if (instance != null && instance.mToast != null) {
            instance.mToast.cancel();
        }
        // Clears pending delayed refreshes even when no toast has been created yet.
        toastHandler.removeCallbacksAndMessages(null);
    }

    private boolean locationChanged(int gravity, int xOffset, int yOffset) {
        return mGravity != gravity || mXOffset != xOffset || mYOffset != yOffset;
    }

    private boolean iconChanged(int iconAlignment, Drawable drawable) {
        // Drawables are compared by reference, so an equal but distinct drawable counts as a
        // change.
        return this.iconAlignment != iconAlignment || iconDrawable != drawable;
    }

    private static void setInitialPosInfo() {
        instance.mGravity = instance.mToast.getGravity();
        instance.mXOffset = instance.mToast.getXOffset();
    }

    private void updateToast() {
        getToast();
        messageTv.setText(mCurMsg);
        setIconStyle();
        getToast().setGravity(mGravity, mXOffset, mYOffset);
    }

    private void setIconStyle() {
        // Any value other than the three constants leaves the views' visibility, line limit and
        // width as the previous toast set them.
        if (iconAlignment == ICON_NONE) {
            iconLeft.setVisibility(View.GONE);
            iconTop.setVisibility(View.GONE);
            messageTv.setMaxLines(2);
            // The text may use the screen width minus dip2px(120), and wraps to at most two lines.
            messageTv.setMaxWidth(MainSDK.getScreenWidth() - DPIUtil.dip2px(120.0F));
            setContainerPadding(DPIUtil.dip2px(10.0F));
        } else if (iconAlignment == ICON_LFET) {
            iconLeft.setVisibility(View.VISIBLE);
            iconTop.setVisibility(View.GONE);
            messageTv.setMaxLines(1);
            // A left icon takes horizontal room, so more width is reserved and the text is held to
            // one line.
            messageTv.setMaxWidth(MainSDK.getScreenWidth() - DPIUtil.dip2px(152.0F));
            setImageIcon(iconLeft);
            setContainerPadding(DPIUtil.dip2px(10.0F));

        } else if (iconAlignment == ICON_TOP) {
            iconLeft.setVisibility(View.GONE);
            iconTop.setVisibility(View.VISIBLE);
            messageTv.setMaxLines(2);
            // With the icon above, the text width is a fixed dip2px(135) instead of depending on
            // the screen.
            messageTv.setMaxWidth(DPIUtil.dip2px(135.0F));
            setImageIcon(iconTop);
            setContainerPadding(DPIUtil.dip2px(16.0F));
        }
    }

    private void setContainerPadding(int padding) {
        // Horizontal padding is the same in every mode; only the vertical padding varies.
        toastContainer.setPadding(DPIUtil.dip2px(20.0F), padding, DPIUtil.dip2px(20.0F), padding);
    }

    private void setImageIcon(ImageView iconView) {
        // The layout is reused across toasts: with a null drawable the last image is cleared.
        if (iconDrawable != null) {
            iconView.setImageDrawable(iconDrawable);
        } else {
            iconView.setImageDrawable(null);
        }
    }


    @Override
    public void run() {
        // Runs on the main looper when posted by showHelper and shows the toast with whatever
        // state the fields hold at that moment.
        updateToast();
        getToast().show();
    }

    /**
     * Source retention means the check happens only at build time; at runtime any int can still be
     * passed.
     */
    @IntDef({ICON_NONE, ICON_LFET, ICON_TOP})
    @Retention(RetentionPolicy.SOURCE)
    public @interface IconAlignment {

    }
}
