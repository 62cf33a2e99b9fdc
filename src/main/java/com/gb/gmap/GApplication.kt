/*
 * Stores the Application instance at onCreate so that getApp can return it anywhere afterwards.
 */
package com.gb.gmap

import android.app.Application

class GApplication : Application() {
    companion object {
        private lateinit var app: GApplication

        fun getApp(): GApplication = app
    }

    override fun onCreate() {
        super.onCreate()
        app = this
    }
}
