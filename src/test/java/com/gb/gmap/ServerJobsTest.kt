/*
 * Robolectric tests that run MainActivity against a MockWebServer and check three server-driven
 * jobs: the update dialog with its download, MD5 check and install intent; one-tap login or phone
 * binding passed from the JavaScript bridge to DirectLoginActivity and back to the page; and
 * WeChat pay order creation. Each test queues its server answers before the action that fetches
 * them, and MockWebServer serves queued answers in order. The tests wait on the main thread
 * through awaitMain, whose blocks here return null until their condition holds. They then assert
 * on started intents, dialog views, the cache file or the page's callback URL.
 */
package com.gb.gmap

import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.os.Bundle
import android.os.Looper
import android.view.MotionEvent
import android.view.View
import android.widget.Button
import android.widget.TextView
import com.gb.gmap.utils.JsInterface
import com.gb.gmap.utils.UpdateTip
import com.wellavia.getui.DirectLoginActivity
import java.security.MessageDigest
import java.time.Duration
import java.util.concurrent.TimeUnit
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class ServerJobsTest {
    @Before
    fun setUp() = forgetFileProviderPaths()

    /**
     * JUnit makes a new test-class instance for each test method, so every test gets its own
     * server, and tearDown shuts it down afterwards.
     */
    private val server = MockWebServer()
    /**
     * The body is not a real package; only its bytes matter, for the MD5 check and the cached
     * file's contents.
     */
    private val apk = "PK-not-really-an-apk"
    /**
     * Uppercase hex with two digits per byte (a byte 0x0a becomes "0A"), so the config carries the
     * checksum the download has to match.
     */
    private val apkMd5 = MessageDigest.getInstance("MD5").digest(apk.toByteArray()).joinToString("") { "%02X".format(it) }

    @After
    fun tearDown() = server.shutdown()

    /**
     * The message is added only when given: updateConfig(1) ends in "force":1}, and
     * updateConfig(0, "修复定位") ends in "force":0,"msg":"修复定位"}. The message is spliced in raw, so
     * it must not contain quotes or backslashes.
     */
    private fun updateConfig(force: Int, msg: String? = null) =
        """{"v":999,"d":"${server.url("/V999.apk")}","md5":"$apkMd5","size":5,"force":$force${msg?.let { ",\"msg\":\"$it\"" } ?: ""}}"""

    /**
     * The fragment is looked up by its tag; the cast throws if no update tip is shown.
     */
    private fun updateTip(main: MainActivity) = main.supportFragmentManager.findFragmentByTag("updatetip") as UpdateTip

    @Test
    fun updateConfirmedDownloadsChecksAndInstalls() {
        val main = launch(server, updateConfig(0, "修复定位")).get()
        // This is queued after launch but before the click, so the download request that the click
        // starts gets the fake package.
        server.enqueue(MockResponse().setBody(apk))
        val tip = updateTip(main)
        assertTrue(tip.isCancelable)
        assertEquals("修复定位", tip.dialog!!.findViewById<TextView>(R.id.msg).text.toString())

        tip.dialog!!.findViewById<TextView>(R.id.sure).performClick()
        // The install intent comes from the background download, so the test polls until
        // Robolectric has recorded a started activity.
        val install = awaitMain { shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity }
        assertEquals("application/vnd.android.package-archive", install.type)
        assertEquals("content://com.gb.gmap.provider/cache/V999.apk", install.data.toString())
        assertEquals(apk, main.cacheDir.resolve("V999.apk").readText())
        // The dialog is only expected to go away once the install has started.
        awaitMain { (tip.dialog == null).takeIf { it } }
    }

    @Test
    fun forcedUpdateCannotBeCancelledAndClosesAfterCountdown() {
        // force 1 with no msg gives the built-in text, which shows the config's size of 5 as "5
        // M".
        val tip = updateTip(launch(server, updateConfig(1)).get())
        assertFalse(tip.isCancelable)
        val dialog = tip.dialog!!
        assertEquals("发现新版本，纠正了一些错误，软件包大小5 M，强烈建议进行升级！", dialog.findViewById<TextView>(R.id.msg).text.toString())
        val cancel = dialog.findViewById<TextView>(R.id.cancel)
        tap(cancel)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5))
        // The readings fit a count of 11 minus the seconds since the first tap: 6 after 5 s, 5
        // after 6 s, and closed by 11 s. The second tap does not restart the count.
        assertEquals("6秒后关闭", cancel.text.toString())
        assertTrue(dialog.isShowing)
        tap(cancel)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertEquals("5秒后关闭", cancel.text.toString())
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5))
        assertFalse(dialog.isShowing)
        // Idling past the close lets any tick that is still posted run against the dismissed
        // dialog.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5))
    }

    /**
     * Sends a down and then an up through dispatchTouchEvent, so touch listeners on the view see
     * both events, which performClick would skip. The looper is idled after each event so that
     * work posted in response runs before the next event.
     */
    private fun tap(view: View) = listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP).forEach {
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, it, 1f, 1f, 0))
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun updateTipSurvivesRecreationWhileDownloadGoesOn() {
        val controller = launch(server, updateConfig(1, "修复定位"))
        // At 4 bytes per 100 ms, the 20-byte body takes about 500 ms, so the download is still
        // running when the activity is recreated.
        server.enqueue(MockResponse().setBody(apk).throttleBody(4, 100, TimeUnit.MILLISECONDS))
        updateTip(controller.get()).dialog!!.findViewById<TextView>(R.id.sure).performClick()
        controller.recreate()
        // The tip is fetched again from the new activity; it must keep force's non-cancelable
        // state and the message.
        val tip = updateTip(controller.get())
        assertFalse(tip.isCancelable)
        assertEquals("修复定位", tip.dialog!!.findViewById<TextView>(R.id.msg).text.toString())
        val install = awaitMain { shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity }
        assertEquals("content://com.gb.gmap.provider/cache/V999.apk", install.data.toString())
    }

    @Test
    fun corruptDownloadIsRetriedThenOffersRetry() {
        val main = launch(server, updateConfig(0)).get()
        // Each body's MD5 differs from apkMd5, so every download attempt fails the check.
        repeat(4) { server.enqueue(MockResponse().setBody("$apk-corrupt")) }
        val dialog = updateTip(main).dialog!!
        dialog.findViewById<TextView>(R.id.sure).performClick()
        awaitMain { dialog.findViewById<TextView>(R.id.sure).text.takeIf { it == "重试更新" } }
        // requestCount covers every request the server received during the test, which is one more
        // than the four bodies queued.
        assertEquals(5, server.requestCount)
        assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity)
    }

    /** Runs one-tap login or binding from the bridge to the page and gives the request the server saw. */
    private fun oneTap(isLogin: Boolean, answer: String): Pair<String, String> {
        // The request paths asserted below begin with /api/, the path given here as sbu.
        val main = launch(server, """{"sbu":"${server.url("/api")}"}""").get()
        server.enqueue(MockResponse().setBody(answer))
        // The 7 and 3 come back as the first two arguments of callbackFromNative. "2", "gt-app"
        // and "ext-1" must appear in the request body as who, appid and ext.
        JsInterface(main).geyanLogin(7, 3, isLogin, "2", "gt-app", "ext-1", "欢迎使用", "一键登录")
        val request = shadowOf(main).nextStartedActivityForResult
        // Robolectric only records the started activity, so the test builds DirectLoginActivity
        // itself from the recorded intent.
        val controller = Robolectric.buildActivity(DirectLoginActivity::class.java, request.intent).setup()
        val login = controller.get()
        assertEquals("138****0000", login.findViewById<TextView>(R.id.tvNumber).text.toString())
        assertEquals("欢迎使用", login.findViewById<TextView>(R.id.tvLogoText).text.toString())

        login.findViewById<Button>(R.id.btnLogin).performClick()
        // The login request is sent only after the agree button in the dialog that the login click
        // opens is pressed.
        ShadowDialog.getLatestDialog().findViewById<Button>(R.id.btnAgree).performClick()
        val recorded = server.takeRequest()
        // The block returns null until the login activity is finishing, which happens after the
        // server's answer is handled.
        awaitMain { login.isFinishing.takeIf { it } }
        // Robolectric does not pass results between activities, so the login activity's result
        // code and intent are handed to MainActivity by hand.
        shadowOf(main).receiveResult(request.intent, shadowOf(login).resultCode, shadowOf(login).resultIntent)
        shadowOf(Looper.getMainLooper()).idle()
        // Returns the request's path and body joined by a space, together with what loaded gives
        // for the page, which the tests expect to be the javascript: callback URL.
        return "${recorded.path} ${recorded.body.readUtf8()}" to loaded(main)!!
    }

    @Test
    fun oneTapLoginResultReachesPage() {
        // On login, data's pn, token and extras are passed through unchanged into the callback's
        // JSON.
        val (request, page) = oneTap(true, """{"code":0,"message":"ok","data":{"pn":"13800000000","token":"t1","extras":"e1"}}""")
        assertTrue(request, request.startsWith("/api/userCenter/loginByGetui "))
        assertTrue(request, request.contains(""""who":"2","appid":"gt-app","ext":"ext-1""""))
        assertEquals("""javascript:callbackFromNative(7,3,{"isSuccess":true,"code":0,"pn":"13800000000","token":"t1","extras":"e1"})""", page)
    }

    @Test
    fun oneTapBindGivesPhoneOnlyAndServerRefusalGivesFailure() {
        // On binding, data's tmPn becomes pn, and token and extras come back empty.
        val (request, page) = oneTap(false, """{"code":0,"message":"ok","data":{"tmPn":"13900000000"}}""")
        assertTrue(request, request.startsWith("/api/userCenter/bindPhoneByGetui "))
        assertEquals("""javascript:callbackFromNative(7,3,{"isSuccess":true,"code":0,"pn":"13900000000","token":"","extras":""})""", page)

        val (_, refused) = oneTap(false, """{"code":5,"message":"bound"}""")
        // A nonzero server code gives isSuccess false with empty fields, and the callback's code
        // is 0, not the server's 5.
        assertEquals("""javascript:callbackFromNative(7,3,{"isSuccess":false,"code":0,"pn":"","token":"","extras":""})""", refused)
    }

    @Test
    fun payCreatesOrderWithTokenAndAsksWeChatToPay() {
        // the WeChat app, as far as its SDK looks at it
        val weChat = ApplicationInfo().apply {
            packageName = "com.tencent.mm"
            metaData = Bundle().apply {
                putInt("com.tencent.mm.BuildInfo.OPEN_SDK_VERSION", 0x28000000)
                putString("com.tencent.mm.BuildInfo.OPEN_SDK_PAY_ENTRY_CLASSNAME", "com.tencent.mm.PayEntry")
            }
        }
        // Registers the package with Robolectric's package manager, so lookups for the WeChat app
        // find it.
        shadowOf(RuntimeEnvironment.getApplication().packageManager)
            .installPackage(PackageInfo().apply { packageName = "com.tencent.mm"; applicationInfo = weChat })
        val main = launch(server, """{"sbu":"${server.url("/api")}"}""").get()
        server.enqueue(MockResponse().setBody("""{"code":0,"message":"ok","data":{"wxappid":"wxa","noncestr":"n1",
            "timestamp":"1700000000","sign":"s1","partnerid":"p1","prepayid":"pp1","package":"Sign=WXPay"}}"""))
        val bridge = JsInterface(main)
        // The token set here has to come back as the Bearer Authorization header on createOrder.
        bridge.setToken("jwt-1")
        // The arguments 3 and 1 are sent as vipid and paytype.
        bridge.wxPay(3, 1)
        val order = server.takeRequest()
        assertEquals("/api/pay/createOrder", order.path)
        assertEquals("Bearer jwt-1", order.getHeader("Authorization"))
        assertTrue(order.body.readUtf8().contains(""""vipid":3,"paytype":1"""))
        val pay = awaitMain { shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity }
        assertEquals("com.tencent.mm", pay.component?.packageName)
        // The pay intent targets the WeChat package and carries prepayid from the order's answer.
        assertEquals("pp1", pay.getStringExtra("_wxapi_payreq_prepayid"))

        server.enqueue(MockResponse().setBody("""{"code":1,"message":"sold out"}"""))
        bridge.wxPay(4, 1)
        server.takeRequest()
        // takeRequest only shows that the order was sent. Sleeping gives the background call time
        // to get its answer and post to the main thread before idling, because no started activity
        // is expected that awaitMain could wait for.
        Thread.sleep(500)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity)
    }
}
