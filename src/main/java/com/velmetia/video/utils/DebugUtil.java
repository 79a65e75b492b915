/*
 * Starts FloatingService from an activity once the app may draw overlays. Without that permission
 * it shows a toast and opens the system overlay settings for this package instead.
 */
package com.velmetia.video.utils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.widget.Toast;

import com.velmetia.video.FloatingService;
import com.velmetia.video.MainActivity;

public class DebugUtil {
    public static boolean isStartFloatService = false;

    /**
     * 开启浮窗的悬浮服务
     */
    public static void startFloatingService(Activity activity) {
        if (activity == null) {
            return;
        }
        if (!Settings.canDrawOverlays(activity)) {
            Toast.makeText(activity, "当前无悬浮窗权限，请授权", Toast.LENGTH_SHORT).show();
            Intent intent = new Intent();
            intent.setAction(Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
            intent.setData(Uri.parse("package:" + activity.getPackageName()));
            // The service is not started on this path. The activity receives request code 0 in
            // onActivityResult, and this method has to be called again once permission is granted.
            activity.startActivityForResult(intent, 0);
        } else {
            if (!MainActivity.isStart) {
                final Intent intent = new Intent(activity, FloatingService.class);//启动FloatingService
                activity.startService(intent);
            }
        }
    }
}
