/*
 * Opens the login and teenager-mode screens and handles an expired session. jumpLogin resets
 * LoginObserverManager and answers an observer at once when the context is null (cancel) or the
 * user is already logged in (success). Otherwise it registers the observer unless isSDK is set,
 * then starts LoginActivity in a new task with area code and phone extras. needUserLogin clears
 * login state, then shows a toast on the main thread.
 */
package com.velmetia.video.jump;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.velmetia.video.business.login.LoginActivity;
import com.velmetia.video.business.login.LoginHelper;
import com.velmetia.video.business.login.interfaces.ILoginActionObserver;
import com.velmetia.video.business.teenager.activity.TeenagerForgetActivity;
import com.velmetia.video.business.teenager.activity.TeenagerModeActivity;
import com.velmetia.video.business.teenager.activity.TeenagerPasswordActivity;
import com.velmetia.video.utils.LoginObserverManager;
import com.velmetia.video.utils.toast.MfwToast;
import com.calterio.muskmelon.fenyubiz.global.CommonGlobal;

public class JumpUtils {

    /**
     * Plain login with no preset area code or phone; the observer is registered with the manager.
     */
    public static void login(Context context, ILoginActionObserver observer) {
        jumpLogin(context, null, null, false, observer);
    }

    public static void jumpLogin(Context context,
                                 String areaCode,
                                 String phone,
                                 boolean isSDK,
                                 ILoginActionObserver observer) {
        // Runs on every call, before any early return.
        LoginObserverManager.getInstance().destroy();
        // Both shortcuts need an observer: with none, the login screen opens even for a user who
        // is already logged in.
        if (observer != null) {
            if (context == null) {
                observer.onCancel();
                return;
            }

            if (isUserLogin()) {
                observer.onSuccess();
                return;
            }
        }

        if (!isSDK) {
            LoginObserverManager.getInstance().addLoginObserver(observer);
        }

        Intent intent = new Intent();
        intent.setClass(context, LoginActivity.class);
        // A plus sign is dropped, so "+86" becomes "86", and null or empty becomes an empty
        // string; phone is passed unchanged.
        areaCode = TextUtils.isEmpty(areaCode) ? "" : areaCode.replace("+", "");
        intent.putExtra(RouterExtraKey.LoginKey.INTENT_AREA_CODE, areaCode);
        intent.putExtra(RouterExtraKey.LoginKey.INTENT_AREA_PHONE, phone);
        // NEW_TASK lets a non-Activity context such as the Application start the screen.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Clears the local login state first, then shows the expiry toast on the main thread (the
     * token check calls it from a network thread, with the Application as context).
     */
    public static void needUserLogin (final Context context) {
        if (context == null) {
            return;
        }
        // destory user token info
        LoginHelper.doLogoutSuccess(context);
        // tell the user the login has expired
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                MfwToast.show("登录过期，请重新登录！");
            }
        });
    }

    // 判断user是否登录
    private static boolean isUserLogin () {
        // Counts as logged in only when the flag is set and the uid is non-empty.
        return CommonGlobal.isLogin() && !TextUtils.isEmpty(CommonGlobal.getUid());
    }

    /**
     * 跳转青少年模式
     */
    public static void jumpTeenagerMode(Context context) {
        Intent intent = new Intent(context, TeenagerModeActivity.class);
        context.startActivity(intent);

    }

    /**
     * 跳转青少年密码
     */
    public static void jumpTeenagerPassword(Context context,int status) {
        Intent intent = new Intent(context, TeenagerPasswordActivity.class);
        // status is one of the RouterExtraKey.TeenagerKey STATUS_ codes.
        intent.putExtra(RouterExtraKey.TeenagerKey.INTENT_STATUS,status);
        context.startActivity(intent);

    }

    /**
     * 跳转青少年模式忘记密码页面
     */
    public static void jumpTeenagerForget(Context context) {
        Intent intent = new Intent(context, TeenagerForgetActivity.class);
        context.startActivity(intent);
    }
}
