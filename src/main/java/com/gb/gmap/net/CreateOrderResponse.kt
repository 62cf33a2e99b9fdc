/*
 * Reply to an order request, with a code, message and order data.
 */
package com.gb.gmap.net

data class CreateOrderResponse(
        var code: Int,
        var message: String,
        var data: OrderData
)
