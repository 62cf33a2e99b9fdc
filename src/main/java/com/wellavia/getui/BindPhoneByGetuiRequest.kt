/*
 * Body posted by both Server calls; who, appid and ext have defaults.
 */
package com.wellavia.getui

data class BindPhoneByGetuiRequest(
    val gyuid:String,
    val token:String,
    val who:String?="1",
    val appid:String?="YOUR_GETUI_APP_ID",
    var ext:String?=""
)
