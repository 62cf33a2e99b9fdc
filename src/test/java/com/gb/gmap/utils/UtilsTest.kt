/*
 * Robolectric tests of the helpers in Utils and SystemUtil: a background download checked by MD5
 * that ends in an install intent, base64 decoded to a file and to a bitmap, dp converted to px,
 * and GCJ-02 coordinates converted back to WGS-84 only inside China.
 */
package com.gb.gmap.utils

import android.content.Intent
import android.graphics.Bitmap
import android.util.Base64
import com.gb.gmap.awaitMain
import com.gb.gmap.forgetFileProviderPaths
import java.io.ByteArrayOutputStream
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
class UtilsTest {
    @Before
    fun setUp() = forgetFileProviderPaths()

    private val app = RuntimeEnvironment.getApplication()

    @Test
    fun backgroundDownloadChecksMd5AndInstalls() {
        MockWebServer().use { server ->
            server.enqueue(MockResponse().setBody("apk-bytes"))
            // The last argument is the checksum, in lowercase hex, that the served body must match
            // before the install intent is started.
            Utils.toDownload(app, server.url("/a.apk").toString(), "a.apk", "5eabd6e40f5a6050aea5561ee6377d16")
            val install = awaitMain { shadowOf(app).nextStartedActivity }
            assertEquals(Intent.ACTION_VIEW, install.action)
            assertEquals("content://com.gb.gmap.provider/cache/a.apk", install.data.toString())
            assertEquals("apk-bytes", app.cacheDir.resolve("a.apk").readText())
        }
    }

    @Test
    fun base64BecomesFileAndBitmap() {
        val file = app.cacheDir.resolve("b.bin")
        // The bytes include -2 (0xFE) to show that negative byte values survive. NO_WRAP keeps
        // line breaks out of the encoded text.
        assertTrue(Utils.base64ToFile(Base64.encodeToString(byteArrayOf(1, -2, 127), Base64.NO_WRAP), file.path))
        assertArrayEquals(byteArrayOf(1, -2, 127), file.readBytes())

        val png = ByteArrayOutputStream()
        // A 3 by 2 PNG is encoded, so the decoded bitmap's size proves the decoding round trip.
        Bitmap.createBitmap(3, 2, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png)
        val bitmap = Utils.base64ToBitmap(Base64.encodeToString(png.toByteArray(), Base64.NO_WRAP))
        assertEquals(3 to 2, bitmap.width to bitmap.height)
    }

    @Test
    @Config(qualifiers = "xhdpi")
    fun dpBecomesPxByDensity() {
        // xhdpi has a density of 2, so 16 dp becomes 32 px.
        assertEquals(32f, Utils.dp2px(app, 16f), 0f)
    }

    @Test
    fun gcjOffsetIsRemovedOnlyInsideChina() {
        // Beijing: GCJ-02 lies about 0.0014 degrees north and 0.0062 degrees east of WGS-84
        val (lat, lng) = SystemUtil.transformGCJ2WGS(39.9100, 116.4037)
        assertEquals(39.9086, lat, 0.0002)
        assertEquals(116.3975, lng, 0.0002)
        // Comparing the Pair uses exact equality, so London's coordinates must come back
        // unchanged, bit for bit.
        assertEquals(51.5 to -0.12, SystemUtil.transformGCJ2WGS(51.5, -0.12))
    }
}
