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
import com.calterio.video.event.EventCode;
import com.calterio.video.player.MVideoPlayer;
import com.calterio.video.receiver.BaseCover;
import com.calterio.video.receiver.PlayerStateGetter;
import com.calterio.video.utils.DPIUtil;

/**
 * The play button in the middle of the player, shown while it is not playing (before the start,
 * paused, stopped).
 */
public class CenterPlayCover extends BaseCover {

    public CenterPlayCover(Context context) {
        super(context);
    }

    @Override
    protected View onCreateCoverView(Context context) {
        TextView play = new TextView(context);
        play.setId(R.id.video_center_play);
        play.setText("播放");
        play.setTextColor(Color.WHITE);
        play.setTextSize(16);
        play.setBackgroundColor(0xCC2D7DF6);
        int p = DPIUtil.dip2px(12);
        play.setPadding(2 * p, p, 2 * p, p);
        play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PlayerStateGetter state = getPlayerStateGetter();
                boolean paused = state != null && state.getState() == MVideoPlayer.STATE_PAUSED;
                notifyReceiverEvent(paused ? EventCode.REQUEST_RESUME : EventCode.REQUEST_PLAY, null);
            }
        });
        return play;
    }

    @Override
    public ViewGroup.LayoutParams getLayoutparams() {
        return new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
    }

    @Override
    public int getCoverLevel() {
        return 1;
    }

    @Override
    public void onReceiverBind() {
        super.onReceiverBind();
        PlayerStateGetter state = getPlayerStateGetter();
        setCoverVisibility(state != null && state.getState() == MVideoPlayer.STATE_STARTED ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onPlayerEvent(int eventCode, Bundle bundle) {
        switch (eventCode) {
            case EventCode.PLAYER_DATA_SOURCE_SET:
            case EventCode.PLAYER_PAUSE:
            case EventCode.PLAYER_STOP:
                setCoverVisibility(View.VISIBLE);
                break;
            case EventCode.PLAYER_BUFFERING_START:
            case EventCode.PLAYER_PLAY:
            case EventCode.PLAYER_RESUME:
            case EventCode.PLAYER_PLAY_COMPLETE:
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
