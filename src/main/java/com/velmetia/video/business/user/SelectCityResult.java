/*
 * Wraps a selected phone country code and flags whether it is not a Chinese code, as judged by
 * PhoneCodeUtils.isChineseCode on the code given to the constructor.
 */
package com.velmetia.video.business.user;

import com.velmetia.video.utils.PhoneCodeUtils;

public class SelectCityResult {
    private String code;
    /**
     * Fixed at construction; setCode changes the code but leaves this flag as it was.
     */
    private final boolean isOtherCountry;

    public SelectCityResult(String code) {
        this.code = code;
        isOtherCountry = !PhoneCodeUtils.isChineseCode(code);
    }

    public String getCode() {
        return code;
    }

    public SelectCityResult setCode(String code) {
        this.code = code;
        return this;
    }

    public boolean isOtherCountry() {
        return isOtherCountry;
    }

    @Override
    public String toString() {
        return "{\"code\":" + code + ",\"isOtherCountry\":" + isOtherCountry + '}';
    }
}
