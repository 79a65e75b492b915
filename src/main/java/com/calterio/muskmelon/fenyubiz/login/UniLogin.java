/*
 * Manages the login session: restores it at startup, records login and logout, and notifies
 * listeners. init must run first. It builds two preference stores, one for the token and one for
 * the account, fetches the device id, then restores the account and either the stored user token
 * or the guest token. doLoginSuccess and doLogoutSuccess update CommonGlobal's session fields,
 * both stores and the Token holder, then notify listeners in the order they were added.
 * doLoginSuccess, doLogoutSuccess and the token writers are synchronized on the class.
 */
package com.calterio.muskmelon.fenyubiz.login;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.calterio.muskmelon.callback.SimpleCallBack;
import com.calterio.muskmelon.fenyubiz.global.CommonGlobal;
import com.calterio.muskmelon.fenyubiz.login.model.LoginAccountModel;
import com.calterio.muskmelon.fenyubiz.login.request.LogoutRequest;
import com.calterio.muskmelon.fenyubiz.login.security.Token;
import com.calterio.muskmelon.fenyubiz.util.PreferenceHelper;
import com.calterio.muskmelon.fenyubiz.util.openudid.OpenUDID;
import com.calterio.muskmelon.fenyubiz.util.openudid.OpenUDIDExtraGenerator;

import java.util.ArrayList;
import java.util.List;

public class UniLogin {
    /**
     * 以下key用于缓存登录账号信息的preference
     */
    public final static String PRE_NAME_ACCOUNT = "login_account_prefs";

    /**
     * 标识是否已登录
     */
    public final static String PRE_PARAM_ISLOGIN = "isUniLogin";

    /**
     * 以下key用于缓存登录账号信息（LoginAccountModel）
     */
    public final static String PRE_PARAM_USERINFO = "uniUserInfo";

    /**
     * 以下key用于存储登录后获取的安全令牌（如token id)
     */
    public static final String PRE_UNI_LOGIN_BASE = "velmetia_base_prefs";

    /**
     * Key for the user token inside the PRE_UNI_LOGIN_BASE store.
     */
    private static final String PRE_PARAM_USER_TOKEN = "user_token";
    /**
     * Both helpers are set only by init; the login, logout and save paths need init to have run.
     */
    private static PreferenceHelper mTokenPreferenceHelper;
    private static PreferenceHelper mAccountPreferenceHelper;
    /**
     * A non-null mContext is the marker that hasInit checks.
     */
    private static Context mContext;

    /**
     * 登录事件监听
     */
    private static List<OnLoginActionListener> mOnLoginActionListeners;

    /**
     * Runs once: a later call returns early, even with a different or null context. Order matters
     * here: loadAccount sets CommonGlobal's login flag, which then decides between the saved user
     * token and the guest token.
     */
    public static void init(Context context) {
        if (hasInit()) {
            return;
        }
        if (context == null) {
            throw new IllegalArgumentException("UniLogin context == null");
        }
        mContext = context;
        mTokenPreferenceHelper = new PreferenceHelper(mContext, PRE_UNI_LOGIN_BASE);

        //缓存用户信息的preference
        mAccountPreferenceHelper = new PreferenceHelper(mContext, PRE_NAME_ACCOUNT);
        // 5 is only the starting capacity. Listeners added before init are dropped because the
        // list is still null.
        mOnLoginActionListeners = new ArrayList<>(5);
        fetchOpenUDID(context, false);
        loadAccount();
        if (CommonGlobal.isLogin()) {
            loadTokenSecret();
        } else {
            Token.setOauthToken(Token.getGuestToken());
        }
    }

    /**
     * isUpdate is passed straight to OpenUDID.syncContext, and the id it yields is copied to
     * CommonGlobal.OpenUuid.
     */
    public static void fetchOpenUDID(final Context context, boolean isUpdate) {
        OpenUDID.syncContext(context, new OpenUDIDExtraGenerator(), isUpdate);
        CommonGlobal.OpenUuid = OpenUDID.getOpenUDIDInContext();
    }

    public static boolean hasInit() {
        return mContext != null;
    }

    public static Context getContext() {
        return mContext;
    }

    /**
     * Only starts the request and clears no local state itself; doLogoutSuccess does that.
     */
    public static synchronized void logout(final SimpleCallBack<Object> callBack) {
        new LogoutRequest().logout(callBack);
    }

    /**
     * Clears memory first, then the stored login flag, then swaps in the guest token, and runs
     * listeners last so they see the logged-out state. The stored user info is left in place, but
     * loadAccount skips it at the next start because the flag is false.
     */
    public static synchronized void doLogoutSuccess() {
        CommonGlobal.setLoginState(false);
        CommonGlobal.setUid("");
        CommonGlobal.setUserName("");
        CommonGlobal.setAccountInfo(null);
        mAccountPreferenceHelper.write(PRE_PARAM_ISLOGIN, false);
        clearTokenSecret();
        onLogout();
    }

    public static synchronized void doLoginSuccess(LoginAccountModel userLoginInfo) {
        if (userLoginInfo == null) {
            return;
        }

        final String uid = userLoginInfo.getUid();
        // "0", empty and null uids are rejected.
        if ("0".equals(uid) || TextUtils.isEmpty(uid)) {
            //uid不能为空
            return;
        }

        // Uid and name go into CommonGlobal before saving, and the token is saved before listeners
        // run, so listeners see the new token.
        CommonGlobal.setLoginState(true);
        CommonGlobal.setUid(uid);
        CommonGlobal.setUserName(userLoginInfo.getName());

        saveAccount(userLoginInfo);
        // An empty token is ignored by saveTokenSecret, so the previous token, possibly the guest
        // one, stays.
        saveTokenSecret(userLoginInfo.getToken());

        onLogin();
    }

    private static void saveAccount(LoginAccountModel userLoginInfo) {
        // A null mContext means init has not run, so nothing is stored.
        if (userLoginInfo == null || mContext == null) {
            return;
        }
        CommonGlobal.setAccountInfo(userLoginInfo);
        mAccountPreferenceHelper.write(PRE_PARAM_ISLOGIN, true);
        mAccountPreferenceHelper.write(PRE_PARAM_USERINFO, new Gson().toJson(userLoginInfo));
    }

    /**
     * load login account info.<br/>
     * this method will set to {@link CommonGlobal#getAccount()}
     */
    private static void loadAccount() {
        boolean isUniLogin = mAccountPreferenceHelper.readBoolean(PRE_PARAM_ISLOGIN,
                false);
        // The flag is set first and cleared again below if the stored JSON yields no account, so
        // isLogin and the account stay consistent.
        CommonGlobal.setLoginState(isUniLogin);
        if (isUniLogin) {
            String user = mAccountPreferenceHelper.readString(PRE_PARAM_USERINFO);
            LoginAccountModel userLoginInfo = null;
            try {
                // Gson returns null for a null or empty string, which falls to the else branch;
                // malformed JSON throws JsonParseException and also leaves userLoginInfo null.
                userLoginInfo = new Gson().fromJson(user, LoginAccountModel.class);
            } catch (JsonParseException e) {
                e.printStackTrace();
            }
            if (userLoginInfo != null) {
                CommonGlobal.setAccountInfo(userLoginInfo);
                CommonGlobal.setUid(userLoginInfo.getUid());
                CommonGlobal.setUserName(userLoginInfo.getName());
            } else {
                CommonGlobal.setLoginState(false);
            }
        }
    }

    /**
     * Does nothing when no account is loaded. The in-memory account is merged via update and
     * stored.
     */
    public static void updateAccount(LoginAccountModel dataBean) {
        if (dataBean == null) {
            return;
        }
        LoginAccountModel account = CommonGlobal.getAccount();
        if (account == null) {
            return;
        }
        // The account is changed in place, so CommonGlobal sees the change at once; the login flag
        // and token are not touched.
        account.update(dataBean);
        mAccountPreferenceHelper.write(PRE_PARAM_USERINFO, new Gson().toJson(account));
    }

    /**
     * load token
     */
    private static void loadTokenSecret() {
        String userToken = mTokenPreferenceHelper.readString(PRE_PARAM_USER_TOKEN);
        Token.setOauthToken(userToken);
    }

    /**
     * save token
     * <p/>
     * save in memory and file preferences.
     *
     * @param token token
     */
    protected static synchronized void saveTokenSecret(String token) {
        // Null or empty tokens leave both the in-memory and stored token unchanged.
        if (TextUtils.isEmpty(token)) {
            return;
        }
        Token.setOauthToken(token);
        mTokenPreferenceHelper.write(PRE_PARAM_USER_TOKEN, token);
    }

    /**
     * 清空token
     */
    private static synchronized void clearTokenSecret() {
        // Memory falls back to the guest token, the same as init when not logged in, while the
        // stored copy is removed.
        Token.setOauthToken(Token.getGuestToken());
        mTokenPreferenceHelper.remove(PRE_PARAM_USER_TOKEN);
    }

    private static void onLogin() {
        if (mOnLoginActionListeners != null) {
            // Listeners run on the calling thread in the order added, and one that throws stops
            // the rest. A callback must not add or remove listeners, because this for-each loop
            // would then throw ConcurrentModificationException.
            for (OnLoginActionListener onLoginActionListener : mOnLoginActionListeners) {
                onLoginActionListener.onLogin();
            }
        }
    }

    private static void onLogout() {
        if (mOnLoginActionListeners != null) {
            for (OnLoginActionListener onLoginActionListener : mOnLoginActionListeners) {
                onLoginActionListener.onLogout();
            }
        }
    }

    public static void addOnLoginActionListener(OnLoginActionListener listener) {
        // Null and duplicate listeners are ignored, and calls made before init do nothing.
        if (mOnLoginActionListeners != null && listener != null
                && !mOnLoginActionListeners.contains(listener)) {
            mOnLoginActionListeners.add(listener);
        }
    }

    public static void removeOnLoginActionListener(OnLoginActionListener listener) {
        // Removes one equal entry; does nothing before init or when the listener is absent.
        if (mOnLoginActionListeners != null && listener != null) {
            mOnLoginActionListeners.remove(listener);
        }
    }
}
