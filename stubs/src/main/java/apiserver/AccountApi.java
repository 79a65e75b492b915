// Stand-in for the app's API server (loopback, in-memory), written for this project: SMS codes,
// login by phone and code, logout, user info and token refresh.
package apiserver;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

final class AccountApi implements Api {

    private static final long CODE_LIFETIME_MS = 5 * 60 * 1000L;

    private static final class SentCode {
        final String code;
        final long expiresAt;

        SentCode(String code, long expiresAt) {
            this.code = code;
            this.expiresAt = expiresAt;
        }
    }

    private final ServerState state;
    /** Codes sent and not yet used, by mobile. */
    private final Map<String, SentCode> pending = new HashMap<>();
    private int nextUid = 10001;

    AccountApi(ServerState state) {
        this.state = state;
    }

    @Override
    public void register(Routes routes) {
        routes.add("POST", "/account/verifycode", this::sendCode);
        routes.add("POST", "/account/item", this::login);
        routes.add("POST", "/account/logout", this::logout);
        routes.add("POST", "/account/userInfo", this::userInfo);
        routes.add("GET", "/account/refreshToken", this::refreshToken);
    }

    /** mobile "86:13800000000": a 6-digit code, printed as the SMS gateway would send it. */
    private Object sendCode(ApiRequest request) throws ApiError {
        String mobile = mobile(request);
        String code = ServerState.randomDigits(6);
        pending.put(mobile, new SentCode(code, System.currentTimeMillis() + CODE_LIFETIME_MS));
        state.lastSmsCodes.put(mobile, code);
        System.out.println("[SMS] " + mobile + " code " + code);
        return true;
    }

    /** mobile + verify_code: the code sent to that mobile, used once; registers the mobile on first login. */
    private Object login(ApiRequest request) throws ApiError {
        String mobile = mobile(request);
        String code = request.required("verify_code", ApiError.VERIFY_CODE_WRONG, "请输入验证码");
        SentCode sent = pending.get(mobile);
        if (sent != null && sent.expiresAt < System.currentTimeMillis()) {
            pending.remove(mobile);
            throw new ApiError(ApiError.VERIFY_CODE_WRONG, "验证码已过期，请重新获取");
        }
        if (sent == null || !sent.code.equals(code)) {
            throw new ApiError(ApiError.VERIFY_CODE_WRONG, "验证码错误");
        }
        pending.remove(mobile);
        ServerState.Account account = state.accountsByMobile.get(mobile);
        if (account == null) {
            int colon = mobile.indexOf(':');
            String area = colon < 0 ? "86" : mobile.substring(0, colon);
            String phone = mobile.substring(colon + 1);
            String tail = phone.length() > 4 ? phone.substring(phone.length() - 4) : phone;
            account = new ServerState.Account(String.valueOf(nextUid++), "用户" + tail, phone, area);
            state.accountsByMobile.put(mobile, account);
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("uid", account.uid);
        data.put("token", state.issueToken(account));
        data.put("name", account.name);
        data.put("phone", account.phone);
        data.put("countryCode", account.countryCode);
        return data;
    }

    private Object logout(ApiRequest request) throws ApiError {
        loggedIn(request);
        state.accountsByToken.remove(request.token());
        return true;
    }

    private Object userInfo(ApiRequest request) throws ApiError {
        ServerState.Account account = loggedIn(request);
        String phone = account.phone;
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("name", account.name);
        data.put("showPhone", phone.length() >= 7
                ? phone.substring(0, 3) + "****" + phone.substring(phone.length() - 4) : phone);
        data.put("countryCode", account.countryCode);
        data.put("uid", account.uid);
        return data;
    }

    /** token (query): a live token is swapped for a new one. */
    private Object refreshToken(ApiRequest request) throws ApiError {
        String token = request.param("token");
        ServerState.Account account = token == null ? null : state.accountsByToken.remove(token);
        if (account == null) {
            throw new ApiError(ApiError.TOKEN_EXPIRED, "登录已过期，请重新登录");
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("token", state.issueToken(account));
        return data;
    }

    private ServerState.Account loggedIn(ApiRequest request) throws ApiError {
        ServerState.Account account = state.caller(request);
        if (account == null) {
            throw new ApiError(ApiError.LOGIN_REQUIRED, "请先登录");
        }
        return account;
    }

    private static String mobile(ApiRequest request) throws ApiError {
        String mobile = request.required("mobile", ApiError.MOBILE_INVALID, "请输入手机号");
        if (mobile.endsWith(":")) {
            throw new ApiError(ApiError.MOBILE_INVALID, "请输入手机号");
        }
        return mobile;
    }
}
