// Stand-in for UltimateBarX (not served by any registry here): sets the window's status and
// navigation bar colour, light icons and fit on Android's own window API.
package com.zackratos.ultimatebarx.ultimatebarx

import android.app.Activity
import android.content.Context
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsControllerCompat
import com.zackratos.ultimatebarx.ultimatebarx.bean.BarBackground

class BarConfig {
    var fitWindow = true
    var light = false
    var background: BarBackground = BarBackground.newInstance()
}

fun Activity.statusBar(block: BarConfig.() -> Unit) {
    val config = BarConfig().apply(block)
    WindowCompat.setDecorFitsSystemWindows(window, config.fitWindow)
    window.statusBarColor = config.background.color
    WindowInsetsControllerCompat(window, window.decorView).isAppearanceLightStatusBars = config.light
}

fun Activity.navigationBar(block: BarConfig.() -> Unit) {
    val config = BarConfig().apply(block)
    WindowCompat.setDecorFitsSystemWindows(window, config.fitWindow)
    window.navigationBarColor = config.background.color
    WindowInsetsControllerCompat(window, window.decorView).isAppearanceLightNavigationBars = config.light
}

fun Context.getNavigationBarHeight(): Int {
    val id = resources.getIdentifier("navigation_bar_height", "dimen", "android")
    return if (id > 0) resources.getDimensionPixelSize(id) else 0
}
