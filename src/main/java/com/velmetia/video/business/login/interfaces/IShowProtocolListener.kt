/*
 * Declares a single callback that is handed a login source string.
 */
package com.velmetia.video.business.login.interfaces

interface IShowProtocolListener {
    fun onShowProtocol(loginSource: String)
}
