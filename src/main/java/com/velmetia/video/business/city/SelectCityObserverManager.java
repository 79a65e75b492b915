/*
 * Holds the observers waiting for a country-code choice and delivers success or cancel to them on
 * the Android main thread through one shared Handler. Callers register with addSelectCityObserver
 * before the chooser opens. A later onSelectCitySuccess or onSelectCityCancel empties the list and
 * tells each observer that was in it, while destroy empties it without telling anyone.
 */
package com.velmetia.video.business.city;

import android.os.Handler;
import android.os.Looper;

import com.velmetia.video.business.user.SelectCityResult;
import com.velmetia.video.business.user.interfaces.ISelectCityCodeObserver;

import java.util.ArrayList;
import java.util.List;

public class SelectCityObserverManager {

    private final List<ISelectCityCodeObserver> mObservers = new ArrayList<>();

    /**
     * Holder idiom: the Handler and the instance are both created on the first getInstance call,
     * and class initialization makes that happen exactly once.
     */
    private static class SingletonManagerHolder {
        private static final Handler HANDLER = new Handler(Looper.getMainLooper());
        private static final SelectCityObserverManager INSTANCE = new SelectCityObserverManager();
    }

    public static SelectCityObserverManager getInstance() {
        return SingletonManagerHolder.INSTANCE;
    }

    public void addSelectCityObserver(ISelectCityCodeObserver iSelectCityObserver){
        // Null and already registered observers are ignored, so an observer is called at most once
        // per result.
        if (iSelectCityObserver != null && !mObservers.contains(iSelectCityObserver)){
            mObservers.add(iSelectCityObserver);
        }
    }

    public void removeSelectCityObserver(ISelectCityCodeObserver iSelectCityObserver){
        if (iSelectCityObserver != null){
            mObservers.remove(iSelectCityObserver);
        }
    }

    public void onSelectCitySuccess(SelectCityResult result){
        SingletonManagerHolder.HANDLER.post(() -> {
            // Clearing makes every registration good for one result only. The list is emptied
            // before a copy is told, so an observer may unregister itself from its callback.
            List<ISelectCityCodeObserver> observers = new ArrayList<>(mObservers);
            mObservers.clear();
            for (ISelectCityCodeObserver observer : observers){
                observer.onSuccess(result);
            }
        });
    }

    public void onSelectCityCancel(){
        SingletonManagerHolder.HANDLER.post(() -> {
            // Cancel follows the same copy-then-clear rule as success, so a cancel also ends every
            // registration.
            List<ISelectCityCodeObserver> observers = new ArrayList<>(mObservers);
            mObservers.clear();
            for (ISelectCityCodeObserver observer : observers){
                observer.onCancel();
            }
        });
    }

    public void destroy(){
        // Takes effect right away on the caller's thread, unlike the posted notifications, and
        // notifies no observer.
        mObservers.clear();
    }


}
