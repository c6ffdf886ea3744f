package com.garberix.control.guide.core

import android.app.Activity
import com.garberix.control.guide.model.GuidePage

/**
 * Collects the settings of one guide; show() hands them to a Controller.
 */
class Builder(private val activity: Activity) {

    private var label: String = ""
    /**
     * Off by default: a guide shows only while its label has not been recorded.
     */
    private var alwaysShow = false
    private val pages = ArrayList<GuidePage>()

    /**
     * The guide is remembered as shown under this label.
     */
    fun setLabel(label: String): Builder {
        this.label = label
        return this
    }

    /**
     * true shows the guide every time, false only while its label has not been shown yet.
     */
    fun alwaysShow(alwaysShow: Boolean): Builder {
        this.alwaysShow = alwaysShow
        return this
    }

    /**
     * Pages are shown one after another in the order added.
     */
    fun addGuidePage(page: GuidePage): Builder {
        pages.add(page)
        return this
    }

    /**
     * Each call makes a new Controller; its show() runs before it is returned, so the guide may
     * already be showing or have been skipped.
     */
    fun show(): Controller {
        val controller = Controller(activity, label, alwaysShow, pages)
        controller.show()
        return controller
    }
}
