/*
 * A GET request; with no body, every param goes in the query.
 */
package com.calterio.muskmelon.request;

import com.calterio.muskmelon.request.base.BaseRequest;

public class GetRequest extends BaseRequest<GetRequest> {

    public GetRequest(String url) {
        super(url, "GET");
    }
}
