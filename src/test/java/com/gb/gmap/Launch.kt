package com.gb.gmap

import android.content.Intent
import android.os.Looper
import androidx.core.content.FileProvider
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

/** Starts MainActivity with its config ym.json served locally and waits for the page load. */
fun launch(server: MockWebServer, config: String = "{}", intent: Intent = Intent(Intent.ACTION_MAIN)): ActivityController<MainActivity> {
    val controller = Robolectric.buildActivity(MainActivity::class.java, intent)
    serveConfig(server, controller.get(), config)
    controller.setup()
    awaitLoad(controller.get())
    server.takeRequest()
    return controller
}

/** Points the activity's config URL at the local server, which answers it once with config. */
fun serveConfig(server: MockWebServer, activity: MainActivity, config: String) {
    server.enqueue(MockResponse().setBody(config))
    MainActivity::class.java.getDeclaredField("urlString").apply { isAccessible = true }
        .set(activity, server.url("/ym.json").toString())
}

fun awaitLoad(activity: MainActivity) = awaitMain { loaded(activity)?.takeIf { it == activity.realLoadUrl } }

fun loaded(activity: MainActivity) =
    shadowOf(activity.mWebView.view as android.webkit.WebView).lastLoadedUrl

/** Runs the main looper until check holds, for work that other threads hand to it. */
fun <T> awaitMain(check: () -> T?): T {
    val deadline = System.currentTimeMillis() + 10_000
    while (System.currentTimeMillis() < deadline) {
        shadowOf(Looper.getMainLooper()).idle()
        check()?.let { return it }
        Thread.sleep(20)
    }
    throw AssertionError("timed out")
}

/** FileProvider keeps the first test's data folder in a static cache; each test has its own. */
fun forgetFileProviderPaths() =
    (FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as MutableMap<*, *>).clear()
