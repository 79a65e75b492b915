/*
 * Maps an HTTP method name to its request class. A null, empty or unknown name gives a GET
 * request, and the URL is passed on as given.
 */
package com.velmetia.video.net;

import com.calterio.muskmelon.request.DeleteRequest;
import com.calterio.muskmelon.request.GetRequest;
import com.calterio.muskmelon.request.HeadRequest;
import com.calterio.muskmelon.request.OptionsRequest;
import com.calterio.muskmelon.request.PostRequest;
import com.calterio.muskmelon.request.PutRequest;
import com.calterio.muskmelon.request.base.BaseRequest;

import java.util.Locale;

/**
 * The request for a method name from JS, in any case; an unknown or missing method gives GET.
 */
public class FYVRCTRequestFactory {

    public static BaseRequest getRequest(String method, String url) {
        // Locale.US keeps the upper-casing fixed, so "options" becomes "OPTIONS" even on a device
        // whose locale upper-cases i differently, such as Turkish.
        String name = method == null ? "" : method.toUpperCase(Locale.US);
        switch (name) {
            case "POST":
                return new PostRequest(url);
            case "PUT":
                return new PutRequest(url);
            case "DELETE":
                return new DeleteRequest(url);
            case "OPTIONS":
                return new OptionsRequest(url);
            case "HEAD":
                return new HeadRequest(url);
            default:
                return new GetRequest(url);
        }
    }
}
