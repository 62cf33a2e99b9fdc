/*
 * Payment order request body: two caller values plus four fixed fields.
 */
package com.gb.gmap.net

data class CreateOrderRequest(val vipid: Int, val paytype: Int) {
    val channel: String = "official"
    val appid:String = "YOUR_WECHAT_APP_ID"
    val payenv: Int = 1
    val payto: Int = 1
}
