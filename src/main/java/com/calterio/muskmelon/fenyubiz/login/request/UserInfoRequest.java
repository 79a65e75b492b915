/*
 * Fetches the signed-in user's profile with a static Muskmelon POST, parsing the reply with Gson
 * into CustomApiResult and passing its LoginUserInfo through CallBackProxy.
 */
package com.calterio.muskmelon.fenyubiz.login.request;

import com.google.gson.Gson;
import com.calterio.muskmelon.Muskmelon;
import com.calterio.muskmelon.callback.CallBack;
import com.calterio.muskmelon.callback.CallBackProxy;
import com.calterio.muskmelon.fenyubiz.global.CommonGlobal;
import com.calterio.muskmelon.fenyubiz.login.model.LoginUserInfo;
import com.calterio.muskmelon.fenyubiz.net.CustomApiResult;

import io.reactivex.disposables.Disposable;

import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Des: 用于获取用户信息
 */
public final class UserInfoRequest {

    private static final String PATH_FOR_USER_INFO = "/account/userInfo";

    /**
     * 获取用户信息，未登录时返回null
     */
    public static Disposable getUserInfo(final CallBack<LoginUserInfo> callBack) {
        // When not signed in, no request is made, the callback is never called and null is
        // returned, so callers must null-check.
        if (!CommonGlobal.isLogin()) {
            return null;
        }
        // The empty anonymous subclass records the generic arguments in its class file, where
        // reflection can read them.
        return Muskmelon.post(PATH_FOR_USER_INFO)
                .addConverterFactory(GsonConverterFactory.create(new Gson()))
                .execute(new CallBackProxy<CustomApiResult<LoginUserInfo>, LoginUserInfo>(callBack) {
                });
    }

}
