/*
 * Declares two modular-bus event channels, one for a tapped phone-code item and one for a tapped
 * phone-code suggestion, each typed by its CityChooseEvent payload.
 */
package com.velmetia.video.business.city.generated.events;

import com.velmetia.video.business.city.CityChooseEvent;
import com.calterio.modularbus.interfaces.interfaces.IModularBusDefine;
import com.calterio.modularbus.observer.Observable;

public interface ModularBusMsgAsCityChooseBusTable extends IModularBusDefine {
    Observable<CityChooseEvent.PhoneCodeItemClick> CITY_CHOOSE_PHONE_CODE_CLICK();

    Observable<CityChooseEvent.PhoneCodeSuggestItemClick> CITY_CHOOSE_PHONE_CODE_SUG_CLICK();

}
