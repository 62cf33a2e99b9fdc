package com.gb.gmap.utils

/**
 * 1..99 is progress, 200 finished, -100 failed.
 */
fun interface LoadingListener {
    fun onLoading(status: Int)
}
