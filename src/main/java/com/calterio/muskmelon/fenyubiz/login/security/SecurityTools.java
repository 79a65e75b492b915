/*
 * Builds an OAuth 1.0-style HMAC-SHA1 signature for a request. The URL overload strips the query
 * string and hands off to the string overload, which removes any old signature from the caller's
 * map, builds the base string in encodeParams and signs it in encode_HMAC_SHA1 with the
 * percent-encoded secret. Method, URL, keys, values and secret all pass through rawUrlEncoder.
 */
package com.calterio.muskmelon.fenyubiz.login.security;

import android.text.TextUtils;

import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Des: 签名工具类
 */
public final class SecurityTools {

    /**
     * @param httpMethod  GET、POST等等...
     * @param url         URL地址，不做URLEncoder
     * @param params      请求参数（key不做URLEncoder，value不做URLEncoder）
     * @param tokenSecret 加密密钥secret，不做URLEncoder
     * @return 签名字符串
     */
    public static String getOauthSignature(String httpMethod, URL url, TreeMap<String, String> params, String tokenSecret) {
        // With no URL there is nothing to sign, so an empty string is returned in place of a
        // signature.
        if (url == null) {
            return "";
        }
        String base = url.toString();
        //去除请求参数
        if (!TextUtils.isEmpty(base) && url.getQuery() != null) {
            int end = base.lastIndexOf(url.getQuery());
            if (end - 1 >= 0) {
                base = base.substring(0, end - 1);
            }
        }
        return getOauthSignature(httpMethod, base, params, tokenSecret);
    }

    /**
     * @param httpMethod  GET、POST等等...
     * @param base        URL地址，不做URLEncoder
     * @param params      请求参数（key不做URLEncoder，value不做URLEncoder）
     * @param tokenSecret 加密密钥secret，不做URLEncoder
     * @return 签名字符串
     */
    public static String getOauthSignature(String httpMethod, String base, TreeMap<String, String> params, String tokenSecret) {
        // This mutates the caller's map, and it runs even when base is empty: a previous
        // oauth_signature is removed so it cannot feed into the new one.
        removeOldSighParams(params);
        if (TextUtils.isEmpty(base)) {
            return "";
        }
        String encodeParams = encodeParams(httpMethod, base, params);
        return encode_HMAC_SHA1(encodeParams, tokenSecret);
    }

    /**
     * Oauth中签名计算方法
     */
    private static final String HMAC_SHA1 = "HmacSHA1";

    /**
     * The secret is percent-encoded before its bytes become the HMAC key, and the 20-byte digest
     * is returned as standard Base64.
     */
    private static String encode_HMAC_SHA1(String data, String secret) {
        try {
            secret = rawUrlEncoder(secret);

            SecretKeySpec signingKey = new SecretKeySpec(secret.getBytes(), HMAC_SHA1);
            Mac mac = Mac.getInstance(signingKey.getAlgorithm());
            mac.init(signingKey);

            byte[] rawHmac = mac.doFinal(data.getBytes());

            return Base64.getEncoder().encodeToString(rawHmac);
        } catch (Exception e) {
            return e.getMessage();
        }
    }

    /**
     * Builds the base string from the method, the URL and the sorted parameter string, each
     * percent-encoded and joined by "&".
     */
    private static String encodeParams(final String httpMethod, final String base, TreeMap<String, String> map) {
        List<Map<String, String>> tmp = new ArrayList<>();
        for (Map.Entry<String, String> entry : map.entrySet()) {
            // oauth_signature, origin and secret are left out of the signed set.
            if (!"oauth_signature".equals(entry.getKey()) && !"origin".equals(entry.getKey()) && !"secret".equals(entry.getKey())) {
                // Each pair is encoded first and kept as a one-entry map so sorting uses encoded
                // keys; that order can differ from the TreeMap's raw order, for example "a*" sorts
                // before "a," raw but "a%2C" sorts before "a*" once encoded.
                tmp.add(new HashMap<String, String>() {{
                    put(rawUrlEncoder(entry.getKey()), rawUrlEncoder(entry.getValue()));
                }});
            }
        }
        tmp.sort(new Comparator<Map<String, String>>() {
            public int compare(Map<String, String> o1, Map<String, String> o2) {
                // Extract single entry set from each map and use it to compare.
                Map.Entry<String, String> entry1 = o1.entrySet().iterator().next();
                Map.Entry<String, String> entry2 = o2.entrySet().iterator().next();
                // Keys tie only if two raw keys encode alike; the encoded value then decides the
                // order.
                if (entry1.getKey().equals(entry2.getKey())) {
                    return entry1.getValue().compareTo(entry2.getValue());
                } else {
                    return entry1.getKey().compareTo(entry2.getKey());
                }
            }
        });

        StringBuilder sp = new StringBuilder();
        for (int i = 0; i < tmp.size(); i++) {
            if (tmp.get(i) != null) {
                Map.Entry<String, String> entry = tmp.get(i).entrySet().iterator().next();
                if (entry != null) {
                    // A separator goes before every pair but the first, giving k1=v1&k2=v2.
                    sp.append(sp.length() == 0 ? "" : "&");
                    sp.append(entry.getKey()).append("=").append(entry.getValue());
                }
            }
        }

        return rawUrlEncoder(httpMethod) + "&" + rawUrlEncoder(base) + "&" + rawUrlEncoder(sp.toString());
    }

    /**
     * URLEncoder does form encoding, so "+" for a space is turned into %20 and %7E back into "~";
     * a b~ becomes a%20b~.
     */
    private static String rawUrlEncoder(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8").replace("%7E", "~").replace("+",
                    "%20");
        } catch (UnsupportedEncodingException ignore) {
            return "";
        }
    }

    private static void removeOldSighParams(TreeMap<String, String> params) {
        params.remove("oauth_signature");
    }
}
