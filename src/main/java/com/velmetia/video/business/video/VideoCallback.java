/*
 * Lists the events a video player reports to its listener: loading stages, errors, interruption,
 * play, pause and reaching the end, plus full-screen/small-screen switches and resolution changes.
 */
package com.velmetia.video.business.video;

public interface VideoCallback {
    /**
     * 开始加载
     */
    void onVideoStartToLoad();

    /**
     * 进入加载
     */
    void onVideoBuffer();

    /**
     * 加载完成
     */
    void onVideoDidLoad();

    /**
     * 加载错误
     */
    void onVideoError();

    /**
     * 播放中断
     */
    void onVideoInterrupted();

    /**
     * 开始播放
     */
    void onVideoPlay();

    /**
     * 播放到结尾
     */
    void onVideoPlayToEnd();

    /**
     * 暂停播放
     */
    void onVideoPaused();

    /**
     * 全屏/小屏切换前
     */
    void onWillChangeScreenDisplay();

    /**
     * 全屏/小屏切换后
     */
    void onDidChangedScreenDisplay();

    /**
     * 切换视频清晰度后
     */
    void onDidChangedVideoResolution();
}
