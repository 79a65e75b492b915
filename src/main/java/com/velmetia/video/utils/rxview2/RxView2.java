package com.velmetia.video.utils.rxview2;

import android.view.View;
import android.widget.TextView;

import io.reactivex.Observable;

/**
 * Factory for creating Observables based on View listeners.
 */
public class RxView2 {

    /**
     * Creates an observable from click events.
     */
    public static Observable<Object> clicks(View view) {
        // A null view gives an observable that completes at once, so subscribers never receive a
        // click.
        if (view == null) {
            return Observable.empty();
        }

        return new ViewClickObservable(view);
    }

    /**
     * A null view gives an empty observable that completes immediately, without an error.
     */
    public static Observable<CharSequence> afterTextChanged(TextView textView) {
        if (textView == null) {
            return Observable.empty();
        }
        return new AfterTextChangedObservable(textView);
    }
}
