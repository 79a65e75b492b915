package com.calterio.muskmelon.request.base;

import okhttp3.Request;

/**
 * One request's switches for the global interceptors. They travel on the OkHttp request as its
 * tag, so each call's interceptors read that call's own values.
 */
public final class RequestFlags {

    /**
     * All true, matching the defaults of a BaseRequest.
     */
    private static final RequestFlags DEFAULT = new RequestFlags(true, true, true, true);

    private final boolean accessToken;
    private final boolean sign;
    private final boolean timeStamp;
    private final boolean commonParams;

    /**
     * Package-private: only the request base builds flags, and everything else reads them through
     * of.
     */
    RequestFlags(boolean accessToken, boolean sign, boolean timeStamp, boolean commonParams) {
        this.accessToken = accessToken;
        this.sign = sign;
        this.timeStamp = timeStamp;
        this.commonParams = commonParams;
    }

    /**
     * The request's flags; all true for a request that did not come from a BaseRequest.
     */
    public static RequestFlags of(Request request) {
        // The tag is looked up by class, so other tags on the request do not interfere.
        RequestFlags flags = request.tag(RequestFlags.class);
        return flags != null ? flags : DEFAULT;
    }

    public boolean isAccessToken() {
        return accessToken;
    }

    public boolean isSign() {
        return sign;
    }

    public boolean isTimeStamp() {
        return timeStamp;
    }

    public boolean hasCommonParams() {
        return commonParams;
    }
}
