package com.gb.gmap.utils

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager

/**
 * Keeps GPS updates running so that the device has a fresh fix for the location requests.
 */
@SuppressLint("MissingPermission")
class GPSUtils(activity: Activity) : LocationListener {
    init {
        val lm = activity.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        lm.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000L, 1f, this)
    }

    override fun onLocationChanged(location: Location) {}
}
