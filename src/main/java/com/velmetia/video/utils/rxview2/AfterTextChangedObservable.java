/*
 * Wraps a TextView's text-change callbacks as an Observable. Each subscription creates its own
 * Listener, hands it to the observer as the Disposable, and then adds it as a watcher on the view.
 * afterTextChanged forwards the edited text until disposal removes the watcher.
 */
package com.velmetia.video.utils.rxview2;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.TextView;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.MainThreadDisposable;

/**
 * Emits the text after each change. Nothing is emitted on subscribe: the first value is the
 * first edit.
 */
final class AfterTextChangedObservable extends Observable<CharSequence> {
    private final TextView view;

    AfterTextChangedObservable(TextView view) {
        this.view = view;
    }

    @Override
    protected void subscribeActual(Observer<? super CharSequence> observer) {
        Listener listener = new Listener(view, observer);
        observer.onSubscribe(listener);
        view.addTextChangedListener(listener);
    }

    private static final class Listener extends MainThreadDisposable implements TextWatcher {
        private final TextView view;
        private final Observer<? super CharSequence> observer;

        Listener(TextView view, Observer<? super CharSequence> observer) {
            this.view = view;
            this.observer = observer;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // When dispose is called off the main thread, MainThreadDisposable runs onDispose
            // later on the main thread. This check drops any edits that arrive in between.
            if (!isDisposed()) {
                // Emits the view's live Editable, which later edits change, so a subscriber that
                // keeps the value should copy it, for example with toString().
                observer.onNext(s);
            }
        }

        @Override
        protected void onDispose() {
            view.removeTextChangedListener(this);
        }
    }
}
