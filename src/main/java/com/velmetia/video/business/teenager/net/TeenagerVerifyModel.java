/*
 * Carries a password check result parsed by Gson: whether the entered password was correct, and
 * the modify_sign string the server returns with it.
 */
package com.velmetia.video.business.teenager.net;

import com.google.gson.annotations.SerializedName;

public class TeenagerVerifyModel {
    @SerializedName("is_correct")
    public boolean isCorrect;

    @SerializedName("modify_sign")
    public String modifySign;

    @Override
    public String toString() {
        return "TeenagerVerifyModel{" +
                "isCorrect=" + isCorrect +
                ", modifySign=" + modifySign +
                '}';
    }
}
