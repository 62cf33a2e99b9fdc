/*
 * Contract for an app-side handler that receives each decoded push message.
 */
package com.wellavia.getui.push

interface MessageDoer {
    fun doIt(pushMessage: PushMessage)
}
