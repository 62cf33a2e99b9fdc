/*
 * retrofit must be assigned before apiService runs, or lateinit access throws; each call builds a
 * new proxy.
 */
package com.wellavia.getui

import retrofit2.Retrofit

object Net {
    lateinit var retrofit: Retrofit
    fun apiService(): Server {
        return retrofit.create(Server::class.java)
    }
}
