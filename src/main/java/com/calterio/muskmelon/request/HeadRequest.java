/*
 * A HEAD request; with no body, every param goes in the query.
 */
package com.calterio.muskmelon.request;

import com.calterio.muskmelon.request.base.BaseRequest;

public class HeadRequest extends BaseRequest<HeadRequest> {

    public HeadRequest(String url) {
        super(url, "HEAD");
    }
}
