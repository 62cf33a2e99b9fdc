// Stand-in for UltimateBarX's bar background (not served by any registry here): holds the bar colour.
package com.zackratos.ultimatebarx.ultimatebarx.bean

import android.graphics.Color

class BarBackground private constructor() {
    var color: Int = Color.TRANSPARENT
        private set

    fun setColor(color: Int): BarBackground = apply { this.color = color }

    companion object {
        @JvmStatic
        fun newInstance() = BarBackground()
    }
}
