/*
 * A POST request; its params form the body unless upJson sets one.
 */
package com.calterio.muskmelon.request;

import com.calterio.muskmelon.request.base.BaseBodyRequest;

public class PostRequest extends BaseBodyRequest<PostRequest> {

    public PostRequest(String url) {
        super(url, "POST");
    }
}
