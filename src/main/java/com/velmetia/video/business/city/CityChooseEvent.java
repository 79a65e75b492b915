/*
 * Bus event payloads for a pick from the full list and a pick from the suggestions. Each holds the
 * chosen PhoneCodeModel, whose name and country code CityChooseActivity returns as its result.
 */
package com.velmetia.video.business.city;

import com.velmetia.video.business.city.model.PhoneCodeModel;

public class CityChooseEvent {
    public static class PhoneCodeItemClick {
        public PhoneCodeModel phoneCodeModel;

        public PhoneCodeItemClick(PhoneCodeModel phoneCodeModel) {
            this.phoneCodeModel = phoneCodeModel;
        }
    }

    public static class PhoneCodeSuggestItemClick {
        public PhoneCodeModel phoneCodeModel;

        public PhoneCodeSuggestItemClick(PhoneCodeModel phoneCodeModel) {
            this.phoneCodeModel = phoneCodeModel;
        }
    }
}
