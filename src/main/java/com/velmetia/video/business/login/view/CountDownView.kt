/*
 * View contract for enabling a code-send button and labelling it by status and countdown text.
 */
package com.velmetia.video.business.login.view

interface CountDownView {
    companion object{
        const val STATUS_INIT = 0
        const val STATUS_TRY_AGAIN = 1
        const val STATUS_SEND = 2
    }

    fun enableCodeBtn(enable: Boolean)
    fun codeBtnText(status: Int, countDownText: String)
}
