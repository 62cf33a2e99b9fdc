/*
 * Robolectric tests of MainActivity, driven through its views, its WebView shadow and the
 * JsInterface bridge. Most tests start the activity with launch, which serves ym.json from a
 * MockWebServer and waits for the page load. They then act as the page, the system or WeChat
 * would, and check the URL the WebView last loaded, the dialog or toast shown, or the activity
 * started. Many checks idle the main looper first because the code under test queues its work
 * there.
 */
package com.gb.gmap

import android.Manifest
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.hardware.Sensor
import android.hardware.SensorManager
import android.location.Location
import android.location.LocationManager
import android.provider.Settings
import android.util.Base64
import java.io.ByteArrayOutputStream
import android.net.ConnectivityManager
import android.net.Uri
import android.os.Looper
import android.view.KeyEvent
import android.view.View
import android.webkit.WebSettings
import android.widget.TextView
import com.gb.gmap.utils.JsInterface
import com.gb.gmap.wxapi.WXEntryActivity
import com.igexin.sdk.GTIntentService
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.wellavia.getui.push.WellaViaIntentService
import okhttp3.mockwebserver.MockWebServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.SensorEventBuilder
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowLocationManager
import org.robolectric.shadows.ShadowSensor
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    /**
     * JUnit builds a new test instance for each test, so each test gets its own server, which
     * tearDown shuts down.
     */
    private val server = MockWebServer()

    @After
    fun tearDown() = server.shutdown()

    /**
     * Binds the shared launch helper to this test's server.
     */
    private fun launch(config: String = "{}", intent: Intent = Intent(Intent.ACTION_MAIN)) = launch(server, config, intent)

    @Test
    fun startShowsVersionAndLoadsConfiguredPage() {
        // Given 128 in v, the version label shows V1.2.8, and the page from i is loaded with a t
        // parameter.
        val activity = launch("""{"i":"https://page.example/index.html","v":128,"d":"https://page.example/a.apk"}""").get()
        assertNull(activity.supportFragmentManager.findFragmentByTag("updatetip"))
        assertEquals("V1.2.8", activity.findViewById<TextView>(R.id.versionName).text.toString())
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.splash).visibility)
        assertEquals(View.GONE, activity.optLay.visibility)
        // The configured URL gets a t query parameter of digits appended.
        assertTrue(loaded(activity)!!.matches(Regex("""https://page\.example/index\.html\?t=\d+""")))
        val settings = (activity.mWebView.view as android.webkit.WebView).settings
        // The WebView must refuse to mix http content into the page.
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, settings.mixedContentMode)
    }

    @Test
    fun noNetworkShowsRetryPanelAndRetryLoadsOnceBack() {
        // The real network info is kept so it can be restored after starting offline.
        val manager = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager::class.java)
        val network = manager.activeNetworkInfo
        val cm = shadowOf(manager)
        cm.setActiveNetworkInfo(null)
        // Built without launch, because launch waits for a page load that this start must not
        // make.
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        assertEquals(View.VISIBLE, activity.optLay.visibility)

        cm.setActiveNetworkInfo(network)
        // The retry fetches the config again, so a fresh answer is queued and urlString is pointed
        // at the server before nonetrefresh.
        serveConfig(server, activity, "{}")
        activity.nonetrefresh(activity.optLay)
        awaitLoad(activity)
        assertEquals(View.GONE, activity.optLay.visibility)
        assertTrue(loaded(activity)!!.startsWith("https://app.example/?t="))
    }

    @Test
    fun mainPageErrorShowsRetryPanel() {
        val activity = launch().get()
        // Only an error for realLoadUrl itself shows the retry panel; a failing resource at
        // another URL leaves it hidden.
        activity.mWebView.webViewClient.onReceivedError(activity.mWebView, -2, "offline", "https://other.example/x.png")
        assertEquals(View.GONE, activity.optLay.visibility)
        activity.mWebView.webViewClient.onReceivedError(activity.mWebView, -2, "offline", activity.realLoadUrl)
        assertEquals(View.VISIBLE, activity.optLay.visibility)
    }

    @Test
    fun deepLinkQueryIsAddedToPageUrl() {
        // The deep link's query is added to the configured URL with &.
        val controller = launch("""{"i":"https://page.example/?from=cfg"}""",
            Intent(Intent.ACTION_VIEW, Uri.parse("gmap://open?poi=12")))
        assertEquals("https://page.example/?from=cfg&poi=12", loaded(controller.get()))

        // A later deep link through onNewIntent replaces the earlier query: poi=34 takes the place
        // of poi=12 instead of being added after it.
        controller.newIntent(Intent(Intent.ACTION_VIEW, Uri.parse("gmap://open?poi=34")))
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("https://page.example/?from=cfg&poi=34", loaded(controller.get()))
    }

    @Test
    fun backGoesBackInHistoryElseAsksForSecondPress() {
        val activity = launch().get()
        // With no history, back returns false and shows a toast instead of leaving at once.
        assertFalse(activity.onKeyDown(KeyEvent.KEYCODE_BACK, null))
        assertEquals("再按一次退出", ShadowToast.getTextOfLatestToast())

        val web = shadowOf(activity.mWebView.view as android.webkit.WebView)
        // With two history entries, back goes to the previous one and returns true.
        web.pushEntryToHistory("https://app.example/a")
        web.pushEntryToHistory("https://app.example/b")
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, null))
        assertEquals("https://app.example/a", activity.mWebView.url)
    }

    @Test
    fun bridgePageLoadedHidesSplash() {
        val activity = launch().get()
        // Called directly, as the page would call it; idle then runs whatever was queued on the
        // main looper before the check.
        JsInterface(activity).pageLoaded()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(View.GONE, activity.findViewById<View>(R.id.splash).visibility)
    }

    /**
     * A GPS fix with the current time and 5 metres accuracy.
     */
    private fun fix(lat: Double, lng: Double) = Location(LocationManager.GPS_PROVIDER).apply {
        latitude = lat
        longitude = lng
        accuracy = 5f
        time = System.currentTimeMillis()
    }

    /** Location permission granted, with the location service on or off. */
    private fun locationService(on: Boolean): ShadowLocationManager {
        val app = RuntimeEnvironment.getApplication()
        // The permission is granted to the application, so later permission checks by the activity
        // succeed.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        val lm = shadowOf(app.getSystemService(LocationManager::class.java))
        lm.setProviderEnabled(LocationManager.GPS_PROVIDER, on)
        lm.setProviderEnabled(LocationManager.NETWORK_PROVIDER, on)
        return lm
    }

    @Test
    fun locationReachesPageBeforeAndAfterFirstFix() {
        val lm = locationService(on = true)
        val activity = launch().get()
        val bridge = JsInterface(activity)

        // Before any fix nothing is sent, so the last load is still the page and not a javascript:
        // call.
        bridge.getLocation(5, 2)
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(loaded(activity)!!.startsWith("javascript:"))

        // After a fix the reply is callbackFromNative(source, index, 'lat,lng'), so getLocation(5,
        // 2) yields (2,5,'51.5,-0.12').
        lm.simulateLocation(fix(51.5, -0.12))
        bridge.getLocation(5, 2)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("javascript:callbackFromNative(2,5,'51.5,-0.12')", loaded(activity))

        // A later request is answered from the same fix with its own index and source.
        bridge.getLocation(6, 1)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("javascript:callbackFromNative(1,6,'51.5,-0.12')", loaded(activity))
    }

    @Test
    fun locationUpdatesEndWithActivity() {
        val lm = locationService(on = true)
        val controller = launch()
        // Requesting a location registers listeners, and destroying the activity must remove every
        // one of them.
        JsInterface(controller.get()).getLocation(0, 2)
        assertFalse(lm.getLocationUpdateListeners().isEmpty())
        // pause, stop and destroy run in lifecycle order; removal may happen at any of them.
        controller.pause().stop().destroy()
        assertTrue(lm.getLocationUpdateListeners().isEmpty())
    }

    @Test
    fun locationServiceOffAsksToOpenSettings() {
        // With both providers off, the dialog's positive button must open the system location
        // settings.
        locationService(on = false)
        val activity = launch().get()
        JsInterface(activity).getLocation(0, 2)
        val dialog = ShadowAlertDialog.getLatestAlertDialog()
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(activity).nextStartedActivity.action)
    }

    @Test
    fun locationPermissionNeverGrantedLeadsToAppSettings() {
        val activity = launch().get()
        // No permission is granted, so the bridge call must request ACCESS_FINE_LOCATION.
        JsInterface(activity).getLocation(0, 2)
        val request = shadowOf(activity).lastRequestedPermission
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, request.requestedPermissions[0])

        // After the denial a dialog appears whose positive button leads to this app's details
        // page.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
            intArrayOf(PackageManager.PERMISSION_DENIED))
        // Earlier started activities are cleared, so nextStartedActivity is the one the button
        // starts.
        shadowOf(activity).clearNextStartedActivities()
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(activity).nextStartedActivity.action)
    }

    @Test
    fun gpsHelperIsMadeOnceBehindPermission() {
        val activity = launch().get()
        // Without permission initGps creates no helper.
        JsInterface(activity).initGps()
        assertNull(activity.mGpsUtils)

        // Once permission is granted, the first call creates the helper.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        JsInterface(activity).initGps()
        val gps = activity.mGpsUtils
        // A second call must keep the same instance rather than register another.
        JsInterface(activity).initGps()
        assertSame(gps, activity.mGpsUtils)
        assertNotNull(gps)
    }

    @Test
    fun sharedImageGoesToChooser() {
        val activity = launch().get()
        // A real 4x4 PNG, Base64-encoded without line breaks, as the page would send it.
        val png = ByteArrayOutputStream().also {
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it)
        }
        JsInterface(activity).shareImage(Base64.encodeToString(png.toByteArray(), Base64.NO_WRAP))
        // The chooser starts only after queued work runs, so awaitMain polls until an activity has
        // been started.
        val started = awaitMain { shadowOf(activity).nextStartedActivity }
        assertEquals(Intent.ACTION_CHOOSER, started.action)
        assertEquals("分享到", started.getStringExtra(Intent.EXTRA_TITLE))
        val share = started.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        assertEquals("image/*", share.type)
    }

    @Test
    fun orientationReachesPage() {
        // Both sensors are added before launch so that they exist when the activity registers its
        // listeners.
        val sensors = shadowOf(RuntimeEnvironment.getApplication().getSystemService(SensorManager::class.java))
        val accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER)
        val magnetic = ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD)
        sensors.addSensor(accelerometer)
        sensors.addSensor(magnetic)
        // Both readings are needed before any orientation is produced, so the accelerometer event
        // alone must send nothing.
        val activity = launch().get()

        // top edge raised about 35 degrees, pointing east
        sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(accelerometer)
            .setValues(floatArrayOf(0f, 5.6f, 8.05f)).build())
        sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(magnetic)
            .setValues(floatArrayOf(-20f, 0f, -40f)).build())
        shadowOf(Looper.getMainLooper()).idle()
        // No bridge call comes first: the sensor readings alone produce a reply with source 3 and
        // index -1, carrying three whole numbers.
        assertEquals("javascript:callbackFromNative(3,-1,'214,0,41')", loaded(activity))
    }

    /**
     * Plays WeChat's reply through a real WXEntryActivity, which must store it in preferences and
     * finish.
     */
    private fun answerWeChat(errCode: Int, state: String?) {
        val entry = Robolectric.buildActivity(WXEntryActivity::class.java).create().get()
        entry.onResp(SendAuth.Resp().also {
            it.errCode = errCode
            it.state = state
            it.code = "WXCODE"
        })
        assertTrue(entry.isFinishing)
    }

    @Test
    fun weChatLoginReloadsPageWithCodeOnce() {
        val controller = launch()
        JsInterface(controller.get()).wxLogin()
        answerWeChat(0, JsInterface.state)
        // The stored answer is read on resume, so a pause and resume makes the activity act on it.
        controller.pause().resume()
        shadowOf(Looper.getMainLooper()).idle()
        val reload = loaded(controller.get())!!
        // The reload adds code, appid and hj=app to the page URL, followed by a new t value.
        assertTrue(reload, reload.contains("?t=") && reload.contains("&code=WXCODE&appid=YOUR_WX_APP_ID&hj=app&t="))

        // A second resume must not reload again, so each stored answer is used only once.
        controller.pause().resume()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(reload, loaded(controller.get()))
    }

    @Test
    fun weChatAnswerWithOtherStateOrErrorIsIgnored() {
        val controller = launch()
        val page = loaded(controller.get())
        JsInterface(controller.get()).wxLogin()
        // A forged state with errCode 0, and the real state with errCode -2, must each leave the
        // page unchanged.
        for ((errCode, state) in listOf(0 to "forged", -2 to JsInterface.state)) {
            answerWeChat(errCode, state)
            controller.pause().resume()
            shadowOf(Looper.getMainLooper()).idle()
            assertEquals(page, loaded(controller.get()))
        }
    }

    @Test
    fun purchasePushAsksAndReloadsPage() {
        val activity = launch().get()
        val page = loaded(activity)
        // Type 1 is sent first and type 0 second, so any dialog seen after the loop can only come
        // from type 0. Each payload passes through the push intent service, as a real push would.
        for (type in listOf(1, 0)) {
            val push = Intent().putExtra(GTIntentService.EXTRA_PAYLOAD, """{"msgType":$type,"detail":"vip"}""".toByteArray())
            Robolectric.buildService(WellaViaIntentService::class.java, push).create().startCommand(0, 1)
            shadowOf(Looper.getMainLooper()).idle()
            // Type 1 must show no dialog, and type 0 must show the payment confirmation.
            assertEquals(type == 0, ShadowAlertDialog.getLatestAlertDialog() != null)
        }
        val dialog = ShadowAlertDialog.getLatestAlertDialog()
        assertEquals("检测到购买会员操作，请确认是否支付成功?", shadowOf(dialog).message.toString())

        // Confirming closes the dialog and reloads the default page under a new t.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(dialog.isShowing)
        assertTrue(loaded(activity) != page && loaded(activity)!!.startsWith("https://app.example/?t="))
    }

    @Test
    fun earthstaticRequestsAreAnsweredFromAssets() {
        val activity = launch().get()
        val client = activity.mWebView.webViewClient
        // Paths under earthstatic are answered from the app's assets, with .js served as
        // text/javascript.
        val js = client.shouldInterceptRequest(activity.mWebView, "https://app.example/earthstatic/app.js")!!
        assertEquals("text/javascript", js.mimeType)
        assertEquals("console.log('earth');\n", js.data.bufferedReader().readText())
        // A missing asset returns null, which lets the WebView load the request itself.
        assertNull(client.shouldInterceptRequest(activity.mWebView, "https://app.example/earthstatic/none.css"))
        // The query string is ignored when looking up the asset, so app.js?v=2 finds app.js.
        val versioned = client.shouldInterceptRequest(activity.mWebView, "https://app.example/earthstatic/app.js?v=2")!!
        assertEquals("text/javascript", versioned.mimeType)
    }
}
