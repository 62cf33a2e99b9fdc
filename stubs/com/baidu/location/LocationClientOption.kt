// Stand-in for the Baidu location SDK's options (the SDK is not served by any registry here).
// The mode decides which of Android's providers LocationClient reads and the scan span how often;
// the rest is kept for the calls.
package com.baidu.location

class LocationClientOption {
    enum class LocationMode { Hight_Accuracy, Battery_Saving, Device_Sensors }

    var locationMode = LocationMode.Hight_Accuracy
        private set
    var scanSpan = 0
        private set

    fun setLocationMode(mode: LocationMode) { locationMode = mode }
    fun setCoorType(type: String) {}
    fun setScanSpan(span: Int) { scanSpan = span }
    fun setIsNeedAddress(need: Boolean) {}
    fun setIsNeedLocationDescribe(need: Boolean) {}
    fun setNeedDeviceDirect(need: Boolean) {}
    fun setLocationNotify(notify: Boolean) {}
    fun setIgnoreKillProcess(ignore: Boolean) {}
    fun setIsNeedLocationPoiList(need: Boolean) {}
    fun SetIgnoreCacheException(ignore: Boolean) {}
    fun setOpenGps(open: Boolean) {}
    fun setIsNeedAltitude(need: Boolean) {}
    fun setOpenAutoNotifyMode() {}
    fun setOpenAutoNotifyMode(minTimeInterval: Int, minDistance: Int, sensitivity: Int) {}
}
