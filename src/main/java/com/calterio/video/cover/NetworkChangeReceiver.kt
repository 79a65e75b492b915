/*
 * Sends RECEIVER_NETWORK_NOT_WIFI to the other receivers whenever the shared network observable
 * reports a network class other than Wi-Fi. The observer is registered on bind and removed on
 * unbind, so events come only while the receiver is attached. The player, receiver and error
 * callbacks do nothing.
 */
package com.calterio.video.cover

import android.content.Context
import android.os.Bundle

import com.calterio.video.event.EventCode
import com.calterio.video.receiver.BaseReceiver
import com.calterio.video.utils.NetWorkUtil

import java.util.Observable
import java.util.Observer

class NetworkChangeReceiver(context: Context) : BaseReceiver(context) {
    /**
     * Kept as a field so that the same instance is removed in onReceiverUnBind.
     */
    private val observer = object : Observer {
        override fun update(o: Observable?, arg: Any?) {
            // Any value other than NETWORK_CLASS_WIFI sends RECEIVER_NETWORK_NOT_WIFI; the cast throws
            // if the value is not an Int.
            val networkType = arg as Int
            if (networkType != NetWorkUtil.NETWORK_CLASS_WIFI) {
                notifyReceiverEvent(EventCode.RECEIVER_NETWORK_NOT_WIFI, null)
            }

        }
    }

    override fun onReceiverBind() {
        super.onReceiverBind()
        NetWorkUtil.addNetworkObserver(observer)
    }

    override fun onReceiverUnBind() {
        super.onReceiverUnBind()
        NetWorkUtil.deleteNetworkObserver(observer)
    }

    override fun onPlayerEvent(eventCode: Int, bundle: Bundle?) {

    }

    override fun onReceiverEvent(eventCode: Int, bundle: Bundle?) {

    }

    override fun onErrorEvent(eventCode: Int, bundle: Bundle?) {

    }
}
