/*
 * Holds typed references to the views of the direct-login layout. inflate builds the view tree
 * without attaching it, and the constructor looks up each listed id in that tree once, when the
 * properties are initialised. Because the constructor is private, inflate is the only way to make
 * one.
 */
package com.wellavia.getui.databinding

import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView
import com.wellavia.getui.R

/**
 * View binding of layout gt_activity_direct_login, written by hand as Maven does not generate it.
 */
class GtActivityDirectLoginBinding private constructor(val root: View) {
    val loading: View = root.findViewById(R.id.loading)
    val ivLogo: ImageView = root.findViewById(R.id.ivLogo)
    val tvLogoText: TextView = root.findViewById(R.id.tvLogoText)
    val tvNumber: TextView = root.findViewById(R.id.tvNumber)
    val tvSlogan: TextView = root.findViewById(R.id.tvSlogan)
    val btnLogin: Button = root.findViewById(R.id.btnLogin)
    val cbPrivacy: CheckBox = root.findViewById(R.id.cbPrivacy)
    val tvPrivacy: TextView = root.findViewById(R.id.tvPrivacy)
    val privacyCl: View = root.findViewById(R.id.privacyCl)
    val tvOtherLogin: TextView = root.findViewById(R.id.tvOtherLogin)

    companion object {
        // With a null parent and attachToRoot false, the layout params of the layout's root are
        // not applied until the caller adds root somewhere.
        fun inflate(inflater: LayoutInflater) =
            GtActivityDirectLoginBinding(inflater.inflate(R.layout.gt_activity_direct_login, null, false))
    }
}
