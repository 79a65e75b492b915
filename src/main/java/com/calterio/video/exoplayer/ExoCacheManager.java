/*
 * Builds ExoPlayer media sources whose reads pass through one process-wide disk cache, and reports
 * whether a URL is fully cached. doCacheLogic passes a URL to getMediaSource, which picks a source
 * type and gets a cache-backed factory from getDataSourceFactoryCache; that step also records the
 * URL's cache state for hadCached. The cache sits in a static field shared by every instance,
 * built lazily by getCacheSingleInstance and dropped by release, so releasing one manager affects
 * all others.
 */
package com.calterio.video.exoplayer;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.dash.DashMediaSource;
import com.google.android.exoplayer2.source.dash.DefaultDashChunkSource;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.source.smoothstreaming.DefaultSsChunkSource;
import com.google.android.exoplayer2.source.smoothstreaming.SsMediaSource;
import com.google.android.exoplayer2.upstream.cache.Cache;
import com.google.android.exoplayer2.upstream.cache.CacheDataSource;
import com.google.android.exoplayer2.upstream.cache.CacheDataSourceFactory;
import com.google.android.exoplayer2.upstream.cache.CacheSpan;
import com.google.android.exoplayer2.upstream.cache.CacheUtil;
import com.google.android.exoplayer2.upstream.cache.LeastRecentlyUsedCacheEvictor;
import com.google.android.exoplayer2.upstream.cache.SimpleCache;
import com.calterio.video.cache.ICacheManager;
import com.calterio.video.entity.DataSource;
import com.calterio.video.player.IPlayer;

import java.io.File;
import java.util.NavigableSet;

/**
 * exoplayer的缓存管理
 */
public class ExoCacheManager implements ICacheManager {

    /**
     * Upper bound for the least-recently-used evictor: 512 × 1024 × 1024 = 536,870,912 bytes.
     */
    private final static long DEFAULT_MAX_SIZE = 512 * 1024 * 1024; //512M

    private File cacheDir;
    private Context appContext;
    private String contentUri;
    /**
     * Shared by all instances; null before the first build, after release, or while the folder is
     * locked.
     */
    private static Cache mCache;
    private boolean isCached = false;

    public ExoCacheManager(Context context) {
        appContext = context.getApplicationContext();
    }

    @Override
    public void doCacheLogic(IPlayer player, DataSource dataSource) {
        // The source is set through ExoMediaPlayer.setMediaSource, so any other player type fails
        // here.
        if (!(player instanceof ExoMediaPlayer)) {
            throw new UnsupportedOperationException("ExoCacheManager only support ExoMediaPlayer");
        }
        ExoMediaPlayer exoMediaPlayer = (ExoMediaPlayer) player;
        String url = dataSource.getData();
        // An empty URL returns without giving the player a new source.
        if (TextUtils.isEmpty(url)) return;
        exoMediaPlayer.setMediaSource(getMediaSource(url, cacheDir));
    }

    @Override
    public void clearCache(Context context, File cacheDir, String url) {
        try {
            Cache cache = getCacheSingleInstance(context, cacheDir);
            // A non-empty url removes only that URL's entries, and an empty one removes every key;
            // a null cache removes nothing, and exceptions are printed, not thrown.
            if (!TextUtils.isEmpty(url)) {
                if (cache != null) {
                    CacheUtil.remove(cache, CacheUtil.generateKey(Uri.parse(url)));
                }
            } else {
                if (cache != null) {
                    for (String cacheKey : cache.getKeys()) {
                        CacheUtil.remove(cache, cacheKey);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns null when there is no external cache dir or when another SimpleCache holds the
     * folder. cacheDir matters only on the first successful build; once mCache exists it is
     * returned whatever the arguments. Synchronized so two threads cannot each create a
     * SimpleCache on the same folder.
     */
    public static synchronized Cache getCacheSingleInstance(Context context, File cacheDir) {
        if (context.getExternalCacheDir() == null) return null;
        String exoCacheFile = context.getExternalCacheDir().getPath();
        if (cacheDir != null) {
            exoCacheFile = cacheDir.getAbsolutePath();
        }
        if (mCache == null) {
            exoCacheFile = exoCacheFile + File.separator + "exo";
            File exoFile = new File(exoCacheFile);
            //目录已被其他SimpleCache实例锁定时不再创建
            if (!SimpleCache.isCacheFolderLocked(exoFile)) {
                mCache = new SimpleCache(exoFile, new LeastRecentlyUsedCacheEvictor(DEFAULT_MAX_SIZE));
            }
        }
        return mCache;
    }

    @Override
    public boolean cachePreview(Context context, File cacheDir, String url) {
        Cache cache = getCacheSingleInstance(context, cacheDir);
        return resolveCacheState(cache, url);
    }

    /**
     * Sums the cached bytes of every span under the URL's key and gives true only when they reach
     * the stored content length. For example, spans of 400 and 600 bytes against a length of 1000
     * give true, and 400 alone gives false. A null cache gives false; an empty url skips the check
     * and gives true.
     */
    private static boolean resolveCacheState(Cache cache, String url) {
        if (cache == null)  return false;
        if (!TextUtils.isEmpty(url)) {
            String key = CacheUtil.generateKey(Uri.parse(url));
            if (TextUtils.isEmpty(key)) {
                return false;
            }
            NavigableSet<CacheSpan> cacheSpans = cache.getCachedSpans(key);
            if (cacheSpans.size() == 0) return false;
            long currentLength = 0;
            long maxPosition = cache.getContentLength(key);
            for (CacheSpan cacheSpan : cacheSpans) {
                currentLength += cache.getCachedLength(key, cacheSpan.position,
                        cacheSpan.length);
            }
            if (currentLength < maxPosition) return false;
        }
        return true;
    }

    @Override
    public void release() {
        // mCache is nulled only if release succeeds, after which the next getCacheSingleInstance
        // call builds a new SimpleCache.
        isCached = false;
        if (mCache != null) {
            try {
                mCache.release();
                mCache = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public MediaSource getMediaSource(String uri, File cacheDir) {
        // Stored before any factory is built because getDataSourceFactoryCache reads contentUri to
        // compute isCached.
        this.contentUri = uri;
        Uri contentUri = Uri.parse(uri);
        int contentType = ExoSourceManager.inferContentType(contentUri);
        switch (contentType) {
            // For DASH and SmoothStreaming only the chunk data goes through the cache; the
            // manifest loads through the plain factory.
            case C.TYPE_DASH:
                // This is the MediaSource representing the media to be played.
                return  new DashMediaSource.Factory(
                        new DefaultDashChunkSource.Factory( getDataSourceFactoryCache(appContext, cacheDir)),
                        ExoSourceManager.getDataSourceFactory(appContext)).createMediaSource(contentUri);
            case C.TYPE_SS:
                return new SsMediaSource.Factory(
                        new DefaultSsChunkSource.Factory( getDataSourceFactoryCache(appContext, cacheDir)),
                        ExoSourceManager.getDataSourceFactory(appContext)).createMediaSource(contentUri);
            case C.TYPE_HLS:
                // HLS uses the cache-backed factory for playlists and segments alike.
                return new HlsMediaSource.Factory( getDataSourceFactoryCache(appContext, cacheDir))
                        .createMediaSource(contentUri);
            case C.TYPE_OTHER:
            // Any other type, including unrecognized ones, is read as a progressive stream with
            // the default extractors.
            default:
                return new ExtractorMediaSource.Factory(
                        getDataSourceFactoryCache(appContext, cacheDir))
                        .setExtractorsFactory(new DefaultExtractorsFactory())
                        .createMediaSource(contentUri);
        }
    }

    private com.google.android.exoplayer2.upstream.DataSource.Factory getDataSourceFactoryCache(Context context, File cacheDir) {
        Cache cache = getCacheSingleInstance(context, cacheDir);
        if (cache != null) {
            // Recomputed on every factory build, so isCached describes the URL as it stood when
            // the source was created.
            isCached = resolveCacheState(cache, contentUri);
            // FLAG_IGNORE_CACHE_ON_ERROR makes reads bypass the cache after a cache error instead
            // of failing.
            return new CacheDataSourceFactory(cache, ExoSourceManager.getDataSourceFactory(appContext), CacheDataSource.FLAG_IGNORE_CACHE_ON_ERROR);
        } else {
            // Without a cache, reads use the plain factory and isCached keeps its previous value.
            return ExoSourceManager.getDataSourceFactory(appContext);
        }
    }

    @Override
    public boolean hadCached() {
        return isCached;
    }
}
