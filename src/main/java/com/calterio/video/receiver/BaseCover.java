package com.calterio.video.receiver;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.calterio.video.event.BundlePool;
import com.calterio.video.event.EventCode;
import com.calterio.video.event.EventKey;

/**
 * A receiver with a view laid over the video. The view is made on first use, never in the
 * constructor, so a subclass's fields are set before {@link #onCreateCoverView} runs. Covers with
 * a higher level lie above those with a lower one.
 */
public abstract class BaseCover extends BaseReceiver {

    private View mCoverView;
    private int mGestureSeekTarget;

    public BaseCover(Context context) {
        super(context);
    }

    protected abstract View onCreateCoverView(Context context);

    public final View getView() {
        if (mCoverView == null) {
            mCoverView = onCreateCoverView(getContext());
            mCoverView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                @Override
                public void onViewAttachedToWindow(View v) {
                    onCoverAttachedToWindow();
                }

                @Override
                public void onViewDetachedFromWindow(View v) {
                }
            });
        }
        return mCoverView;
    }

    /** How the view is placed in the player; null means filling it. */
    public ViewGroup.LayoutParams getLayoutparams() {
        return new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    public int getCoverLevel() {
        return 0;
    }

    /** The view was attached to a window: shown in a player, also after a move to full screen. */
    public void onCoverAttachedToWindow() {
    }

    public void setCoverVisibility(int visibility) {
        getView().setVisibility(visibility);
    }

    public final <T extends View> T findViewById(int id) {
        return getView().findViewById(id);
    }

    /** A gesture moves the position to the bundle's int_data ms; nothing seeks until it ends. */
    public void requestGestureSeek(Bundle bundle) {
        mGestureSeekTarget = bundle == null ? 0 : bundle.getInt(EventKey.INT_DATA);
        notifyReceiverEvent(EventCode.REQUEST_SEEK_START, bundle);
    }

    /** The gesture ended: seek to the last position it asked for. */
    public void requestGestureSeekEnd() {
        Bundle bundle = BundlePool.obtain();
        bundle.putInt(EventKey.INT_DATA, mGestureSeekTarget);
        notifyReceiverEvent(EventCode.REQUEST_SEEK, bundle);
    }
}
