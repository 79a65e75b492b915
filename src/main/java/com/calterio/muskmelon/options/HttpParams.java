package com.calterio.muskmelon.options;

import java.util.LinkedHashMap;

/**
 * Request params in the order they were put: the query of a GET, the form fields of a POST.
 */
public class HttpParams {

    private final LinkedHashMap<String, String> urlParamsMap = new LinkedHashMap<>();

    public void put(String key, String value) {
        // A null key or value is dropped. Putting a key again replaces its value but keeps its
        // first position.
        if (key != null && value != null) {
            urlParamsMap.put(key, value);
        }
    }

    /**
     * This is the live map, not a copy.
     */
    public LinkedHashMap<String, String> getUrlParamsMap() {
        return urlParamsMap;
    }
}
