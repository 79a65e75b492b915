/*
 * Stores per-guide state in preferences and gives the entry points for building a guide. Two
 * values are stored for each guide label: how many times it has been shown and whether it has
 * expired. GuideController reads the count before showing, raises it after each display, and sets
 * the expired flag once the limit is reached. The with overloads start a Builder from an activity,
 * a platform fragment or an androidx fragment.
 */
package com.calterio.component.common.guide;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;

import com.calterio.base.sp.PrefUtil;
import com.calterio.component.common.guide.core.Builder;

/**
 * 引导辅助者
 */
public class MfwGuideHelper {

    private static final String MFW_GUIDE_SHOW_COUNT_KEY_NAME = "mfw_guide_show_count";
    public static final String MFW_GUIDE_SHOW_IS_EXPIRE_KEY_NAME = "mfw_guide_show_is_expire";

    /**
     * Values are grouped under one preference name and keyed by label, so each guide label keeps
     * its own count.
     */
    public static void setGuideShownCount(Context context, String label, int currentShownCount) {
        PrefUtil.setIntPref(context, MFW_GUIDE_SHOW_COUNT_KEY_NAME, label, currentShownCount);
    }

    public static int getGuideShownCount(Context context, String label, int defaultCount) {
        return PrefUtil.getIntPref(context, MFW_GUIDE_SHOW_COUNT_KEY_NAME, label, defaultCount);
    }

    public static void setGuideShownExpire(Context context, String label, boolean isExpire) {
        PrefUtil.setBooleanPref(context, MFW_GUIDE_SHOW_IS_EXPIRE_KEY_NAME, label, isExpire);
    }

    /**
     * Returns false when nothing has been stored for the label.
     */
    public static boolean isGuideShownExpire(Context context, String label) {
        return PrefUtil.getBooleanPref(context, MFW_GUIDE_SHOW_IS_EXPIRE_KEY_NAME, label, false);
    }

    public static Builder with(Activity activity) {
        return new Builder(activity);
    }

    public static Builder with(Fragment fragment) {
        return new Builder(fragment);
    }

    public static Builder with(androidx.fragment.app.Fragment fragment) {
        return new Builder(fragment);
    }
}
