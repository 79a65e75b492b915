package com.velmetia.video.utils.toast;

import android.content.Context;
import android.widget.Toast;

/**
 * The toast that {@link MfwToast} shows.
 */
public class MfwToastImp extends Toast {

    /**
     * Behaves as a plain Toast; the constructor only passes the context on.
     */
    public MfwToastImp(Context context) {
        super(context);
    }
}
