package com.calterio.muskmelon.fenyubiz.util;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.text.TextUtils;

public class WifiIdUtil {

    /**
     * The Wi-Fi MAC address ("xx:xx:xx:xx:xx:xx"), or null when it cannot be read. From Android 6
     * on the system reports the placeholder 02:00:00:00:00:00, which OpenUDID rejects.
     */
    public static String generateWifiId(Context context) {
        try {
            // Going through the application context avoids holding an Activity in the WifiManager,
            // which leaks it on older Android.
            WifiManager wifiManager = (WifiManager) context.getApplicationContext()
                    .getSystemService(Context.WIFI_SERVICE);
            WifiInfo info = wifiManager == null ? null : wifiManager.getConnectionInfo();
            String mac = info == null ? null : info.getMacAddress();
            // An empty address becomes null so callers test only one case. The placeholder address
            // is returned as it is.
            return TextUtils.isEmpty(mac) ? null : mac;
        } catch (Exception e) {
            return null;
        }
    }
}
