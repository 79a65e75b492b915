package com.calterio.video.provider;

import com.calterio.video.entity.DataSource;

/**
 * Turns a data source without a URL (only its id) into a playable one. The assist uses it for
 * every source whose data is empty.
 */
public interface IDataProvider {

    /**
     * Starts resolving; the callback runs later on the main thread, once. A new call or
     * {@link #cancel()} drops the answer of the one before.
     */
    void handleSourceData(DataSource source, Callback callback);

    void cancel();

    interface Callback {

        /** playable has the URL in data. */
        void onSuccess(DataSource playable);

        void onError(Exception e);
    }
}
