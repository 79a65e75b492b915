package com.calterio.video.cover;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.calterio.video.R;
import com.calterio.video.event.EventCode;
import com.calterio.video.event.EventKey;
import com.calterio.video.receiver.BaseCover;
import com.calterio.video.utils.DPIUtil;
import com.calterio.video.utils.StringUtils;

/**
 * A thin progress line along the bottom of the player and the time ("00:12/01:30") above its right
 * end.
 */
public class BottomProgressCover extends BaseCover {

    private ProgressBar mProgress;
    private TextView mTime;

    public BottomProgressCover(Context context) {
        super(context);
    }

    @Override
    protected View onCreateCoverView(Context context) {
        FrameLayout root = new FrameLayout(context);
        mTime = new TextView(context);
        mTime.setId(R.id.video_progress_time);
        mTime.setTextColor(Color.WHITE);
        mTime.setTextSize(12);
        FrameLayout.LayoutParams timeLp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.END);
        timeLp.setMargins(0, 0, DPIUtil.dip2px(8), DPIUtil.dip2px(6));
        root.addView(mTime, timeLp);
        mProgress = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        mProgress.setId(R.id.video_progress_bar);
        root.addView(mProgress, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                DPIUtil.dip2px(2), Gravity.BOTTOM));
        update(0, 0);
        return root;
    }

    private void update(int position, int duration) {
        mProgress.setMax(duration);
        mProgress.setProgress(position);
        mTime.setText(StringUtils.stringForTime(position) + "/" + StringUtils.stringForTime(duration));
    }

    @Override
    public int getCoverLevel() {
        return 1;
    }

    @Override
    public void onPlayerEvent(int eventCode, Bundle bundle) {
        getView();
        if (eventCode == EventCode.PLAYER_DATA_SOURCE_SET) {
            update(0, 0);
        } else if (eventCode == EventCode.PLAYER_TIMER_UPDATE && bundle != null) {
            update(bundle.getInt(EventKey.INT_ARG1), bundle.getInt(EventKey.INT_ARG2));
        } else if (eventCode == EventCode.PLAYER_PLAY_COMPLETE) {
            update(mProgress.getMax(), mProgress.getMax());
        }
    }

    @Override
    public void onErrorEvent(int eventCode, Bundle bundle) {
    }
}
