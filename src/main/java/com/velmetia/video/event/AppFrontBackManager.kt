/*
 * Keeps one shared, lazily built registry of listeners for the app moving to background or
 * foreground; callers add and remove listeners through its public list.
 */
package com.velmetia.video.event

import kotlin.jvm.JvmStatic

class AppFrontBackManager private constructor() {

    val leaveAppListeners = ArrayList<AppFrontBackListener>()

    companion object {
        @JvmStatic
        val instance: AppFrontBackManager by lazy {
            AppFrontBackManager()
        }
    }

    interface AppFrontBackListener {
        fun onAppBackground()

        fun onAppFront()
    }

    /**
     * Adding the same listener twice stores it twice, and one remove call takes out only the first
     * match.
     */
    fun addAppFrontBackListener(appFrontBackListener: AppFrontBackListener) {
        leaveAppListeners.add(appFrontBackListener)
    }

    fun removeAppFrontBackListener(appFrontBackListener: AppFrontBackListener) {
        leaveAppListeners.remove(appFrontBackListener)
    }

    /**
     * No-op base, so subclasses override only the callback they need.
     */
    open class SimpleAppFrontBackListener : AppFrontBackListener {
        override fun onAppBackground() {

        }

        override fun onAppFront() {

        }
    }
}
