/*
 * Keeps one shared observer list, which register, unregister and post guard with the object's
 * monitor. Post moves delivery to the main thread, copies the observers whose listEvents contain
 * the code, and then calls them outside the lock, so a callback that unregisters does not upset
 * the loop.
 */
package com.gb.gmap.event

import android.os.Handler
import android.os.Looper

object EventManager {
    private val observers = mutableListOf<Observer>()
    private val mainHandler = Handler(Looper.getMainLooper())

    @Synchronized
    fun register(observer: Observer) {
        if (observer !in observers) observers.add(observer)
    }

    @Synchronized
    fun unregister(observer: Observer) {
        observers.remove(observer)
    }

    /**
     * Delivered on the main thread to every observer that lists the code.
     */
    fun post(code: Int, vararg args: Any?) {
        mainHandler.post {
            val targets = synchronized(this) { observers.filter { code in it.listEvents() } }
            targets.forEach { it.onEvent(code, *args) }
        }
    }
}
