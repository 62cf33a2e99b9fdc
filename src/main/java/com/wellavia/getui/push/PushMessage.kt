/*
 * Holds one decoded push payload and passes it to an app handler found by reflection. The intent
 * service sets messageId and taskId, then calls dispatch, which builds a class name from the
 * context's package and calls doIt on that class's object instance.
 */
package com.wellavia.getui.push

import android.content.Context
import android.util.Log

class PushMessage {

    val TAG = "PushMessage"

    var messageId: String? = null
    var taskId: String? = null

    val msgType: Int? = null
    val detail: String? = null

    override fun toString(): String {
        return "PushMessage=[$msgType, $detail]"
    }

    fun dispatch(context: Context?) {
        if(context != null) {
            // The app supplies its handler as a Kotlin object named <package>.push.PushMessageDoer
            val className = context.packageName + ".push.PushMessageDoer"
            // This block catches only a failed class lookup. Errors from the instance or from doIt
            // are logged by the inner block and not rethrown.
            runCatching {
                val doerClass = Class.forName(className).kotlin
                runCatching {
                    // objectInstance is null for a class that is not a Kotlin object, so such a
                    // class is logged below.
                    val doer = doerClass.objectInstance as? MessageDoer
                    if(doer != null) {
                        doer.doIt(this)
                    } else {
                        Log.e("MessageDoer", "doer is not MessageDoer")
                    }
                }.onFailure {
                    Log.e("MessageDoer", it.message ?: it.localizedMessage ?: it.toString())
                }
            }.onFailure {
                Log.e("MessageDoer", it.message ?: it.localizedMessage ?: it.toString())
            }
        }
    }
}
