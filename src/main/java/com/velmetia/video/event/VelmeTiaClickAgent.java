/*
 * Static front of the event pipeline. preInit creates a launch id and resets the per-launch
 * counters. init resends events cached on disk and listens for the app going to background.
 * sendEvent wraps each event as a JSON object with basic and attr parts and hands it to
 * VelmeTiaEventSender. Going to background stops and flushes the sender once per session, and
 * onResume after that begins a new launch id with fresh counters; destroy removes the listener.
 */
package com.velmetia.video.event;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VelmeTiaClickAgent {

    private static boolean hasInit;

    /**
     * Shared by every event until a return from background replaces it; VelmeTiaEventFactory
     * copies it into launch_guid.
     */
    private static String LaunchGuid;

    /**
     * Set on going to background; it keeps onLeaveApp from repeating and tells onResume to begin a
     * new launch.
     */
    private static boolean QuitApp;

    private static final String BASIC = "basic";
    private static final String ATTR = "attr";
    private static AppFrontBackManager.AppFrontBackListener appFrontBackListener;

    static void preInit() {
        LaunchGuid = UUID.randomUUID().toString();
        VelmeTiaEventCommon.EventSuccessCountByLaunch = 0;
        VelmeTiaEventCommon.EventFailureCountByLaunch = 0;
        //初始化FenYuEventSender
        VelmeTiaEventSender.getInstance();
    }

    static void init(final Context context) {
        Log.d("EventSDK", "VelmeTiaClickAgent init");
        try {
            hasInit = true;
            QuitApp = false;

            //判断本地文件是否有未发送成功的缓存，如有，那么解析后交给Sender发送并删除
            trySendCache();
            // trySendCache only queues the read on the cache's worker thread, so this call runs
            // before any cached events reach the sender.
            VelmeTiaEventSender.getInstance().startNextTask();
            // Only the background case is handled here; the return to the foreground comes through
            // onResume, called by VelmeTiaEventSDK.resume.
            appFrontBackListener = new AppFrontBackManager.SimpleAppFrontBackListener() {
                @Override
                public void onAppBackground() {
                    VelmeTiaClickAgent.onLeaveApp(context);
                }
            };
            AppFrontBackManager.getInstance().addAppFrontBackListener(appFrontBackListener);
        } catch (Exception exception) {
            exception.printStackTrace();
        }

    }

    static String getLaunchGuid() {
        return LaunchGuid;
    }

    static void destroy() {
        AppFrontBackManager.getInstance().removeAppFrontBackListener(appFrontBackListener);
        appFrontBackListener = null;
    }

    private static void onLeaveApp(Context context) {
        if (!QuitApp) {
            VelmeTiaEventSender.getInstance().stopNextSender();
            VelmeTiaEventSender.getInstance().flushDelay(300);
            VelmeTiaEventSender.getInstance().flushDelay(800);
            // Set last, so a second background notice before onResume is ignored.
            QuitApp = true;
        }
    }

    static void onResume() {
        if (QuitApp) {
            QuitApp = false;
            LaunchGuid = UUID.randomUUID().toString();
            VelmeTiaEventCommon.EventSuccessCountByLaunch = 0;
            VelmeTiaEventCommon.EventFailureCountByLaunch = 0;
            VelmeTiaEventSender.getInstance().onResumeSenderIfStop();
        }
    }

    public static void sendEvent(String eventCode, Map<String, ?> map) {
        // A null map drops the event silently, while an empty map still sends an event with an
        // empty attr object.
        if (map == null) {
            return;
        }

        setEvent(eventCode, map);
    }

    /************************************************ 实现 **************************************************/

    static void setEvent(String eventCode, Map<String, ?> event) {
        JSONObject json = new JSONObject();
        Map<String, String> basicMap = VelmeTiaEventFactory.getBasicMap(eventCode);
        try {
            // If a put throws, the partly built object is still sent.
            json.putOpt(BASIC, new JSONObject(basicMap));
            json.putOpt(ATTR, new JSONObject(event));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        VelmeTiaEventSender.getInstance().send(json);
    }


    /**
     * 读取本地缓存并交给Sender发送
     */
    private static void trySendCache() {
        if (!VelmeTiaDataCache.getInstance().hasCache()) {
            return;
        }

        VelmeTiaDataCache.CacheRunnable cacheRunnable = new VelmeTiaDataCache.CacheRunnable() {
            @Override
            public void run(String readCache, int index) {
                try {
                    // Null text (a missing, empty or oversized file) sends nothing, but the
                    // finally block still deletes the file.
                    if (!TextUtils.isEmpty(readCache)) {
                        // Every line of one file is merged into one array, so each file becomes a
                        // single sendCache call; each entry, string or object, is reparsed from
                        // its text.
                        String[] caches = readCache.split("\\n");
                        JSONArray array = new JSONArray();
                        for (String cacheItem : caches) {
                            if (!TextUtils.isEmpty(cacheItem)) {
                                // A line that is not JSON array text ends this file's processing
                                // without sending anything, and the finally block still deletes
                                // the file.
                                JSONArray cacheArray = new JSONArray(cacheItem);
                                int length = cacheArray.length();
                                if (length > 0) {
                                    for (int i = 0; i < length; i++) {
                                        // A malformed or non-object entry is skipped; the others
                                        // are sent.
                                        try {
                                            array.put(new JSONObject((cacheArray.optString(i))));
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }
                            }
                        }
                        //先交给Sender发送
                        VelmeTiaEventSender.getInstance().sendCache(array.toString());
                    }
                } catch (JSONException e) {

                } finally {
                    //数据交给Sender后删除缓存文件
                    VelmeTiaDataCache.getInstance().clearCache(index);
                }
            }
        };
        // Returns at once when no cache folder is set; otherwise it runs on the cache thread,
        // which handles at most ten files per call.
        VelmeTiaDataCache.getInstance().readAll(cacheRunnable);
    }


    static void addAppFrontBackListener(AppFrontBackManager.AppFrontBackListener appFrontBackListener) {
        AppFrontBackManager.getInstance().addAppFrontBackListener(appFrontBackListener);
    }

    static void removeAppFrontBackListener(AppFrontBackManager.AppFrontBackListener appFrontBackListener) {
        AppFrontBackManager.getInstance().removeAppFrontBackListener(appFrontBackListener);
    }
}
