/*
 * Download task for APNG images: after the inherited request finishes, a non-empty response body
 * is written to ImageCache's disk store under the request URL, inside apngCachePath when one is
 * set. The view, listener and play count are only held here for other code to read back.
 */
package com.calterio.newapng;

import android.text.TextUtils;
import android.widget.ImageView;

import com.calterio.base.engine.DataRequestTask.HttpRequestTask;
import com.calterio.base.utils.ImageCache;

/**
 * 只用于apng时的下载
 */

public class ApngImageRequestTask extends HttpRequestTask {
    private String apngCachePath;
    private ImageView targetView;
    private ApngImageLoadListener listener;
    private int playCounts;

    ApngImageRequestTask() {
    }

    void setApngCachePath(String mPath) {
        this.apngCachePath = mPath;
    }

    void setTargetView(ImageView targetView) {
        this.targetView = targetView;
    }

    ImageView getTargetView() {
        return targetView;
    }

    ApngImageLoadListener getImageLoadListener() {
        return listener;
    }

    void setImageLoadListener(ApngImageLoadListener listener) {
        this.listener = listener;
    }

    public int getPlayCounts() {
        return playCounts;
    }

    public void setPlayCounts(int playCounts) {
        this.playCounts = playCounts;
    }

    @Override
    public void deal() {
        // super.deal runs first so getResponse holds the downloaded bytes; a missing or empty body
        // writes nothing.
        super.deal();
        if (getResponse() != null && getResponse().length > 0) {
            if (!TextUtils.isEmpty(apngCachePath)) {
                ImageCache.getInstance().putToDisk(apngCachePath, mUrl, getResponse(), true);
            } else {
                ImageCache.getInstance().putToDisk(mUrl, getResponse(), true);
            }
        }
    }
}
