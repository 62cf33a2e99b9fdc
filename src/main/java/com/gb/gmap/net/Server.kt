/*
 * Retrofit API with one POST call that creates a payment order.
 */
package com.gb.gmap.net

import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.POST

interface Server {
    @POST("pay/createOrder")
    fun createOrder(@Body info: CreateOrderRequest): Call<CreateOrderResponse>
}
