package com.calterio.muskmelon.options;

/**
 * The response envelope {"code": 0, "message": "...", "data": ...}; code 0 is success.
 */
public class ApiResult<T> {

    private int code;

    private String message;

    private T data;

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public T getData() {
        return data;
    }

    public boolean isOk() {
        // Only code 0 is success. If Gson fills a reply with no code field, code stays 0 and
        // counts as ok.
        return getCode() == 0;
    }
}
