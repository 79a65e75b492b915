/*
 * Inflates layouts with a fallback and one retry. A null context is replaced by
 * MainSDK.getApplication(), and an OutOfMemoryError during inflation triggers System.gc() before a
 * second attempt.
 */
package com.velmetia.video.utils;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.calterio.base.MainSDK;

/**
 * desc: 布局加载，内存不足时回收后重试
 **/
public class LayoutInflaterUtils {

    public static View inflate(Context context, int resource, ViewGroup root) {
        if (context == null) {
            context = MainSDK.getApplication();
        }

        View view = null;
        // There are at most two attempts. If both run out of memory the method returns null, so
        // callers must handle a null view, and other exceptions are not caught.
        for (int i = 0; i < 2; i++) {
            try {
                view = getLayoutInflater(context).inflate(resource, root);
                break;
            } catch (OutOfMemoryError throwable) {
                System.gc();
            }
        }
        return view;
    }

    public static View inflate(Context context, int resource, ViewGroup root, boolean attachToRoot) {
        if (context == null) {
            context = MainSDK.getApplication();
        }

        View view = null;
        for (int i = 0; i < 2; i++) {
            try {
                view = getLayoutInflater(context).inflate(resource, root, attachToRoot);
                break;
            } catch (OutOfMemoryError throwable) {
                System.gc();
            }
        }
        return view;
    }

    private static LayoutInflater getLayoutInflater(Context context) {
        return (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }
}
