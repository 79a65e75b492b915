package com.velmetia.video.event;

import android.content.Context;
import android.os.Environment;

public class VelmeTiaEventSDK {

    /**
     * Used as the cache file name prefix; files are named this plus an index.
     */
    private static final String DEFAULT_CACHE_FILE_NAME = "resend_cache";
    /**
     * 1 MB limit per cache file, beyond which a file is discarded on read.
     */
    private static final long DEFAULT_CACHE_SIZE = 1024 * 1024;

    private static Context mContext;

    public static void init(Context context) {
        mContext = context.getApplicationContext();
        // Cache setup comes before preInit so the sender created there can use the cache.
        VelmeTiaDataCache.initPath(getCachePath(context), DEFAULT_CACHE_FILE_NAME, DEFAULT_CACHE_SIZE);
        VelmeTiaClickAgent.preInit();
    }

    static String getCachePath(Context context) {
        // Cache lives in a hidden folder on shared external storage, per package name.
        String cacheDir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/.mfw/";
        cacheDir += (context.getPackageName() + "/.mfwclick_data_cache/");
        return cacheDir;
    }


    public static void destroy() {
        if (mContext != null) {
            VelmeTiaClickAgent.destroy();
            mContext = null;
        }
    }

    /**
     * Returns false if init was not called or destroy already ran.
     */
    public static boolean start() {
        if (mContext == null) {
            return false;
        }

        VelmeTiaClickAgent.init(mContext);
        return true;
    }

    public static void resume() {
        VelmeTiaClickAgent.onResume();
    }

}
