package com.calterio.video.cover;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.calterio.video.R;
import com.calterio.video.event.BundlePool;
import com.calterio.video.event.EventCode;
import com.calterio.video.event.EventKey;
import com.calterio.video.receiver.BaseCover;
import com.calterio.video.receiver.GroupValue;
import com.calterio.video.utils.DPIUtil;

/**
 * The mute toggle at the bottom right. Each new source starts muted or not by "sound_muted"; a tap
 * flips it. Hidden while the controller's bar is shown.
 */
public class BottomMuteCover extends BaseCover {

    public BottomMuteCover(Context context) {
        super(context);
    }

    @Override
    protected View onCreateCoverView(Context context) {
        TextView toggle = new TextView(context);
        toggle.setId(R.id.video_mute_toggle);
        toggle.setTextColor(Color.WHITE);
        toggle.setTextSize(12);
        toggle.setBackgroundColor(0x99000000);
        int p = DPIUtil.dip2px(6);
        toggle.setPadding(p, p / 2, p, p / 2);
        toggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setMuted(!isMuted());
            }
        });
        return toggle;
    }

    @Override
    public ViewGroup.LayoutParams getLayoutparams() {
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.END);
        int margin = DPIUtil.dip2px(10);
        lp.setMargins(margin, margin, margin, margin);
        return lp;
    }

    @Override
    public int getCoverLevel() {
        return 1;
    }

    private boolean isMuted() {
        GroupValue value = getGroupValue();
        return value != null && value.getBoolean("sound_muted");
    }

    private void setMuted(boolean muted) {
        GroupValue value = getGroupValue();
        if (value != null) {
            value.putBoolean("sound_muted", muted);
        }
        ((TextView) getView()).setText(muted ? "取消静音" : "静音");
        Bundle bundle = BundlePool.obtain();
        bundle.putBoolean(EventKey.BOOL_DATA, muted);
        notifyReceiverEvent(EventCode.REQUEST_MUTE, bundle);
    }

    @Override
    public void onPlayerEvent(int eventCode, Bundle bundle) {
        if (eventCode == EventCode.PLAYER_DATA_SOURCE_SET) {
            setMuted(isMuted());
        }
    }

    @Override
    public void onErrorEvent(int eventCode, Bundle bundle) {
    }

    @Override
    public void onReceiverEvent(int eventCode, Bundle bundle) {
        if (eventCode == EventCode.RECEIVER_CONTROLLER_SHOWN && bundle != null) {
            setCoverVisibility(bundle.getBoolean(EventKey.BOOL_DATA) ? View.GONE : View.VISIBLE);
        }
    }
}
