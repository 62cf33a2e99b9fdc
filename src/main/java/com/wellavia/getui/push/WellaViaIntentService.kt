/*
 * Receives callbacks from the push SDK's intent service and turns pass-through payloads into
 * PushMessage objects. onReceiveMessageData decodes the payload bytes to a string, parses it as
 * JSON with Gson, copies the message and task ids in, and calls dispatch with the callback's
 * context. The client id and online state are only logged, and the other callbacks do nothing.
 */
package com.wellavia.getui.push

import android.content.Context
import android.util.Log

import com.google.gson.Gson
import com.igexin.sdk.GTIntentService
import com.igexin.sdk.message.GTCmdMessage
import com.igexin.sdk.message.GTNotificationMessage
import com.igexin.sdk.message.GTTransmitMessage

class WellaViaIntentService : GTIntentService() {

    companion object {
        private val tag = "WellaViaIntentService"
    }

    override fun onReceiveServicePid(ctx: Context?, pid: Int) {

    }

    override fun onReceiveMessageData(ctx: Context?, msg: GTTransmitMessage?) {
        val byteData = msg?.payload
        if(byteData != null) {
            // The bytes are decoded with the platform default charset.
            val data = String(byteData)
            Log.d(tag, data)
            var pushMessage: PushMessage? = null
            // A JSON parse error is caught here and leaves pushMessage null, so the else branch
            // below logs it.
            try {
                pushMessage = Gson().fromJson(data, PushMessage::class.java)
                pushMessage.messageId = msg.messageId
                pushMessage.taskId = msg.taskId
            } catch (ex: Exception) {
                Log.e(tag, "推送消息异常：$ex")
            }
            if(pushMessage != null) {
                pushMessage.dispatch(ctx)
            } else {
                Log.e(tag, "推送消息异常-1")
            }
        } else {
            Log.e(tag, "推送消息接收异常")
        }
    }

    override fun onReceiveClientId(ctx: Context?, clientid: String) {
        Log.i(tag, "CLIENTID=${clientid}")
    }

    override fun onNotificationMessageArrived(ctx: Context?, msg: GTNotificationMessage?) {

    }

    override fun onNotificationMessageClicked(ctx: Context?, msg: GTNotificationMessage?) {

    }

    override fun onReceiveOnlineState(ctx: Context?, o: Boolean) {
        Log.i(tag, "o=${o}")
    }

    override fun onReceiveCommandResult(ctx: Context?, msg: GTCmdMessage?) {

    }
}
