/*
 * Retrofit interface whose two POST calls send the same request body and return a Call to execute
 * synchronously or enqueue.
 */
package com.wellavia.getui

import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.POST

interface Server {
    @POST("userCenter/loginByGetui")
    fun loginByGetui(@Body info: BindPhoneByGetuiRequest): Call<LoginResponse>

    @POST("userCenter/bindPhoneByGetui")
    fun bindPhoneByGetui(@Body info: BindPhoneByGetuiRequest): Call<BindResponse>
}
