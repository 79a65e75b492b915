/*
 * Runs one-time startup setup that fills the CommonParamsGlobal and CommonGlobal static fields
 * from the package, build info, display metrics, time zone and channel. The
 * VelmeTiaBaseParamsHelper singleton is created only at the very end, because it copies these
 * globals into its request parameter cache once. A second call overwrites the globals, but a cache
 * that is already built keeps its first values.
 */
package com.calterio.muskmelon.fenyubiz;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Build;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.calterio.muskmelon.fenyubiz.base.VelmeTiaBaseParamsHelper;
import com.calterio.muskmelon.fenyubiz.global.CommonGlobal;
import com.calterio.muskmelon.fenyubiz.global.CommonParamsGlobal;
import com.calterio.muskmelon.fenyubiz.global.UniUA;
import com.calterio.muskmelon.fenyubiz.login.UniLogin;
import com.calterio.muskmelon.fenyubiz.util.ChannelReader;
import com.calterio.muskmelon.fenyubiz.util.openudid.OpenUDID;
import com.calterio.muskmelon.fenyubiz.util.openudid.OpenUDIDExtraGenerator;

import java.util.TimeZone;

/**
 * 描述: 数据初始化
 */
public class DataInitial {

    /**
     * OpenUDID is fetched before initCommonData so that OpenUuid is already set when the base
     * parameters are cached.
     */
    public static void init(Context context, String devVersion, boolean isDebug) {
        CommonParamsGlobal.devVersion = devVersion;
        CommonParamsGlobal.isDebug = isDebug;
        initOauthSignature();
        //生成全局OpenUDID字段
        fetchOpenUDID(context);
        UniLogin.init(context);
        //初始化基本信息
        initCommonData(context);
    }

    /**
     * getInstance builds the parameter cache on its first call, so this has to follow every
     * assignment to CommonParamsGlobal.
     */
    private static void initNetBaseParams() {
        VelmeTiaBaseParamsHelper.getInstance();
    }

    private static void initOauthSignature() {
    }

    private static void fetchOpenUDID(Context context) {
        OpenUDID.syncContext(context, new OpenUDIDExtraGenerator());
        CommonParamsGlobal.OpenUuid = OpenUDID.getOpenUDIDInContext();
    }

    private static void initCommonData(Context context) {
        CommonParamsGlobal.AppPackageName = context.getPackageName();

        PackageManager packageManager = context.getPackageManager();
        Resources resources = context.getResources();

        try {
            // If the package or label lookup throws, the stack trace is printed and the version
            // and name fields keep their earlier values, while the rest of the setup still runs.
            PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            CommonParamsGlobal.AppVerName = packageInfo.versionName;
            CommonParamsGlobal.AppVerCode = packageInfo.versionCode;
            CommonParamsGlobal.AppName = resources.getString(packageInfo.applicationInfo.labelRes);

        } catch (Exception e) {
            e.printStackTrace();
        }

        CommonParamsGlobal.Brand = TextUtils.isEmpty(Build.BRAND) ? "unknown" : Build.BRAND;
        CommonParamsGlobal.channelInfo = ChannelReader.getChannelInfo(context, "VelmeTiaDefault");
        // The channel object comes from ChannelReader with "VelmeTiaDefault" as the fallback name
        // passed in.
        CommonParamsGlobal.Channel = CommonParamsGlobal.channelInfo.getChannelName();

        DisplayMetrics displayMetrics = resources.getDisplayMetrics();

        int w = displayMetrics.widthPixels;
        int h = displayMetrics.heightPixels;

        // Shorter and longer sides are stored, so the values do not depend on orientation: a
        // 2400x1080 landscape reading gives width 1080 and height 2400.
        CommonParamsGlobal.ScreenWidth = Math.min(w, h);
        CommonParamsGlobal.ScreenHeight = Math.max(w, h);

        CommonParamsGlobal.Density = displayMetrics.density;
        CommonParamsGlobal.DensityDPI = displayMetrics.densityDpi;

        CommonParamsGlobal.SystemVersion = Build.VERSION.RELEASE;
        CommonParamsGlobal.HardwareModel = Build.MODEL;

        TimeZone tz = TimeZone.getDefault();
        // getOffset gives milliseconds, including daylight saving at the current instant, and
        // dividing by 60000 gives minutes: 28800000 for UTC+8 becomes 480.
        CommonParamsGlobal.timeOffset = tz.getOffset(System.currentTimeMillis()) / (1000 * 60);

        //状态栏高度
        CommonGlobal.STATUS_BAR_HEIGHT = getStatusBarHeightFromResources(context);

        //UA
        CommonParamsGlobal.userAgent = UniUA.getUA();
        //初始化基础参数
        initNetBaseParams();
    }

    /**
     * Looks up the platform's status_bar_height dimension by name and returns it in pixels for the
     * current density.
     */
    public static int getStatusBarHeightFromResources(Context context) {
        Resources resources = context.getResources();
        int resourceId = resources.getIdentifier("status_bar_height", "dimen", "android");
        return resources.getDimensionPixelSize(resourceId);
    }
}
