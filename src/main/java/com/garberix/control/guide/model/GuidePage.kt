package com.garberix.control.guide.model

import android.support.annotation.LayoutRes
import android.view.View
import com.garberix.control.guide.listener.OnLayoutInflatedListener

/**
 * One page of a guide: the views left bright, the layout laid over the dimmed screen, and how the
 * page is dismissed.
 */
class GuidePage {

    companion object {
        fun newInstance(): GuidePage = GuidePage()
    }

    private val highLights = ArrayList<View>()
    /**
     * Defaults: a tap anywhere dismisses, no layout is inflated, nothing is highlighted.
     */
    private var everywhereCancelable = true
    /**
     * 0 means no layout is inflated.
     */
    private var layoutRes = 0
    private var clickToDismissIds = IntArray(0)
    private var onLayoutInflatedListener: OnLayoutInflatedListener? = null

    /**
     * Each view gets its own hole; overlapping holes merge.
     */
    fun addHighLight(view: View): GuidePage {
        highLights.add(view)
        return this
    }

    /**
     * true: a tap anywhere dismisses the page; false: only the views named in setLayoutRes do.
     */
    fun setEverywhereCancelable(cancelable: Boolean): GuidePage {
        everywhereCancelable = cancelable
        return this
    }

    /**
     * @param clickToDismissIds views of the layout that dismiss the page when tapped
     */
    fun setLayoutRes(@LayoutRes layoutRes: Int, vararg clickToDismissIds: Int): GuidePage {
        this.layoutRes = layoutRes
        // A later call replaces both the layout and its dismiss ids.
        this.clickToDismissIds = clickToDismissIds
        return this
    }

    fun setOnLayoutInflatedListener(listener: OnLayoutInflatedListener): GuidePage {
        onLayoutInflatedListener = listener
        return this
    }

    /**
     * The list is read on every draw of the page, so the holes follow where the views are then.
     */
    fun getHighLights(): List<View> = highLights

    fun isEverywhereCancelable(): Boolean = everywhereCancelable

    fun getLayoutRes(): Int = layoutRes

    fun getClickToDismissIds(): IntArray = clickToDismissIds

    fun getOnLayoutInflatedListener(): OnLayoutInflatedListener? = onLayoutInflatedListener
}
