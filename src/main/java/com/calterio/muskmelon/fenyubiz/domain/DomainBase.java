/*
 * Holds the two API base addresses that DomainHelper switches between, online and test.
 */
package com.calterio.muskmelon.fenyubiz.domain;

public class DomainBase {
    public static final String DEFAULT_ONLINE_DOMAIN_API = "https://api.online.example";//线上
    public static final String DEFAULT_DEBUG_MOCK_DOMAIN_API = "https://api.test.example";//测试环境
}
