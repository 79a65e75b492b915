/*
 * Owns one MVideoPlayer and the SuperContainer that shows it, and is the single hub between
 * player, receiver group, gestures and BaseVideoListeners. A source without a URL is handed to the
 * data provider; while that request is pending, start requests are parked in mPlayWhenProvided and
 * mStartPositionWhenProvided and carried out in the provider's onSuccess. The full-screen state
 * comes only from which container was last attached, and is copied into the group value
 * "full_screen" on each attach and group change. Listener callbacks always run over a copy of the
 * list.
 */
package com.calterio.video.assist;

import android.content.Context;
import android.graphics.Outline;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewOutlineProvider;

import com.calterio.video.R;
import com.calterio.video.entity.DataSource;
import com.calterio.video.event.BaseVideoListener;
import com.calterio.video.event.BundlePool;
import com.calterio.video.event.EventCode;
import com.calterio.video.event.EventKey;
import com.calterio.video.event.OnErrorEventListener;
import com.calterio.video.event.OnPlayerEventListener;
import com.calterio.video.player.MVideoPlayer;
import com.calterio.video.provider.IDataProvider;
import com.calterio.video.receiver.BaseCover;
import com.calterio.video.receiver.BaseReceiver;
import com.calterio.video.receiver.IReceiverGroup;
import com.calterio.video.receiver.OnReceiverEventListener;
import com.calterio.video.receiver.PlayerStateGetter;
import com.calterio.video.receiver.ReceiverGroup;
import com.calterio.video.render.AspectRatio;
import com.calterio.video.touch.OnTouchGestureListener;
import com.calterio.video.widget.RenderTextureView;
import com.calterio.video.widget.SuperContainer;

import java.util.ArrayList;
import java.util.List;

/**
 * Joins one player, its view (the super container with the video and the covers) and a receiver
 * group, and lets the view move between containers: the one with id {@code fs_video_container} is
 * full screen. Player, error, receiver and gesture events reach the receivers and then the added
 * {@link BaseVideoListener}s; receiver events also go to the {@link OnAssistPlayEventHandler}.
 */
public class RelationAssist implements AssistPlay {

    private final Context mContext;
    private final MVideoPlayer mPlayer = new MVideoPlayer();
    private final SuperContainer mSuperContainer;
    /**
     * Made lazily by play(); while null, video size events are skipped and the aspect ratio is
     * only stored.
     */
    private RenderTextureView mRender;
    private ReceiverGroup mReceiverGroup;
    private DataSource mDataSource;
    private IDataProvider mDataProvider;
    /**
     * True from handing a source to the provider until it answers, or until loadSource or close
     * clears it; while true, start() parks the request instead of calling the player.
     */
    private boolean mProviding;
    /**
     * Set by start() while providing; cleared by setDataSource, pause and stop, so a pause before
     * the provider answers keeps playback from starting.
     */
    private boolean mPlayWhenProvided;
    /**
     * The ms that onSuccess passes to mPlayer.start, even when it is 0.
     */
    private int mStartPositionWhenProvided;
    private OnAssistPlayEventHandler mEventAssistHandler;
    private final List<BaseVideoListener> mListeners = new ArrayList<>();
    /**
     * Applied to each render view play() makes.
     */
    private AspectRatio mAspectRatio = AspectRatio.AspectRatio_FIT_PARENT;
    /**
     * The last container attached that is not full screen; leaving full screen moves the view back
     * here.
     */
    private ViewGroup mListContainer;
    /**
     * Set only in attachContainer, from the container's id; requestScreen itself only notifies and
     * never sets it directly.
     */
    private boolean mFullScreen;

    /**
     * Given to the receiver group on bind so receivers can poll the player; position and duration
     * go through this class's int-casting getters.
     */
    private final PlayerStateGetter mStateGetter = new PlayerStateGetter() {
        @Override
        public int getState() {
            return mPlayer.getState();
        }

        @Override
        public boolean isBuffering() {
            return mPlayer.isBuffering();
        }

        @Override
        public int getCurrentPosition() {
            return RelationAssist.this.getCurrentPosition();
        }

        @Override
        public int getDuration() {
            return RelationAssist.this.getDuration();
        }
    };

    /**
     * The one listener the receiver group reports to on bind; a full-screen request is acted on
     * before the handler and listeners see the event.
     */
    private final OnReceiverEventListener mReceiverEventListener = new OnReceiverEventListener() {
        @Override
        public void onReceiverEvent(int eventCode, Bundle bundle) {
            if (eventCode == EventCode.REQUEST_FULL_SCREEN) {
                // A missing bundle means leave full screen.
                requestScreen(bundle != null && bundle.getBoolean(EventKey.BOOL_DATA));
            }
            if (mEventAssistHandler != null) {
                mEventAssistHandler.onAssistHandle(RelationAssist.this, eventCode, bundle);
            }
            // listeners() is a copy, so a callback may add listeners or call destroy without
            // breaking this loop.
            for (BaseVideoListener listener : listeners()) {
                listener.onReceiverEvent(eventCode, bundle);
            }
        }
    };

    /**
     * Wires the player's event and error callbacks to the dispatch methods and gestures to
     * GestureDispatcher; no render view or receiver group exists yet.
     */
    public RelationAssist(Context context) {
        mContext = context;
        mSuperContainer = new SuperContainer(context);
        mSuperContainer.setOnTouchGestureListener(new GestureDispatcher());
        mPlayer.setOnPlayerEventListener(new OnPlayerEventListener() {
            @Override
            public void onPlayerEvent(int eventCode, Bundle bundle) {
                dispatchPlayerEvent(eventCode, bundle);
            }
        });
        mPlayer.setOnErrorEventListener(new OnErrorEventListener() {
            @Override
            public void onErrorEvent(int eventCode, Bundle bundle) {
                dispatchErrorEvent(eventCode, bundle);
            }
        });
    }

    public SuperContainer getSuperContainer() {
        return mSuperContainer;
    }

    public MVideoPlayer getPlayer() {
        return mPlayer;
    }

    /**
     * The old provider is cancelled only when a different one replaces it; setting the same
     * provider again leaves its pending request running.
     */
    public void setDataProvider(IDataProvider dataProvider) {
        if (mDataProvider != null && mDataProvider != dataProvider) {
            mDataProvider.cancel();
        }
        mDataProvider = dataProvider;
    }

    public void setEventAssistHandler(OnAssistPlayEventHandler handler) {
        mEventAssistHandler = handler;
    }

    /** Replaces the group: the old one's covers leave the view and it is unbound. */
    public void setReceiverGroup(ReceiverGroup receiverGroup) {
        // Setting the same group again returns early, so it is not unbound and its covers not
        // removed.
        if (receiverGroup == mReceiverGroup) {
            return;
        }
        // The old group is unbound and its covers leave the container before the new one is set
        // up.
        if (mReceiverGroup != null) {
            mReceiverGroup.unbind();
            mSuperContainer.removeAllCovers();
        }
        mReceiverGroup = receiverGroup;
        if (receiverGroup != null) {
            // The new group learns the current screen state before its receivers are bound.
            receiverGroup.getGroupValue().putBoolean("full_screen", mFullScreen);
            // Only BaseCover receivers get views in the container; the others take events only.
            for (BaseReceiver receiver : receiverGroup.getReceivers()) {
                if (receiver instanceof BaseCover) {
                    mSuperContainer.addCover((BaseCover) receiver);
                }
            }
            // Binding comes last, once the covers are in the container.
            receiverGroup.bind(mStateGetter, mReceiverEventListener);
        }
    }

    public IReceiverGroup getReceiverGroup() {
        return mReceiverGroup;
    }

    /** Moves the player's view into container; the fs_video_container one means full screen. */
    public void attachContainer(ViewGroup container) {
        // Set before the move, so covers read the new state when their views attach again.
        mFullScreen = container.getId() == R.id.fs_video_container;
        // Full-screen containers are not remembered, so returning from full screen goes to the
        // last list container.
        if (!mFullScreen) {
            mListContainer = container;
        }
        if (mReceiverGroup != null) {
            mReceiverGroup.getGroupValue().putBoolean("full_screen", mFullScreen);
        }
        // Attaching to the current parent again changes only the screen state above.
        if (mSuperContainer.getParent() != container) {
            // An Android view can have only one parent, so it must leave the old one before
            // addView.
            detachSuperContainer();
            container.addView(mSuperContainer, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
    }

    public void detachSuperContainer() {
        // getParent returns a ViewParent, which need not be a ViewGroup; with no parent nothing
        // happens.
        if (mSuperContainer.getParent() instanceof ViewGroup) {
            ((ViewGroup) mSuperContainer.getParent()).removeView(mSuperContainer);
        }
    }

    /**
     * Sets what to play. A source without a URL goes to the data provider first (when there is
     * one); playing waits for its answer.
     */
    public void setDataSource(DataSource dataSource) {
        // A new source drops any start parked for the one before.
        mDataSource = dataSource;
        mPlayWhenProvided = false;
        mStartPositionWhenProvided = 0;
        loadSource();
    }

    private void loadSource() {
        // Any pending provider request is cancelled, also when the new source goes to the player
        // directly.
        if (mDataProvider != null) {
            mDataProvider.cancel();
        }
        mProviding = false;
        // With a provider set, a source whose getData() is null or empty takes the provider path;
        // data present or no provider goes straight to the player.
        if (mDataProvider == null || !TextUtils.isEmpty(mDataSource.getData())) {
            mPlayer.setDataSource(mDataSource);
            return;
        }
        // The source before this one stops now, as setDataSource drops it on the direct path.
        mPlayer.reset();
        mProviding = true;
        mDataProvider.handleSourceData(mDataSource, new IDataProvider.Callback() {
            @Override
            public void onSuccess(DataSource playable) {
                // The flag is cleared first so a parked play goes to the player; e.g. rePlay(5000)
                // while providing starts at 5000 ms here.
                mProviding = false;
                mPlayer.setDataSource(playable);
                if (mPlayWhenProvided) {
                    mPlayer.start(mStartPositionWhenProvided);
                }
            }

            @Override
            public void onError(Exception e) {
                // No play is tried; the exception reaches receivers and listeners under
                // SERIALIZABLE_DATA, as any error event would.
                mProviding = false;
                Bundle bundle = BundlePool.obtain();
                bundle.putSerializable(EventKey.SERIALIZABLE_DATA, e);
                dispatchErrorEvent(EventCode.ERROR_DATA_PROVIDER, bundle);
            }
        });
    }

    /** Plays the data source (again after an error or release); updateRender makes a new video view. */
    @Override
    public void play(boolean updateRender) {
        // With no source there is nothing to load or play.
        if (mDataSource == null) {
            return;
        }
        // A render view is made on the first play or on request; each new one gets the stored
        // aspect ratio.
        if (updateRender || mRender == null) {
            mRender = new RenderTextureView(mContext, mPlayer);
            mRender.setAspectRatio(mAspectRatio);
            mSuperContainer.setRenderView(mRender);
        }
        // Reloads only from idle, error or end, and not while a provider request is pending, which
        // would cancel and restart it.
        int state = mPlayer.getState();
        if (!mProviding && (state == MVideoPlayer.STATE_IDLE || state == MVideoPlayer.STATE_ERROR
                || state == MVideoPlayer.STATE_END)) {
            loadSource();
        }
        // Plays with no start position, or parks the request while the provider works.
        start(0);
    }

    /**
     * msc > 0 starts at that position, 0 or less calls start() with none; while providing, msc is
     * parked unchanged.
     */
    private void start(int msc) {
        if (mProviding) {
            mPlayWhenProvided = true;
            mStartPositionWhenProvided = msc;
        } else if (msc > 0) {
            mPlayer.start(msc);
        } else {
            mPlayer.start();
        }
    }

    /**
     * Reloads in any state, cancelling a pending provider request and making a new one.
     */
    @Override
    public void rePlay(int msc) {
        if (mDataSource == null) {
            return;
        }
        loadSource();
        start(msc);
    }

    @Override
    public void pause() {
        // Clearing the parked start keeps a provider answer that comes later from starting
        // playback.
        mPlayWhenProvided = false;
        mPlayer.pause();
    }

    @Override
    public void resume() {
        mPlayer.resume();
    }

    @Override
    public void stop() {
        // As in pause, a parked start is dropped so the provider's answer only sets the source.
        mPlayWhenProvided = false;
        mPlayer.stop();
    }

    @Override
    public void seekTo(int msc) {
        mPlayer.seekTo(msc);
    }

    /** Stops and lets the decoder go; play() loads the source again. */
    public void close() {
        // The pending provider request is cancelled, and mProviding cleared so later starts are
        // not parked for it.
        if (mDataProvider != null) {
            mDataProvider.cancel();
        }
        mProviding = false;
        mPlayer.reset();
    }

    public void destroy() {
        // Order: close, destroy the player, unbind receivers, take the view out, forget the
        // listeners.
        close();
        mPlayer.destroy();
        if (mReceiverGroup != null) {
            mReceiverGroup.unbind();
        }
        detachSuperContainer();
        mListeners.clear();
    }

    @Override
    public void setVolume(float volume) {
        // Listeners get a muted flag, true only for exactly 0f.
        mPlayer.setVolume(volume);
        for (BaseVideoListener listener : listeners()) {
            listener.volumeChanged(volume == 0f);
        }
    }

    public void setSpeed(float speed) {
        // The speed goes to the player first, then each listener hears it.
        mPlayer.setSpeed(speed);
        for (BaseVideoListener listener : listeners()) {
            listener.speedChange(speed);
        }
    }

    /**
     * Stored even with no render view, to be applied when play() makes one.
     */
    public void setAspectRatio(AspectRatio aspectRatio) {
        mAspectRatio = aspectRatio;
        if (mRender != null) {
            mRender.setAspectRatio(aspectRatio);
        }
    }

    /**
     * Clips the whole container, video and covers alike, to a rounded rectangle with radius in
     * pixels, sized from the view's width and height each time the outline is asked for.
     */
    public void setRoundRectShape(final float radius) {
        mSuperContainer.setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View view, Outline outline) {
                outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), radius);
            }
        });
        mSuperContainer.setClipToOutline(true);
    }

    /**
     * Turns clipping off and goes back to the outline from the background.
     */
    public void clearShapeStyle() {
        mSuperContainer.setClipToOutline(false);
        mSuperContainer.setOutlineProvider(ViewOutlineProvider.BACKGROUND);
    }

    public boolean isFullScreen() {
        return mFullScreen;
    }

    /** In full screen: leaves it and returns true; else false. */
    public boolean onBackPressed() {
        if (!mFullScreen) {
            return false;
        }
        // Listeners hear the change; the view moves back to the list container if none of them
        // moved it.
        requestScreen(false);
        return true;
    }

    /**
     * A change of screen asked for by a receiver or the back key: the listeners hear it
     * (fullScreenChanged), and do the move; leaving full screen moves back to the last other
     * container when no listener did.
     */
    private void requestScreen(boolean fullScreen) {
        // No change, no events; e.g. a full-screen request with true while already full screen.
        if (fullScreen == mFullScreen) {
            return;
        }
        // Receivers and listeners get PLAYER_SCREEN_WILL_CHANGE before any fullScreenChanged call.
        dispatchPlayerEvent(EventCode.PLAYER_SCREEN_WILL_CHANGE, null);
        for (BaseVideoListener listener : listeners()) {
            listener.fullScreenChanged(fullScreen);
        }
        // mFullScreen is still true here only if no listener attached another container. Entering
        // full screen has no fallback: a listener must attach the fs_video_container itself.
        if (!fullScreen && mFullScreen && mListContainer != null) {
            attachContainer(mListContainer);
        }
    }

    /**
     * Prepared, started, paused or complete; idle, error, end and any other state are not.
     */
    public boolean isInPlaybackState() {
        int state = mPlayer.getState();
        return state == MVideoPlayer.STATE_PREPARED || state == MVideoPlayer.STATE_STARTED
                || state == MVideoPlayer.STATE_PAUSED || state == MVideoPlayer.STATE_PLAYBACK_COMPLETE;
    }

    public boolean isPlaying() {
        return mPlayer.isPlaying();
    }

    @Override
    public int getState() {
        return mPlayer.getState();
    }

    /**
     * The player's position is cast to int ms.
     */
    public int getCurrentPosition() {
        return (int) mPlayer.getCurrentPosition();
    }

    /**
     * The player's duration is cast to int ms.
     */
    public int getDuration() {
        return (int) mPlayer.getDuration();
    }

    /** A listener already added is not added again. */
    public void addBaseVideoListener(BaseVideoListener listener) {
        // contains uses equals, so an equal listener also counts as added.
        if (!mListeners.contains(listener)) {
            mListeners.add(listener);
        }
    }

    /**
     * Shows or hides the cover under receiverKey: its child at index when its view has one there,
     * else the whole view.
     */
    public void changeVisibility(String receiverKey, int index, int visibility) {
        // No group, an unknown key or a receiver that is not a cover leaves everything as it is.
        BaseReceiver receiver = mReceiverGroup == null ? null : mReceiverGroup.getReceiver(receiverKey);
        if (receiver instanceof BaseCover) {
            View view = ((BaseCover) receiver).getView();
            // An index out of range, e.g. -1, or a view that is not a ViewGroup changes the whole
            // cover view.
            if (view instanceof ViewGroup && index >= 0 && index < ((ViewGroup) view).getChildCount()) {
                view = ((ViewGroup) view).getChildAt(index);
            }
            view.setVisibility(visibility);
        }
    }

    /**
     * A copy, so callbacks can change mListeners while it is looped over.
     */
    private List<BaseVideoListener> listeners() {
        return new ArrayList<>(mListeners);
    }

    private void dispatchPlayerEvent(int eventCode, Bundle bundle) {
        // The render view gets the new size before receivers and listeners; this event and
        // TIMER_UPDATE read their bundle without a null check, so both need one.
        if (eventCode == EventCode.PLAYER_VIDEO_SIZE_CHANGE && mRender != null) {
            mRender.setVideoSize(bundle.getInt(EventKey.INT_ARG1), bundle.getInt(EventKey.INT_ARG2));
        }
        if (mReceiverGroup != null) {
            mReceiverGroup.dispatchPlayerEvent(eventCode, bundle);
        }
        // Each listener gets the raw event first, then the matching callback for the codes handled
        // below.
        for (BaseVideoListener listener : listeners()) {
            listener.onPlayerEvent(eventCode, bundle);
            switch (eventCode) {
                case EventCode.PLAYER_PLAY:
                    listener.onPlayStart();
                    break;
                case EventCode.PLAYER_PLAY_COMPLETE:
                    listener.onPlayEnd();
                    break;
                case EventCode.PLAYER_PAUSE:
                    listener.onPause();
                    break;
                case EventCode.PLAYER_RESUME:
                    listener.onResume();
                    break;
                case EventCode.PLAYER_TIMER_UPDATE:
                    // The three ints are passed on in order as INT_ARG1, INT_ARG2, INT_ARG3.
                    listener.timerUpdate(bundle.getInt(EventKey.INT_ARG1), bundle.getInt(EventKey.INT_ARG2), bundle.getInt(EventKey.INT_ARG3));
                    break;
                case EventCode.PLAYER_VIDEO_SIZE_CHANGE:
                    listener.onVideoSizeChanged(bundle.getInt(EventKey.INT_ARG1), bundle.getInt(EventKey.INT_ARG2));
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Errors from the player and from the data provider both come through here: receivers first,
     * then listeners.
     */
    private void dispatchErrorEvent(int eventCode, Bundle bundle) {
        if (mReceiverGroup != null) {
            mReceiverGroup.dispatchErrorEvent(eventCode, bundle);
        }
        for (BaseVideoListener listener : listeners()) {
            listener.onErrorEvent(eventCode, bundle);
        }
    }

    /** Gestures on the player: to the receivers that take them, then to the listeners. */
    private class GestureDispatcher implements OnTouchGestureListener {

        /**
         * Built again for each gesture: receivers that take gestures, in group order, then the
         * listeners.
         */
        private List<OnTouchGestureListener> targets() {
            List<OnTouchGestureListener> targets = new ArrayList<>();
            if (mReceiverGroup != null) {
                for (BaseReceiver receiver : mReceiverGroup.getReceivers()) {
                    if (receiver instanceof OnTouchGestureListener) {
                        targets.add((OnTouchGestureListener) receiver);
                    }
                }
            }
            targets.addAll(mListeners);
            return targets;
        }

        @Override
        public void onSingleTapUp(MotionEvent event) {
            for (OnTouchGestureListener l : targets()) {
                l.onSingleTapUp(event);
            }
        }

        @Override
        public void onDoubleTap(MotionEvent event) {
            for (OnTouchGestureListener l : targets()) {
                l.onDoubleTap(event);
            }
        }

        @Override
        public void onDown(MotionEvent event) {
            for (OnTouchGestureListener l : targets()) {
                l.onDown(event);
            }
        }

        @Override
        public void onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            for (OnTouchGestureListener l : targets()) {
                l.onScroll(e1, e2, distanceX, distanceY);
            }
        }

        @Override
        public void onEndGesture() {
            for (OnTouchGestureListener l : targets()) {
                l.onEndGesture();
            }
        }

        @Override
        public void onSingleTapConfirmed(MotionEvent event) {
            for (OnTouchGestureListener l : targets()) {
                l.onSingleTapConfirmed(event);
            }
        }
    }
}
