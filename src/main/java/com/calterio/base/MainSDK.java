/*
 * Holds process-wide state captured once at startup: the Application, the screen's short and long
 * sides in pixels, and the display density. init stores the Application first, then measures the
 * screen and reads the density. updateDensity reads the stored Application, so it depends on init
 * having run, and it can be called again later to refresh the density. The getters return zero or
 * null until init has run.
 */
package com.calterio.base;

import android.app.Application;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

public class MainSDK {

    private static Application application;

    private static int ScreenWidth;
    private static int ScreenHeight;

    public final static float DEFAULT_DENSITY = 2;
    private static float density;

    public static void init(Application application) {
        MainSDK.application = application;
        initScreenSize(application);
        updateDensity();

    }

    private static void initScreenSize(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics(metrics);
        // The two sizes are sorted rather than taken as reported, so a 2340x1080 landscape reading
        // still gives width 1080 and height 2340.
        ScreenWidth = Math.min(metrics.widthPixels, metrics.heightPixels);
        ScreenHeight = Math.max(metrics.widthPixels, metrics.heightPixels);
    }

    public static void updateDensity() {
        WindowManager windowManager = (WindowManager) application
                .getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        // Only the density is taken from these real metrics; the screen size comes from getMetrics
        // in initScreenSize.
        display.getRealMetrics(metrics);
        density = metrics.density;
    }


    public static Application getApplication() {
        return application;
    }

    public static float getDensity() {
        return density;
    }

    public static int getScreenWidth() {
        return ScreenWidth;
    }

    public static int getScreenHeight() {
        return ScreenHeight;
    }
}
