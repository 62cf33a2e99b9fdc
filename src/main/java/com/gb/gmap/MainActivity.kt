/*
 * Hosts a web app in a Tencent X5 WebView and bridges native features to it. At startup a
 * background thread fetches a remote JSON config that may replace the page URL, update the API
 * domain and offer an app update, then loads the page. Deep-link query parameters, when present,
 * are appended to every page load. Location fixes, integer orientation angles, one-tap login
 * results and a stored login code are pushed to the page, mostly through
 * `javascript:callbackFromNative(source, index, payload)` calls posted to the WebView. `onCreate`
 * must set up the WebView and sensor manager before `initData` loads a page and before `onResume`
 * registers sensor listeners.
 */
package com.gb.gmap

import android.Manifest
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.hardware.Sensor
import android.hardware.SensorManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.MediaStore
import android.provider.Settings
import android.text.TextUtils
import android.util.Log
import android.view.KeyEvent
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import com.baidu.location.BDAbstractLocationListener
import com.baidu.location.BDLocation
import com.baidu.location.LocationClient
import com.baidu.location.LocationClientOption
import com.gb.gmap.event.EventManager
import com.gb.gmap.event.MySensorEventListener
import com.gb.gmap.event.Observer
import com.gb.gmap.net.Net
import com.gb.gmap.net.WebResourceIntercept
import com.gb.gmap.utils.DeviceId
import com.gb.gmap.utils.GPSUtils
import com.gb.gmap.utils.JsInterface
import com.gb.gmap.utils.NetworkUtil
import com.gb.gmap.utils.PreferenceHelper
import com.gb.gmap.utils.SystemUtil
import com.gb.gmap.utils.UpdateTip
import com.gb.gmap.utils.Utils
import com.google.gson.Gson
import com.wellavia.getui.GeYanResult
import com.tencent.smtt.export.external.interfaces.WebResourceRequest
import com.tencent.smtt.export.external.interfaces.WebResourceResponse
import com.tencent.smtt.sdk.WebChromeClient
import com.tencent.smtt.sdk.WebSettings
import com.tencent.smtt.sdk.WebView
import com.tencent.smtt.sdk.WebViewClient
import com.zackratos.ultimatebarx.ultimatebarx.getNavigationBarHeight
import com.zackratos.ultimatebarx.ultimatebarx.navigationBar
import com.zackratos.ultimatebarx.ultimatebarx.statusBar
import com.zackratos.ultimatebarx.ultimatebarx.bean.BarBackground
import java.net.HttpURLConnection
import java.net.URL
import org.jetbrains.anko.alert
import org.json.JSONObject
import permissions.dispatcher.NeedsPermission
import permissions.dispatcher.OnNeverAskAgain
import permissions.dispatcher.OnPermissionDenied
import permissions.dispatcher.OnShowRationale
import permissions.dispatcher.RuntimePermissions

@RuntimePermissions
class MainActivity : AppCompatActivity(),MySensorEventListener.SensorEventCallback,Observer {
    companion object {
        /**
         * When true, `initData` and `onResume` load pages from `localTestUrl` instead of the
         * configured page URL.
         */
        var isLocalTest = false
        private var localTestUrl = "http://192.168.3.30:8010/"
    }

    lateinit var mWebView: WebView
    lateinit var mCtx: Context
    lateinit var mSensorManager: SensorManager
    private lateinit var mSensorListener: MySensorEventListener
    /**
     * x, y and z are the last integer angles sent to the page as "x,y,z"; zz is only logged.
     */
    var x = 0
    var y = 0
    var z = 0
    var zz = 0
    val TAG = "GBMainAct"
    /**
     * Query string taken from a VIEW intent. While it is non-empty, `loadUrl` appends it instead
     * of the `t` timestamp parameter.
     */
    var urlParams = ""
    /**
     * Default page, replaced by the config's "i" field when that field is non-empty.
     */
    var url = "https://app.example/"
    /**
     * Full URL last handed to the WebView; `onReceivedError` matches failing URLs against it.
     */
    var realLoadUrl = ""
    lateinit var optLay: RelativeLayout
    /**
     * Remote config JSON, read for the keys i, sbu, v, d, md5, msg, size and force.
     */
    private val urlString = "https://config.example/ym.json"
    /**
     * Time of the last back press that could not go back in history; -1 means none yet.
     */
    var firstTime: Long = -1L


    /**
     * Re-runs the connectivity check and config fetch; the View argument is unused.
     */
    fun nonetrefresh(v: View) {
        initData()
    }

    /**
     * Registered as a property initializer, so registration happens before the activity starts,
     * which the Activity Result API requires. Any non-null result intent counts as success,
     * whatever the result code, and missing extras become empty strings. The JSON is passed
     * unquoted, so the page receives an object literal.
     */
    val directLoginActivityLauncher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
            var isSuccess = false
            var phone = ""
            var token = ""
            var extra = ""
            if (it.data != null) {
                phone = it.data!!.getStringExtra("KEY_PHONE") ?: ""
                token = it.data!!.getStringExtra("KEY_TOKEN") ?: ""
                extra = it.data!!.getStringExtra("KEY_EXTRA") ?: ""
                isSuccess = true
            }
            val action = JsInterface.getGeyanAction()
            val index = JsInterface.getGeyanCallbackIndex()
            val jsrCon =
                Gson().toJson(GeYanResult(isSuccess, pn = phone, token = token, extras = extra))

            notifyGyRetToWebPage(action, index, jsrCon)

        }

    /**
     * Order matters: the WebView must be configured and urlParams read before `initData` loads the
     * first page, and `initSensorEvent` must run before `onResume` registers sensor listeners.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_main)
        mCtx = this
        statusBar {
            //设置fit属性为false，使你的布局不被系统窗口覆盖
            fitWindow = false
            //显示黑色状态栏文字
            light = true
            // 设置状态栏颜色为透明
            background = BarBackground.newInstance().apply {
                setColor(Color.TRANSPARENT)
            }
        }
        navigationBar {
            //设置fit属性为false，使你的布局不被系统窗口覆盖
            fitWindow = false
            light = false
            background = BarBackground.newInstance().apply {
                setColor(ContextCompat.getColor(mCtx, R.color.alphaBlack))
            }
        }
        mWebView = findViewById(R.id.webview)
        val vnTv = findViewById<TextView>(R.id.versionName)
        vnTv.text = "V1.2.8"
        // Bottom padding equal to the navigation bar height keeps the version label clear of the
        // bar, because the bar is set not to fit the window.
        vnTv.setPadding(0, 0, 0, getNavigationBarHeight())
        optLay = findViewById(R.id.opts)

        initUrlParams()
        initWebView()
        initData()
        EventManager.register(this)
        initSensorEvent()

    }

    /**
     * `setIntent` makes `initUrlParams` read the new intent. urlParams is cleared first so a new
     * intent without a query does not reuse old parameters. The page reloads only when the new
     * intent carries parameters.
     */
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        setIntent(intent)
        urlParams = ""
        initUrlParams()
        if (!TextUtils.isEmpty(urlParams))
            loadUrl(url)
    }


    /**
     * Back first walks WebView history. With no history, a first press shows a toast, and a second
     * press within 1500 ms ends the process. Example: a press at 0 ms toasts; a press at 1200 ms
     * exits; a press at 2000 ms instead resets the timer and toasts again.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            var isTake = false

            if (mWebView.canGoBack()) {
                mWebView.goBack()
                isTake = true
            } else {
                if (firstTime != -1L && (System.currentTimeMillis() - firstTime) <= 1500L) {
                    System.exit(1)
                }
                firstTime = System.currentTimeMillis()
                Toast.makeText(this, "再按一次退出", Toast.LENGTH_SHORT).show()
            }
            return isTake
        }
        return super.onKeyDown(keyCode, event)

    }

    override fun onResume() {
        super.onResume()
        // A stored return code of 0, a state matching `JsInterface.state` and a non-empty code
        // together mean a login result is waiting.
        val wxloginRetCode = PreferenceHelper.getWxLoginRetCode(PreferenceHelper.instance())
        if (wxloginRetCode == 0) {
            if (TextUtils.equals(JsInterface.state, PreferenceHelper.getWxLoginState(PreferenceHelper.instance())))
                if (!TextUtils.isEmpty(PreferenceHelper.getWxLoginCode(PreferenceHelper.instance()))) {
                    // Resetting the return code to -1 consumes the code, so later resumes do not
                    // reload the page with it again.
                    PreferenceHelper.setWxLoginRetCode(PreferenceHelper.instance(), -1)
                    var webUrl = ""
                    // The code is joined with "&" when the current URL already has a query and
                    // with "?" otherwise.
                    if (mWebView.url.contains("?")) {
                        webUrl = mWebView.url + "&code=${PreferenceHelper.getWxLoginCode(PreferenceHelper.instance())!!}&appid=YOUR_WX_APP_ID&hj=app"
                    } else {
                        webUrl = mWebView.url + "?code=${PreferenceHelper.getWxLoginCode(PreferenceHelper.instance())!!}&appid=YOUR_WX_APP_ID&hj=app"
                    }
                    Log.i(TAG, "login url with code")
                    if (isLocalTest) {
                        loadUrl("$localTestUrl/#/?code=${PreferenceHelper.getWxLoginCode(PreferenceHelper.instance())!!}&appid=YOUR_WX_APP_ID&hj=app")
                    } else {
                        loadUrl(webUrl)
                    }
                }
        }
        // Registered on every resume and paired with the unregister call in `onPause`.
        registerSensorListener()
    }

    /**
     * Reads only ACTION_VIEW intents with a non-empty query; for data ending in "?a=1&b=2",
     * urlParams becomes "a=1&b=2". Otherwise urlParams is left unchanged.
     */
    private fun initUrlParams() {
        val schemeIntent = getIntent()
        if (schemeIntent != null && Intent.ACTION_VIEW.equals(schemeIntent.getAction())) {
            val data = schemeIntent.data

            if (data != null && !TextUtils.isEmpty(data.query)) {
                urlParams = data.query!!
                Log.i(TAG, "urlparams=$urlParams")
            }
        }
    }

    private fun initWebView() {
        // The X5 settings extension is checked for null before display-cutout drawing is enabled.
        if (mWebView.settingsExtension != null) {
            mWebView.settingsExtension.setDisplayCutoutEnable(true)
        }

        val webSet = mWebView.settings
        webSet.javaScriptEnabled = true
        webSet.javaScriptCanOpenWindowsAutomatically = true
        webSet.allowFileAccess = true
        webSet.layoutAlgorithm = WebSettings.LayoutAlgorithm.NARROW_COLUMNS
        webSet.builtInZoomControls = true
        webSet.useWideViewPort = true
        webSet.setSupportMultipleWindows(true)
        webSet.setAppCacheEnabled(true)
        webSet.domStorageEnabled = true
        webSet.setGeolocationEnabled(true)
        webSet.setAppCacheMaxSize(Long.MAX_VALUE)
        webSet.pluginState = WebSettings.PluginState.ON_DEMAND

        webSet.allowFileAccess = true
        webSet.layoutAlgorithm = WebSettings.LayoutAlgorithm.NARROW_COLUMNS
        webSet.builtInZoomControls = true
        webSet.useWideViewPort = true
        // This later call replaces the earlier `true`, so the final setting is false.
        webSet.setSupportMultipleWindows(false)

        webSet.setAppCacheEnabled(true)
        webSet.domStorageEnabled = true
        webSet.javaScriptEnabled = true
        webSet.setGeolocationEnabled(true)
        webSet.textZoom = 100
        webSet.setAppCacheMaxSize(Long.MAX_VALUE)
        webSet.setAppCachePath(this.getDir("appcache", Context.MODE_PRIVATE).path)
        webSet.setDatabasePath(this.getDir("databases", Context.MODE_PRIVATE).path)
        webSet.setGeolocationDatabasePath(this.getDir("geolocation", Context.MODE_PRIVATE).path)
        // 不支持缩放
        webSet.setSupportZoom(false)
        // 公开js接口
        val ji = JsInterface(this@MainActivity)
        // The page reaches native code through the object named "gmaphost", which holds this
        // activity.
        mWebView.addJavascriptInterface(ji, "gmaphost")
        // https 页面不加载 http 资源
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webSet.setMixedContentMode(android.webkit.WebSettings.MIXED_CONTENT_NEVER_ALLOW)
        }
        mWebView.webChromeClient = object :WebChromeClient(){

        }
        mWebView.webViewClient = object : WebViewClient() {
            override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
                Log.i("GBACT1", url ?: "")
                return super.shouldOverrideUrlLoading(view, url)
            }

            override fun shouldOverrideUrlLoading(
                p0: WebView?,
                p1: WebResourceRequest?
            ): Boolean {
                return super.shouldOverrideUrlLoading(p0, p1)
            }

            // URLs flagged by `WebResourceIntercept` are answered from a local asset when one is
            // found. A null result falls through to the normal network load.
            override fun shouldInterceptRequest(p0: WebView?, p1: String?): WebResourceResponse? {
                if (p1 != null && WebResourceIntercept.needIntercept(p1))
                    WebResourceIntercept.getWebResourceResponseFromAsset(p1)?.let { return it }
                return super.shouldInterceptRequest(p0, p1)
            }

            override fun onReceivedError(
                view: WebView?,
                errorCode: Int,
                description: String?,
                failingUrl: String?
            ) {
                super.onReceivedError(view, errorCode, description, failingUrl)
                // Only failures of the page's own load URL show the retry layout; failed
                // sub-resources do not.
                if (failingUrl != null && failingUrl.contains(realLoadUrl)) {
                    optLay.visibility = View.VISIBLE
                }
            }

            override fun shouldOverrideKeyEvent(view: WebView, event: KeyEvent): Boolean {
                return super.shouldOverrideKeyEvent(view, event)
            }

            override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                Log.i("GBACT1", "pagestart " + url)
                super.onPageStarted(view, url, favicon)
            }

            override fun onPageFinished(view: WebView?, url: String?) {
                Log.i("GBACT1", "pagefinished " + url)
                super.onPageFinished(view, url)
            }
        }
    }

    /**
     * Posted to the UI thread so that callers on other threads, such as JavaScript bridge calls,
     * can hide the splash view.
     */
    fun onPageLoaded() {
        runOnUiThread {
            findViewById<RelativeLayout>(R.id.splash).visibility = View.GONE
        }
    }

    /**
     * When offline, only the retry layout is shown and nothing loads. When online, the config is
     * fetched on a worker thread because network calls are not allowed on the main thread. Whether
     * the fetch or the parse fails or succeeds, a page still loads with the current url. The
     * local-test override is applied last, so it wins over the config.
     */
    private fun initData()
    {
        if (!NetworkUtil.checkedNetWork(mCtx))
        {
            optLay.visibility = View.VISIBLE
        }
        else
        {
            optLay.visibility = View.GONE
            Thread {
                val json = getIndexUrl()
                if (!TextUtils.isEmpty(json))
                {
                    try
                    {
                        val jo = JSONObject(json)
                        val iUrl = jo.optString("i", "")
                        if (!TextUtils.isEmpty(iUrl))
                            url = iUrl

                        val sbu = jo.optString("sbu", "")
                        if (!TextUtils.isEmpty(sbu))
                            Net.updateDomain(sbu)
                        checkVersion(jo)

                    }
                    catch (e: Exception)
                    {
                        e.printStackTrace()
                    }
                }
                if (isLocalTest)
                {
                    url = "$localTestUrl/"
                }
                loadUrl(url)
            }.start()
        }
    }
    /**
     * Answers at once if a fix exists. Otherwise it stores a single pending request that the
     * location listener answers on the first accepted fix; a later call overwrites an earlier
     * pending one.
     */
    fun callbackLocationIfNeeded(callbackIndex: Int, callbackSource: Int)
    {
        if (latLngDouble != null)
        {
            setLocationToJs(callbackSource, callbackIndex)
        }
        else
            jsCallbackInfo = callbackIndex to callbackSource
    }
    fun loadUrl(url: String)
    {
        var u = ""
        if (url.contains("?"))
        {
            u = if (TextUtils.isEmpty(urlParams))
                url + "&t=" + System.currentTimeMillis()
            else
                "$url&$urlParams"
        }
        else
        {
            u = if (TextUtils.isEmpty(urlParams))
                url + "?t=" + System.currentTimeMillis()
            else
                "$url?$urlParams"
        }
        realLoadUrl = u
        mWebView.post {
            mWebView.loadUrl(u)
        }
    }
    /**
     * The timestamp query makes each request a distinct URL. The whole body is read as text. Any
     * exception yields "", and the connection is closed in every case.
     */
    private fun getIndexUrl(): String
    {
        var http: HttpURLConnection? = null
        var ret = ""
        try
        {
            val mUrl = urlString + "?t=" + System.currentTimeMillis()
            val url = URL(mUrl)
            http = url.openConnection() as HttpURLConnection
            http.connect()
            ret = http.getInputStream().use{ it.bufferedReader().readText() }
            Log.i(TAG, ret)

            return ret
        }
        catch (e: Exception)
        {
            e.printStackTrace()
        }
        finally
        {
            http?.disconnect()
        }
        Log.i(TAG, "")
        return ""
    }
    /**
     * Compares the remote integer "v" with the installed version from `DeviceId.getAppver`. For
     * example, v=12 against an installed 11 shows the dialog, but only if "d" is non-empty. A
     * non-zero "force" marks the update as forced. The dialog is shown on the UI thread because
     * this runs on the config worker thread.
     */
    fun checkVersion(jo: JSONObject)
    {
        val v = jo.optInt("v", 0)
        val ver = DeviceId.getAppver(mCtx)
        if (v > ver)
        {
            val downloadurl = jo.optString("d", "")

            val md5 = jo.optString("md5", "")
            val msg = jo.optString("msg", null)
            val size = jo.optInt("size", 0)
            val force = jo.optInt("force", 0)
            if (!TextUtils.isEmpty(downloadurl))
            {
                runOnUiThread {
                    val dialogFragment =
                        UpdateTip(
                            downloadurl,
                            md5,
                            size,
                            v,
                            msg,
                            force != 0
                        )
                    dialogFragment.show(
                        supportFragmentManager,
                        "updatetip"
                    )
                }
            }
        }
    }
    /**
     * Set once a settings screen for enabling location has been launched.
     */
    var isToOpenLocationService = false

    /**
     * With location services off, it offers the location settings screen, falls back to general
     * settings if that screen cannot start, and returns without locating. If a client already
     * exists, it only requests another fix when none has arrived yet. Otherwise it creates,
     * configures and starts the client once.
     */
    @NeedsPermission(Manifest.permission.ACCESS_FINE_LOCATION)
    fun initLocationOption()
    {
        if (!SystemUtil.isLocServiceEnable(mCtx))
        {//如果定位服务未开启
            alert("您的定位服务未开启，无法使用定位功能,如需使用请点击‘去开启’按钮！", "提示") {
                positiveButton("去开启") {
                    val intent = Intent()
                    intent.action = Settings.ACTION_LOCATION_SOURCE_SETTINGS
                    try {
                        startActivity(intent)
                        isToOpenLocationService = true
                    } catch (e: Exception) {
                        intent.action = Settings.ACTION_SETTINGS
                        try {
                            startActivity(intent)
                            isToOpenLocationService = true
                        } catch (e: Exception) {
                            Toast.makeText(this@MainActivity, "无法打开设置页", Toast.LENGTH_SHORT).show()
                        }
                    }

                }
                negativeButton(android.R.string.cancel) { }
            }.show()
            return
        }
        if (locationClient != null)
        {
            if (latLngDouble == null)
            {
                locationClient!!.requestLocation()
            }
            return
        }
        //声明LocationClient类
        locationClient = LocationClient(applicationContext)
        val option = LocationClientOption()
        locationClient!!.registerLocationListener(object: BDAbstractLocationListener() {
            /**
             * 获取定位结果
             * @param location 包含位置信息的对象
             */
            override fun onReceiveLocation(location: BDLocation) {
                val locType = location.locType
                // Only these two result codes are accepted; any other result leaves the stored fix
                // unchanged.
                if (61 == locType || 161 == locType)
                {
                    val r = location.getRadius()
                    val ld = location.getLocationDescribe()
                    val latitude = location.getLatitude()
                    val longitude = location.getLongitude()
                    // The page receives the `transformGCJ2WGS` result, while latLng keeps string
                    // forms of the raw gcj02 values requested in the client options.
                    latLngDouble = SystemUtil.transformGCJ2WGS(latitude, longitude)
                    latLng = SystemUtil.convertLatLngToString(latitude) to SystemUtil.convertLatLngToString(longitude)
                    // A pending page request is answered once: its index is cleared to -1 before
                    // sending, so later fixes do not resend it. The source is kept.
                    if (jsCallbackInfo.first >= 0 && latLngDouble?.first != null && latLngDouble?.second != null)
                    {
                        val callbackIndex = jsCallbackInfo.first
                        jsCallbackInfo = -1 to jsCallbackInfo.second
                        setLocationToJs(jsCallbackInfo.second, callbackIndex)
                    }
                    Log.i(TAG, "$latitude $longitude $r $locType $ld")

                }
            }
        })
        // With a network connection, high-accuracy mode is used; without one, only the device's
        // own sensors are used.
        val networkAvailable = NetworkUtil.checkedNetWork(mCtx)
        if (networkAvailable)
        {
            option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy) //可选，默认高精度，设置定位模式，高精度，低功耗，仅设备
        }
        else
        {
            option.setLocationMode(LocationClientOption.LocationMode.Device_Sensors)
        }
        option.setCoorType("gcj02")
        option.setScanSpan(1000)
        option.setIsNeedAddress(false) //可选，设置是否需要地址信息，默认不需要
        option.setIsNeedLocationDescribe(false) //可选，设置是否需要地址描述
        option.setNeedDeviceDirect(false)
        option.setLocationNotify(true) //可选，设置是否当GPS有效时按照1S1次频率输出GPS结果，默认false
        option.setIgnoreKillProcess(true) //可选，定位SDK内部是一个service，并放到了独立进程。设置是否在stop的时候杀死这个进程，默认（建议）不杀死，即设置为false
        option.setIsNeedLocationDescribe(true) //可选，设置是否需要地址描述
        option.setIsNeedLocationPoiList(false) //可选，设置是否需要POI结果，可以在BDLocation.getPoiList()中获得
        option.SetIgnoreCacheException(true) //可选，设置定位同步调用是否需要捕获异常，默认为false
        option.setOpenGps(true) //可选，默认false,设置是否使用gps
        option.setIsNeedAltitude(false) //可选，设置是否需要高度信息，默认不需要，返回的定位结果中包含高度信息
        option.setOpenAutoNotifyMode() //可选，默认false，设置定位模式，打开自动模式，自动模式下开发者设置的回调次数，时间间隔，距离将会无效
        option.setOpenAutoNotifyMode(3000, 1, 1)
        locationClient!!.setLocOption(option)
        locationClient!!.start()
    }

    /**
     * Runs when the location permission is refused this time; it only shows a toast.
     */
    @OnPermissionDenied(Manifest.permission.ACCESS_FINE_LOCATION)
    fun onGpsDenied() {
        Toast.makeText(this, "暂无精确定位权限", Toast.LENGTH_SHORT).show()
    }

    /**
     * Once the user has blocked further prompts, the only way on is the app's permission settings
     * screen.
     */
    @OnNeverAskAgain(Manifest.permission.ACCESS_FINE_LOCATION)
    fun onGpsNeverAskAgain() {
        alert("您未开启定位权限,将无法使用定位功能！如果需要使用该功能请点击下方 '去开启' 按钮！", "提示") {
            positiveButton("去开启") {
                SystemUtil.goToPermissionSetting(mCtx)
            }
            negativeButton(android.R.string.cancel) { }
        }.show()
    }

    /**
     * The "request again" button continues the pending permission request through the generated
     * proceed call.
     */
    @OnShowRationale(Manifest.permission.ACCESS_FINE_LOCATION)
    fun onGpsShowRationale() {
        alert("未开启定位权限，无法使用定位功能！如需要使用，请点击‘再次申请’", "提示") {
            positiveButton("再次申请") {
                this@MainActivity.proceedInitLocationOptionPermissionRequest()
            }
            negativeButton("暂不开启") { }
        }.show()
    }

    /**
     * Creates a single GPSUtils lazily on the UI thread once permission is held.
     */
    @NeedsPermission(Manifest.permission.ACCESS_FINE_LOCATION)
    fun initGpsUtil()
    {
        runOnUiThread {
            if (mGpsUtils == null)
                mGpsUtils = GPSUtils(this)
        }
    }

    /**
     * When a base64 image is waiting in `JsInterface`, it is decoded on a worker thread, inserted
     * into the media store and offered through a share chooser. The stored string is cleared
     * afterwards, even when decoding fails, so the same image is not shared twice.
     */
    fun checkSdPermission() {
        if (!TextUtils.isEmpty(JsInterface.currShareBase64Str))
            Thread {
                Log.i(TAG, "thread start")
                val bm = Utils.base64ToBitmap(JsInterface.currShareBase64Str)
                Log.i(TAG, bm.toString())
                if (bm != null) {
                    val uri = Uri.parse(
                        MediaStore.Images.Media.insertImage(
                            contentResolver,
                            bm,
                            null,
                            null
                        )
                    )
                    val intent = Intent()
                    intent.action = Intent.ACTION_SEND
                    intent.putExtra(Intent.EXTRA_STREAM, uri)
                    intent.type = "image/*"
                    Log.i(TAG, uri.toString())
                    startActivity(Intent.createChooser(intent, "分享到"))
                }
                JsInterface.currShareBase64Str = ""
            }.start()

    }

    var mGpsUtils: GPSUtils? = null

    /**
     * Forwards the result to the overload generated by PermissionsDispatcher, which calls the
     * matching annotated handler.
     */
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // NOTE: delegate the permission handling to generated function
        onRequestPermissionsResult(requestCode, grantResults)
    }

    private var latLng: Pair<String, String>? = null
    /**
     * Null until the first accepted fix, and `callbackLocationIfNeeded` uses that null to decide
     * whether to defer.
     */
    private var latLngDouble: Pair<Double, Double>? = null
    /**
     * A first value below 0 means no page request is pending.
     */
    var jsCallbackInfo: Pair<Int, Int> = -1 to 0// callbackIndex to callbackSource

    /**
     * Sends the transformed fix as a quoted "lat,lng" string.
     */
    private fun setLocationToJs(callbackSource: Int, callbackIndex: Int) {
        mWebView.post {
            mWebView.loadUrl("javascript:callbackFromNative($callbackSource,$callbackIndex,'${latLngDouble?.first},${latLngDouble?.second}')")
        }
    }
    private var locationClient: LocationClient? = null

    /**
     * Stops the location client and undoes the EventManager registration made in `onCreate`.
     */
    override fun onDestroy() {
        super.onDestroy()
        locationClient?.stop()
        EventManager.unregister(this)
    }

    /**
     * Handles event code 0 with a payment confirmation dialog; both buttons reload the page, and a
     * new timestamp forces a fresh request.
     */
    override fun onEvent(code: Int, vararg args: Any?) {
        if (code == 0)
        {
            alert("检测到购买会员操作，请确认是否支付成功?", "提示") {
                positiveButton("已支付成功") {
                    loadUrl(url)
                    it.dismiss()
                }
                negativeButton("未支付") {
                    loadUrl(url)
                    it.dismiss()
                }
            }.show()
        }
    }

    /**
     * Subscribes this activity only to event code 0.
     */
    override fun listEvents(): IntArray {
        return intArrayOf(0)
    }
    override fun onPause() {
        super.onPause()
        mSensorManager.unregisterListener(mSensorListener)
    }
    /**
     * Both fields are lateinit, so this must run before `onResume` and `onPause` touch them.
     */
    private fun initSensorEvent() {
        mSensorManager = getSystemService(Context.SENSOR_SERVICE) as SensorManager
        mSensorListener = MySensorEventListener(this)
    }

    /**
     * 注册监听
     */
    private fun registerSensorListener() {
        // 加速度传感器
        val accelerometer =
            mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER)
        // 地磁场传感器
        val magnetic = mSensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD)
        // 方向传感器
        val orientation = mSensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION)

        // 旋转矢量传感器
        val rotationVector = mSensorManager.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR)

        // 注册监听
        mSensorManager.registerListener(
            mSensorListener, accelerometer,
            SensorManager.SENSOR_DELAY_UI
        )
        mSensorManager.registerListener(
            mSensorListener, magnetic,
            SensorManager.SENSOR_DELAY_UI
        )
        mSensorManager.registerListener(
            mSensorListener, orientation,
            SensorManager.SENSOR_DELAY_UI
        )
        mSensorManager.registerListener(mSensorListener, rotationVector,
            SensorManager.SENSOR_DELAY_UI)
    }

    /**
     * Readings are truncated to integers, and the page receives 180 minus the reading; a reading
     * of 30.7 becomes 30, which is sent as 150.
     */
    override fun onXmfChange(xmf: Float) {
        val userXmf = xmf.toInt()
        if(x != userXmf){
            // 网页使用的是 180 减去传感器角度
            x = 180 - userXmf
            Log.d(TAG, "MAPSENSOREVENT onXmfChange=$x")
            notifySensorToWebPage()

        }
    }

    /**
     * Sent unchanged after truncation, and only when the integer value changes.
     */
    override fun onYmfChange(ymf: Float) {
        val userYmf = ymf.toInt()
        if(y != userYmf){
            y = userYmf
            Log.d(TAG, "MAPSENSOREVENT onYmfChange=$y")
            notifySensorToWebPage()

        }
    }

    /**
     * Same handling as the y angle.
     */
    override fun onZmfChange(zmf: Float) {
        val userZmf = zmf.toInt()
        if(z != userZmf){
            z = userZmf
            Log.d(TAG, "MAPSENSOREVENT onZmfChange=$z")
            notifySensorToWebPage()
        }
    }

    /**
     * Tracked and logged but never sent to the page.
     */
    override fun onZOrientationChange(zOrientation: Float) {
        val userZOrientation = zOrientation.toInt()
        if(zz != userZOrientation){
            zz = userZOrientation
            Log.d(TAG, "MAPSENSOREVENT onZOrientationChange=$zz")
        }
    }



    /**
     * Source 3 with index -1 carries the angles as a quoted string such as '150,12,-4'.
     */
    private fun notifySensorToWebPage() {
        mWebView.post {
            mWebView.loadUrl("javascript:callbackFromNative(3,-1,'$x,$y,$z')")
        }
    }

    /**
     * resp is inserted without quotes, so it must already be a valid JavaScript expression, such
     * as the JSON built in the login result handler.
     */
    fun notifyGyRetToWebPage(action: Int, cbIndex: Int, resp: String) {
        mWebView.post {
            mWebView.loadUrl("javascript:callbackFromNative($action,$cbIndex,$resp)")
        }
    }

    private fun tipNoGpsPermission() {

    }

}
