/*
 * Builds the default request headers by forcing a JSON Content-Type into a header map and handing
 * that map to the inherited put.
 */
package com.calterio.muskmelon.fenyubiz.base;

import com.calterio.muskmelon.options.HttpHeaders;

import java.util.HashMap;
import java.util.Map;

/**
 * 描述: 公用部分
 */
public class VelmeTiaBaseHeaders extends HttpHeaders implements CommonKey.IHttpBaseHeadersKey {

    protected static final String DEFAULT_CONTENT_TYPE = "application/json";

    private Map<String, String> headers;

    public VelmeTiaBaseHeaders() {
        init();
    }

    /**
     * The given map is changed in place, and any Content-Type already in it is overwritten.
     */
    public VelmeTiaBaseHeaders(Map<String, String> headers) {
        this.headers = headers;
        init();
    }

    private void init() {
        if (headers == null) {
            headers = new HashMap<>();
        }
        headers.put(HTTP_BASE_HEADER_CONTENT_TYPE, DEFAULT_CONTENT_TYPE);
        put(headers);
    }

}
