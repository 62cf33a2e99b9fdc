/*
 * Builds one shared OkHttp client that adds a bearer token from stored preferences to each
 * request, then a Retrofit instance and Server API over it. The base URL starts as the default
 * plus "/api/". updateDomain rebuilds both Retrofit and apiService on a new root and hands that
 * Retrofit to the other Net, so callers must read apiService again after a change.
 */
package com.gb.gmap.net

import android.text.TextUtils
import com.gb.gmap.utils.PreferenceHelper.instance
import com.gb.gmap.utils.PreferenceHelper.jwtToken
import com.wellavia.getui.Net as GtNet
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

class Net {


    companion object {
        private val client: OkHttpClient = OkHttpClient.Builder()
                .addInterceptor { chain ->
                    val builder = chain.request().newBuilder()
                    // With no stored token the request goes out without an Authorization header.
                    if (!TextUtils.isEmpty(instance().jwtToken)) {
                        builder.header("Authorization", "Bearer ${instance().jwtToken}")
                    }
                    chain.proceed(builder.build())
                }
                .readTimeout(30, TimeUnit.SECONDS)
                .connectTimeout(30, TimeUnit.SECONDS)
                .build()
        /**
         * Declared after client because companion properties initialise in order.
         */
        var retrofit: Retrofit = Retrofit.Builder().baseUrl(getBaseUrl() + "/api/").client(client)
                .addConverterFactory(GsonConverterFactory.create())
                .build()
        var apiService: Server = retrofit.create(Server::class.java)


        fun updateDomain(sbu: String) {
            // Unlike the default, no "/api/" is appended, so sbu must carry the full prefix.
            retrofit = Retrofit.Builder().baseUrl("$sbu/").client(client)
                    .addConverterFactory(GsonConverterFactory.create())
                    .build()

            GtNet.retrofit = retrofit

            apiService = retrofit.create(Server::class.java)
        }

        private fun getBaseUrl(): String {
            return "https://map.example"
        }
    }

}

const val isLocalServer = false
const val testServer = ""
