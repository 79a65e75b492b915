// Stand-in for React Native's Promise interface, written for this project.
package com.facebook.react.bridge;

/** The JS promise a native method settles; only the first resolve/reject counts. */
public interface Promise {
    void resolve(Object value);

    void reject(String code, String message);

    void reject(String code, Throwable throwable);

    void reject(String code, String message, Throwable throwable);

    void reject(Throwable throwable);
}
