/*
 * Adjusts an activity's status bar on Android M and later: its colour, whether content sits under
 * it, light or dark icons, and full-screen state, plus height helpers for placeholder views. Many
 * methods return early below M or on a null activity. For manufacturers matched by isMIUI() or
 * isZUK(), colour comes from a placeholder view added to the decor view and found again by
 * FAKE_STATUS_BAR_VIEW_ID; other devices get the window's own status bar colour. setWindowStyle
 * runs setFitsSystemWindow, setColor and setLightStatusBar in that order, and the manufacturer
 * icon modes are reached through reflection.
 */
package com.velmetia.video.utils;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.velmetia.video.R;
import com.calterio.muskmelon.fenyubiz.global.CommonGlobal;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class StatusBarUtils {
    /**
     * Alpha that setColor passes to calculateStatusColor; 0 means the colour is used unchanged.
     */
    public static final int DEFAULT_STATUS_BAR_ALPHA = 0;
    /**
     * Marks the placeholder status bar view so setColor and hideStatusBar find the existing one in
     * the decor view instead of adding another.
     */
    public static final int FAKE_STATUS_BAR_VIEW_ID = R.id.statusbarutil_fake_status_bar_view;
    private static final String MIUI_MANUFACTURER = "xiaomi";
    private static final String ZUK_MANUFACTURER = "zuk";
    private static final String HUAWEI_MANUFACTURER = "huawei";
    private static final String MEIZU_MANUFACTURER = "meizu";

    /**
     * 使状态栏透明（小米、ZUK 使用半透明状态栏）
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public static void addTranslucentFlag(Activity activity) {
        if (!isAndroidM()) {
            return;
        }
        if (activity == null) {
            return;
        }
        // These manufacturers get the system translucent flag; other devices get a fully
        // transparent bar, and setStatusBarColor only takes effect once
        // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is set.
        if (isMIUI() || isZUK()) {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        } else {
            Window window = activity.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(0);
        }
    }

    public static void setWindowStyle(Activity activity, boolean isShowBelow) {
        setWindowStyle(activity, isShowBelow, true);
    }

    /**
     * isShowBelow true lets content run under the bar with zero padding; false pads the content's
     * first child by the status bar height. The colour is then set to 0, and when
     * setLightStatusBar is true the icon mode is !isShowBelow, so isShowBelow=false passes
     * isLightText=true.
     */
    public static void setWindowStyle(Activity activity, boolean isShowBelow,
            boolean setLightStatusBar) {
        if (activity == null) {
            return;
        }
        if (isShowBelow) { // 内容延伸到状态栏下方
            setFitsSystemWindow(activity, false);
        } else {
            setFitsSystemWindow(activity, true);
        }
        setColor(activity, 0);
        if (setLightStatusBar) {
            setLightStatusBar(activity, !isShowBelow);
        }
    }

    /**
     * fit popupWindow
     */
    public static void fitPopupWindowOverStatusBar(PopupWindow popupWindow,
            boolean needFullScreen) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return;
        }
        try {
            // Writes PopupWindow's private layout-in-screen field so the popup can lay out over
            // the status bar when needFullScreen is true; if the field is absent the error is
            // printed and the popup keeps its default.
            Field field = PopupWindow.class.getDeclaredField("mLayoutInScreen");
            field.setAccessible(true);
            field.set(popupWindow, Boolean.valueOf(needFullScreen));
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public static void setColor(Activity activity, int statusColor) {
        if (!isAndroidM()) {
            return;
        }
        if (activity == null) {
            return;
        }
        int alpha = DEFAULT_STATUS_BAR_ALPHA;
        // A placeholder hidden by hideStatusBar is made visible and recoloured; with no
        // placeholder yet, a new one is appended to the decor view.
        if (isMIUI() || isZUK()) {
            ViewGroup decorView = (ViewGroup) activity.getWindow().getDecorView();
            View fakeStatusBarView = decorView.findViewById(FAKE_STATUS_BAR_VIEW_ID);
            if (fakeStatusBarView != null) {
                if (fakeStatusBarView.getVisibility() == View.GONE) {
                    fakeStatusBarView.setVisibility(View.VISIBLE);
                }
                fakeStatusBarView.setBackgroundColor(calculateStatusColor(statusColor, alpha));
            } else {
                decorView.addView(createStatusBarView(activity, statusColor, alpha));
            }
        } else {
            activity.getWindow().setStatusBarColor(statusColor);
        }
    }

    /**
     * Hides the placeholder if present and makes the window's status bar colour transparent, only
     * on M and later with a non-null activity.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public static void hideStatusBar(Activity activity) {
        if (isAndroidM() && activity != null) {
            View fakeView = activity.getWindow().getDecorView().findViewById(
                    FAKE_STATUS_BAR_VIEW_ID);
            if (fakeView != null) {
                // setColor makes the view VISIBLE again on its next call.
                fakeView.setVisibility(View.GONE);
            }
            activity.getWindow().setStatusBarColor(0);
        }
    }

    public static void setLightStatusBar(Activity activity, boolean isLightText) {
        if (!isAndroidM() || activity == null) {
            return;
        }
        // These manufacturers need their own icon-mode call besides the standard flag below; on
        // the isMIUI() path the bar-background flag is added for light text and cleared otherwise.
        if (isMIUI()) {
            xiaomiStatusBarLightMode(activity.getWindow(), isLightText);
            if (isLightText) {
                activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            } else {
                activity.getWindow()
                        .clearFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            }
        }
        if (isMeizu()) {
            flymeStatusBarLightMode(activity.getWindow(), isLightText);
        }
        // Light text replaces every system UI flag with just these two, dropping any hide or
        // stable flags set elsewhere; the other branch clears only the light bit, so
        // LAYOUT_STABLE|LIGHT_STATUS_BAR becomes LAYOUT_STABLE.
        if (isLightText) {
            activity.getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            return;
        }
        int flags = activity.getWindow().getDecorView().getSystemUiVisibility();
        flags &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        activity.getWindow().getDecorView().setSystemUiVisibility(flags);
    }

    public static boolean isAndroidM() {
        int currentapiVersion = Build.VERSION.SDK_INT;
        return currentapiVersion >= Build.VERSION_CODES.M;
    }

    public static void setFitsSystemWindow(Activity activity, boolean fitSystemWindow) {
        if (!isAndroidM()) {
            return;
        }
        if (activity == null) {
            return;
        }
        ViewGroup contentView = activity.findViewById(android.R.id.content);
        if (contentView == null) {
            return;
        }
        // Works on the first child of android.R.id.content, the root of the activity's own layout;
        // before setContentView there is no child and nothing changes. Padding is set explicitly:
        // 0 under the bar, the status bar height on top otherwise.
        View parentView = contentView.getChildAt(0);
        if (parentView != null) {
            parentView.setFitsSystemWindows(fitSystemWindow);
            if (!fitSystemWindow) {
                parentView.setPadding(0, 0, 0, 0);
            } else {
                parentView.setPadding(0, getStatusBarHeight(activity), 0, 0);
            }
        }
    }

    /**
     * Full-width, status-bar-tall view tinted through calculateStatusColor and tagged with
     * FAKE_STATUS_BAR_VIEW_ID for later lookups.
     */
    private static View createStatusBarView(Activity activity, int color, int alpha) {
        View statusBarView = new View(activity);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, getStatusBarHeight(activity));
        statusBarView.setLayoutParams(params);
        statusBarView.setBackgroundColor(calculateStatusColor(color, alpha));
        statusBarView.setId(FAKE_STATUS_BAR_VIEW_ID);
        return statusBarView;
    }

    /**
     * Returns the shared CommonGlobal height at any API level; the no-argument overload returns 0
     * before M.
     */
    public static int getStatusBarHeight(Context context) {
        return CommonGlobal.STATUS_BAR_HEIGHT;
    }

    /***
     * 设置假的状态栏高度
     */
    public static void setFakeStatusBarHeight(View view) {
        // Height is the status bar height on M and later and 0 before; a view without layout
        // params gets new MATCH_PARENT-wide ones, otherwise only the height changes.
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        int statusBarHeight = 0;
        if (isAndroidM()) {
            statusBarHeight = StatusBarUtils.getStatusBarHeight(view.getContext());
        } else {
            statusBarHeight = 0;
        }
        if (layoutParams == null) {
            layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    statusBarHeight);
        } else {
            layoutParams.height = statusBarHeight;
        }
        view.setLayoutParams(layoutParams);
    }

    public static int getStatusBarHeight() {
        if (isAndroidM()) {
            return CommonGlobal.STATUS_BAR_HEIGHT;
        } else {
            return 0;
        }

    }

    /**
     * Reads the flag value from a hidden LayoutParams class, then calls setExtraFlags(value, mask)
     * with that flag as mask, so value=flag sets it and value=0 clears it. Returns true only if
     * every reflective step succeeded; a null window or any exception yields false.
     */
    public static boolean xiaomiStatusBarLightMode(Window window, boolean darkmode) {
        boolean result = false;
        if (window != null) {
            Class windowClass = window.getClass();

            try {
                int darkModeFlag = 0;
                Class layoutParams = Class.forName("android.view.MiuiWindowManager$LayoutParams");
                Field field = layoutParams.getField("EXTRA_FLAG_STATUS_BAR_DARK_MODE");
                darkModeFlag = field.getInt(layoutParams);
                Method extraFlagField = windowClass.getMethod("setExtraFlags", new Class[]{Integer.TYPE, Integer.TYPE});
                if (darkmode) {
                    extraFlagField.invoke(window, new Object[]{Integer.valueOf(darkModeFlag), Integer.valueOf(darkModeFlag)});
                } else {
                    extraFlagField.invoke(window, new Object[]{Integer.valueOf(0), Integer.valueOf(darkModeFlag)});
                }

                result = true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return result;
    }

    /**
     * Reads the bit from a static field, ORs it into the per-window int when dark is true or masks
     * it out otherwise, writes it back, and setAttributes applies it. Example: value 0b0100 with
     * bit 0b0001 becomes 0b0101, or stays 0b0100. Failures return false silently.
     */
    public static boolean flymeStatusBarLightMode(Window window, boolean dark) {
        boolean result = false;
        if (window != null) {
            try {
                WindowManager.LayoutParams attributes = window.getAttributes();
                Field darkFlag = WindowManager.LayoutParams.class
                        .getDeclaredField("MEIZU_FLAG_DARK_STATUS_BAR_ICON");
                Field meizuFlags = WindowManager.LayoutParams.class.getDeclaredField("meizuFlags");
                darkFlag.setAccessible(true);
                meizuFlags.setAccessible(true);
                int bit = darkFlag.getInt(null);
                int value = meizuFlags.getInt(attributes);
                if (dark) {
                    value |= bit;
                } else {
                    value &= ~bit;
                }

                meizuFlags.setInt(attributes, value);
                window.setAttributes(attributes);
                result = true;
            } catch (Exception e) {
            }
        }

        return result;
    }

    /**
     * Compares the lower-cased Build.MANUFACTURER with a fixed name; isZUK and isMeizu work the
     * same way.
     */
    public static boolean isMIUI() {
        return MIUI_MANUFACTURER.equals(Build.MANUFACTURER.toLowerCase());
    }

    public static boolean isZUK() {
        return ZUK_MANUFACTURER.equals(Build.MANUFACTURER.toLowerCase());
    }

    public static boolean isMeizu() {
        return MEIZU_MANUFACTURER.equals(Build.MANUFACTURER.toLowerCase());
    }

    /**
     * 设置全屏
     * @param activity
     * @param isFull true:全屏，false:非全屏
     */
    public static void setWindowFullScreen(Activity activity, boolean isFull) {
        // activity must not be null; there is no check.
        Window window = activity.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        if (isFull) {
            lp.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                //适配刘海屏
                lp.layoutInDisplayCutoutMode =
                        WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_NEVER;
            }
            window.setAttributes(lp);
            // Full screen also lets the window extend past the screen and stops it drawing the bar
            // background; the else branch undoes all three changes.
            window.addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        } else {
            lp.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                //适配刘海屏
                lp.layoutInDisplayCutoutMode =
                        WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_DEFAULT;
            }
            window.setAttributes(lp);
            window.clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        }
    }

    /**
     * Reads only FLAG_FULLSCREEN from the window attributes, so it reflects setWindowFullScreen
     * but not the system UI flags set by WindowConfigUtils.showWindowFullScreen.
     */
    public static boolean isFullScreen(Activity activity) {
        int flag = activity.getWindow().getAttributes().flags;
        return (flag & WindowManager.LayoutParams.FLAG_FULLSCREEN)
                == WindowManager.LayoutParams.FLAG_FULLSCREEN;
    }

    /**
     * Scales each RGB channel by 1 - alpha/255 and forces full opacity; alpha 0 returns color
     * unchanged. Example: alpha 51 gives a=0.8, so red 200 becomes (int)(160+0.5)=160 and green 25
     * becomes 20.
     */
    private static int calculateStatusColor(int color, int alpha) {
        if (alpha == 0) {
            return color;
        }
        float a = 1 - alpha / 255f;
        int red = color >> 16 & 0xff;
        int green = color >> 8 & 0xff;
        int blue = color & 0xff;
        red = (int) (red * a + 0.5);
        green = (int) (green * a + 0.5);
        blue = (int) (blue * a + 0.5);

        return 0xff << 24 | (red << 16) | (green << 8) | blue;
    }
}
