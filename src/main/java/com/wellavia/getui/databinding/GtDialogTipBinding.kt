package com.wellavia.getui.databinding

import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import com.wellavia.getui.R

/**
 * View binding of layout gt_dialog_tip, written by hand as Maven does not generate it.
 */
class GtDialogTipBinding private constructor(val root: View) {
    val tipContent: TextView = root.findViewById(R.id.tipContent)
    val btnAgree: TextView = root.findViewById(R.id.btnAgree)
    val tipCloseBtn: TextView = root.findViewById(R.id.tipCloseBtn)

    companion object {
        fun inflate(inflater: LayoutInflater) = GtDialogTipBinding(inflater.inflate(R.layout.gt_dialog_tip, null, false))
    }
}
