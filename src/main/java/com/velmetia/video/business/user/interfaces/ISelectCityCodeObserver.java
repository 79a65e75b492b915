/*
 * Receives the outcome of a city code selection: a result or a cancellation.
 */
package com.velmetia.video.business.user.interfaces;

import com.velmetia.video.business.user.SelectCityResult;

public interface ISelectCityCodeObserver {
    void onSuccess(SelectCityResult result);
    void onCancel();
}
