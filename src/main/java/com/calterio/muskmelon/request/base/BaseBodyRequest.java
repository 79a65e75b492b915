package com.calterio.muskmelon.request.base;

import com.calterio.muskmelon.request.UploadType;

import java.util.Collections;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

/**
 * A request with a body (POST, PUT, DELETE). With upJson the body is that JSON and the params go
 * in the URL query; otherwise the params are the body: a form, or multipart with
 * {@link UploadType#PART}.
 */
public abstract class BaseBodyRequest<R extends BaseBodyRequest<R>> extends BaseRequest<R> {

    private String json;
    private UploadType uploadType = UploadType.BODY;

    protected BaseBodyRequest(String url, String method) {
        super(url, method);
    }

    public R upJson(String json) {
        this.json = json;
        return self();
    }

    public R uploadType(UploadType uploadType) {
        this.uploadType = uploadType;
        return self();
    }

    @Override
    protected Map<String, String> queryParams() {
        // The params are sent once only: in the query when JSON is the body, otherwise in the
        // body, with none in the query.
        return json != null ? super.queryParams() : Collections.<String, String>emptyMap();
    }

    @Override
    protected RequestBody generateRequestBody() {
        if (json != null) {
            // upJson takes precedence over uploadType. The JSON goes as UTF-8.
            return RequestBody.create(MEDIA_TYPE_JSON, json);
        }
        Map<String, String> params = getParams().getUrlParamsMap();
        if (uploadType == UploadType.PART) {
            // Each param becomes a text form-data part. OkHttp builds no multipart body without
            // parts, so PART needs at least one param.
            MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
            for (Map.Entry<String, String> entry : params.entrySet()) {
                builder.addFormDataPart(entry.getKey(), entry.getValue());
            }
            return builder.build();
        }
        // With no params this is an empty form body.
        FormBody.Builder builder = new FormBody.Builder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            builder.add(entry.getKey(), entry.getValue());
        }
        return builder.build();
    }
}
