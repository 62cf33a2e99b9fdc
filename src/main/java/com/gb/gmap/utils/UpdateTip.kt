package com.gb.gmap.utils

import android.app.AlertDialog
import android.app.Dialog
import android.os.Bundle
import android.os.CountDownTimer
import android.view.View
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.fragment.app.DialogFragment
import com.gb.gmap.GApplication
import com.gb.gmap.R

class UpdateTip(
    var downurl:String = "",
    var md5:String = "",
    var size:Int = 0,
    var version:Int = 0,
    var msg: String? = null,
    var isForce: Boolean = false
) :
    DialogFragment() {
    var tipView: RelativeLayout? = null
    var pb: ProgressBar? = null

    var pbnumber: TextView? = null
    var pbll: LinearLayout? = null
    var sureBtn: TextView? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Restored after rotation or process death through the empty constructor: take the update back.
        savedInstanceState?.let {
            downurl = it.getString("downurl", downurl)
            md5 = it.getString("md5", md5)
            size = it.getInt("size")
            version = it.getInt("version")
            msg = it.getString("msg")
            isForce = it.getBoolean("isForce")
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putString("downurl", downurl)
        outState.putString("md5", md5)
        outState.putInt("size", size)
        outState.putInt("version", version)
        outState.putString("msg", msg)
        outState.putBoolean("isForce", isForce)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val builder = AlertDialog.Builder(activity)
        // A forced update cannot be dismissed with back or an outside tap.
        isCancelable = !isForce
        val inflater = requireActivity().layoutInflater
        val view: View = inflater.inflate(R.layout.update_tip, null)
        tipView = view.findViewById(R.id.tipView)
        pb = view.findViewById(R.id.pb)
        pbnumber = view.findViewById(R.id.pbnumber)
        pbll = view.findViewById(R.id.pbll)
        // The progress panel stays hidden until the confirm button starts a download.
        pbll!!.visibility = View.GONE
        val tipmsg = view.findViewById<TextView>(R.id.msg)
        // Without a custom message, the default text embeds size as the package size in megabytes.
        tipmsg.text = msg ?: "发现新版本，纠正了一些错误，软件包大小$size M，强烈建议进行升级！"

        val cancel = view.findViewById<TextView>(R.id.cancel)
        cancel.setOnClickListener { if (isForce) {
            //强制更新时倒计时10秒后关闭
            cancel.isEnabled = false
            object : CountDownTimer(10000, 1000) {
                override fun onTick(millisUntilFinished: Long) {
                    // Integer division rounds down, so adding one shows the remaining seconds
                    // rounded up; 9400 ms left gives 9400/1000+1 = 10.
                    cancel.post { cancel.text = "${millisUntilFinished/1000+1}秒后关闭"  }

                }
                override fun onFinish() {
                    // If the fragment is already detached, activity is null and nothing is
                    // dismissed.
                    activity?.runOnUiThread {dismiss()}

                }
            }.start()
        } else {
            this.dismiss()
        }
        }
        sureBtn = view.findViewById(R.id.sure)
        sureBtn!!.setOnClickListener {
            toDown()
            // The user cannot dismiss the dialog while a download runs, even for an optional
            // update.
            isCancelable = false
            tipView!!.visibility = View.GONE
            pbll!!.visibility = View.VISIBLE
        }

        builder.setView(view)
        return builder.create()
    }
    private  fun toDown() {
        // The APK is named after the version in the activity's cache directory, so version 12
        // becomes V12.apk.
        val path ="${activity?.cacheDir?.absolutePath}/V$version.apk"

        Toast.makeText(activity, "正在后台下载...", Toast.LENGTH_LONG).show()

        Thread {
            // The callback reports 200 for success, 1 to 99 for a progress percentage and -100 for
            // failure; other values are ignored. It may run off the main thread, so every view
            // change is posted to the UI thread.
            DownloadFile.getInstance(GApplication.getApp()).downloadFile(downurl, path, md5, {
                if (it == 200) {
                    val app = GApplication.getApp()
                    app?.let {
                        Utils.installApk(path, it)

                    }
                    activity?.runOnUiThread {
                        dismiss()
                    }


                } else if (it in 1..99) {
                    activity?.runOnUiThread {
                        pb!!.progress = it
                        pbnumber!!.text = "$it%"
                    }
                }else if(it==-100){
                    activity?.runOnUiThread {
                        sureBtn!!.text="重试更新"
                        tipView!!.visibility = View.VISIBLE
                        pbll!!.visibility = View.GONE
                        Toast.makeText(activity, "下载失败，请重试！", Toast.LENGTH_LONG).show()
                    }

                }
            }, 3)
        }.start()

    }
}
