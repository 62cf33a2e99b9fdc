package com.gb.gmap.event

interface Observer {
    fun onEvent(code: Int, vararg args: Any?)

    /**
     * The event codes this observer is sent.
     */
    fun listEvents(): IntArray
}
