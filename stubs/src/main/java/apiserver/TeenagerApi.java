// Stand-in for the app's API server (loopback, in-memory), written for this project: the teenager-mode
// password, kept per device.
package apiserver;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

final class TeenagerApi implements Api {

    private static final class Device {
        String password;
        String modifySign;
        String revokeKey;
        String createTime = "";
    }

    private final ServerState state;
    private final Map<String, Device> devices = new HashMap<>();

    TeenagerApi(ServerState state) {
        this.state = state;
    }

    @Override
    public void register(Routes routes) {
        routes.add("GET", "/teenager/info", this::info);
        routes.add("POST", "/teenager/password/verify", this::verify);
        routes.add("POST", "/teenager/password/modify", this::modify);
        routes.add("GET", "/teenager/password/forget", this::forget);
    }

    /** TeenagerInfoModel: has_password boolean, uid/device_id/create_time strings. */
    private Object info(ApiRequest request) {
        String key = deviceKey(request);
        Device device = device(key);
        ServerState.Account caller = state.caller(request);
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("has_password", device.password != null);
        data.put("uid", caller == null ? "" : caller.uid);
        data.put("device_id", key);
        data.put("create_time", device.createTime);
        return data;
    }

    /** TeenagerVerifyModel: a correct password gets a fresh modify_sign, which a change must present. */
    private Object verify(ApiRequest request) throws ApiError {
        String password = request.required("password", ApiError.PARAM_MISSING, "请输入密码");
        Device device = device(deviceKey(request));
        boolean correct = device.password != null && device.password.equals(password);
        if (correct) {
            device.modifySign = ServerState.randomHex(16);
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("is_correct", correct);
        data.put("modify_sign", correct ? device.modifySign : "");
        return data;
    }

    /** Sets the first password freely; a change needs the modify_sign of the last correct verify, used once. */
    private Object modify(ApiRequest request) throws ApiError {
        String password = request.required("password", ApiError.PARAM_MISSING, "请输入密码");
        Device device = device(deviceKey(request));
        if (device.password == null) {
            device.createTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ROOT).format(new Date());
        } else {
            String sign = request.param("modify_sign");
            if (sign == null || device.modifySign == null || !device.modifySign.equals(sign)) {
                throw new ApiError(ApiError.MODIFY_SIGN_INVALID, "修改凭证无效，请重新验证密码");
            }
        }
        device.password = password;
        device.modifySign = null;
        return true;
    }

    /** ForgetPwdInfo: revoke_key, one per device, kept by the server. */
    private Object forget(ApiRequest request) throws ApiError {
        Device device = device(deviceKey(request));
        if (device.password == null) {
            throw new ApiError(ApiError.NO_PASSWORD, "尚未设置青少年模式密码");
        }
        if (device.revokeKey == null) {
            device.revokeKey = ServerState.randomKey(8);
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("revoke_key", device.revokeKey);
        return data;
    }

    String password(String device) {
        Device d = devices.get(device);
        return d == null ? null : d.password;
    }

    String revokeKey(String device) {
        Device d = devices.get(device);
        return d == null ? null : d.revokeKey;
    }

    /** The device is the open_udid common param; without it the logged-in user, else one shared key. */
    private String deviceKey(ApiRequest request) {
        String udid = request.param("open_udid");
        if (udid != null && !udid.isEmpty()) {
            return udid;
        }
        ServerState.Account caller = state.caller(request);
        return caller != null ? "uid:" + caller.uid : "default";
    }

    private Device device(String key) {
        Device device = devices.get(key);
        if (device == null) {
            device = new Device();
            devices.put(key, device);
        }
        return device;
    }
}
