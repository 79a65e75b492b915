/*
 * Switches an activity in and out of full screen on orientation changes: landscape enters it,
 * portrait leaves it, and any other orientation value changes nothing. Devices matched by the
 * DeviceUtils check go through StatusBarUtils.setWindowFullScreen's window flags; all others use
 * showWindowFullScreen's system UI visibility flags.
 */
package com.velmetia.video.utils;

import android.app.Activity;
import android.content.res.Configuration;
import android.view.View;

public class WindowConfigUtils {

    public static void onConfigurationChanged(Configuration newConfig, Activity activity) {
        // 处理横竖屏模式间切换时，全屏、标题栏的处理
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // 隐藏虚拟按键，并且全屏
            if (DeviceUtils.isOPPO()) {
                StatusBarUtils.setWindowFullScreen(activity, true);
            } else {
                showWindowFullScreen(true, activity);
            }
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            if (DeviceUtils.isOPPO()) {
                StatusBarUtils.setWindowFullScreen(activity, false);
            } else {
                showWindowFullScreen(false, activity);
            }
        }
    }

    public static void showWindowFullScreen(boolean full, Activity activity) {
        if (full) {
            // Hides both bars and lays content out beneath them; with IMMERSIVE_STICKY a swipe
            // shows the bars briefly and they hide again without these flags being cleared.
            activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    // 布局位于状态栏下方
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION//布局位于导航栏下方
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION   // hide nav bar
                    | View.SYSTEM_UI_FLAG_FULLSCREEN        // hide status bar
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        } else {
            // 显示状态栏
            if (StatusBarUtils.isAndroidM()) {
                // Setting a new flag set drops the hide flags, so both bars return; on M and later
                // content still lays out under the status bar.
                activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            } else {
                activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            }
        }
    }

}
