package com.garberix.control.guide

import android.app.Activity
import com.garberix.control.guide.core.Builder

/**
 * Entry to the first-run guide: NewbieGuide.with(activity).setLabel(..).addGuidePage(..).show().
 */
object NewbieGuide {

    /**
     * Each call gives a new Builder; nothing shows until show().
     */
    fun with(activity: Activity): Builder = Builder(activity)
}
