/*
 * String keys for the two city-choose bus events: a click in the full list and a click on a
 * suggestion.
 */
package com.velmetia.video.business.city;

public class CityChooseBusTable {
    public static final String CITY_CHOOSE_PHONE_CODE_CLICK = "city_choose_phone_code_click";
    public static final String CITY_CHOOSE_PHONE_CODE_SUG_CLICK = "city_choose_phone_code_sug_click";
}
