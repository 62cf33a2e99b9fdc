/*
 * Reads this app's own versionCode from its installed package info.
 */
package com.gb.gmap.utils

import android.content.Context

object DeviceId {
    fun getAppver(context: Context): Int =
        context.packageManager.getPackageInfo(context.packageName, 0).versionCode
}
