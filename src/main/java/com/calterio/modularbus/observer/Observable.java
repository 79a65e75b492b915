package com.calterio.modularbus.observer;

import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;

/**
 * One event channel. Delivery follows the owner's lifecycle (only while it is started, and the
 * observer is dropped when it is destroyed). Events are not sticky: an observer hears only the
 * events posted after it registered, never the last one posted before.
 */
public class Observable<T> {

    private final MutableLiveData<T> liveData = new MutableLiveData<>();
    /**
     * Counts the posts made so far. Each wrapper compares it with the last count it delivered.
     */
    private int version;

    public void observe(LifecycleOwner owner, final Observer<T> observer) {
        // LiveData hands a new observer the latest value when it starts. The version has not
        // changed since registration, so the wrapper drops that delivery.
        final int startVersion = version;
        liveData.observe(owner, new Observer<T>() {
            private int seenVersion = startVersion;

            @Override
            public void onChanged(T value) {
                if (version == seenVersion) {
                    return;
                }
                seenVersion = version;
                observer.onChanged(value);
            }
        });
    }

    /**
     * Delivers at once to the started observers; called on the main thread.
     */
    public void post(T value) {
        // The count is raised before setValue, because setValue dispatches at once and the
        // wrappers read it.
        version++;
        liveData.setValue(value);
    }
}
