/*
 * Contract for player caching: hooking a cache into a player's data source, clearing or probing
 * cached URLs, releasing it, and reporting cache state.
 */
package com.calterio.video.cache;

import android.content.Context;

import com.calterio.video.entity.DataSource;
import com.calterio.video.player.IPlayer;

import java.io.File;

/**
 * 定义播放器缓存功能
 */
public interface ICacheManager {

    void doCacheLogic(IPlayer player, DataSource dataSource);

    void clearCache(Context context, File cacheDir, String url);

    boolean cachePreview(Context context, File cacheDir, String url);

    void release();

    boolean hadCached();
}
