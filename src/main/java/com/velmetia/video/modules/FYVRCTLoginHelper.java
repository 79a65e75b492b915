/*
 * React Native module, registered as "VelmeTiaLoginHelper", that gives JS the native login state
 * and login actions through promises. The read methods resolve straight from CommonGlobal.
 * appCheckLogin opens native login via JumpUtils.login and resolves with uid and uname, or rejects
 * with cancel_login. logout asks the server through UniLogin and clears local state with
 * LoginHelper.doLogoutSuccess only after success, while unregister clears local state alone.
 * selectCountryCode opens the city chooser and resolves with the code picked.
 */
package com.velmetia.video.modules;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.WritableMap;
import com.velmetia.video.business.city.SelectCityHelper;
import com.velmetia.video.business.login.LoginHelper;
import com.velmetia.video.business.login.interfaces.ILoginActionObserver;
import com.velmetia.video.business.user.SelectCityResult;
import com.velmetia.video.business.user.interfaces.ISelectCityCodeObserver;
import com.velmetia.video.jump.JumpUtils;
import com.calterio.muskmelon.callback.SimpleCallBack;
import com.calterio.muskmelon.exception.ApiException;
import com.calterio.muskmelon.fenyubiz.global.CommonGlobal;
import com.calterio.muskmelon.fenyubiz.login.UniLogin;

public class FYVRCTLoginHelper extends ReactContextBaseJavaModule {

    /**
     * Message for the cancel_login rejection in appCheckLogin.
     */
    private static final String CANCEL_LOGIN_OPTION = "取消登录";

    private static final String CONSTANT_APP_LOGIN = "VelmeTiaLoginHelper";

    private ReactApplicationContext reactContext;

    public FYVRCTLoginHelper(ReactApplicationContext reactContext) {
        super(reactContext);
        this.reactContext = reactContext;
    }

    // 是否登录
    @ReactMethod
    private void hasLoggedIn(Promise promise) {
        if (promise != null) {
            boolean isLogin = CommonGlobal.isLogin();
            promise.resolve(isLogin);
        }
    }

    // 获取uid
    @ReactMethod
    private void getUid(Promise promise) {
        if (promise != null) {
            String uid = CommonGlobal.getUid();
            promise.resolve(uid);
        }
    }

    // 获取userName
    @ReactMethod
    private void getUserName(Promise promise) {
        if (promise != null) {
            String userName = CommonGlobal.getUserName();
            promise.resolve(userName);
        }
    }

    // 触发native登录
    @ReactMethod
    private void appCheckLogin(final Promise promise) {
        // With no current activity the context is null and JumpUtils calls onCancel, so the
        // promise rejects; when the user is already logged in, onSuccess runs at once and no login
        // screen opens.
        JumpUtils.login(reactContext.getCurrentActivity(), new ILoginActionObserver() {
            @Override
            public void onSuccess() {
                if (promise != null) {
                    WritableMap userMap = Arguments.createMap();
                    userMap.putString("uid", CommonGlobal.getUid());
                    userMap.putString("uname", CommonGlobal.getUserName());
                    // The JS login event follows the resolve and is sent only when a promise was
                    // given.
                    promise.resolve(userMap);
                    // 发送RN登录通知
                    VelmeTiaLoginEvent.sendLoginEvent(reactContext);
                }
            }

            @Override
            public void onCancel() {
                if (promise != null) {
                    promise.reject("cancel_login", CANCEL_LOGIN_OPTION);
                }
            }
        });
    }

    // 退出登录
    @ReactMethod
    private void logout(final Promise promise) {
        if (promise != null) {
            // Without a login there is no server call (LogoutRequest sends nothing), so it
            // resolves at once; a failed server logout rejects.
            if (!CommonGlobal.isLogin()) {
                promise.resolve("success");
                return;
            }
            UniLogin.logout(new SimpleCallBack<Object>() {
                @Override
                public void onError(ApiException e) {
                    // The numeric error code becomes the reject code as text, so 401 gives "401";
                    // local login state is left as it was.
                    promise.reject(String.valueOf(e.getCode()), e.getMessage());
                }

                @Override
                public void onSuccess(Object res) {
                    LoginHelper.doLogoutSuccess(reactContext);
                    promise.resolve("success");
                }
            });
        }
    }

    @ReactMethod
    public void unregister(){
        // Clears local login state with no server call and no result for JS.
        LoginHelper.doLogoutSuccess(reactContext);
    }

    @ReactMethod
    public void selectCountryCode(final Promise promise){
        // Opened with the React application context, not the current activity.
        SelectCityHelper.jumpSelectCity(reactContext, new ISelectCityCodeObserver() {
            @Override
            public void onSuccess(SelectCityResult result) {

                if (promise != null) {
                    WritableMap addressMap = Arguments.createMap();
                    addressMap.putString("code", result.getCode());
                    addressMap.putBoolean("isOtherCountry", result.isOtherCountry());
                    // Resolves with code and isOtherCountry; a cancel rejects with the code
                    // "cancel".
                    promise.resolve(addressMap);
                }
            }

            @Override
            public void onCancel() {
                if (promise != null) {
                    promise.reject("cancel", "取消选择城市");
                }
            }
        });
    }

    @Override
    public String getName() {
        return CONSTANT_APP_LOGIN;
    }
}
