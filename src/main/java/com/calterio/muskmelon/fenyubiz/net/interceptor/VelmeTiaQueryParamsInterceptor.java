/*
 * Merges the common base parameters into each request's parameter map by delegating to the shared
 * VelmeTiaBaseParamsHelper instance; the request itself is not read.
 */
package com.calterio.muskmelon.fenyubiz.net.interceptor;

import com.calterio.muskmelon.fenyubiz.base.VelmeTiaBaseParamsHelper;
import com.calterio.muskmelon.interceptor.BaseQueryParamsInterceptor;

import java.util.TreeMap;

import okhttp3.Request;

/**
 * Des: query公共参数拦截器
 */
public class VelmeTiaQueryParamsInterceptor extends BaseQueryParamsInterceptor<VelmeTiaQueryParamsInterceptor> {

    @Override
    public TreeMap<String, String> dynamic(Request request, TreeMap<String, String> params) {
        return VelmeTiaBaseParamsHelper.getInstance().obtainAllBaseParams(params);
    }
}
