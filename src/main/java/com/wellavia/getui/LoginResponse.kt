/*
 * Reply to loginByGetui; nullable data holds pn, token and extras.
 */
package com.wellavia.getui

data class LoginResponse(
    var code:Int,
    var message:String,
    var data:LoginInfo?,
) {
    data class LoginInfo(
        val pn:String,
        val token:String,
        val extras:String
    )
}
