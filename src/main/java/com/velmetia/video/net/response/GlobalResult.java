/*
 * Gson fills privacyVersion from the JSON key privacy_version, and the field stays 0 when that key
 * is missing.
 */
package com.velmetia.video.net.response;

import com.google.gson.annotations.SerializedName;

public class GlobalResult {
    @SerializedName("privacy_version")
    public int privacyVersion;

    @Override
    public String toString() {
        return "GlobalResult{" +
                "privacyVersion=" + privacyVersion +
                '}';
    }
}
