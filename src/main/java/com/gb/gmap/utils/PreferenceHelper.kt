/*
 * Wraps the private preferences file gmap. It holds get/set pairs for the WeChat login answer that
 * WXEntryActivity writes, and a jwtToken extension property for the page's token. Writes use
 * apply, so they update the in-memory values at once and reach disk in the background. A missing
 * state, code or token reads as null.
 */
package com.gb.gmap.utils

import android.content.Context
import android.content.SharedPreferences
import com.gb.gmap.GApplication

object PreferenceHelper {
    private const val WX_LOGIN_RET_CODE = "wx_login_ret_code"
    private const val WX_LOGIN_STATE = "wx_login_state"
    private const val WX_LOGIN_CODE = "wx_login_code"
    private const val JWT_TOKEN = "jwt_token"

    fun instance(): SharedPreferences =
        GApplication.getApp().getSharedPreferences("gmap", Context.MODE_PRIVATE)

    /**
     * -1 when no WeChat login answer is waiting.
     */
    fun getWxLoginRetCode(sp: SharedPreferences) = sp.getInt(WX_LOGIN_RET_CODE, -1)

    fun setWxLoginRetCode(sp: SharedPreferences, code: Int) = sp.edit().putInt(WX_LOGIN_RET_CODE, code).apply()

    fun getWxLoginState(sp: SharedPreferences) = sp.getString(WX_LOGIN_STATE, null)

    fun setWxLoginState(sp: SharedPreferences, state: String?) = sp.edit().putString(WX_LOGIN_STATE, state).apply()

    fun getWxLoginCode(sp: SharedPreferences) = sp.getString(WX_LOGIN_CODE, null)

    fun setWxLoginCode(sp: SharedPreferences, code: String?) = sp.edit().putString(WX_LOGIN_CODE, code).apply()

    /**
     * This is an extension on SharedPreferences, so it needs the receiver imported and an
     * instance(), as in instance().jwtToken.
     */
    var SharedPreferences.jwtToken: String?
        get() = getString(JWT_TOKEN, null)
        set(value) = edit().putString(JWT_TOKEN, value).apply()
}
