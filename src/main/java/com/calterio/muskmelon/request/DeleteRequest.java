/*
 * A DELETE request; its params form the body unless upJson sets one.
 */
package com.calterio.muskmelon.request;

import com.calterio.muskmelon.request.base.BaseBodyRequest;

public class DeleteRequest extends BaseBodyRequest<DeleteRequest> {

    public DeleteRequest(String url) {
        super(url, "DELETE");
    }
}
