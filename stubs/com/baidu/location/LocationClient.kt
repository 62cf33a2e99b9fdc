// Stand-in for the Baidu location SDK's client (the SDK and its location service are not here):
// reports Android's LocationManager's latest fix to the listeners, nothing when there is none.
package com.baidu.location

import android.annotation.SuppressLint
import android.content.Context
import android.location.LocationManager

class LocationClient(context: Context) {
    private val locationManager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
    private val listeners = mutableListOf<BDAbstractLocationListener>()
    private var option = LocationClientOption()

    fun registerLocationListener(listener: BDAbstractLocationListener) { listeners += listener }

    fun setLocOption(option: LocationClientOption) { this.option = option }

    fun start() = requestLocation()

    @SuppressLint("MissingPermission")
    fun requestLocation() {
        val providers = if (option.locationMode == LocationClientOption.LocationMode.Device_Sensors)
            listOf(LocationManager.GPS_PROVIDER) else listOf(LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER)
        for (provider in providers) {
            val fix = locationManager.getLastKnownLocation(provider) ?: continue
            val type = if (provider == LocationManager.GPS_PROVIDER) BDLocation.TypeGpsLocation else BDLocation.TypeNetWorkLocation
            val location = BDLocation(type, fix.latitude, fix.longitude, fix.accuracy)
            listeners.forEach { it.onReceiveLocation(location) }
            return
        }
    }
}
