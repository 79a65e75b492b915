/*
 * Decides whether the screen has a notch. hasNotch first asks the platform cutout API on Android P
 * and later. If that says no, it probes a vendor-specific source chosen by the trimmed,
 * lower-cased Build.BRAND. The vendor probes use a system feature flag, reflection into vendor
 * classes or a system property, and any reflection failure counts as no notch.
 */
package com.velmetia.video.utils;

import android.app.Activity;
import android.os.Build;
import android.provider.Settings;
import android.view.DisplayCutout;
import android.view.WindowInsets;

import java.lang.reflect.Method;

public class DeviceUtils {

    public final static String HAS_NOTCH = "1";
    public final static String NO_NOTCH = "0";

    private static final String VIVO_BRAND = "vivo";
    private static final String OPPO_BRAND = "oppo";
    private static final String HUAWEI_BRAND = "huawei";
    private static final String HONOR_BRAND = "honor";
    private static final String XIAOMI_BRAND = "xiaomi";
    private static final String ONEPLUS6 = "ONEPLUS A6000";

    public static boolean isOPPO() {
        return isBrandEquals(OPPO_BRAND);
    }

    public static boolean isVIVO() {
        return isBrandEquals(VIVO_BRAND);
    }

    public static boolean isHuawei() {
        return isBrandEquals(HUAWEI_BRAND) || isBrandEquals(HONOR_BRAND);
    }

    public static boolean isXiaomi() {
        return isBrandEquals(XIAOMI_BRAND);
    }

    /**
     * Build.BRAND is trimmed and lower-cased before the comparison, so " Vivo " matches vivo, and
     * a null brand never matches.
     */
    private static boolean isBrandEquals(String brand) {
        String phoneBrand = Build.BRAND;
        return phoneBrand != null && brand.equals(phoneBrand.trim().toLowerCase());
    }

    public static boolean hasNotch(Activity activity) {
        // This short-circuits: brand probing runs only when the platform check returns false,
        // which includes every version before P.
        return (hasNotchInAndroid(activity)) || (hasNotchInBrand(activity));
    }

    private static boolean hasNotchInAndroid(Activity activity) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            return false;
        } else {
            return hasNotchInAndroidP(activity);
        }
    }

    private static boolean hasNotchInBrand(Activity activity) {
        // The first brand that matches decides the answer. Any other device counts as notched only
        // when Build.MODEL equals the ONEPLUS6 string exactly.
        if (isOPPO()) {
            return hasNotchInOppo(activity);
        }
        if (isVIVO()) {
            return hasNotchInVivo(activity);
        }
        if (isHuawei()) {
            return hasNotchInHuawei(activity);
        }
        if (isXiaomi()) {
            return hasNotchInMIUI(activity);
        }
        return ONEPLUS6.equals(Build.MODEL);
    }

    public static boolean hasNotchInOppo(Activity activity) {
        return activity.getPackageManager().hasSystemFeature("com.oppo.feature.screen.heteromorphism");
    }

    public static boolean hasNotchInVivo(Activity activity) {
        boolean hasNotch = false;
        try {
            // The class is loaded and its method is found by case-insensitive name at runtime. A
            // missing class or method, or any failure in invoke, yields false.
            Class<?> classFtFeature = activity.getClassLoader().loadClass("android.util.FtFeature");
            Method[] methodList = classFtFeature.getDeclaredMethods();
            for (Method method : methodList) {
                if (method.getName().equalsIgnoreCase("isFeatureSupport")) {
                    return (boolean) method.invoke(classFtFeature, 0x00000020);
                }
            }
        } catch (Exception e) {
        }
        return hasNotch;
    }

    public static boolean hasNotchInHuawei(Activity activity) {
        boolean hasNotch = false;
        try {
            Class<?> classHwNotchSizeUtil = activity.getClassLoader().loadClass("com.huawei.android.util.HwNotchSizeUtil");
            Method hasNotchInScreen = classHwNotchSizeUtil.getMethod("hasNotchInScreen");
            hasNotch = (boolean) hasNotchInScreen.invoke(classHwNotchSizeUtil);
        } catch (Exception e) {
        }
        return hasNotch;

    }

    public static boolean hasNotchInMIUI(Activity activity) {
        boolean hasNotch = false;
        try {
            Class<?> cls = Class.forName("android.os.SystemProperties");
            Method getInt = cls.getDeclaredMethod("getInt", String.class, int.class);
            getInt.setAccessible(true);
            // The result is true only when the ro.miui.notch property reads 1 (default 0 if unset)
            // and the global setting force_black is not 1. For example, a property of 1 with
            // force_black set to 1 gives false.
            hasNotch = (int) getInt.invoke(cls.newInstance(), "ro.miui.notch", 0) == 1
                    && Settings.Global.getInt(activity.getContentResolver(), "force_black", 0) != 1;
        } catch (Exception e) {
        }
        return hasNotch;
    }

    public static boolean hasNotchInAndroidP(Activity activity) {
        boolean isNotch = false;
        // getRootWindowInsets returns null until the decor view is attached, so an early call,
        // such as one during onCreate, reports no notch.
        WindowInsets windowInsets = activity.getWindow().getDecorView().getRootWindowInsets();
        if (windowInsets != null) {
            DisplayCutout displayCutout = windowInsets.getDisplayCutout();
            if (displayCutout != null) {
                // Both a cutout rect and a positive top safe inset are needed, so a cutout that
                // does not push the top edge down reports false.
                if (displayCutout.getBoundingRects().size() > 0 && displayCutout.getSafeInsetTop() > 0) {
                    isNotch = true;
                }
            }
        }
        return isNotch;
    }
}
