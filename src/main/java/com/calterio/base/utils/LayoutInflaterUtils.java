/*
 * Inflates layouts with the framework LayoutInflater, using the application from MainSDK when no
 * context is given. On OutOfMemoryError it requests a collection and tries once more, and returns
 * null if both attempts run out of memory.
 */
package com.calterio.base.utils;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.calterio.base.MainSDK;

public class LayoutInflaterUtils {

    public static View inflate(Context context, int resource, ViewGroup root) {
        View view = null;
        if (context == null) {
            context = MainSDK.getApplication();
        }
        // At most two attempts, with System.gc() requested between them; exceptions other than
        // OutOfMemoryError propagate to the caller.
        for (int i = 0; i < 2; i++) {
            try {
                view = getLayoutInflater(context).inflate(resource, root);
                break;
            } catch (OutOfMemoryError e) {
                System.gc();
            }
        }
        return view;
    }

    public static View inflate(Context context, int resource, ViewGroup root, boolean attachToRoot) {
        View view = null;
        if (context == null) {
            context = MainSDK.getApplication();
        }
        for (int i = 0; i < 2; i++) {
            try {
                view = getLayoutInflater(context).inflate(resource, root, attachToRoot);
                break;
            } catch (OutOfMemoryError e) {
                System.gc();
            }
        }
        return view;
    }

    private static LayoutInflater getLayoutInflater(Context context) {
        return (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

}
