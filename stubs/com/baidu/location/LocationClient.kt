// Stand-in for the Baidu location SDK's client (the SDK and its location service are not here):
// reports Android's LocationManager's latest fix to the listeners, nothing when there is none,
// at start, on request and on each update the scan span asks for until stop.
package com.baidu.location

import android.annotation.SuppressLint
import android.content.Context
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.os.Looper

class LocationClient(context: Context) {
    private val locationManager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
    private val listeners = mutableListOf<BDAbstractLocationListener>()
    private var option = LocationClientOption()

    fun registerLocationListener(listener: BDAbstractLocationListener) { listeners += listener }

    fun setLocOption(option: LocationClientOption) { this.option = option }

    private val updates = LocationListener { report(it) }

    private fun providers() = if (option.locationMode == LocationClientOption.LocationMode.Device_Sensors)
        listOf(LocationManager.GPS_PROVIDER) else listOf(LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER)

    @SuppressLint("MissingPermission")
    fun start() {
        providers().forEach { locationManager.requestLocationUpdates(it, option.scanSpan.toLong(), 0f, updates, Looper.getMainLooper()) }
        requestLocation()
    }

    fun stop() = locationManager.removeUpdates(updates)

    @SuppressLint("MissingPermission")
    fun requestLocation() {
        providers().firstNotNullOfOrNull { locationManager.getLastKnownLocation(it) }?.let { report(it) }
    }

    private fun report(fix: Location) {
        val type = if (fix.provider == LocationManager.GPS_PROVIDER) BDLocation.TypeGpsLocation else BDLocation.TypeNetWorkLocation
        val location = BDLocation(type, fix.latitude, fix.longitude, fix.accuracy)
        listeners.forEach { it.onReceiveLocation(location) }
    }
}
