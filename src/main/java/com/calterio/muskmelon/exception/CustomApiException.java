/*
 * Wraps a failed API call as an ApiException that also carries the server's payload, return code
 * and message; the short constructor leaves them empty, and the setters return the same instance
 * so they can be chained.
 */
package com.calterio.muskmelon.exception;

/**
 * 自定义的 ApiException 异常
 */
public class CustomApiException extends ApiException {

    /**
     * 服务器返回的信息
     */
    private Object object;
    /**
     * 返回码
     */
    private int rc;
    /**
     * 错误信息
     */
    private String rm;

    /**
     * Leaves object and rm null and rc at 0 until the setters fill them.
     */
    public CustomApiException(Throwable cause, int code) {
        super(cause, code);
    }

    public CustomApiException(Throwable cause, int code, Object object, int rc, String rm) {
        super(cause, code);
        this.object = object;
        this.rc = rc;
        this.rm = rm;
    }

    public Object getObject() {
        return object;
    }

    public CustomApiException setObject(Object object) {
        this.object = object;
        return this;
    }

    public int getRc() {
        return rc;
    }

    public CustomApiException setRc(int rc) {
        this.rc = rc;
        return this;
    }

    public String getRm() {
        return rm;
    }

    public CustomApiException setRm(String rm) {
        this.rm = rm;
        return this;
    }
}
