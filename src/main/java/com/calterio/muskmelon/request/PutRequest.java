/*
 * A PUT request; its params form the body unless upJson sets one.
 */
package com.calterio.muskmelon.request;

import com.calterio.muskmelon.request.base.BaseBodyRequest;

public class PutRequest extends BaseBodyRequest<PutRequest> {

    public PutRequest(String url) {
        super(url, "PUT");
    }
}
