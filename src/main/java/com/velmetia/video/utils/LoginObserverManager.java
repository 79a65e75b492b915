/*
 * Keeps a single process-wide list of one-shot login observers and passes login results to them on
 * the main thread. onLoginSuccess and onLoginCancel post work to a main-looper Handler. That work
 * copies the list, clears it and then calls each observer, so an observer hears at most one result
 * and must register again for the next one.
 */
package com.velmetia.video.utils;

import android.os.Handler;
import android.os.Looper;

import com.velmetia.video.business.login.interfaces.ILoginActionObserver;

import java.util.ArrayList;
import java.util.List;

/**
 * 登录状态观察者管理
 */
public class LoginObserverManager {


    private final List<ILoginActionObserver> mObservers = new ArrayList<>();

    private LoginObserverManager() {
    }

    public static LoginObserverManager getInstance() {
        return SingletonManagerHolder.INSTANCE;
    }

    private static class SingletonManagerHolder {
        private static final LoginObserverManager INSTANCE = new LoginObserverManager();
        private static final Handler HANDLER = new Handler(Looper.getMainLooper());
    }


    /**
     * 添加登录状态监听
     */
    public void addLoginObserver(ILoginActionObserver observer) {
        // Duplicates are rejected by equals through contains, so registering twice still gives one
        // callback.
        if (observer != null && !mObservers.contains(observer)) {
            mObservers.add(observer);
        }
    }


    /**
     * 移除登录状态监听
     */
    public void removeLoginObserver(ILoginActionObserver observer) {
        if (observer != null) {
            mObservers.remove(observer);
        }
    }


    /**
     * 通知登录成功
     */
    public void onLoginSuccess() {
        // Observers registered after this call but before the posted task runs are included in the
        // copy.
        SingletonManagerHolder.HANDLER.post(() -> {
            // The list is emptied before a copy is told, so an observer may unregister itself or
            // register another (for the next result) from its callback.
            List<ILoginActionObserver> observers = new ArrayList<>(mObservers);
            mObservers.clear();
            for (ILoginActionObserver observer : observers) {
                observer.onSuccess();
            }
        });
    }

    /**
     * 通知登录取消
     */
    public void onLoginCancel() {
        SingletonManagerHolder.HANDLER.post(() -> {
            List<ILoginActionObserver> observers = new ArrayList<>(mObservers);
            mObservers.clear();
            for (ILoginActionObserver observer : observers) {
                observer.onCancel();
            }
        });
    }

    /**
     * 管理销毁
     */
    public void destroy() {
        // This clears the list at once, so a notification already posted but not yet run reaches
        // nobody.
        mObservers.clear();
    }
}
