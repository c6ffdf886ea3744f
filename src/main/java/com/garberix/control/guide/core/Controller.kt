package com.garberix.control.guide.core

import android.app.Activity
import android.content.Context
import android.view.ViewGroup
import com.garberix.control.guide.model.GuidePage

/**
 * Shows the pages of one guide over the activity's content, one at a time. Unless it is to be
 * shown always, a guide whose label was shown before is skipped; the label is recorded when the
 * guide appears.
 */
class Controller(
        private val activity: Activity,
        private val label: String,
        private val alwaysShow: Boolean,
        private val pages: List<GuidePage>
) {

    companion object {
        private const val PREFERENCES = "newbie_guide"
    }

    /**
     * Pages are added to the content frame, above the activity's own views.
     */
    private val content: ViewGroup = activity.findViewById(android.R.id.content)
    /**
     * -1 until the first page; the next page is always index + 1.
     */
    private var index = -1
    private var current: GuideLayout? = null

    fun show() {
        val preferences = activity.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE)
        // With no pages nothing shows and the label is not recorded.
        if (pages.isEmpty() || (!alwaysShow && preferences.getBoolean(label, false))) return
        // Recorded before the first page shows, so a guide left early still counts as shown.
        preferences.edit().putBoolean(label, true).apply()
        // Posted, so the highlighted views have been laid out when their places are read
        content.post { showPage(0) }
    }

    /**
     * Takes the current page away and shows the next one, if any.
     */
    fun remove() {
        // Steps on to the next page even when nothing is showing.
        current?.let { content.removeView(it) }
        current = null
        showPage(index + 1)
    }

    private fun showPage(index: Int) {
        this.index = index
        // Past the last page the guide ends; a finishing activity gets no further page.
        if (index >= pages.size || activity.isFinishing) return
        val layout = GuideLayout(activity, pages[index], this)
        current = layout
        content.addView(layout, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
    }
}
