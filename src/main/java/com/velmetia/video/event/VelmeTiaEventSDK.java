/*
 * Public entry to the event system. init keeps the application context, points the disk cache at a
 * folder under the app's files directory with a 1 MB limit per file, and prepares the agent. start
 * runs the agent's init and returns false until init has run; resume and destroy pass through to
 * the agent.
 */
package com.velmetia.video.event;

import android.content.Context;

public class VelmeTiaEventSDK {

    private static final String DEFAULT_CACHE_FILE_NAME = "resend_cache";
    private static final long DEFAULT_CACHE_SIZE = 1024 * 1024;

    private static Context mContext;

    public static void init(Context context) {
        mContext = context.getApplicationContext();
        VelmeTiaDataCache.initPath(getCachePath(context), DEFAULT_CACHE_FILE_NAME, DEFAULT_CACHE_SIZE);
        VelmeTiaClickAgent.preInit();
    }

    static String getCachePath(Context context) {
        // Cache lives in the app's own files folder, which other apps cannot read.
        return context.getFilesDir().getAbsolutePath() + "/.mfwclick_data_cache/";
    }


    public static void destroy() {
        // Calling destroy again does nothing after the first call.
        if (mContext != null) {
            VelmeTiaClickAgent.destroy();
            mContext = null;
        }
    }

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
