/*
 * Draws a horizontal row of dot images, one per page, with the dot at the stored index using
 * selectDraw and every other dot using defaultDraw. setList rebuilds the dots from a count.
 * bindWithViewPager registers a page listener that stores each newly selected index and repaints
 * the existing dots. Both paths read the shared select field, so a rebuild highlights whichever
 * page was last reported.
 */
package com.garberix.control.common

import android.content.Context
import android.support.v4.view.ViewPager
import android.support.v7.widget.AppCompatImageView
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import com.garberix.base.sdk.sp2px
import com.garberix.control.R

/**
 * 引导页的导航小点点
 */
class LeadView : LinearLayout {
    /**
     * Index of the highlighted dot. Only page-selection events change it; dot creation and
     * repainting read it.
     */
    private var select: Int = 0
    private val selectDraw: Int = R.drawable.shape_oval_green
    private val defaultDraw: Int = R.drawable.shape_oval_gary

    /**
     * The one- and two-argument constructors delegate here, so init runs exactly once per
     * instance.
     */
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        init()
    }

    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    private fun init() {
        orientation = LinearLayout.HORIZONTAL
        gravity = Gravity.CENTER_HORIZONTAL
    }


    /**
     * Old dots are removed before the size check, so a size of 0 or 1 leaves the view empty.
     * Example: size 3 with select 1 yields three dots with the middle one highlighted.
     */
    fun setList(size: Int) {
        removeAllViews()

        if (size < 2) return//只有一个点时, 不显示

        (0 until size).forEach {
            addView(createChild(it == select))
        }
    }

    fun bindWithViewPager(pager: ViewPager) {
        pager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {
            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            }

            override fun onPageSelected(position: Int) {
                select = position
                // Repaints the existing children only; it does not add or remove dots.
                select()
            }
        })
    }

    private fun select() {
        for (i in 0 until childCount) {
            // The cast holds because createChild is the only source of children here and always
            // builds an image view.
            val view = getChildAt(i) as ImageView
            if (i == select) {
                view.setImageResource(selectDraw)
            } else {
                view.setImageResource(defaultDraw)
            }
        }
    }

    private fun createChild(isSelect: Boolean): View {
        val view = AppCompatImageView(context)
        view.setImageResource(if (isSelect) selectDraw else defaultDraw)
        // Each dot is 8 sp converted by sp2px, while the 10-pixel side margins are raw pixels and
        // do not scale.
        val params = LinearLayout.LayoutParams(sp2px(8f), sp2px(8f))
        params.setMargins(10, 0, 10, 0)
        view.layoutParams = params
        return view
    }
}
