/*
 * Exposes native features to the page as methods it can call from JavaScript. Each method either
 * hands work to MainActivity, usually through runOnUiThread because bridge calls arrive on another
 * thread, or talks to the WeChat SDK and the order API directly. Values that other classes read
 * later are kept in the companion object, where they do not depend on a bridge instance: the login
 * state, the image to share and the current one-tap action and callback index.
 */
package com.gb.gmap.utils

import android.util.Log
import android.webkit.JavascriptInterface
import com.gb.gmap.MainActivity
import com.gb.gmap.initGpsUtilWithPermissionCheck
import com.gb.gmap.initLocationOptionWithPermissionCheck
import com.gb.gmap.net.CreateOrderRequest
import com.gb.gmap.net.CreateOrderResponse
import com.gb.gmap.net.Net
import com.gb.gmap.utils.PreferenceHelper.jwtToken
import com.g.gysdk.GYResponse
import com.google.gson.Gson
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.modelpay.PayReq
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.wellavia.getui.DirectLoginActivity
import com.wellavia.getui.GeYanResult
import java.util.UUID
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * The page's bridge "gmaphost". Its calls arrive off the UI thread.
 */
class JsInterface(private val activity: MainActivity) {
    companion object {
        const val TAG = "JsInterface"
        const val WX_APP_ID = "YOUR_WX_APP_ID"

        /** The state of the last WeChat login request. */
        var state: String? = null
        var currShareBase64Str = ""
        private var geyanAction = 0
        private var geyanCallbackIndex = 0

        fun getGeyanAction() = geyanAction

        fun getGeyanCallbackIndex() = geyanCallbackIndex
    }

    /**
     * Created and registered with WX_APP_ID on first use, by wxLogin or a successful order.
     */
    private val wxApi: IWXAPI by lazy {
        WXAPIFactory.createWXAPI(activity, WX_APP_ID, false).apply { registerApp(WX_APP_ID) }
    }

    @JavascriptInterface
    fun pageLoaded() = activity.onPageLoaded()

    @JavascriptInterface
    fun getLocation(callbackIndex: Int, callbackSource: Int) = activity.runOnUiThread {
        // callbackLocationIfNeeded runs before the permission-checked location setup. The tests
        // expect a request made after a fix to be answered from that fix at once.
        activity.callbackLocationIfNeeded(callbackIndex, callbackSource)
        activity.initLocationOptionWithPermissionCheck()
    }

    @JavascriptInterface
    fun initGps() = activity.runOnUiThread { activity.initGpsUtilWithPermissionCheck() }

    @JavascriptInterface
    fun shareImage(base64: String) {
        // Kept in the companion because checkSdPermission takes no argument and the share goes on
        // from there.
        currShareBase64Str = base64
        activity.checkSdPermission()
    }

    @JavascriptInterface
    fun setToken(token: String) {
        // Stored under jwt_token in the gmap preferences through the PreferenceHelper extension
        // property.
        PreferenceHelper.instance().jwtToken = token
    }

    @JavascriptInterface
    fun wxLogin() {
        // A fresh random state is made for each request. WXEntryActivity stores the state that
        // comes back, and the tests expect an answer with a different state to be ignored.
        state = UUID.randomUUID().toString()
        wxApi.sendReq(SendAuth.Req().apply {
            scope = "snsapi_userinfo"
            // The qualified name is needed: inside apply, a bare state would mean the request's
            // own field.
            state = JsInterface.state
        })
    }

    @JavascriptInterface
    fun wxPay(vipid: Int, paytype: Int) {
        Net.apiService.createOrder(CreateOrderRequest(vipid, paytype)).enqueue(object : Callback<CreateOrderResponse> {
            override fun onResponse(call: Call<CreateOrderResponse>, response: Response<CreateOrderResponse>) {
                val body = response.body()
                // This covers both a missing body and a nonzero code, since null != 0. After this
                // check body is smart-cast to non-null.
                if (body?.code != 0) {
                    Log.e(TAG, "createOrder failed: ${body?.code} ${body?.message}")
                    return
                }
                val order = body.data
                wxApi.sendReq(PayReq().apply {
                    appId = order.wxappid
                    partnerId = order.partnerid
                    prepayId = order.prepayid
                    nonceStr = order.noncestr
                    timeStamp = order.timestamp
                    packageValue = order.`package`
                    sign = order.sign
                })
            }

            override fun onFailure(call: Call<CreateOrderResponse>, t: Throwable) {
                Log.e(TAG, "createOrder failed", t)
            }
        })
    }

    /**
     * One-tap login (isLogin) or phone binding; the result reaches the page as
     * callbackFromNative(action, callbackIndex, {json}).
     */
    @JavascriptInterface
    fun geyanLogin(action: Int, callbackIndex: Int, isLogin: Boolean, who: String, appid: String, ext: String,
                   slogan: String, loginBtnText: String) {
        // Saved in the companion so that getGeyanAction and getGeyanCallbackIndex report the
        // request in progress.
        geyanAction = action
        geyanCallbackIndex = callbackIndex
        // Sends the page a GeYanResult with false and the response message, or a null message when
        // there is no response.
        val fail = { resp: GYResponse? ->
            activity.notifyGyRetToWebPage(action, callbackIndex, Gson().toJson(GeYanResult(false, resp?.msg)))
        }
        // Three steps run in a chain: initialise the SDK, then preLogin(5000), then open
        // DirectLoginActivity. A failure in either of the first two ends the chain through fail.
        DirectLoginActivity.initGySdk(activity) { initOk, initResp ->
            if (!initOk) return@initGySdk fail(initResp)
            DirectLoginActivity.preLogin(5000) { ok, resp ->
                if (!ok) return@preLogin fail(resp)
                // The launcher is started on the UI thread rather than on the thread of the
                // preLogin callback.
                activity.runOnUiThread {
                    DirectLoginActivity.start(activity.directLoginActivityLauncher, activity, 0, slogan, loginBtnText,
                        who, appid, isLogin, ext)
                }
            }
        }
    }
}
