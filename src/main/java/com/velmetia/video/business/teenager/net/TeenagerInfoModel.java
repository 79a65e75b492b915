/*
 * Carries teenager-mode status that Gson parses from the snake_case keys in each SerializedName:
 * whether a password is set, for which uid and device, and its creation time; toString prints all
 * four fields.
 */
package com.velmetia.video.business.teenager.net;

import com.google.gson.annotations.SerializedName;

public class TeenagerInfoModel {

    @SerializedName("has_password")
    public boolean hasPassword;

    @SerializedName("uid")
    public String uid;

    @SerializedName("device_id")
    public String deviceId;

    @SerializedName("create_time")
    public String createTime;

    @Override
    public String toString() {
        return "TeenagerInfoModel{" +
                "hasPassword=" + hasPassword +
                ", uid='" + uid + '\'' +
                ", deviceId='" + deviceId + '\'' +
                ", createTime='" + createTime + '\'' +
                '}';
    }
}
