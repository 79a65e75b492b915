/*
 * Stores per-user login state in the "user_info_local" preferences file through the inherited
 * setters and getters. The last login record is saved as Gson JSON, Base64-encoded and marked with
 * PREFIX_INFO. On reading, that marker decides whether the value is decoded first or parsed
 * directly as JSON. The profile flags use keys that end in the uid, so each user has separate
 * entries.
 */
package com.velmetia.video.utils.sp

import com.velmetia.video.business.login.model.LastLoginInfoModel
import com.velmetia.video.utils.Base64Utils
import com.google.gson.Gson

class LastLoginInfoPrefUtils : MfwPrefUtils() {
    fun setLastLoginInfo(info: LastLoginInfoModel) {
        setString(FILE_NAME, LAST_LOGIN_INFO, "$PREFIX_INFO${Base64Utils.encodeToString(Gson().toJson(info))}")
    }

    fun getLastLoginInfo(): LastLoginInfoModel? {
        return getString(FILE_NAME, LAST_LOGIN_INFO, "").let {
            if (it.startsWith(PREFIX_INFO)) {
                // PREFIX_INFO is 8 characters, so lastIndex 7 + 1 = 8 strips exactly the marker
                // before Base64 decoding.
                Base64Utils.decodeToString(getString(FILE_NAME, LAST_LOGIN_INFO, "").substring((PREFIX_INFO.lastIndex + 1))).let {
                    Gson().fromJson<LastLoginInfoModel>(it, LastLoginInfoModel::class.java)
                }
            } else {
                getString(FILE_NAME, LAST_LOGIN_INFO, "").let {
                    Gson().fromJson<LastLoginInfoModel>(it, LastLoginInfoModel::class.java)
                }
            }
        }
    }

    fun setHasPerfectInfo(uid: String, hasPerfectInfo: Int) {
        setInt(FILE_NAME, "has_perfect_info_$uid", hasPerfectInfo)
    }

    fun hasPerfectInfo(uid: String) = getInt(FILE_NAME, "has_perfect_info_$uid", 0)

    fun perfectInfoClose(uid: String) {
        setBoolean(FILE_NAME, "perfect_info_close_$uid", true)
    }

    fun isPerfectInfoClose(uid: String) = getBoolean(FILE_NAME, "perfect_info_close_$uid", false)

    companion object {
        const val FILE_NAME = "user_info_local"
        const val LAST_LOGIN_INFO = "last_login_info"
        const val PREFIX_INFO = "infostr_"
    }

}
