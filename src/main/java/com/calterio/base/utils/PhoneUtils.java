/*
 * Opens the dialer prefilled with the number via ACTION_DIAL, which needs no call permission, and
 * shows a toast when no app handles the tel: URI.
 */
package com.calterio.base.utils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.calterio.base.toast.MfwToast;

public class PhoneUtils {

    public static void dial(Activity activity, String number) {
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + number));
        if (intent.resolveActivity(activity.getPackageManager()) != null) {
            activity.startActivity(intent);
        } else {
            MfwToast.show("跳转失败，请手动拨打电话");
        }
    }

}
