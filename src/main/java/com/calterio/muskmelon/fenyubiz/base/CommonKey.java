/*
 * Groups string constants in nested interfaces, so a class that implements an interface can use
 * its names unqualified, as VelmeTiaBaseHeaders and VelmeTiaBaseParamsHelper do.
 */
package com.calterio.muskmelon.fenyubiz.base;

/**
 * 描述: key 的相关定义
 */
public class CommonKey {

    /**
     * Names of the common query params added to every request by VelmeTiaBaseParamsHelper.
     */
    public interface IHttpBaseParamsKey {
        String HTTP_BASE_PARAM_APP_CODE = "app_code";
        String HTTP_BASE_PARAM_APP_VER = "app_ver";
        String HTTP_BASE_PARAM_DEV_VER = "dev_ver";
        String HTTP_BASE_PARAM_SYS_VER = "sys_ver";
        String HTTP_BASE_PARAM_CHANNEL_ID = "channel_id";
        String HTTP_BASE_PARAM_OPEN_UDID = "open_udid";
        String HTTP_BASE_PARAM_DEVICE_TYPE = "device_type";
        String HTTP_BASE_PARAM_HARDWARE_MODEL = "hardware_model";
        /**
         * VelmeTiaBaseParamsHelper fills the app id, nonce and version among the oauth_ keys; it
         * does not set the timestamp or signature.
         */
        String HTTP_BASE_PARAM_APP_ID = "oauth_app_id";
        String HTTP_BASE_PARAM_OAUTH_NONCE = "oauth_nonce";
        String HTTP_BASE_PARAM_OAUTH_VERSION = "oauth_version";
        String HTTP_BASE_PARAM_OAUTH_TIMESTAMP = "oauth_timestamp";
        String HTTP_BASE_PARAM_OAUTH_SIGNATURE = "oauth_signature";
    }

    public interface IHttpBaseHeadersKey {
        /**
         * VelmeTiaBaseHeaders always sets this header to application/json.
         */
        String HTTP_BASE_HEADER_CONTENT_TYPE = "Content-Type";
        String HEADER_LOGOUT_AUTHORIZATION="Authorization";
    }

    public interface IHttpOtherParamsKey {
    }
}
