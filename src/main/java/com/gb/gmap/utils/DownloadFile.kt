/*
 * Downloads a URL into a file on the caller's thread and reports progress and the outcome through
 * a LoadingListener. downloadFile repeats the whole transfer, overwriting the file each time, and
 * compares the result with an md5 when one is given. download streams the body and reports whole
 * percentages, and md5Of hashes the finished file. One instance, bound to the application context,
 * is shared through double-checked getInstance.
 */
package com.gb.gmap.utils

import android.content.Context
import java.io.File
import java.net.HttpURLConnection
import java.net.URL
import java.security.MessageDigest

class DownloadFile private constructor(val context: Context) {
    companion object {
        @Volatile
        private var instance: DownloadFile? = null

        fun getInstance(context: Context): DownloadFile =
            instance ?: synchronized(this) { instance ?: DownloadFile(context.applicationContext).also { instance = it } }
    }

    /**
     * Runs on the calling thread; a failed download or an md5 mismatch is tried again up to
     * retries times before -100 is reported.
     */
    fun downloadFile(url: String, path: String, md5: String, listener: LoadingListener, retries: Int) {
        // retries counts extra attempts: retries = 2 gives three downloads before -100 is
        // reported.
        repeat(retries + 1) {
            val done = try {
                // An empty md5 skips the check; otherwise the lowercase hex digest is compared
                // ignoring case. A non-200 response, an exception or a mismatch all count as a
                // failed attempt.
                download(url, File(path), listener) && (md5.isEmpty() || md5.equals(md5Of(File(path)), true))
            } catch (e: Exception) {
                e.printStackTrace()
                false
            }
            // Returning here after 200 skips the remaining attempts and the -100 report.
            if (done) return listener.onLoading(200)
        }
        listener.onLoading(-100)
    }

    private fun download(url: String, file: File, listener: LoadingListener): Boolean {
        val http = URL(url).openConnection() as HttpURLConnection
        try {
            if (http.responseCode != HttpURLConnection.HTTP_OK) return false
            val total = http.contentLengthLong
            var done = 0L
            var reported = 0
            // Creates any missing parent folders; outputStream then truncates the file on every
            // attempt.
            file.parentFile?.mkdirs()
            http.inputStream.use { input ->
                file.outputStream().use { output ->
                    val buffer = ByteArray(8192)
                    while (true) {
                        val n = input.read(buffer)
                        if (n < 0) break
                        output.write(buffer, 0, n)
                        done += n
                        // The percent is clamped to 1..99 so that only 200 means finished. With
                        // total 1000 and 250 bytes read it is 25. An unknown length gives 0, which
                        // never exceeds reported, so no progress is sent.
                        val percent = if (total > 0) (done * 100 / total).toInt().coerceIn(1, 99) else 0
                        if (percent > reported) {
                            reported = percent
                            listener.onLoading(percent)
                        }
                    }
                }
            }
            return true
        } finally {
            http.disconnect()
        }
    }

    private fun md5Of(file: File): String =
        MessageDigest.getInstance("MD5").digest(file.readBytes()).joinToString("") { "%02x".format(it) }
}
