package com.gb.gmap

import android.view.View
import android.widget.TextView
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/**
 * Starts the app as its launcher would, under Robolectric, and prints what the screen shows.
 * Not one of the tests: run it with `mvn -q test -Dtest=StartApp`.
 */
@RunWith(RobolectricTestRunner::class)
class StartApp {
    @Test
    fun start() {
        val app = RuntimeEnvironment.getApplication()
        val launcher = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        val activity = Robolectric.buildActivity(MainActivity::class.java, launcher).setup().get()
        if (activity.optLay.visibility != View.VISIBLE) awaitLoad(activity)
        fun shown(id: Int) = if (activity.findViewById<View>(id).visibility == View.VISIBLE) "shown" else "hidden"
        println("""
            |screen of ${activity.javaClass.name}
            |  version label: ${activity.findViewById<TextView>(R.id.versionName).text}
            |  splash: ${shown(R.id.splash)}
            |  opts (no network): ${shown(R.id.opts)}
            |  WebView loads: ${loaded(activity)}
            """.trimMargin())
    }
}
