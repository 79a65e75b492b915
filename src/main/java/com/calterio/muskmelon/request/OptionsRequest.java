/*
 * An OPTIONS request; with no body, every param goes in the URL query.
 */
package com.calterio.muskmelon.request;

import com.calterio.muskmelon.request.base.BaseRequest;

public class OptionsRequest extends BaseRequest<OptionsRequest> {

    public OptionsRequest(String url) {
        super(url, "OPTIONS");
    }
}
