/*
 * Shared constants for screen navigation: Intent extra keys and teenager-mode status codes,
 * grouped by screen in nested interfaces whose fields are implicitly public static final.
 */
package com.velmetia.video.jump;

public class RouterExtraKey {

    /**
     * Set by JumpUtils.jumpLogin; the area code is stored without its plus sign.
     */
    public interface LoginKey {
        String INTENT_AREA_CODE = "INTENT_AREA_CODE";
        String INTENT_AREA_PHONE = "INTENT_AREA_PHONE";
    }
    /**
     * Extra and bundle keys for the city and country chooser; the sender and the reader must use
     * the same string.
     */
    public interface CityChooseKey{

        String INTENT_EXTRA_FROM_NAME = "intent_extra_from_name";
        String INTENT_EXTRA_NAME_SEARCHTIP = "intent_extra_name_searchtip";
        String INTENT_EXTRA_NAME_DATASOURCE = "intent_extra_name_datasource";
        String INTENT_EXTRA_NAME_LOG_PARAMS = "intent_extra_name_log_params";
        String INTENT_EXTRA_NAME_LOG_MDD_ID = "intent_extra_name_log_mdd_id";
        String INTENT_EXTRA_NAME_PAGETYPE = "intent_extra_name_pagetype";
        String INTENT_COUNTRY_CODE = "intent_country_code";
        String INTENT_COUNTRY_NAME = "intent_country_name";
        String INTENT_IS_CHINA = "intent.is.china";
        String BUNDLE_MDD = "mdd";
        String BUNDLE_IS_NEAR = "isNear";
        String BUNDLE_CURRENT_USER_LOCATION = "current_user_location";
        String INTENT_NEEDSHOW_LOCATION_BOOLEAN = "intent_needshow_location_boolean";

        String POI_NAME = "poi_name";
        String POI_ID = "poi_id";


    }

    public interface TeenagerKey {
        /**
         * Carries one of the STATUS_ codes 0 to 5 below; FYVRCTTeenagerManager passes
         * STATUS_VERIFY through JumpUtils.jumpTeenagerPassword.
         */
        String INTENT_STATUS = "intent_status";
        /**
         * 未设置
         */
        int STATUS_SETUP = 0;
        /**
         * 设置时候的确认
         */
        int STATUS_CONFIRM = 1;
        /**
         * 设置密码时候的输入
         */
        int STATUS_INPUT = 2;
        /**
         * 密码状态变更（开启/关闭）
         */
        int STATUS_CHANGE = 3;
        /**
         * 修改密码时候密码输入
         */
        int STATUS_MODIFY = 4;
        /**
         * 进入视频时候密码验证
         */
        int STATUS_VERIFY = 5;

    }
}
