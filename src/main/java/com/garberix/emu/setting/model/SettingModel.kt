/*
 * Pairs a view contract that is itself a click listener, set up with a fragment and a skin-layout
 * flag, with a presenter that takes the view through init and forwards clicks to handleClick.
 */
package com.garberix.emu.setting.model

import android.support.v4.app.Fragment
import android.view.View

class SettingModel {
    //V
    interface Model : View.OnClickListener {
        fun init(fragment: Fragment,isSkinLayout:Boolean)
        fun getAlpha(): Float?
        fun startAnim()
    }

    interface Presenter {
        fun init(model: Model?)
        fun handleClick(v: View?)
    }
}
