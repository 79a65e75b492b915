package com.calterio.muskmelon.fenyubiz.net;

import com.calterio.muskmelon.options.ApiResult;

/**
 * Des: 自定义结果解析
 */
public class CustomApiResult<T> extends ApiResult<T> {

    /**
     * rc and rm are this server's own code and message fields, kept alongside ApiResult's fields.
     */
    protected int rc;

    protected String rm;

    /**
     * The server's code in rc, or ApiResult's code when rc is absent.
     */
    @Override
    public int getCode() {
        return rc != 0 ? rc : super.getCode();
    }

    public int getRc() {
        return rc;
    }

    public String getRm() {
        return rm;
    }
}
