/*
 * Shared constants: an integer code for activity results, and the repertory type name that
 * CityChooseActivity passes to loadRepertory.
 */
package com.velmetia.video.business.city;

public class CityChooseConstant {
    public static final int ACTIVITY_RESULT_COUNTRY_CODE = 1010;

    public interface CityChooseRepertoryType {
        public static final String TYPE_PHONE_CODE = "phone_code";
    }
}
