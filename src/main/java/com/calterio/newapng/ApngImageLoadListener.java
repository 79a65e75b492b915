package com.calterio.newapng;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

/**
 * Simple listener for download and display images events
 */

public class ApngImageLoadListener {

    private ApngPlayListener playListener = null;

    public ApngImageLoadListener(ApngPlayListener playListener) {
        this.playListener = playListener;
    }

    /**
     * Is called when image is completely loaded; starts playback if it is an APNG.
     *
     * @param imageUri  Loading image URI
     * @param view      View for image. Can be <b>null</b> !!!
     * @param loadedImg Loaded drawable
     */
    public void onLoadingComplete(String imageUri, ImageView view, Drawable loadedImg) {
        // Only APNG drawables get the play listener and start playing; other drawables are left as
        // they are.
        if (loadedImg instanceof ApngDrawable) {
            ApngDrawable apngDrawable = (ApngDrawable) loadedImg;
            apngDrawable.setPlayListener(playListener);
            apngDrawable.start();
        }
    }

    /**
     * Intentionally has no effect; subclasses may override it.
     */
    public void onLoadFailed(String uri, ImageView view) {

    }

}
