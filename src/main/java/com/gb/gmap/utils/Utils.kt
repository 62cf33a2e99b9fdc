package com.gb.gmap.utils

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.util.Base64
import android.util.TypedValue
import android.widget.Toast
import androidx.core.content.FileProvider
import com.gb.gmap.GApplication
import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException

class Utils {
    companion object {
        fun toDownload(
            context: Context,
            downloadUrl: String,
            fileName: String,
            md5: String
        ) {


            // The file goes straight into the cache directory; for example, fileName "a.apk" gives
            // cacheDir plus "/a.apk". installApk later reads this same string.
            val destPath = context.cacheDir.absolutePath + "/" + fileName


            Toast.makeText(context, "正在后台下载...", Toast.LENGTH_LONG).show()

            Thread {
                DownloadFile.getInstance(GApplication.getApp())
                    .downloadFile(
                        downloadUrl,
                        destPath,
                        md5,
                        LoadingListener { status ->
                            // Install the package once the download reports success
                            if (status == 200) GApplication.getApp()?.let {
                                // The install uses the application instance as its Context, not
                                // the caller's context. If that instance is null, or the status is
                                // anything other than 200, the downloaded file is left as is.
                                installApk(
                                    destPath,
                                    it
                                )
                            }
                        },3
                    )
            }.start()
        }

        fun installApk(path: String, mCtx: Context) {
            val intent = Intent(Intent.ACTION_VIEW)
            // mCtx may be an application context rather than an Activity, and starting an activity
            // from a non-Activity context needs NEW_TASK.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            // This flag lets the installer read the content URI that this app's provider serves.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            val file = File(path)
            // The authority is the package name plus ".provider" and must match a declared
            // provider. getUriForFile throws IllegalArgumentException if the path is outside that
            // provider's configured paths.
            val contentUri = FileProvider.getUriForFile(
                mCtx,
                mCtx.getApplicationContext().getPackageName() + ".provider",
                file
            )

            intent.setDataAndType(contentUri, "application/vnd.android.package-archive")
            mCtx.startActivity(intent)
        }

        /**
         * Returns true once every decoded byte is written, and false if the file cannot be opened
         * or written. A decode failure on malformed Base64 is not caught here.
         */
        fun base64ToFile(base64Str: String?, path: String?): Boolean {
            val data = Base64.decode(base64Str, Base64.NO_WRAP)
            for (i in data.indices) {
                if (data[i] < 0) {
                    //调整异常数据
                    data[i] = (data[i] + 256).toByte()
                }
            }
            return try {
                // use closes the stream even when write or flush throws.
                FileOutputStream(path).use { os ->
                    os.write(data)
                    os.flush()
                }
                true
            } catch (e: FileNotFoundException) {
                e.printStackTrace()
                false
            } catch (e: IOException) {
                e.printStackTrace()
                false
            }
        }

        fun base64ToBitmap(base64Str: String): Bitmap {
            val data = Base64.decode(base64Str, Base64.NO_WRAP)
            for (i in data.indices) {
                if (data[i] < 0) {
                    //调整异常数据
                    data[i] = (data[i] + 256).toByte()
                }
            }
            return BitmapFactory.decodeByteArray(data, 0, data.size)
        }

        /**
         * For example, dipValue 10 on a screen with density 2.0 returns 20f.
         */
        fun dp2px(context: Context, dipValue: Float): Float {
            val m = context.resources.displayMetrics
            return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dipValue, m)
        }
    }
}
