/*
 * Turns raw sensor readings into orientation callbacks. Accelerometer and magnetic readings are
 * cached separately. Once both exist, each new reading of either kind builds a rotation matrix and
 * reports pitch, roll and azimuth in degrees. Readings from the orientation sensor skip the matrix
 * and pass their first value straight through as the z orientation, and other sensor types are
 * ignored.
 */
package com.gb.gmap.event

import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager

class MySensorEventListener(private val callback: SensorEventCallback) : SensorEventListener {
    interface SensorEventCallback {
        fun onXmfChange(xmf: Float)
        fun onYmfChange(ymf: Float)
        fun onZmfChange(zmf: Float)
        fun onZOrientationChange(zOrientation: Float)
    }

    private var gravity: FloatArray? = null
    private var geomagnetic: FloatArray? = null

    override fun onSensorChanged(event: SensorEvent) {
        when (event.sensor.type) {
            Sensor.TYPE_ACCELEROMETER -> gravity = event.values.clone()
            Sensor.TYPE_MAGNETIC_FIELD -> geomagnetic = event.values.clone()
            Sensor.TYPE_ORIENTATION -> {
                callback.onZOrientationChange(event.values[0])
                return
            }
            else -> return
        }
        val rotation = FloatArray(9)
        // Stops here until both readings have arrived, and also when getRotationMatrix reports
        // failure.
        if (!SensorManager.getRotationMatrix(rotation, null, gravity ?: return, geomagnetic ?: return)) return
        // azimuth turns about z, pitch about x, roll about y
        val (azimuth, pitch, roll) = SensorManager.getOrientation(rotation, FloatArray(3))
            .map { Math.toDegrees(it.toDouble()).toFloat() }
        callback.onXmfChange(pitch)
        callback.onYmfChange(roll)
        callback.onZmfChange(azimuth)
    }

    override fun onAccuracyChanged(sensor: Sensor?, accuracy: Int) {}
}
