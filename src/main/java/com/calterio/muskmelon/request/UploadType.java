package com.calterio.muskmelon.request;

/**
 * How a body request sends its params when it has no JSON body.
 */
public enum UploadType {
    /**
     * multipart/form-data, one part per param.
     */
    PART,
    /**
     * application/x-www-form-urlencoded (the default).
     */
    BODY
}
