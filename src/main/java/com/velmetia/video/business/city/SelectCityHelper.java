/*
 * Opens CityChooseActivity for a result and registers the observer that SelectCityObserverManager
 * later notifies with a selection or a cancel.
 */
package com.velmetia.video.business.city;

import android.content.Intent;

import com.facebook.react.bridge.ReactApplicationContext;
import com.velmetia.video.business.user.interfaces.ISelectCityCodeObserver;
import com.velmetia.video.jump.RouterExtraKey;

public class SelectCityHelper {
    public static void jumpSelectCity(ReactApplicationContext context,  ISelectCityCodeObserver observer){
        // Any observer left over from an earlier request is dropped first, so only the new one
        // hears about this selection.
        SelectCityObserverManager.getInstance().destroy();
        // Without a context the activity cannot start, so a given observer is cancelled at once
        // instead of being left waiting.
        if (observer != null && context == null){
            observer.onCancel();
            return;
        }
        SelectCityObserverManager.getInstance().addSelectCityObserver(observer);
        Intent intent = new Intent();
        intent.setClass(context, CityChooseActivity.class);
        intent.putExtra(RouterExtraKey.CityChooseKey.INTENT_EXTRA_NAME_SEARCHTIP, "搜索国家/地区或拼音");
        context.startActivityForResult(intent, CityChooseConstant.ACTIVITY_RESULT_COUNTRY_CODE, null);
    }
}
