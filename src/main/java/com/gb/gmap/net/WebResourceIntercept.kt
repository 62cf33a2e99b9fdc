/*
 * Serves URLs containing "/earthstatic/" from the app's bundled assets. A caller checks
 * needIntercept, then getWebResourceResponseFromAsset turns the URL into an asset path and opens
 * it. It wraps the stream with UTF-8 and a MIME type chosen from the extension, and returns null
 * when the asset is missing.
 */
package com.gb.gmap.net

import com.gb.gmap.GApplication
import com.tencent.smtt.export.external.interfaces.WebResourceResponse
import java.io.IOException
import java.io.InputStream

object WebResourceIntercept {

    fun needIntercept(url: String): Boolean {
        // Matches anywhere in the URL, the query string included.
        return url.contains("/earthstatic/")

    }

    fun getWebResourceResponseFromAsset(url: String): WebResourceResponse? {
        val path = url.substringBefore('?')
        val assetPath = path.substring(path.indexOf("/earthstatic") + 1)
        var response: WebResourceResponse? = null
        try {
            val stream = GApplication.getApp().assets.open(assetPath)
            // Passes the query-free path so the extension match sees the real file ending.
            response = getUtf8EncodedWebResourceResponse(path, stream)
        } catch (e: IOException) {
            // asset not bundled: no local response
        }
        return response
    }

    private fun getUtf8EncodedWebResourceResponse(url: String, data: InputStream): WebResourceResponse {
        return WebResourceResponse(getMimeTypeByUrl(url), "UTF-8", data)
    }

    /**
     * Matches the end of the URL without its query, ignoring case; other endings yield "".
     */
    private fun getMimeTypeByUrl(url: String): String {
        var mimeType = ""
        if (url.endsWith(".js", true)) {
            mimeType = "text/javascript"
        } else if (url.endsWith(".jpg",true) || url.endsWith(".jpeg", true)) {
            mimeType = "image/jpeg"
        } else if (url.endsWith(".png",true)) {
            mimeType = "image/png"
        } else if (url.endsWith(".css",true)) {
            mimeType = "text/css"
        } else if (url.endsWith(".json",true)) {
            mimeType = "application/json"
        }
        return mimeType
    }
}
