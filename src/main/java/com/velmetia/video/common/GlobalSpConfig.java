package com.velmetia.video.common;

/**
 * SP专用，数据存储config
 */
public class GlobalSpConfig {

    /**
     * 全局数据的SP文件名称
     */
    public static final String L_GLOBAL_CONFIG = "velmetia_video";

    /***
     * 隐私政策声明版本号存储key
     */
    public static final String KEY_PRIVACY_VERSION = "privacy_version";

}
