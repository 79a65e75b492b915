/*
 * Builds fixed storage paths as strings when the class loads, all rooted at the external storage
 * directory. The album, temp and cache paths are derived from two base directories, and every path
 * ends with a separator so a file name can be appended directly.
 */
package com.calterio.base.constants;

import android.os.Environment;

import java.io.File;

public class PathConstants {

    public static final String CACHE_ROOT_PATH = Environment
            .getExternalStorageDirectory().getAbsolutePath() + "/.mfw/";

    public static final String MAFENGTO_PATH = Environment.getExternalStorageDirectory().getAbsolutePath() + "/mafengwo/";
    /** 相册 */
    public static final String ALBUM_PATH = MAFENGTO_PATH + "马蜂窝相册" + File.separator;

    public static final String TEMP_PATH = MAFENGTO_PATH + "temp" + File.separator;
    /** Cache */
    public static final String PATH_CHAT_IMG = CACHE_ROOT_PATH + ".chatImg/";

    /** 旅游攻略Cache */
    public static final String CACHE_TRAVELGUIDE_PATH = CACHE_ROOT_PATH + ".travelguide/";
}
