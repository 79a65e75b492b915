package com.velmetia.video.utils.toast;

import android.content.Context;
import android.widget.Toast;

/**
 * The toast that {@link MfwToast} shows.
 */
class MfwToastImp extends Toast {

    MfwToastImp(Context context) {
        super(context);
    }
}
