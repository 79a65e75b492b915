/*
 * Turns a source that holds only a video id into a playable source. handleSourceData cancels any
 * earlier request and enqueues a GET on the shared OkHttp client. On the network thread, the
 * response envelope is parsed and the first non-empty URL is picked. deliver then moves to the
 * main thread and reports success or error, unless the call has since been replaced or cancelled.
 * mCall holds the one request whose answer still counts.
 */
package com.velmetia.video.business.video;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.calterio.muskmelon.fenyubiz.domain.DomainHelper;
import com.calterio.video.entity.DataSource;
import com.calterio.video.network.VideoBean;
import com.calterio.video.network.VideoInfosResonse;
import com.calterio.video.provider.IDataProvider;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Plays a video by its id: asks the API for the video's info,
 * GET {domain}/video/info?video_id=ID, answered in the API envelope
 * {"code":0,"message":"ok","data":{"list":[VideoBean]}}, and plays the first video's url (else its
 * hd, md or ld url).
 */
public class VideoInfoDataProvider implements IDataProvider {

    /**
     * One client shared by every provider instance, so they share its connection pool and threads.
     */
    private static final OkHttpClient CLIENT = new OkHttpClient();

    private final Context mContext;
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private final Gson mGson = new Gson();
    private Call mCall;

    public VideoInfoDataProvider(Context context) {
        mContext = context.getApplicationContext();
    }

    @Override
    public void handleSourceData(final DataSource source, final Callback callback) {
        // Only one request runs at a time; a new source drops the previous one.
        cancel();
        HttpUrl base = HttpUrl.parse(DomainHelper.getCurrentDomain(mContext));
        if (base == null) {
            callback.onError(new IOException("Bad API domain " + DomainHelper.getCurrentDomain(mContext)));
            return;
        }
        // For id 42, the domain gets the path video/info and the query video_id=42.
        HttpUrl url = base.newBuilder()
                .addPathSegments("video/info")
                .addQueryParameter("video_id", String.valueOf(source.getId()))
                .build();
        final Call call = CLIENT.newCall(new Request.Builder().url(url).get().build());
        mCall = call;
        call.enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call c, IOException e) {
                deliver(call, callback, null, e);
            }

            @Override
            public void onResponse(Call c, Response response) {
                // The body is closed when the block ends. An HTTP failure, an empty body, bad JSON
                // or an API error all go to the error path.
                try (ResponseBody body = response.body()) {
                    if (!response.isSuccessful() || body == null) {
                        throw new IOException("HTTP " + response.code());
                    }
                    deliver(call, callback, playable(source, body.string()), null);
                } catch (IOException | RuntimeException e) {
                    deliver(call, callback, null, e);
                }
            }
        });
    }

    private DataSource playable(DataSource source, String json) throws IOException {
        JsonObject envelope = JsonParser.parseString(json).getAsJsonObject();
        JsonElement code = envelope.get("code");
        // A missing or non-zero code is an error. With no message, the error reads "API error 5"
        // for code 5, or "API error null" when there is no code.
        if (code == null || code.getAsInt() != 0) {
            JsonElement message = envelope.get("message");
            throw new IOException(message == null || message.isJsonNull() ? "API error " + code : message.getAsString());
        }
        VideoInfosResonse infos = mGson.fromJson(envelope.get("data"), VideoInfosResonse.class);
        VideoBean bean = infos == null || infos.getList() == null || infos.getList().isEmpty()
                ? null : infos.getList().get(0);
        String url = null;
        if (bean != null) {
            // The first non-empty URL in this order wins: with an empty url and hd url but an md
            // url set, the md url plays.
            for (String candidate : new String[]{bean.getUrl(), bean.getHdUrl(), bean.getMdUrl(), bean.getLdUrl()}) {
                if (!TextUtils.isEmpty(candidate)) {
                    url = candidate;
                    break;
                }
            }
        }
        if (url == null) {
            throw new IOException("No playable url for video " + source.getId());
        }
        // The new source keeps the id and extra map of the requested one, with the chosen URL as
        // its data.
        DataSource playable = new DataSource();
        playable.setId(source.getId());
        playable.setExtra(source.getExtra());
        playable.setData(url);
        return playable;
    }

    private void deliver(final Call call, final Callback callback, final DataSource playable, final Exception error) {
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                // A cancelled or replaced request answers nobody.
                if (call != mCall || call.isCanceled()) {
                    return;
                }
                // mCall is cleared before the callback runs, so a cancel made from inside the
                // callback does not touch the finished call.
                mCall = null;
                if (playable != null) {
                    callback.onSuccess(playable);
                } else {
                    callback.onError(error);
                }
            }
        });
    }

    @Override
    public void cancel() {
        // Once cancelled, a pending answer fails the check in deliver, even if it has already been
        // posted.
        if (mCall != null) {
            mCall.cancel();
            mCall = null;
        }
    }
}
