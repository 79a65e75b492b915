package com.calterio.video.player;

import android.media.MediaPlayer;
import android.media.PlaybackParams;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Surface;

import com.calterio.video.entity.DataSource;
import com.calterio.video.event.BundlePool;
import com.calterio.video.event.EventCode;
import com.calterio.video.event.EventKey;
import com.calterio.video.event.OnErrorEventListener;
import com.calterio.video.event.OnPlayerEventListener;
import com.google.android.exoplayer2.ExoPlaybackException;

import java.io.IOException;

/**
 * The decoder: the framework's MediaPlayer behind the library's states and events. One player
 * lives as long as its assist; each data source gets a new MediaPlayer. Callbacks run on the main
 * thread.
 */
public class MVideoPlayer {

    public static final int STATE_END = -2;
    public static final int STATE_ERROR = -1;
    public static final int STATE_IDLE = 0;
    public static final int STATE_INITIALIZED = 1;
    public static final int STATE_PREPARED = 2;
    public static final int STATE_STARTED = 3;
    public static final int STATE_PAUSED = 4;
    public static final int STATE_STOPPED = 5;
    public static final int STATE_PLAYBACK_COMPLETE = 6;

    private static final long TIMER_INTERVAL = 1000;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private MediaPlayer mMediaPlayer;
    private DataSource mDataSource;
    private int mState = STATE_IDLE;
    private boolean mPreparing;
    private boolean mStartOnPrepared;
    private int mStartPosition;
    private boolean mBuffering;
    private int mBufferPercentage;
    private float mVolume = 1f;
    private float mSpeed = 1f;
    private Surface mSurface;
    private OnPlayerEventListener mOnPlayerEventListener;
    private OnErrorEventListener mOnErrorEventListener;

    private final Runnable mTimer = new Runnable() {
        @Override
        public void run() {
            if (mState != STATE_STARTED) {
                return;
            }
            Bundle bundle = BundlePool.obtain();
            bundle.putInt(EventKey.INT_ARG1, (int) getCurrentPosition());
            bundle.putInt(EventKey.INT_ARG2, (int) getDuration());
            bundle.putInt(EventKey.INT_ARG3, mBufferPercentage);
            sendPlayerEvent(EventCode.PLAYER_TIMER_UPDATE, bundle);
            mHandler.postDelayed(this, TIMER_INTERVAL);
        }
    };

    public void setOnPlayerEventListener(OnPlayerEventListener listener) {
        mOnPlayerEventListener = listener;
    }

    public void setOnErrorEventListener(OnErrorEventListener listener) {
        mOnErrorEventListener = listener;
    }

    /** Drops the current source and takes this one; it is opened and prepared on start. */
    public void setDataSource(DataSource dataSource) {
        releaseMediaPlayer();
        mDataSource = dataSource;
        mStartPosition = 0;
        mBufferPercentage = 0;
        mState = STATE_INITIALIZED;
        sendPlayerEvent(EventCode.PLAYER_DATA_SOURCE_SET, null);
    }

    /** Opens the source in a new MediaPlayer (when not open) and prepares it. */
    private void prepare() {
        if (mMediaPlayer == null) {
            mMediaPlayer = newMediaPlayer();
            String url = mDataSource == null ? null : mDataSource.getData();
            try {
                if (TextUtils.isEmpty(url)) {
                    throw new IOException("The data source has no URL");
                }
                mMediaPlayer.setDataSource(url);
            } catch (IOException e) {
                fail(e);
                return;
            } catch (RuntimeException e) {
                fail(new IOException(e));
                return;
            }
        }
        mPreparing = true;
        setBuffering(true);
        mMediaPlayer.prepareAsync();
    }

    public DataSource getDataSource() {
        return mDataSource;
    }

    private MediaPlayer newMediaPlayer() {
        MediaPlayer mp = new MediaPlayer();
        mp.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                onMediaPrepared();
            }
        });
        mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                if (mState == STATE_ERROR) {
                    return;
                }
                mState = STATE_PLAYBACK_COMPLETE;
                mHandler.removeCallbacks(mTimer);
                sendPlayerEvent(EventCode.PLAYER_PLAY_COMPLETE, null);
            }
        });
        mp.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                fail(new IOException("MediaPlayer error what=" + what + " extra=" + extra));
                return true;
            }
        });
        mp.setOnInfoListener(new MediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(MediaPlayer mp, int what, int extra) {
                if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
                    setBuffering(true);
                } else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END) {
                    setBuffering(false);
                }
                return false;
            }
        });
        mp.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
            @Override
            public void onBufferingUpdate(MediaPlayer mp, int percent) {
                mBufferPercentage = percent;
            }
        });
        mp.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {
            @Override
            public void onSeekComplete(MediaPlayer mp) {
                sendPlayerEvent(EventCode.PLAYER_SEEK_COMPLETE, null);
            }
        });
        mp.setOnVideoSizeChangedListener(new MediaPlayer.OnVideoSizeChangedListener() {
            @Override
            public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
                Bundle bundle = BundlePool.obtain();
                bundle.putInt(EventKey.INT_ARG1, width);
                bundle.putInt(EventKey.INT_ARG2, height);
                sendPlayerEvent(EventCode.PLAYER_VIDEO_SIZE_CHANGE, bundle);
            }
        });
        mp.setVolume(mVolume, mVolume);
        if (mSurface != null) {
            mp.setSurface(mSurface);
        }
        return mp;
    }

    private void onMediaPrepared() {
        mPreparing = false;
        mState = STATE_PREPARED;
        sendPlayerEvent(EventCode.PLAYER_PREPARED, null);
        setBuffering(false);
        if (mStartOnPrepared) {
            mStartOnPrepared = false;
            if (mStartPosition > 0) {
                mMediaPlayer.seekTo(mStartPosition);
            }
            mStartPosition = 0;
            startDecoder();
        }
    }

    private void fail(IOException cause) {
        releaseMediaPlayer();
        mState = STATE_ERROR;
        Bundle bundle = BundlePool.obtain();
        bundle.putSerializable(EventKey.SERIALIZABLE_DATA, ExoPlaybackException.createForSource(cause));
        if (mOnErrorEventListener != null) {
            mOnErrorEventListener.onErrorEvent(EventCode.ERROR_PLAYER, bundle);
        }
    }

    private void setBuffering(boolean buffering) {
        if (mBuffering != buffering) {
            mBuffering = buffering;
            sendPlayerEvent(buffering ? EventCode.PLAYER_BUFFERING_START : EventCode.PLAYER_BUFFERING_END, null);
        }
    }

    /**
     * Plays: prepares first when needed (then starts once prepared), goes on from a pause, or
     * starts again after the end.
     */
    public void start() {
        switch (mState) {
            case STATE_INITIALIZED:
            case STATE_STOPPED:
                mStartOnPrepared = true;
                if (!mPreparing) {
                    prepare();
                }
                break;
            case STATE_PREPARED:
            case STATE_PLAYBACK_COMPLETE:
                startDecoder();
                break;
            case STATE_PAUSED:
                resume();
                break;
            default:
                break;
        }
    }

    /** Plays from msc ms. */
    public void start(int msc) {
        if (mState == STATE_INITIALIZED || mState == STATE_STOPPED) {
            mStartPosition = msc;
        } else {
            seekTo(msc);
        }
        start();
    }

    private void startDecoder() {
        mMediaPlayer.start();
        mState = STATE_STARTED;
        applySpeed();
        sendPlayerEvent(EventCode.PLAYER_PLAY, null);
        startTimer();
    }

    private void startTimer() {
        mHandler.removeCallbacks(mTimer);
        mHandler.postDelayed(mTimer, TIMER_INTERVAL);
    }

    /** Pauses playback; during preparation it only cancels the start that was asked for. */
    public void pause() {
        if (mState == STATE_STARTED) {
            mMediaPlayer.pause();
            mState = STATE_PAUSED;
            mHandler.removeCallbacks(mTimer);
            sendPlayerEvent(EventCode.PLAYER_PAUSE, null);
        } else if (mPreparing) {
            mStartOnPrepared = false;
        }
    }

    public void resume() {
        if (mState == STATE_PAUSED) {
            mMediaPlayer.start();
            mState = STATE_STARTED;
            applySpeed();
            sendPlayerEvent(EventCode.PLAYER_RESUME, null);
            startTimer();
        }
    }

    public void stop() {
        if (mState == STATE_PREPARED || mState == STATE_STARTED || mState == STATE_PAUSED
                || mState == STATE_PLAYBACK_COMPLETE) {
            mMediaPlayer.stop();
            mState = STATE_STOPPED;
            mHandler.removeCallbacks(mTimer);
            sendPlayerEvent(EventCode.PLAYER_STOP, null);
        } else if (mPreparing) {
            mStartOnPrepared = false;
        }
    }

    public void seekTo(int msc) {
        if (isPrepared()) {
            mMediaPlayer.seekTo(msc);
            Bundle bundle = BundlePool.obtain();
            bundle.putInt(EventKey.INT_DATA, msc);
            sendPlayerEvent(EventCode.PLAYER_SEEK_TO, bundle);
        } else if (mState == STATE_INITIALIZED || mState == STATE_STOPPED) {
            mStartPosition = msc;
        }
    }

    /** Back to idle: the source stays known but must be set again to play. */
    public void reset() {
        releaseMediaPlayer();
        mState = STATE_IDLE;
    }

    public void destroy() {
        releaseMediaPlayer();
        mState = STATE_END;
        mOnPlayerEventListener = null;
        mOnErrorEventListener = null;
    }

    private void releaseMediaPlayer() {
        mHandler.removeCallbacks(mTimer);
        mPreparing = false;
        mStartOnPrepared = false;
        mBuffering = false;
        if (mMediaPlayer != null) {
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
    }

    public void setSurface(Surface surface) {
        mSurface = surface;
        if (mMediaPlayer != null && mState != STATE_END) {
            mMediaPlayer.setSurface(surface);
        }
    }

    /** 0 silent to 1 full, on both channels; kept for later sources. */
    public void setVolume(float volume) {
        mVolume = volume;
        if (mMediaPlayer != null) {
            mMediaPlayer.setVolume(volume, volume);
        }
    }

    /** Playback speed, 1 normal; applied while playing (Android 6 and later). */
    public void setSpeed(float speed) {
        mSpeed = speed;
        if (mState == STATE_STARTED) {
            applySpeed();
        }
    }

    private void applySpeed() {
        if (mSpeed != 1f && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            mMediaPlayer.setPlaybackParams(new PlaybackParams().setSpeed(mSpeed));
        }
    }

    private boolean isPrepared() {
        return mState == STATE_PREPARED || mState == STATE_STARTED || mState == STATE_PAUSED
                || mState == STATE_PLAYBACK_COMPLETE;
    }

    public long getCurrentPosition() {
        return isPrepared() ? mMediaPlayer.getCurrentPosition() : 0;
    }

    /** 0 until prepared or when unknown (live streams). */
    public long getDuration() {
        return isPrepared() ? Math.max(0, mMediaPlayer.getDuration()) : 0;
    }

    public boolean isPlaying() {
        return mState == STATE_STARTED;
    }

    public int getVideoWidth() {
        return isPrepared() ? mMediaPlayer.getVideoWidth() : 0;
    }

    public int getVideoHeight() {
        return isPrepared() ? mMediaPlayer.getVideoHeight() : 0;
    }

    public int getState() {
        return mState;
    }

    public boolean isBuffering() {
        return mBuffering;
    }

    private void sendPlayerEvent(int eventCode, Bundle bundle) {
        if (mOnPlayerEventListener != null) {
            mOnPlayerEventListener.onPlayerEvent(eventCode, bundle);
        }
    }
}
