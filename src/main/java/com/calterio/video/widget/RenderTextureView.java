/*
 * Connects a TextureView to the player: once the texture exists it is wrapped in a Surface for the
 * player, and on destruction the player is detached and the Surface released. The video size and
 * aspect ratio are stored and each triggers a relayout, so onMeasure works out the view's size
 * from them against the space the parent offers.
 */
package com.calterio.video.widget;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.view.Surface;
import android.view.TextureView;

import com.calterio.video.player.MVideoPlayer;
import com.calterio.video.render.AspectRatio;

/**
 * Shows the player's video, sized in its parent by the aspect ratio (centred by the parent).
 */
public class RenderTextureView extends TextureView implements TextureView.SurfaceTextureListener {

    private final MVideoPlayer mPlayer;
    private AspectRatio mAspectRatio = AspectRatio.AspectRatio_FIT_PARENT;
    private int mVideoWidth;
    private int mVideoHeight;
    private Surface mSurface;

    public RenderTextureView(Context context, MVideoPlayer player) {
        super(context);
        mPlayer = player;
        setSurfaceTextureListener(this);
    }

    public void setAspectRatio(AspectRatio aspectRatio) {
        mAspectRatio = aspectRatio;
        requestLayout();
    }

    public void setVideoSize(int width, int height) {
        mVideoWidth = width;
        mVideoHeight = height;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        // Until the video size is known, when the parent offers no size, or in match-parent mode,
        // the view takes the whole offered size.
        if (mVideoWidth <= 0 || mVideoHeight <= 0 || width <= 0 || height <= 0
                || mAspectRatio == AspectRatio.AspectRatio_MATCH_PARENT) {
            setMeasuredDimension(width, height);
            return;
        }
        if (mAspectRatio == AspectRatio.AspectRatio_ORIGIN) {
            setMeasuredDimension(mVideoWidth, mVideoHeight);
            return;
        }
        // Only the 16:9 and 4:3 modes use a fixed ratio; every other mode uses the video's own
        // width over height.
        float ratio = mAspectRatio == AspectRatio.AspectRatio_16_9 ? 16f / 9
                : mAspectRatio == AspectRatio.AspectRatio_4_3 ? 4f / 3 : (float) mVideoWidth / mVideoHeight;
        // Fit: the whole video inside the parent; fill: the parent covered, the rest cut off.
        boolean wider = ratio > (float) width / height;
        // Example with 1080x1920 offered and a 1920x1080 video: the ratio 1.78 exceeds 0.56, so
        // fit keeps width 1080 and sets height to 607, while fill keeps height 1920 and sets width
        // to 3413.
        if (wider != (mAspectRatio == AspectRatio.AspectRatio_FILL_PARENT)) {
            height = (int) (width / ratio);
        } else {
            width = (int) (height * ratio);
        }
        setMeasuredDimension(width, height);
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
        mSurface = new Surface(surfaceTexture);
        mPlayer.setSurface(mSurface);
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
        // The player is detached before the Surface is released so it stops drawing into it;
        // returning true lets the TextureView free the SurfaceTexture itself.
        mPlayer.setSurface(null);
        if (mSurface != null) {
            mSurface.release();
            mSurface = null;
        }
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {
    }
}
