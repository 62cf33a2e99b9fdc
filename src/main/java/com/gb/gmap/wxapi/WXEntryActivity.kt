/*
 * Receives WeChat's answer. onCreate passes the launching intent to the SDK, which calls back
 * onResp. For a login response the state, code and error code are written to preferences, and the
 * activity finishes in every case. When the SDK does not handle the intent, the activity finishes
 * at once.
 */
package com.gb.gmap.wxapi

import android.app.Activity
import android.os.Bundle
import com.gb.gmap.utils.JsInterface
import com.gb.gmap.utils.PreferenceHelper
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler
import com.tencent.mm.opensdk.openapi.WXAPIFactory

/**
 * WeChat answers a login here; MainActivity.onResume picks the stored answer up.
 */
class WXEntryActivity : Activity(), IWXAPIEventHandler {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (!WXAPIFactory.createWXAPI(this, JsInterface.WX_APP_ID, false).handleIntent(intent, this)) finish()
    }

    override fun onReq(req: BaseReq) {}

    override fun onResp(resp: BaseResp) {
        if (resp is SendAuth.Resp) {
            val sp = PreferenceHelper.instance()
            PreferenceHelper.setWxLoginState(sp, resp.state)
            PreferenceHelper.setWxLoginCode(sp, resp.code)
            PreferenceHelper.setWxLoginRetCode(sp, resp.errCode)
        }
        finish()
    }
}
