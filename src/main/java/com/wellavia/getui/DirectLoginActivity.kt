/*
 * Runs a one-tap phone-number login or phone-binding screen on the GYManager SDK and returns the
 * outcome to the caller through an activity result. Callers run initGySdk and preLogin from the
 * companion first, then start, which packs the texts, the icon, the caller ids and the
 * login-or-bind flag into the intent. onCreate reads these back, and initConfig hands the views to
 * the SDK. When the SDK reports success, its token goes to doIt, which posts it with Retrofit to
 * the login or the bind endpoint, chosen by isLogin. On success it finishes with the phone number
 * in the result intent, and for login also a token and extras. An unchecked privacy box blocks the
 * login and opens a dialog whose agree button ticks the box and clicks the login button again.
 */
package com.wellavia.getui

import android.animation.ObjectAnimator
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.util.Log
import android.view.View
import android.view.Window
import android.view.animation.CycleInterpolator
import android.widget.TextView
import android.widget.Toast
import androidx.activity.result.ActivityResultLauncher
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import com.g.gysdk.EloginActivityParam
import com.g.gysdk.GYManager
import com.g.gysdk.GYResponse
import com.g.gysdk.GyCallBack
import com.githang.statusbar.StatusBarCompat
import com.wellavia.getui.databinding.GtActivityDirectLoginBinding
import com.wellavia.getui.databinding.GtDialogTipBinding
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class DirectLoginActivity : AppCompatActivity() {

    /**
     * Set in onCreate before any other method runs; the loading overlay, the SDK setup and the
     * dialog callbacks all reach the activity's views through it.
     */
    private lateinit var vb: GtActivityDirectLoginBinding

    /**
     * who and appid go unchanged into the request body; isLogin picks the endpoint and falls back
     * to false, meaning bind, when the extra is missing.
     */
    private var who: String? = null
    private var appid: String? = null
    private var isLogin = false

    /**
     * 必须在ui线程去使用
     */
    private fun showLoading(){
        // The empty listener makes the overlay consume taps, so the controls underneath cannot be
        // pressed while it is visible.
        vb.loading.visibility = View.VISIBLE
        vb.loading.setOnClickListener{}
    }
    /**
     * 此方法用户可切换到子线程使用
     */
    private fun hideLoading(){
        // Posting to the UI thread lets SDK callbacks call this as well as UI code.
        runOnUiThread {
            vb.loading.visibility = View.GONE
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Window features have to be requested before setContentView, so this comes first.
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE)
        //隐藏动作栏
        supportActionBar?.hide()
        //设置状态栏颜色、文字颜色
        StatusBarCompat.setStatusBarColor(this, resources.getColor(android.R.color.white), true)
        StatusBarCompat.setTranslucent(window, false)

        super.onCreate(savedInstanceState)

        vb = GtActivityDirectLoginBinding.inflate(layoutInflater)
        setContentView(vb.root)

        who = intent.extras?.getString(KEY_WHO)
        appid = intent.extras?.getString(KEY_GETUI_APPID)
        isLogin = intent.extras?.getBoolean(KEY_LOGIN_OR_BIND)?:false
        // 0 means no icon was passed, and the layout's default logo stays.
        val imgResId = intent.extras?.getInt(KEY_ICON_RES_ID)?:0
        if(imgResId!=0){
            vb.ivLogo.setImageDrawable(getDrawable(imgResId))
        }
        val slogan = intent.extras?.getString(KEY_SLOGAN_TEXT)
        if(!slogan.isNullOrEmpty()){
            vb.tvLogoText.text = slogan
        }
        val btnLoginText = intent.extras?.getString(KEY_LOGIN_BTN_TEXT)
        if(!btnLoginText.isNullOrEmpty()){
            vb.btnLogin.text = btnLoginText
        }

        //一键登录接入
        initConfig(vb)

        vb.tvOtherLogin.setOnClickListener{
            finish()
        }
    }

    private fun initConfig(vb:GtActivityDirectLoginBinding) {
        initPrivacyTextView(vb.tvPrivacy)

        // The SDK takes over these views: it fills in the number and the slogan and drives the
        // login button and the privacy checkbox.
        val eloginParam = EloginActivityParam()
            .setActivity(this)
            //必须设置。需要传入显示返回取号到的手机号码的TextView
            .setNumberTextview(vb.tvNumber)
            //必须设置。需要传入显示一键登录标语的TextView
            .setSloganTextview(vb.tvSlogan)
            //必须设置。需要传入显示执行一键登录的View,可以是按钮，可以是图片，可以是线性布局等等
            .setLoginButton(vb.btnLogin)
            //可选。需设置勾选隐私协议的CheckBox。如果不设置，SDK认为用户默认同意协议进入执行一键登录步骤
            .setPrivacyCheckbox(vb.cbPrivacy)
            //可选。需设置隐私协议的TextView。如果不设置，SDK会在页面自动显示隐私协议
            .setPrivacyTextview(vb.tvPrivacy)
            .setUiErrorListener { s ->
                Log.e(TAG, "一键登录UIErrorListener.onError:$s")
                // An SDK UI error opens the privacy tip only when the box is unchecked; any other
                // UI error is only logged.
                if (!vb.cbPrivacy.isChecked) {
                    showTipPrivacy()
                }
            }
            //可选。执行一键登录View的点击事件。如果已经设置了执行一键登录的View，需要处理点击事件时才需要设置该方法。
            .setLoginOnClickListener { view: View? ->
                Log.d(TAG, "一键登录按钮 onLoginClick:")

                // Throwing ends the handler before showLoading, so the overlay only appears once
                // the box is ticked.
                if (!vb.cbPrivacy.isChecked) {
                    throw IllegalStateException("请先仔细阅读协议并勾选，然后再点击登录")
                }
                showLoading()


            }

        // 5000 is passed as the SDK's timeout for this login, and the callback below receives the
        // outcome.
        GYManager.getInstance().eAccountLogin(eloginParam, 5000, object : GyCallBack {
            override fun onSuccess(o: GYResponse) {
                Log.d(TAG, "一键登录成功")
                try {
                    // Reads msg as JSON with data.token inside; a missing key throws, the loader
                    // is hidden and the screen stays open for another try.
                    val token =
                        JSONObject(o.msg).getJSONObject("data").getString("token")
                    doIt(o.gyuid, token)
                } catch (e: Exception) {
                    e.printStackTrace()
                    hideLoading()
                }
            }

            override fun onFailed(o: GYResponse) {
                try {
                    // If errorCode cannot be read, no toast appears, but the loader is still
                    // hidden and the activity finishes either way.
                    val errCode = JSONObject(o.msg).getInt("errorCode")
                    runOnUiThread {
                        Toast.makeText(this@DirectLoginActivity, "登录失败，请稍后重试[${errCode}]", Toast.LENGTH_LONG).show()
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }

                hideLoading()
                finish()

            }
        })
    }

    private fun doIt(gyuid:String, token: String) {
        // ext is forwarded as given, or null when the extra is absent.
        val ext = intent.extras?.getString(KEY_EXT)
        if(isLogin){
            // Both branches build the same request body; only the endpoint and the response type
            // differ.
            val req = BindPhoneByGetuiRequest(gyuid, token, who, appid, ext)
            Net.apiService().loginByGetui(req).enqueue(object :Callback<LoginResponse>{
                override fun onResponse(
                    call: Call<LoginResponse>,
                    response: Response<LoginResponse>
                ) {
                    response.body()?.let {
                        // code 0 counts as success, and data is then expected to be non-null.
                        if(it.code==0){
                            val r = it.data!!
                            // The launching intent is reused as the result, so the extras from
                            // start come back alongside phone, token and KEY_EXTRA; the caller
                            // sees result code 8081.
                            setResult(RESULT_CODE, intent.apply {
                                this.putExtra(KEY_PHONE, r.pn)
                                this.putExtra(KEY_TOKEN, r.token)
                                this.putExtra(KEY_EXTRA, r.extras)
                            })
                            finish()
                        }else{
                            runOnUiThread {
                                Toast.makeText(this@DirectLoginActivity, "登录失败，请稍后重试[${it.code}]", Toast.LENGTH_LONG).show()
                                finish()
                            }
                        }
                    }?:runOnUiThread {
                        Toast.makeText(this@DirectLoginActivity, "登录失败，请稍后重试[-9]", Toast.LENGTH_LONG).show()
                        finish()
                    }
                    Log.d(TAG, "登录 tmPn=${response.body()?.data?.pn}")
                }

                override fun onFailure(call: Call<LoginResponse>, t: Throwable) {
                    runOnUiThread {
                        // Network or conversion failures show the throwable's message, or -10 when
                        // it has none.
                        Toast.makeText(this@DirectLoginActivity, "登录失败，请稍后重试[${t.message?:"-10"}]", Toast.LENGTH_LONG).show()
                        finish()
                    }
                }
            })
        }else{
            val req = BindPhoneByGetuiRequest(gyuid, token, who, appid, ext)
            Net.apiService().bindPhoneByGetui(req).enqueue(object :Callback<BindResponse>{
                override fun onResponse(
                    call: Call<BindResponse>,
                    response: Response<BindResponse>
                ) {
                    response.body()?.let {
                        if(it.code==0){
                            val r = it.data!!
                            setResult(RESULT_CODE, intent.apply {
                                // The bind result carries only tmPn, stored under KEY_PHONE.
                                this.putExtra(KEY_PHONE, r.tmPn)
                            })
                            finish()
                        }else{
                            runOnUiThread {
                                Toast.makeText(this@DirectLoginActivity, "绑定失败，请稍后重试[${it.code}]", Toast.LENGTH_LONG).show()
                                finish()
                            }
                        }
                    }?:runOnUiThread {
                        Toast.makeText(this@DirectLoginActivity, "绑定失败，请稍后重试[-9]", Toast.LENGTH_LONG).show()
                        finish()
                    }
                    Log.d(TAG, "绑定成功 tmPn=${response.body()?.data?.tmPn}")
                }

                override fun onFailure(call: Call<BindResponse>, t: Throwable) {
                    runOnUiThread {
                        Toast.makeText(this@DirectLoginActivity, "绑定失败，请稍后重试[${t.message?:"-10"}]", Toast.LENGTH_LONG).show()
                        finish()
                    }
                }
            })
        }
    }


    //左右抖动隐私协议区域
    private fun shakeCbPrivacy() {
        runOnUiThread {
            val objectAnimator = ObjectAnimator.ofFloat(vb.privacyCl, View.TRANSLATION_X.name, 0f, 18f).apply {
                duration = 300
                interpolator = CycleInterpolator(4f)
            }
            objectAnimator.start()
        }
    }

    private fun initPrivacyTextView(textView: TextView) {
        //注意：需要先调用一键登录预取号方法，才能获取运营商返回的自定义协议信息，预取号的方法如下：
        //GYManager.getInstance().ePreLogin(timeout,callback);
        //预取号成功后，调用此方法初始化协议内容
        val result = GYManager.getInstance().preLoginResult
        // The SDK's prelogin result supplies the carrier's agreement name and URL, so this only
        // works after a successful ePreLogin.
        val agreement = result.privacyName
        val builder = SpannableStringBuilder()
        // The prefix 登录即认可 is five characters, so the agreement name starts at index 5. For a name
        // of 10 characters, the span covers indices 5 to 15, which is exactly the name.
        val str = "登录即认可" + result.privacyName + "并使用本机号码登录"
        builder.append(str)
        builder.setSpan(object : ClickableSpan() {
            override fun onClick(widget: View) {
                val intent =
                    Intent(Intent.ACTION_VIEW, Uri.parse(result.privacyUrl))
                startActivity(intent)
            }

            override fun updateDrawState(ds: TextPaint) {
                ds.color = getColor(R.color.getuisdk_colorAccent)
                ds.isUnderlineText = false
            }
        }, 5, agreement.length + 5, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        textView.text = builder
        // ClickableSpan only receives taps when the TextView uses LinkMovementMethod.
        textView.movementMethod = LinkMovementMethod.getInstance()
    }


    private fun showTipPrivacy() {
        // This local binding shadows the field vb, so the activity's own views are reached below
        // through this@DirectLoginActivity.
        val vb = GtDialogTipBinding.inflate(layoutInflater)
        initPrivacyTextView(vb.tipContent)
        val tipDialog = AlertDialog.Builder(this)
            .setView(vb.root)
            .setCancelable(false)
            .create()
        // The transparent window background lets the dialog layout's own background show.
        tipDialog.window?.setBackgroundDrawable(ColorDrawable(getColor(android.R.color.transparent)))

        vb.btnAgree.setOnClickListener {
            tipDialog.dismiss()
            this@DirectLoginActivity.vb.cbPrivacy.isChecked = true
            // performClick runs the SDK login handler again, now with the box ticked, so the login
            // goes ahead.
            this@DirectLoginActivity.vb.btnLogin.performClick()
        }
        vb.tipCloseBtn.setOnClickListener {
            tipDialog.dismiss()
        }
        tipDialog.show()
    }

    companion object {

        private const val TAG = "DirectLoginActivity"

        /**
         * Set by initGySdk; tip casts it to Activity, so initGySdk must be given an Activity
         * before tip runs.
         */
        var ctx: Context? = null

        private const val KEY_GETUI_APPID = "KEY_GETUI_APPID"

        private const val KEY_SLOGAN_TEXT = "KEY_SLOGAN_TEXT"
        private const val KEY_LOGIN_BTN_TEXT = "KEY_LOGIN_BTN_TEXT"

        private const val KEY_WHO = "KEY_WHO"

        private const val KEY_EXT = "KEY_EXT"
        const val KEY_EXTRA = "KEY_EXTRA"
        const val KEY_PHONE = "KEY_PHONE"
        const val KEY_TOKEN = "KEY_TOKEN"
        const val KEY_LOGIN_OR_BIND = "KEY_LOGIN_OR_BIND"

        private const val KEY_ICON_RES_ID = "KEY_ICON_RES_ID"

        /**
         * Used in place of RESULT_OK, so callers must compare the result code with 8081.
         */
        private const val RESULT_CODE = 8081

        fun tip(msg: String) {
            (ctx!! as Activity).runOnUiThread { Toast.makeText(ctx!!, msg, Toast.LENGTH_LONG).show() }
        }

        fun start(launcher: ActivityResultLauncher<Intent>, mCtx:Context,
                  iconResId: Int,
                  slogan: String,
                  loginBtnText: String,
                  who: String,
                  appid:String,
                  isLogin: Boolean,
                  ext:String){
            // onCreate reads these keys back, and doIt reads KEY_EXT later.
            val intent = Intent(mCtx, DirectLoginActivity::class.java).apply {
                putExtra(KEY_ICON_RES_ID,iconResId)
                putExtra(KEY_SLOGAN_TEXT,slogan)
                putExtra(KEY_LOGIN_BTN_TEXT,loginBtnText)
                putExtra(KEY_WHO,who)
                putExtra(KEY_GETUI_APPID,appid)
                putExtra(KEY_LOGIN_OR_BIND,isLogin)
                putExtra(KEY_EXT,ext)
            }
            launcher.launch(intent)
        }

        fun initGySdk(mCtx: Context, callback: ((suc: Boolean, resp: GYResponse?) -> Unit)?){

            ctx = mCtx
            // The SDK gets the application context, while ctx keeps the context that was passed
            // in.
            GYManager.getInstance().init(mCtx.applicationContext , object : GyCallBack {
                override fun onSuccess(o: GYResponse?) {
                    Log.d(TAG, "一键登录初始化成功: $o")
                    callback?.invoke(true, o)
                }

                override fun onFailed(o: GYResponse?) {
                    Log.d(TAG, "一键登录初始化失败: $o")
                    callback?.invoke(false, o)
                }
            })

            //设置sdk是否打印日志
            GYManager.getInstance().setDebug(false) //正式上线设置为false
        }

        var preLoginResponse: GYResponse? = null
        fun preLogin(preLoginTimeout:Int, callback: ((suc: Boolean, resp: GYResponse?) -> Unit)?) {
            // When the SDK still holds a valid pre-login result, no new request is made.
            // preLoginResponse is only set by a success here, so it is null if the valid result
            // came from elsewhere.
            if (GYManager.getInstance().isPreLoginResultValid) {
                callback?.invoke(true, preLoginResponse)
            } else {
                GYManager.getInstance().ePreLogin(preLoginTimeout, object : GyCallBack {
                    override fun onSuccess(o: GYResponse?) {
                        // Caches the successful response so a later call can return it while the
                        // SDK still reports its result valid.
                        preLoginResponse = o
                        callback?.invoke(true, o)
                        Log.d(TAG, "一键登录预取号成功: $o")
                    }

                    override fun onFailed(o: GYResponse?) {
                        callback?.invoke(false, o)
                        // On failure the callback runs first, and the tip toast then depends on
                        // ctx from initGySdk.
                        tip("预登录失败 ${o?.toString()}")
                    }
                })
            }
        }

    }

}
