/*
 * Collects event JSON objects in a static in-memory list and uploads them in batches, each batch
 * as one POST to the event-log endpoint. send(JSONObject) only queues the event. mEventTask runs
 * on this class's own HandlerThread: it drains the list through send(int) into a JSONArray, posts
 * it, clears the list and reposts itself one second later until stopNextSender is called.
 * postEventLog wraps each payload with timestamps and an is_cache flag, registers two cookies for
 * the event host, and adds the event count to the success or failure counter in
 * VelmeTiaEventCommon. Periodic uploads begin only after startNextTask or flushDelay first posts
 * the task.
 */
package com.velmetia.video.event;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;

import com.google.gson.JsonObject;
import com.calterio.muskmelon.Muskmelon;
import com.calterio.muskmelon.cache.model.CacheMode;
import com.calterio.muskmelon.callback.SimpleCallBack;
import com.calterio.muskmelon.cookie.BaseCookieManager;
import com.calterio.muskmelon.exception.ApiException;
import com.calterio.muskmelon.fenyubiz.global.CommonParamsGlobal;
import com.calterio.muskmelon.options.HttpParams;
import com.calterio.muskmelon.request.UploadType;

import java.util.ArrayList;
import java.util.Iterator;

import okhttp3.Cookie;
import okhttp3.HttpUrl;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class VelmeTiaEventSender {

    private static final String TAG = "EventSender";
    private static VelmeTiaEventSender mInstance = null;
    /**
     * Upload modes for postEventLog: CACHE marks the payload is_cache "1" and never writes a
     * failed one back to VelmeTiaDataCache, while IMMEDIATELY, used for every drained batch, does.
     */
    static final int SEND_MODE_CACHE = 1;
    static final int SEND_MODE_IMMEDIATELY = 2;
    static final int SEND_MODE_DEBUG = 3;
    private static final long EVENT_SEND_INTERVAL = 1000L;
    /**
     * Read by mEventTask after each upload; while it is true the task does not repost itself, so
     * the loop ends.
     */
    private boolean mHasSenderStop = false;
    private Handler mSender;
    /**
     * Pending events shared by every caller; addTask and send(int) both lock on the list itself.
     */
    private static final ArrayList<JSONObject> mEventsCache = new ArrayList<>();
    private final Object lock = new Object();

    static VelmeTiaEventSender getInstance() {
        if (mInstance == null) {
            mInstance = new VelmeTiaEventSender();
        }
        return mInstance;
    }

    private VelmeTiaEventSender() {
        HandlerThread sender = new HandlerThread("EventSender");
        sender.start();
        mSender = new Handler(sender.getLooper());
    }

    /**
     * A null event is ignored; any other waits in the list until the next run of mEventTask or a
     * flush.
     */
    synchronized void send(JSONObject json) {
        if (null == json) {
            return;
        }
        addTask(json);
    }

    /**
     * Uploads whatever is queued, then schedules its own next run through startNextTask unless the
     * sender was stopped.
     */
    private Runnable mEventTask = new Runnable() {
        public void run() {
            VelmeTiaEventSender.this.send(SEND_MODE_IMMEDIATELY);
            if (!VelmeTiaEventSender.this.mHasSenderStop) {
                VelmeTiaEventSender.this.startNextTask();
            }
        }
    };

    /**
     * Sends the string as it is in CACHE mode with count 0, so neither launch counter changes, and
     * a failure is not cached again.
     */
    void sendCache(String events) {
        if (TextUtils.isEmpty(events)) {
            return;
        }
        postEventLog(SEND_MODE_CACHE, events, 0);
    }

    /**
     * Drains and uploads on the calling thread instead of the sender thread.
     */
    void flush() {
        send(SEND_MODE_IMMEDIATELY);
    }

    /**
     * Because mEventTask reposts itself, this one delayed post also starts the periodic loop
     * unless the sender is stopped.
     */
    void flushDelay(long delayInMillis) {
        mSender.postDelayed(this.mEventTask, delayInMillis);
    }

    /**
     * A task already posted still runs once; it uploads and then does not repost.
     */
    void stopNextSender() {
        mHasSenderStop = true;
    }

    void onResumeSenderIfStop() {
        if (mHasSenderStop) {
            mHasSenderStop = false;
            // Clears any task still pending, so the restart leaves a single post of mEventTask.
            mSender.removeCallbacksAndMessages(null);
            startNextTask();
        }
    }

    void startNextTask() {
        mSender.postDelayed(this.mEventTask, EVENT_SEND_INTERVAL);
    }

    private void addTask(JSONObject event) {
        synchronized (mEventsCache) {
            mEventsCache.add(event);

        }
    }

    /**
     * The list lock is held while the batch is built and postEventLog runs, so events added
     * meanwhile land in the next batch. Null entries are skipped and count is the array length:
     * four queued entries with one null give a batch and a count of 3.
     */
    private void send(final int type) {
        synchronized (mEventsCache) {
            if (mEventsCache.size() > 0) {
                final JSONArray events = new JSONArray();
                Iterator<JSONObject> it = mEventsCache.iterator();
                while (it.hasNext()) {
                    JSONObject object = it.next();
                    if (object != null) {
                        events.put(object);
                    }
                }
                try {
                    postEventLog(type, events.toString(), events.length());
                } catch (Throwable e) {
                    // errors are ignored; the cache is cleared either way
                }
                mEventsCache.clear();
            }
        }
    }

    private void postEventLog(final int type, final String data, final int count) {
        if (TextUtils.isEmpty(data)) {
            return;
        }

        HttpParams params = new HttpParams();
        try {
            JsonObject json = new JsonObject();
            json.addProperty("post_style", "default");
            json.add("update", getLogData(data, SEND_MODE_CACHE == type));
            params.put("jsondata", json.toString());

        } catch (JSONException e) {
        }

        params.put("count", TextUtils.isEmpty(String.valueOf(count)) ? "0" : String.valueOf(count));
        params.put("app_code", CommonParamsGlobal.AppPackageName);
        params.put("app_ver", CommonParamsGlobal.AppVerName);

        // The cookies are placed in the shared cookie jar under the event host before the request
        // is built.
        addEventCookies();

        Muskmelon.post("/mobilelog/rest/EventLog/")
                .baseUrl(eventHost())
                .sign(false)
                .hasCommonParams(false)
                .uploadType(UploadType.PART)
                .addInterceptor(new VelmeTiaEventInterceptor())
                .headers("User-Agent", com.calterio.muskmelon.fenyubiz.global.CommonParamsGlobal.userAgent)
                .params(params)
                .cacheMode(CacheMode.CACHE_AND_REMOTE)
                .cacheKey(getClass().getSimpleName())
                .execute(new SimpleCallBack<Object>() {
                    @Override
                    public void onError(ApiException e) {
                        // Only IMMEDIATELY batches are cached on failure, so a payload sent
                        // through sendCache that fails again is not stored a second time.
                        if (SEND_MODE_IMMEDIATELY == type && !TextUtils.isEmpty(data)) {
                            // cache the events that failed to send
                            VelmeTiaDataCache.getInstance().write(data);
                        }
                        synchronized (lock) {
                            VelmeTiaEventCommon.EventFailureCountByLaunch += count;
                        }
                    }

                    @Override
                    public void onSuccess(Object o) {
                        synchronized (lock) {
                            VelmeTiaEventCommon.EventSuccessCountByLaunch += count;
                        }
                    }
                });
    }

    private JsonObject getLogData(String eventLog, boolean isCache) throws JSONException {
        JsonObject data = new JsonObject();
        long millionTimestamp = System.currentTimeMillis();
        // ts is the same instant in whole seconds: tms 12345678 gives ts 12345.
        long timestamp = millionTimestamp / 1000;

        data.addProperty("data", eventLog);

        data.addProperty("sign", "");
        data.addProperty("ts", timestamp);
        data.addProperty("tms", millionTimestamp);
        data.addProperty("is_cache", isCache ? "1" : "0");
        return data;
    }

    /**
     * The event log server: the setting kept with the API domain (prefs velmetia_switch_domain_name,
     * key velmetia_switch_event_domain_key), so a run can point the upload at its own server; the
     * log server when nothing is set.
     */
    private String eventHost() {
        Context context = Muskmelon.getContext();
        // Without the library context the preferences cannot be read, so the default host is used.
        if (context == null) {
            return "https://mapi.example";
        }
        return context.getSharedPreferences("velmetia_switch_domain_name", Context.MODE_PRIVATE)
                .getString("velmetia_switch_event_domain_key", "https://mapi.example");
    }

    private void addEventCookies() {
        String baseUrl = eventHost();
        HttpUrl httpUrl = HttpUrl.parse(baseUrl);

        // One builder makes both cookies; the second build replaces the name and value, and both
        // cookies are scoped to the host of eventHost().
        Cookie.Builder builder = new Cookie.Builder();
        Cookie launchIdCookie = builder.name("__mfwapp_launch_guid").value(VelmeTiaClickAgent.getLaunchGuid()).domain(httpUrl.host()).build();
        Cookie openUdidCookie = builder.name("__openudid").value(CommonParamsGlobal.OpenUuid).domain(httpUrl.host()).build();

        BaseCookieManager mCookieManager = Muskmelon.getCookieJar();
        mCookieManager.getCookieStore().add(httpUrl, openUdidCookie);
        mCookieManager.getCookieStore().add(httpUrl, launchIdCookie);
    }
}
