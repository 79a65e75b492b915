package com.velmetia.video.utils

import android.text.TextUtils
import com.velmetia.video.utils.toast.MfwToast

/**
 * error is never read; the text shown is always defaultMsg.
 */
fun toast(error: Throwable?, defaultMsg: String?) {
    // No toast when the message is null or empty; a null throwable still shows it.
    if (TextUtils.isEmpty(defaultMsg)) return
    MfwToast.show(defaultMsg!!)
}
