/*
 * Launches map apps for a single location or a driving route, or collects launch intents for them.
 * Each method probes the PackageManager with a geo: VIEW intent to find installed activities,
 * skips packages containing "dianping", and rewrites the intent for known apps by substring match
 * on the package name, Baidu through an intent: URI and the others through their own schemes or a
 * maps link. The open methods gather the candidates into one chooser and show a toast when none
 * remain. The getMapLists methods launch nothing and return only candidates that still resolve,
 * each paired with a PhoneMap value for the caller.
 */
package com.calterio.base.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Parcelable;

import com.calterio.base.toast.MfwToast;
import com.calterio.log.MfwLog;

import java.io.UnsupportedEncodingException;
import java.net.URISyntaxException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class OpenMapUtils {
    /**
     *
     * 打开地图
     *
     * @param lat
     *            纬度
     * @param lng
     *            经度
     * @param name
     *            地点名字
     */
    public static void openMapApp(Activity context, String name, double lat,
                                  double lng) {
        if (MfwLog.ALLOW_DEBUG) {
            MfwLog.d("OpenMapUtil", "openMapApp lat==" + lat + ",lng==" + lng
                    + ",name==" + name);
        }
        // If encoding fails, encodeName stays null and the app URIs below carry the text "null" as
        // the title.
        String encodeName = null;
        try {
            encodeName = URLEncoder.encode(name, "utf-8");
        } catch (UnsupportedEncodingException e) {

        }
        // The probe has the coordinates both as location and as query; lat 31.2, lng 121.5 gives
        // geo:31.2,121.5?q=31.2,121.5. It finds which activities handle geo: links.
        Uri u = Uri.parse("geo:" + lat + "," + lng + "?q=" + lat + "," + lng);
        Intent it = new Intent(Intent.ACTION_VIEW, u);

        List<ResolveInfo> resolveInfos = context.getPackageManager()
                .queryIntentActivities(it, 0);
        List<Intent> chooseIntent = new ArrayList<Intent>();
        // queryIntentActivities returns one entry per matching activity, so one package can appear
        // more than once and then add more than one intent.
        if (resolveInfos != null && resolveInfos.size() > 0) {
            for (ResolveInfo resolveInfo : resolveInfos) {
                String packageName = resolveInfo.activityInfo.packageName;
                if (packageName.contains("dianping")) {// 跳过大众点评
                    continue;
                }
                Intent tempIntent = new Intent(Intent.ACTION_VIEW);
                // The contains checks run in order, so a package matching an earlier substring
                // never reaches a later branch; "com.baidu" here matches any Baidu package, not
                // only the map.
                if (packageName.contains("com.baidu")) {
                    // 百度
                    try {
                        // Intent.getIntent parses the intent: URI, whose #Intent;...;end suffix
                        // sets scheme bdapp and package com.baidu.BaiduMap, so no setPackage call
                        // follows; if parsing fails, tempIntent stays a bare ACTION_VIEW intent
                        // and is still added.
                        tempIntent = Intent
                                .getIntent("intent://map/marker?location="
                                        + lat
                                        + ","
                                        + lng
                                        + "&title="
                                        + encodeName
                                        + "&coord_type=gcj02&region=&src=yourCompanyName|yourAppName#Intent;scheme=bdapp;package=com.baidu.BaiduMap;end");
                    } catch (URISyntaxException e) {
                        e.printStackTrace();
                    }
                } else if (packageName.contains("com.autonavi.minimap")) {
                    // 高德
                    u = Uri.parse("androidamap://viewMap?sourceApplication="
                            + "appname" + "&poiname=" + encodeName + "&lat="
                            + lat + "&lon=" + lng + "&dev=0");
                    // setPackage pins the intent to the resolved app so the chooser entry opens
                    // exactly that app.
                    tempIntent.setData(u);
                    tempIntent.setPackage(packageName);
                } else if (packageName.contains("com.tencent")) {

                    // The Tencent marker URI carries coordinates and title inside the marker
                    // parameter, separated by ';', plus a referer parameter.
                    u = Uri.parse("qqmap://map/marker?marker=coord:" + lat + ","
                            + lng + ";title:" + encodeName + ";&referer=exampleapp");
                    tempIntent.setData(u);
                    tempIntent.setPackage(packageName);

                } else {
                    tempIntent.setData(u);
                    tempIntent.setPackage(packageName);

                }
                chooseIntent.add(tempIntent);
            }

            // createChooser wraps the first intent and the rest go into EXTRA_INITIAL_INTENTS, so
            // every collected app is offered; with a single intent the extra is left out.
            if (chooseIntent.size() > 0) {
                Intent finalIntent = Intent.createChooser(
                        chooseIntent.remove(0), "请选择打开方式");
                if (chooseIntent.size() > 0) {
                    finalIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS,
                            chooseIntent.toArray(new Parcelable[]{}));
                }
                try {
                    // Any failure to start the chooser is swallowed, so the user sees nothing.
                    context.startActivity(finalIntent);
                } catch (Exception e) {
                }
            } else {
                // Reached when every resolved activity belonged to a skipped package, e.g. only a
                // "dianping" app handles geo: links.
                MfwToast.show("未安装任何地图应用！");
            }
        } else {
            MfwToast.show("未安装任何地图应用！");
        }
    }

    /**
     * Converts the coordinates with String.valueOf, so 31.2 becomes "31.2", and delegates to the
     * String overload.
     */
    public static void openMapNavigation(Context context, String startAdd,
                                         double startLat, double startLng, String endAdd, double endLat,
                                         double endLng) {
        openMapNavigation(context, startAdd, String.valueOf(startLat),
                String.valueOf(startLng), endAdd, String.valueOf(endLat),
                String.valueOf(endLng));
    }

    /**
     * 公共导航 调用地图
     */
    public static void openMapNavigation(Context context, String startAdd,
                                         String startLat, String startLng, String endAdd, String endLat,
                                         String endLng) {
        // The app URIs below take the encoded start and end names.
        String start = null, end = null;
        // Both names share one try, so if encoding startAdd throws, end is never encoded; a
        // failure leaves the variable null, which the URIs below carry as "null".
        try {
            start = URLEncoder.encode(startAdd, "utf-8");
            end = URLEncoder.encode(endAdd, "utf-8");
        } catch (Exception e) {
        }

        // Unlike openMapApp, the probe's query is the encoded start name, not the coordinates.
        Uri u = Uri.parse("geo:" + startLat + "," + startLng + "?q=" + start);
        Intent it = new Intent(Intent.ACTION_VIEW, u);
        List<ResolveInfo> resolveInfos = context.getPackageManager()
                .queryIntentActivities(it, 0);
        List<Intent> chooseIntent = new ArrayList<Intent>();
        if (resolveInfos != null && resolveInfos.size() > 0) {
            for (ResolveInfo resolveInfo : resolveInfos) {
                String packageName = resolveInfo.activityInfo.packageName;
                if (packageName.contains("dianping")) {// 跳过大众点评
                    continue;
                }
                Intent tempIntent = new Intent(Intent.ACTION_VIEW);
                // Only the exact Baidu map package gets the direction URI with mode=driving;
                // coordinates are labelled gcj02 and both names are the encoded ones.
                if (packageName.contains("com.baidu.BaiduMap")) {
                    try {
                        tempIntent = Intent
                                .getIntent("intent://map/direction?origin=latlng:"
                                        + startLat
                                        + ","
                                        + startLng
                                        + "|name:"
                                        + start
                                        + "&destination=latlng:"
                                        + endLat
                                        + ","
                                        + endLng
                                        + "|name:"
                                        + end
                                        + "&coord_type=gcj02&mode=driving&region=&src=yourCompanyName|yourAppName#Intent;scheme=bdapp;package=com.baidu.BaiduMap;end");
                    } catch (URISyntaxException e) {
                        e.printStackTrace();
                    }
                } else if (packageName.contains("com.tencent")) {
                    // The Tencent, AutoNavi and Google branches only set data; the shared
                    // setPackage after the chain pins each intent, Baidu included, to its resolved
                    // package.
                    tempIntent.setData(Uri
                            .parse("qqmap://map/routeplan?type=drive&from="
                                    + start + "&" + "fromcoord=" + startLat
                                    + "," + startLng + "&" + "to=" + end
                                    + "&" + "tocoord=" + endLat + "," + endLng));
                } else if (packageName.contains("com.autonavi.minimap")) {
                    // 高德
                    Uri uri = Uri
                            .parse("androidamap://route?sourceApplication=示例旅行"
                                    + "&slat="
                                    + startLat
                                    + "&slon="
                                    + startLng
                                    + "&sname="
                                    + start
                                    + "&dlat="
                                    + endLat
                                    + "&dlon="
                                    + endLng
                                    + "&dname="
                                    + end
                                    + "&dev=0&m=0&t=1");
                    // The AutoNavi route URI takes the start as slat/slon/sname and the
                    // destination as dlat/dlon/dname; the fixed dev, m and t values are passed as
                    // written. Only this intent gets CATEGORY_DEFAULT.
                    tempIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    tempIntent.setData(uri);
                } else if (packageName.contains("com.google")) {
                    // google
                    tempIntent
                            .setData(Uri
                                    .parse("http://maps.google.com/maps?f=d&saddr="
                                            + startLat
                                            + ","
                                            + startLng
                                            + "("
                                            + start
                                            + ")"
                                            + "&daddr="
                                            + endLat
                                            + ","
                                            + endLng
                                            + "("
                                            + end
                                            + ")"));
                } else {
                    // Any other geo-capable app gets the probe URI, which shows the start point
                    // rather than a route.
                    tempIntent.setData(u);
                }

                tempIntent.setPackage(packageName);
                chooseIntent.add(tempIntent);
            }
            if (chooseIntent.size() > 0) {
                Intent finalIntent = Intent.createChooser(
                        chooseIntent.remove(0), "请选择导航方式");
                if (chooseIntent.size() > 0) {
                    finalIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS,
                            chooseIntent.toArray(new Parcelable[]{}));
                }
                try {
                    context.startActivity(finalIntent);
                } catch (Exception ignored) {
                }
            } else {
                MfwToast.show("未安装任何地图应用！");
            }
        } else {
            MfwToast.show("未安装任何地图应用！");
        }
    }


    /**
     * Builds a route intent per supported app without launching it. The names go into the app URIs
     * unencoded, while start and end serve only the geo: probe; packages matching no PhoneMap
     * entry are dropped, and the list is empty when nothing handles geo: links.
     */
    public static List<MapIntentData> getMapLists(Context context, String startAdd,
                                                  double startLat, double startLng, String endAdd, double endLat,
                                                  double endLng) {
        // Capacity 5 only sizes the backing array; it places no limit on the entries.
        List<MapIntentData> result = new ArrayList<>(5);
        String start = null, end = null;
        try {
            start = URLEncoder.encode(startAdd, "utf-8");
            end = URLEncoder.encode(endAdd, "utf-8");
        } catch (Exception e) {
        }

        Uri u = Uri.parse("geo:" + startLat + "," + startLng + "?q=" + start);
        Intent it = new Intent(Intent.ACTION_VIEW, u);
        PackageManager packageManager = context.getPackageManager();
        List<ResolveInfo> resolveInfos = packageManager.queryIntentActivities(it, 0);
        if (resolveInfos != null && resolveInfos.size() > 0) {
            for (ResolveInfo resolveInfo : resolveInfos) {
                Intent tempIntent = new Intent(Intent.ACTION_VIEW);
                String packageName = resolveInfo.activityInfo.packageName;
                if (packageName.contains("dianping")) {// 跳过大众点评
                    continue;
                }
                PhoneMap phoneMap = null;
                // Matching is by substring, so TMap's "com.tencent" and GMap's "com.google" take
                // any package under those prefixes, checked in the order Baidu, Tencent, AutoNavi,
                // Google.
                if (packageName.contains(PhoneMap.BMap.getPackageName())) {
                    // Several resolved activities can come from the Baidu package, so this scan of
                    // result keeps only the first Baidu entry; other apps are not deduplicated.
                    boolean exist = false;
                    for (MapIntentData mapIntentData : result) {
                        if (mapIntentData.phoneMap == PhoneMap.BMap) {
                            exist = true;
                            break;
                        }
                    }
                    // 百度地图只添加一次
                    if (exist) {
                        continue;
                    }
                    // 百度
                    try {
                        tempIntent = Intent
                                .getIntent("intent://map/direction?origin=latlng:"
                                        + startLat
                                        + ","
                                        + startLng
                                        + "|name:"
                                        + startAdd
                                        + "&destination=latlng:"
                                        + endLat
                                        + ","
                                        + endLng
                                        + "|name:"
                                        + endAdd
                                        + "&coord_type=gcj02&mode=driving&region=&src=yourCompanyName|yourAppName#Intent;scheme=bdapp;package=com.baidu.BaiduMap;end");
                        phoneMap = PhoneMap.BMap;
                    } catch (URISyntaxException e) {
                        e.printStackTrace();
                        // A Baidu URI that fails to parse drops that app here, whereas
                        // openMapNavigation would still add a bare intent.
                        continue;
                    }
                } else if (packageName.contains(PhoneMap.TMap.getPackageName())) {
                    tempIntent.setData(Uri
                            .parse("qqmap://map/routeplan?type=drive&from="
                                    + startAdd + "&" + "fromcoord=" + startLat
                                    + "," + startLng + "&" + "to=" + endAdd
                                    + "&" + "tocoord=" + endLat + "," + endLng));
                    phoneMap = PhoneMap.TMap;

                } else if (packageName.contains(PhoneMap.AMap.getPackageName())) {
                    // 高德
                    Uri uri = Uri
                            .parse("androidamap://route?sourceApplication=示例旅行"
                                    + "&slat="
                                    + startLat
                                    + "&slon="
                                    + startLng
                                    + "&sname="
                                    + startAdd
                                    + "&dlat="
                                    + endLat
                                    + "&dlon="
                                    + endLng
                                    + "&dname="
                                    + endAdd
                                    + "&dev=0&m=0&t=1");
                    tempIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    tempIntent.setData(uri);
                    phoneMap = PhoneMap.AMap;
                } else if (packageName.contains(PhoneMap.GMap.getPackageName())) {
                    // google
                    tempIntent
                            .setData(Uri
                                    .parse("http://maps.google.com/maps?f=d&saddr="
                                            + startLat
                                            + ","
                                            + startLng
                                            + "("
                                            + startAdd
                                            + ")"
                                            + "&daddr="
                                            + endLat
                                            + ","
                                            + endLng
                                            + "("
                                            + endAdd
                                            + ")"));
                    // The Google link above is an http maps.google.com URL with saddr and daddr
                    // written as lat,lng(name), e.g. saddr=31.2,121.5(Home); setPackage below
                    // keeps it in the resolved Google package.
                    phoneMap = PhoneMap.GMap;
                } else {
                    continue;
                }

                tempIntent.setPackage(packageName);
                // After setPackage, resolveActivity checks that this package itself handles the
                // rewritten URI; intents it cannot open are left out, so each returned intent
                // resolved when built.
                if (packageManager.resolveActivity(tempIntent, 0) != null) {
                    MapIntentData mapIntentData = new MapIntentData();
                    mapIntentData.intent = tempIntent;
                    mapIntentData.phoneMap = phoneMap;
                    result.add(mapIntentData);
                }
            }
        }

        return result;
    }


    /**
     * Marker variant of the list builder; like the route variant it drops unknown packages and
     * keeps only intents that resolve. Here name is encoded for the Baidu, AutoNavi and Tencent
     * URIs but passed raw to Google.
     */
    public static List<MapIntentData> getMapLists(Activity context, String name, double lat,
                                                  double lng) {

        if (MfwLog.ALLOW_DEBUG) {
            MfwLog.d("OpenMapUtil", "openMapApp lat==" + lat + ",lng==" + lng
                    + ",name==" + name);
        }
        List<MapIntentData> result = new ArrayList<>(5);

        String encodeName = null;
        try {
            encodeName = URLEncoder.encode(name, "utf-8");
        } catch (UnsupportedEncodingException e) {

        }
        // Same probe as openMapApp: the coordinates serve as both location and query.
        Uri u = Uri.parse("geo:" + lat + "," + lng + "?q=" + lat + "," + lng);
        Intent it = new Intent(Intent.ACTION_VIEW, u);
        PackageManager packageManager = context.getPackageManager();
        List<ResolveInfo> resolveInfos = packageManager
                .queryIntentActivities(it, 0);
        if (resolveInfos != null && resolveInfos.size() > 0) {
            // The label lets the Baidu duplicate check jump straight to the next resolved activity
            // from inside the inner loop.
            outer:
            for (ResolveInfo resolveInfo : resolveInfos) {
                String packageName = resolveInfo.activityInfo.packageName;
                if (packageName.contains("dianping")) {// 跳过大众点评
                    continue;
                }
                Intent tempIntent = new Intent(Intent.ACTION_VIEW);
                PhoneMap phoneMap = null;
                if (packageName.contains(PhoneMap.BMap.getPackageName())) {// 百度
                    try {
                        // 百度地图只添加一次
                        for (MapIntentData mapIntentData : result) {
                            if (mapIntentData.phoneMap == PhoneMap.BMap) {
                                continue outer;
                            }
                        }
                        tempIntent = Intent
                                .getIntent("intent://map/marker?location="
                                        + lat
                                        + ","
                                        + lng
                                        + "&title="
                                        + encodeName
                                        + "&coord_type=gcj02&region=&src=yourCompanyName|yourAppName#Intent;scheme=bdapp;package=com.baidu.BaiduMap;end");
                        phoneMap = PhoneMap.BMap;
                    } catch (URISyntaxException e) {
                        e.printStackTrace();
                        // On a parse failure tempIntent stays a bare ACTION_VIEW intent with no
                        // package; it still goes through resolveActivity and, if that resolves, is
                        // added with a null phoneMap.
                        phoneMap = null;
                    }
                } else if (packageName.contains(PhoneMap.AMap.getPackageName())) {
                    // 高德
                    u = Uri.parse("androidamap://viewMap?sourceApplication="
                            + "appname" + "&poiname=" + encodeName + "&lat="
                            + lat + "&lon=" + lng + "&dev=0");
                    tempIntent.setData(u);
                    phoneMap = PhoneMap.AMap;
                    // Each non-Baidu branch sets the package itself because no shared setPackage
                    // follows the chain here; Baidu's package comes from its intent: URI.
                    tempIntent.setPackage(packageName);
                } else if (packageName.contains(PhoneMap.TMap.getPackageName())) {
                    u = Uri.parse("qqmap://map/marker?marker=coord:" + lat + ","
                            + lng + ";title:" + encodeName + ";&referer=exampleapp");
                    tempIntent.setData(u);
                    phoneMap = PhoneMap.TMap;
                    tempIntent.setPackage(packageName);

                } else if (packageName.contains(PhoneMap.GMap.getPackageName())) {
                    // Google gets the raw name in parentheses after the coordinates, e.g.
                    // q=31.2,121.5(Home).
                    u = Uri.parse("http://maps.google.com/maps?q=" + lat + "," + lng + "(" + name + ")");
                    tempIntent.setData(u);
                    phoneMap = PhoneMap.GMap;
                    tempIntent.setPackage(packageName);
                } else {
                    continue;
                }
                // Same resolve check as the route variant, applied with each intent's package
                // already set.
                if (packageManager.resolveActivity(tempIntent, 0) != null) {
                    MapIntentData mapIntentData = new MapIntentData();
                    mapIntentData.intent = tempIntent;
                    mapIntentData.phoneMap = phoneMap;
                    result.add(mapIntentData);
                }
            }
        }
        return result;
    }


    /**
     * Pairs a ready-to-start intent with the map it targets; phoneMap is null only when a Baidu
     * marker URI failed to parse in the marker getMapLists.
     */
    public static class MapIntentData {
        public Intent intent;
        public PhoneMap phoneMap;
    }

    /**
     * Map apps the list builders recognise; packageName is tested with String.contains against
     * resolved package names, so it acts as a substring rather than an exact name.
     */
    public enum PhoneMap {
        AMap(1, "高德地图", "com.autonavi.minimap"), BMap(2, "百度地图", "com.baidu.BaiduMap"), TMap(3, "腾讯地图", "com.tencent"), GMap(2, "GoogleMap", "com.google");
        private int id;
        private String name;
        private String packageName;

        PhoneMap(int id, String name, String packageName) {
            this.id = id;
            this.name = name;
            this.packageName = packageName;

        }

        public int getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getPackageName() {
            return packageName;
        }
    }

}
