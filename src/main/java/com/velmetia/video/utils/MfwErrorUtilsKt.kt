package com.velmetia.video.utils

import android.text.TextUtils
import com.velmetia.video.utils.toast.MfwToast

fun Throwable?.toast(defaultMsg: String?) {
    // No toast when the message is null or empty, and none when the throwable is null.
    if (TextUtils.isEmpty(defaultMsg)) return
    this?.let {
        MfwToast.show(defaultMsg!!)
    }
}
