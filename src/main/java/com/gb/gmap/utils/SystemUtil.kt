/*
 * Location and settings helpers. transformGCJ2WGS computes an offset from polynomial and sine
 * terms centred on 105, 35 and scales it to degrees with A, EE and the latitude. It then subtracts
 * the offset once. The other functions check location providers, format coordinates and open this
 * app's settings page.
 */
package com.gb.gmap.utils

import android.content.Context
import android.content.Intent
import android.location.LocationManager
import android.net.Uri
import android.provider.Settings
import java.util.Locale
import kotlin.math.PI
import kotlin.math.abs
import kotlin.math.cos
import kotlin.math.sin
import kotlin.math.sqrt

object SystemUtil {
    private const val A = 6378245.0
    private const val EE = 0.00669342162296594323

    fun isLocServiceEnable(context: Context): Boolean {
        val lm = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        return lm.isProviderEnabled(LocationManager.GPS_PROVIDER) || lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER)
    }

    /**
     * Removes China's GCJ-02 offset; points outside China are returned as they are.
     */
    fun transformGCJ2WGS(lat: Double, lng: Double): Pair<Double, Double> {
        // The range is a bounding box, not a border: a point such as lng 2.35 is returned
        // unchanged.
        if (lng < 72.004 || lng > 137.8347 || lat < 0.8293 || lat > 55.8271) return lat to lng
        // x and y are offsets from the centre: lat 39.9, lng 116.4 gives x 11.4 and y 4.9.
        val x = lng - 105.0
        val y = lat - 35.0
        var dLat = -100.0 + 2.0 * x + 3.0 * y + 0.2 * y * y + 0.1 * x * y + 0.2 * sqrt(abs(x)) +
            (20.0 * sin(6.0 * x * PI) + 20.0 * sin(2.0 * x * PI)) * 2.0 / 3.0 +
            (20.0 * sin(y * PI) + 40.0 * sin(y / 3.0 * PI)) * 2.0 / 3.0 +
            (160.0 * sin(y / 12.0 * PI) + 320 * sin(y * PI / 30.0)) * 2.0 / 3.0
        var dLng = 300.0 + x + 2.0 * y + 0.1 * x * x + 0.1 * x * y + 0.1 * sqrt(abs(x)) +
            (20.0 * sin(6.0 * x * PI) + 20.0 * sin(2.0 * x * PI)) * 2.0 / 3.0 +
            (20.0 * sin(x * PI) + 40.0 * sin(x / 3.0 * PI)) * 2.0 / 3.0 +
            (150.0 * sin(x / 12.0 * PI) + 300.0 * sin(x / 30.0 * PI)) * 2.0 / 3.0
        val radLat = lat / 180.0 * PI
        val magic = 1 - EE * sin(radLat) * sin(radLat)
        val sqrtMagic = sqrt(magic)
        // Divides each offset by a radius term built from A, EE and the latitude, with the PI and
        // 180 factors turning the result into degrees.
        dLat = dLat * 180.0 / (A * (1 - EE) / (magic * sqrtMagic) * PI)
        dLng = dLng * 180.0 / (A / sqrtMagic * cos(radLat) * PI)
        // The offset is worked out at the input point, not at the result, so one subtraction gives
        // an approximation rather than an exact inverse.
        return (lat - dLat) to (lng - dLng)
    }

    /**
     * Locale.US keeps a dot as the decimal separator whatever the device locale; 51.5 becomes
     * 51.500000.
     */
    fun convertLatLngToString(value: Double): String = String.format(Locale.US, "%.6f", value)

    fun goToPermissionSetting(context: Context) {
        val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", context.packageName, null))
        // NEW_TASK lets this start from a context that is not an Activity, such as the
        // application.
        context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
    }
}
