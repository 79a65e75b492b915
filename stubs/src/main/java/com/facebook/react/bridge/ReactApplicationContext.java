// Stand-in for React Native's ReactApplicationContext, written for this project.
package com.facebook.react.bridge;

import android.content.Context;

/** The React context of a running instance, over the application context. */
public class ReactApplicationContext extends ReactContext {
    public ReactApplicationContext(Context context) {
        // Unlike React Native, this falls back to context itself when getApplicationContext()
        // returns null.
        super(context.getApplicationContext() != null ? context.getApplicationContext() : context);
    }
}
