package com.garberix.control.guide.listener

import android.view.View
import com.garberix.control.guide.core.Controller

/**
 * Called once a guide page's layout is inflated, before it shows, so the host can fill it in.
 */
interface OnLayoutInflatedListener {
    /**
     * The controller's remove() lets the host dismiss this page and go on to the next.
     */
    fun onLayoutInflated(view: View, controller: Controller?)
}
