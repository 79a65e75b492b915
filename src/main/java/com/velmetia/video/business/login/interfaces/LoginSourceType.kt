/*
 * Keeps four login source string constants in a companion object, so they can be read without any
 * implementing instance.
 */
package com.velmetia.video.business.login.interfaces

interface LoginSourceType {
    companion object {
        const val TYPE_FROM_ACCOUNT = "type_from_account"
        const val TYPE_FROM_CAPTCHA = "type_from_captcha"
        const val TYPE_FROM_QUICK = "type_from_quick"
        const val TYPE_FROM_3RD = "type_from_3rd"
    }
}
