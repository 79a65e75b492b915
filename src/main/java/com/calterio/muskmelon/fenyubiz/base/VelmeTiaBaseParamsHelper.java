/*
 * Supplies the common query parameters for requests. On first build it copies app, device and
 * channel values from CommonParamsGlobal into a sorted cache, and obtainAllBaseParams merges that
 * cache into the caller's map. Later changes to the globals do not reach the cache, so creation
 * must follow startup.
 */
package com.calterio.muskmelon.fenyubiz.base;

import com.calterio.muskmelon.fenyubiz.global.CommonParamsGlobal;

import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;

/**
 * 描述: 公用部分
 */
public class VelmeTiaBaseParamsHelper implements CommonKey.IHttpBaseParamsKey {

    /**
     * volatile lets the double-checked lock in getInstance publish a fully built instance to other
     * threads.
     */
    private static volatile VelmeTiaBaseParamsHelper sInstance;

    //基本参数
    private TreeMap<String, String> baseParams;

    public static VelmeTiaBaseParamsHelper getInstance() {
        if (sInstance == null) {
            synchronized (VelmeTiaBaseParamsHelper.class) {
                if (sInstance == null) {
                    sInstance = new VelmeTiaBaseParamsHelper();
                }
            }
        }
        return sInstance;
    }

    /**
     * Public, so other instances with their own cache can be made; each reads the globals at that
     * moment.
     */
    public VelmeTiaBaseParamsHelper() {
        generateBaseParams();
    }

    /**
     * The caller's map is filled in place and returned: {app_ver=2.0, page=1} keeps both values,
     * gains the other cached keys and gets a new random oauth_nonce, with keys kept in sorted
     * order.
     */
    public TreeMap<String, String> obtainAllBaseParams(TreeMap<String, String> params) {
        return generateBaseParams(params);
    }

    private TreeMap<String, String> generateBaseParams(TreeMap<String, String> params) {
        // With null params the cached map itself is returned, not a copy, holding the nonce made
        // when the cache was built.
        if (params == null) {
            return generateBaseParams();
        }

        if (baseParams == null || baseParams.size() <= 0) {
            return generateBaseParams();
        }

        // 已存在的键保留调用方的值，只补充缺失的基础参数；nonce每次请求重新生成
        Set<Map.Entry<String, String>> set = baseParams.entrySet();
        for (Map.Entry<String, String> me : set) {
            if (params.containsKey(me.getKey())) {
                continue;
            }

            params.put(me.getKey(), HTTP_BASE_PARAM_OAUTH_NONCE.equals(me.getKey())
                    ? UUID.randomUUID().toString() : me.getValue());
        }

        return params;
    }

    /**
     * Built only once; the cached nonce is replaced by a fresh UUID in each request's params.
     */
    private TreeMap<String, String> generateBaseParams() {
        if (baseParams != null) {
            return baseParams;
        }

        baseParams = new TreeMap<>();

        baseParams.put(HTTP_BASE_PARAM_APP_CODE, CommonParamsGlobal.AppPackageName);
        baseParams.put(HTTP_BASE_PARAM_APP_VER, CommonParamsGlobal.AppVerName);
        baseParams.put(HTTP_BASE_PARAM_DEV_VER, CommonParamsGlobal.devVersion);
        baseParams.put(HTTP_BASE_PARAM_SYS_VER, CommonParamsGlobal.SystemVersion);

        baseParams.put(HTTP_BASE_PARAM_CHANNEL_ID, CommonParamsGlobal.Channel);
        baseParams.put(HTTP_BASE_PARAM_OPEN_UDID, CommonParamsGlobal.OpenUuid);
        baseParams.put(HTTP_BASE_PARAM_DEVICE_TYPE, CommonParamsGlobal.DEVICE_TYPE);

        baseParams.put(HTTP_BASE_PARAM_HARDWARE_MODEL, CommonParamsGlobal.HardwareModel);

        baseParams.put(HTTP_BASE_PARAM_APP_ID, "");
        baseParams.put(HTTP_BASE_PARAM_OAUTH_NONCE, UUID.randomUUID().toString());
        baseParams.put(HTTP_BASE_PARAM_OAUTH_VERSION, CommonParamsGlobal.OAUTH_VERSION);

        return baseParams;
    }
}
