/*
 * Plain data holder for one tip's image, texts, link and auto-close flag; the five-argument
 * constructor defaults autoClose to true.
 */
package com.calterio.feedback.lib.tipsview;

public final class MfwTipModel {
    public MfwTipModel(String imageUrl, String title, String subTitle, String arrowTip, String jumpUrl) {
        this(imageUrl, title, subTitle, arrowTip, jumpUrl, true);
    }

    public MfwTipModel(String imageUrl, String title, String subTitle, String arrowTip, String jumpUrl, boolean autoClose) {
        this.imageUrl = imageUrl;
        this.title = title;
        this.subTitle = subTitle;
        this.arrowTip = arrowTip;
        this.jumpUrl = jumpUrl;
        this.autoClose = autoClose;
    }

    public String imageUrl;
    public String title;
    public String subTitle;
    public String arrowTip;
    public String jumpUrl;
    public boolean autoClose = true;
    /**
     * Neither constructor sets this, so it stays 0 unless assigned directly.
     */
    public int duration;
}
