package com.calterio.muskmelon.options;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Request headers in the order they were put; a later put of the same name replaces the value.
 */
public class HttpHeaders {

    private final LinkedHashMap<String, String> headersMap = new LinkedHashMap<>();

    public void put(String key, String value) {
        // A null name or value is dropped, never stored.
        if (key != null && value != null) {
            headersMap.put(key, value);
        }
    }

    public void put(Map<String, String> headers) {
        if (headers == null) {
            return;
        }
        for (Map.Entry<String, String> entry : headers.entrySet()) {
            put(entry.getKey(), entry.getValue());
        }
    }

    /**
     * This is the live map, so changes to it change these headers.
     */
    public LinkedHashMap<String, String> getHeadersMap() {
        return headersMap;
    }
}
