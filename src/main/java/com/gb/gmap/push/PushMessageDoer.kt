package com.gb.gmap.push

import com.gb.gmap.event.EventManager
import com.wellavia.getui.push.MessageDoer
import com.wellavia.getui.push.PushMessage

/**
 * Found by PushMessage.dispatch under this name; the message type becomes the event code.
 */
object PushMessageDoer : MessageDoer {
    override fun doIt(pushMessage: PushMessage) {
        EventManager.post(pushMessage.msgType ?: return, pushMessage.detail)
    }
}
