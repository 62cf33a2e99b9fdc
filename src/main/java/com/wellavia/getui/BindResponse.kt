/*
 * Reply to bindPhoneByGetui; nullable data carries tmPn when present.
 */
package com.wellavia.getui

data class BindResponse(
    var code:Int,
    var message:String,
    var data:BindInfo?,
) {
    data class BindInfo(val tmPn:String)
}
