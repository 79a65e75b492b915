package com.calterio.video.cover;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.calterio.video.event.BundlePool;
import com.calterio.video.event.EventCode;
import com.calterio.video.event.EventKey;
import com.calterio.video.receiver.BaseCover;
import com.calterio.video.utils.DPIUtil;

/**
 * Shown when the video has played to the end: a replay button over the last frame.
 */
public class CompleteCover extends BaseCover {

    public CompleteCover(Context context) {
        super(context);
    }

    @Override
    protected View onCreateCoverView(Context context) {
        FrameLayout root = new FrameLayout(context);
        root.setBackgroundColor(0x99000000);
        // Takes the touches, so no gesture reaches the player under the cover.
        root.setClickable(true);
        TextView replay = new TextView(context);
        replay.setId(com.calterio.video.R.id.video_replay);
        replay.setText("重播");
        replay.setTextColor(Color.WHITE);
        replay.setTextSize(15);
        replay.setBackgroundColor(0xFF2D7DF6);
        int p = DPIUtil.dip2px(10);
        replay.setPadding(2 * p, p, 2 * p, p);
        replay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setCoverVisibility(View.GONE);
                Bundle bundle = BundlePool.obtain();
                bundle.putInt(EventKey.INT_DATA, 0);
                notifyReceiverEvent(EventCode.REQUEST_REPLAY, bundle);
            }
        });
        root.addView(replay, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        root.setVisibility(View.GONE);
        return root;
    }

    @Override
    public int getCoverLevel() {
        return 3;
    }

    @Override
    public void onPlayerEvent(int eventCode, Bundle bundle) {
        switch (eventCode) {
            case EventCode.PLAYER_PLAY_COMPLETE:
                setCoverVisibility(View.VISIBLE);
                break;
            case EventCode.PLAYER_DATA_SOURCE_SET:
            case EventCode.PLAYER_PLAY:
            case EventCode.PLAYER_SEEK_TO:
                setCoverVisibility(View.GONE);
                break;
            default:
                break;
        }
    }

    @Override
    public void onErrorEvent(int eventCode, Bundle bundle) {
        setCoverVisibility(View.GONE);
    }
}
