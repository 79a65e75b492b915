/*
 * Loads PNG and APNG images into ImageViews off the main thread, then drives the animated drawable
 * that results. loadImage queues each request on a one-thread executor, which picks a source by
 * URI scheme: a file, an asset, or the network. A network request reloads through a FILE URI once
 * a cached copy exists; otherwise DataRequestEngine downloads it, and on success downloadHandler
 * calls loadImage again with the cache file. The decoded drawable is posted to the main-thread
 * handler, which swaps it into the view, calls the listener and starts any animation. init must
 * run before any load, because the context and the UI handler come from it.
 */
package com.calterio.newapng;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.ImageView;

import com.calterio.base.engine.DataRequestEngine;

import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.ThreadPoolExecutor;

public class ApngLoader {
    /**
     * Set by each init call; package-visible so other classes here can read it.
     */
    static boolean isDebugEnable;
    /**
     * Always the application context taken in init; null until then, and asset and network loads
     * read it.
     */
    private Context appContext = null;
    /**
     * Main-looper handler that applies results to the view; only the first init call creates it,
     * so later calls keep it.
     */
    private Handler uiHandler = null;

    /**
     * Receives download results from DataRequestEngine. Only REQUEST_SUCCESS is handled, and it
     * reloads the downloaded file from its cache path through the FILE scheme. Any other code is
     * ignored, so the listener gets no callback for it.
     */
    private static Handler downloadHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            ApngImageRequestTask task = (ApngImageRequestTask) msg.obj;
            switch (msg.what) {
                case DataRequestEngine.REQUEST_SUCCESS:
                    String cachePath = ApngImageHelper.getNetworkFileCachePath(getAppContext(), task.getUrl());
                    String cacheUri = ApngImageHelper.Scheme.FILE.wrap(cachePath);
                    loadImage(cacheUri, task.getTargetView(), task.getImageLoadListener(), task.getPlayCounts());
                    break;
            }
        }
    };

    /**
     * The JVM initialises this holder on the first getInstance call, so exactly one ApngLoader
     * exists and it is built lazily.
     */
    private static class SingletonCreator {
        final static ApngLoader INSTANCE = new ApngLoader();
    }

    private static ApngLoader getInstance() {
        return SingletonCreator.INSTANCE;
    }

    /**
     * With a single worker, loads run one at a time in the order they were submitted;
     * DiscardPolicy drops a rejected task without throwing.
     */
    private ScheduledThreadPoolExecutor executor = new ScheduledThreadPoolExecutor(1, new ThreadPoolExecutor.DiscardPolicy());

    /**
     * Can be called again: it replaces the context and debug flag but keeps the existing handler.
     */
    public static void init(Context context, boolean debugEnable) {
        getInstance().appContext = context.getApplicationContext();
        if (getInstance().uiHandler == null)
            getInstance().uiHandler = new Handler(Looper.getMainLooper());
        isDebugEnable = debugEnable;
    }

    static Context getAppContext() {
        return getInstance().appContext;
    }

    /**
     * A playCounts of -1 leaves the drawable's own play count unchanged; any other value is
     * applied before the animation starts.
     */
    public static void loadImage(final String uri, final ImageView imageView, final ApngImageLoadListener listener, final int playCounts) {
        getInstance().executor.execute(new Runnable() {
            @Override
            public void run() {
                Drawable drawable = null;
                ApngImageHelper.Scheme scheme = ApngImageHelper.Scheme.ofUri(uri);
                Bitmap bitmap = null;
                String realUrl;
                switch (scheme) {
                    case FILE:
                        // load file by file dir
                        bitmap = ApngImageHelper.decodeFileToDrawable(uri, null);
                        break;
                    case ASSETS:
                        realUrl = ApngImageHelper.Scheme.ASSETS.crop(uri);
                        // try-with-resources closes the asset stream. An IOException or
                        // OutOfMemoryError leaves bitmap null, which later reaches onLoadFailed.
                        try (InputStream is = getAppContext().getAssets().open(realUrl)) {
                            bitmap = BitmapFactory.decodeStream(is);
                        } catch (IOException | OutOfMemoryError e) {
                            e.printStackTrace();
                        }
                        break;
                    case NETWORK:
                        realUrl = ApngImageHelper.Scheme.NETWORK.crop(uri);
                        // Once a cached copy exists, the load re-enters through the FILE scheme
                        // instead of downloading again. The nested call, or the download, posts
                        // the result, so this pass posts nothing.
                        if (ApngImageHelper.isNetworkFileCacheExist(realUrl)) {
                            String cacheFilePath = ApngImageHelper.getNetworkFileCachePath(getAppContext(), realUrl);
                            loadImage(ApngImageHelper.Scheme.FILE.wrap(cacheFilePath), imageView, listener, playCounts);
                            return;
                        }
                        // load file by url;
                        ApngImageRequestTask task = new ApngImageRequestTask();
                        task.setApngCachePath(ApngImageHelper.PATH_APNG);
                        task.setHttpMethod(0);
                        task.setUrl(realUrl);
                        task.setPlayCounts(playCounts);
                        task.setTargetView(imageView);
                        task.setImageLoadListener(listener);
                        DataRequestEngine.getInstance().requestHttpFile(task, downloadHandler);
                        return;
                    default:
                        break;
                }

                // Runs for the file and asset schemes, and for unknown ones, which produce no
                // bitmap. A null drawable here leads to onLoadFailed.
                drawable = ApngImageHelper.bitmapToDrawable(uri, imageView, bitmap);
                final Drawable finalDrawable = drawable;
                // View changes must happen on the main thread, so the result is posted to
                // uiHandler rather than applied on the executor thread.
                getInstance().uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (finalDrawable != null) {
                            Drawable originDrawable = imageView.getDrawable();
                            // Stops the ApngDrawable being replaced so it does not keep animating
                            // once detached; it is skipped when the same drawable is set again.
                            if (originDrawable != finalDrawable && originDrawable instanceof ApngDrawable) {
                                ((ApngDrawable) originDrawable).stop();
                            }
                            imageView.setImageDrawable(finalDrawable);
                            // The listener runs after the drawable is set but before playback
                            // starts, so it sees the new drawable already in the view.
                            if (listener != null)
                                listener.onLoadingComplete(uri, imageView, finalDrawable);
                            if (finalDrawable instanceof ApngDrawable) {
                                // For example, playCounts 3 is set before start() so the first run
                                // already uses it, while -1 skips the call.
                                if (playCounts != -1)
                                    ((ApngDrawable) finalDrawable).setPlayCounts(playCounts);
                                ((ApngDrawable) finalDrawable).start();
                            }
                        } else {
                            if (listener != null)
                                listener.onLoadFailed(uri, imageView);
                        }

                    }
                });
            }
        });
    }

    /**
     * Uses -1, which keeps the drawable's own play count.
     */
    public static void loadImage(final String uri, final ImageView imageView, final ApngImageLoadListener listener) {
        loadImage(uri, imageView, listener, -1);
    }

    /**
     * Does nothing when the view holds no ApngDrawable or the animation is already running.
     */
    public static void restart(ImageView imageView) {
        ApngDrawable apng = getApngView(imageView);
        if (apng != null && !apng.isRunning()) {
            apng.start();
        }
    }

    /**
     * The listener is attached only when a restart actually happens; if the animation is running,
     * it is not set at all.
     */
    public static void restart(ImageView imageView, ApngPlayListener listener) {
        ApngDrawable apng = getApngView(imageView);
        if (apng != null && !apng.isRunning()) {
            apng.setPlayListener(listener);
            apng.start();
        }
    }

    public static void stopApngView(ImageView imageView) {
        ApngDrawable apng = getApngView(imageView);
        if (apng != null && apng.isRunning()) {
            apng.stop();
        }
    }

    public static boolean isApngRunning(ImageView imageView) {
        ApngDrawable apng = getApngView(imageView);
        if (apng != null)
            return apng.isRunning();
        return false;
    }

    /**
     * Returns null both when the view has no drawable and when it has some other kind; every
     * helper below relies on this null to skip its work.
     */
    private static ApngDrawable getApngView(ImageView imageView) {
        Drawable drawable = imageView.getDrawable();
        if (drawable instanceof ApngDrawable) {
            return (ApngDrawable) drawable;
        }
        return null;
    }

    public static void setApngViewAlpha(ImageView imageView, int alpha) {
        ApngDrawable apng = getApngView(imageView);
        if (apng != null)
            apng.setAlpha(alpha);
    }

    public static void setApngViewColorFilter(ImageView imageView, ColorFilter filter) {
        ApngDrawable apng = getApngView(imageView);
        if (apng != null)
            apng.setColorFilter(filter);
    }

    /**
     * Returns null when the view holds no ApngDrawable; otherwise the frame at index comes from
     * the drawable.
     */
    public static Bitmap getApngViewFrameBitmap(ImageView imageView, int index) {
        ApngDrawable apng = getApngView(imageView);
        if (apng != null) {
            return apng.getFrameBitmap(index);
        }
        return null;
    }

    public static ApngDrawable getCurrentApngDrawable(ImageView imageView){
        return getApngView(imageView);
    }
}
