/*
 * Reads this app's channel name from its manifest meta-data under "CHANNEL" and wraps it in a
 * ChannelInfo. It falls back to the given default when the key is absent or empty, or when the
 * package lookup throws.
 */
package com.calterio.muskmelon.fenyubiz.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

/**
 * The distribution channel of this build: the manifest meta-data "CHANNEL", else the default
 * name.
 */
public class ChannelReader {

    private static final String META_DATA_CHANNEL = "CHANNEL";

    public static ChannelInfo getChannelInfo(Context context, String defaultChannelName) {
        String channel = null;
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (info.metaData != null) {
                Object value = info.metaData.get(META_DATA_CHANNEL);
                // String.valueOf turns a non-string value into text, so a channel given as a
                // number in the manifest comes back as its decimal digits.
                channel = value == null ? null : String.valueOf(value);
            }
        } catch (Exception e) {
            // no meta-data: the default name
        }
        // An empty value also takes the default; a null default then yields a null name.
        return new ChannelInfo(TextUtils.isEmpty(channel) ? defaultChannelName : channel);
    }

    /**
     * An immutable holder for the chosen name.
     */
    public static class ChannelInfo {
        private final String channelName;

        public ChannelInfo(String channelName) {
            this.channelName = channelName;
        }

        public String getChannelName() {
            return channelName;
        }
    }
}
