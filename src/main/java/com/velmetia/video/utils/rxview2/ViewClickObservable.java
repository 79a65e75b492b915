/*
 * Turns clicks on a View into an Observable. Each subscription installs a Listener as the view's
 * click listener, and every click emits the one shared CLICK object until disposal clears the
 * listener.
 */
package com.velmetia.video.utils.rxview2;

import android.view.View;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.MainThreadDisposable;

/**
 * Emits one value per click. Nothing is emitted on subscribe.
 */
final class ViewClickObservable extends Observable<Object> {
    /**
     * Carries no data: subscribers react only to its arrival, and the same object serves every
     * click.
     */
    private static final Object CLICK = new Object();
    private final View view;

    ViewClickObservable(View view) {
        this.view = view;
    }

    @Override
    protected void subscribeActual(Observer<? super Object> observer) {
        Listener listener = new Listener(view, observer);
        observer.onSubscribe(listener);
        // A View holds one click listener, so this replaces any listener set before, including one
        // from an earlier subscription.
        view.setOnClickListener(listener);
    }

    private static final class Listener extends MainThreadDisposable implements View.OnClickListener {
        private final View view;
        private final Observer<? super Object> observer;

        Listener(View view, Observer<? super Object> observer) {
            this.view = view;
            this.observer = observer;
        }

        @Override
        public void onClick(View v) {
            if (!isDisposed()) {
                observer.onNext(CLICK);
            }
        }

        @Override
        protected void onDispose() {
            view.setOnClickListener(null);
        }
    }
}
