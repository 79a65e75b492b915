/*
 * Runs a once-per-second resend countdown for a code button. startCutDown disables the button and
 * subscribes a timer whose ticks arrive on the main thread and write the seconds left to the view.
 * When the timer completes or is disposed, the button is re-enabled and shows its try-again state.
 * The view is held weakly, and every handler skips the view once isDestroyed is set. isFirst and
 * isInCountdown record where the button is in that cycle.
 */
package com.velmetia.video.business.login.presenter

import com.velmetia.video.business.login.view.CountDownView

import io.reactivex.Flowable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Action
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

import java.lang.ref.WeakReference
import java.util.concurrent.TimeUnit

// Button states passed to codeBtnText: 0 before the first request, 1 finished, 2 counting down
open class CountDownPresenter(view: CountDownView) {


    /**
     * Weak, so a pending timer does not keep the view alive; each update tolerates the reference
     * being cleared.
     */
    private val mViewRef = WeakReference(view)

    private var mDisposable: Disposable? = null

    /**
     * Length of the countdown in seconds; it also sizes the take() in startCutDown.
     */
    val count: Int = 60

    /**
     * Set by onDestroy and cleared by reset; while it is true, the tick, complete and cancel
     * handlers leave the view and isInCountdown alone.
     */
    private var isDestroyed: Boolean = false

    var isInCountdown = false

    /**
     * True until the first startCutDown and again after reset; it chooses between the initial and
     * try-again text in resetInitStatus.
     */
    var isFirst: Boolean = true

    fun resetInitStatus() {
        if (isFirst) {
            mViewRef.get()?.codeBtnText(CountDownView.STATUS_INIT, "")
        } else {
            mViewRef.get()?.codeBtnText(CountDownView.STATUS_TRY_AGAIN, "")
        }
        // The text is set first, so disposing a running timer here then runs the cancel handler,
        // which replaces it with the try-again text and re-enables the button.
        if (mDisposable != null && !mDisposable!!.isDisposed) {
            mDisposable!!.dispose()
        }
    }

    /**
     * The timer fires at once and then every second; take(count + 1) keeps 61 ticks numbered 0 to
     * 60, and the map turns tick n into count - n, so the view shows 60, 59 … 0 before completing.
     */
    fun startCutDown() {
        // The old timer goes first: its cancel handler re-enables the button.
        if (mDisposable != null) {
            mDisposable!!.dispose()
        }
        // Stays disabled until the complete or cancel handler re-enables it.
        mViewRef.get()?.enableCodeBtn(false)

        isInCountdown = true
        isFirst = false

        //取计数前后+1,以保留秒数
        mDisposable = Flowable.interval(0, 1, TimeUnit.SECONDS)
            .onBackpressureLatest()
            .take(count + 1.toLong()) //可以取任意数，从0开始
            .map { aLong -> count - aLong - 1 + 1 }
            .subscribeOn(Schedulers.computation())
            .observeOn(AndroidSchedulers.mainThread()) //倒计时需要在主线程操作UI
            .doOnNext(object : Consumer<Long?> {
                override fun accept(aLong: Long?) {
                    if (!isDestroyed) {
                        mViewRef.get()?.codeBtnText(
                            CountDownView.STATUS_SEND,
                            aLong.toString()
                        )
                    }
                }
            })
            .doOnError(object : Consumer<Throwable?> {
                override fun accept(throwable: Throwable?) {
                }
            })
            .doOnComplete(object : Action {
                override fun run() {
                    if (!isDestroyed) {
                        mViewRef.get()?.codeBtnText(CountDownView.STATUS_TRY_AGAIN, "")
                        mViewRef.get()?.enableCodeBtn(true)

                        // Reached after the tick that shows 0, about count seconds after the
                        // start.
                        isInCountdown = false
                    }
                }
            })
            .doOnCancel(object : Action {
                // Runs when a running timer is disposed from startCutDown, resetInitStatus, reset
                // or onDestroy; onDestroy disposes before it sets isDestroyed, so this still
                // updates the view in that case.
                override fun run() {
                    if (!isDestroyed) {
                        mViewRef.get()?.codeBtnText(
                            CountDownView.STATUS_TRY_AGAIN, ""
                        )
                        mViewRef.get()?.enableCodeBtn(true)

                        isInCountdown = false
                    }
                }
            }).subscribe()
    }


    /**
     * Returns the presenter to its first-use state, even after onDestroy; because isDestroyed is
     * cleared before disposing, a running timer's cancel handler still shows the try-again text.
     */
    fun reset() {
        isFirst = true
        isDestroyed = false
        if (mDisposable != null && !mDisposable!!.isDisposed) {
            mDisposable!!.dispose()
        }
    }


    fun onDestroy() {
        if (mDisposable != null && !mDisposable!!.isDisposed) {
            mDisposable!!.dispose()
        }
        isDestroyed = true
    }
}
