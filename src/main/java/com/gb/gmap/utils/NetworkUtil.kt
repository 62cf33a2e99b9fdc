/*
 * Returns true only when an active network exists and reports itself connected; no active network
 * gives false.
 */
package com.gb.gmap.utils

import android.content.Context
import android.net.ConnectivityManager

object NetworkUtil {
    fun checkedNetWork(context: Context): Boolean {
        val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        return cm.activeNetworkInfo?.isConnected == true
    }
}
