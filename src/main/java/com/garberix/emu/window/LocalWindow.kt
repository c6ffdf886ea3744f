/*
 * Builds a popup menu list anchored beside a view, opening toward one of four corners. setup must
 * run first: it records the anchor's measured size, inflates the layout for the chosen corner and
 * creates the PopupWindow. setMenu, setItemListener and setDismissListener then configure it, and
 * display shows it offset from the anchor. While the popup is showing, setup and setMenu return
 * without changing anything. hide drops the popup, so setup is needed again before the next
 * display.
 */
package com.garberix.emu.window

import android.support.design.widget.NavigationView
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.util.Log
import android.view.View
import android.widget.PopupWindow
import com.garberix.base.api.isNoneNull
import com.garberix.base.common.BaseViewHolder
import com.garberix.base.sdk.createView
import com.garberix.base.sdk.getResources
import com.garberix.control.scroll.OverScrollDecoratorHelper
import com.garberix.emu.R

class LocalWindow
{
    
    private var windowHolder: ViewHolder? = null

    private var anchor: View? = null

    private var popup: PopupWindow? = null

    private var anchorWidth: Int = 0
    private var anchorHeight: Int = 0

    // True when there are more than four items. The popup height is then capped at four rows.
    private var isTall: Boolean = false

    // 0 = left bottom, 1 = right bottom, 2 = left top, 3 = right top
    private var direction: Int = 2

    // count is the number of menu rows used to size the popup. The anchor's size comes from its
    // last measure, so an anchor that was never laid out gives a width and height of 0.
    fun setup(v: View, direction: Int, count: Int): LocalWindow {

        if (isShowing()) {
            return this
        }

        val height = getResources().getDimensionPixelSize(R.dimen.dp_35)

        Log.e("参数", "$direction       $count   $height")

        isTall = count > 4

        this.direction = direction

        anchor = v
        val context = v.context

        val view = createView(context, getLayoutRes())
        this.anchorWidth = v.measuredWidth
        this.anchorHeight = v.measuredHeight
        // The popup is exactly as wide as the anchor.
        this.popup = PopupWindow(view, anchorWidth,  calcPopupHeight(height, count) )
        this.windowHolder = ViewHolder(view)

        popup?.setAnimationStyle(getAnimStyle())
        popup?.setTouchable(true)
        popup?.setOutsideTouchable(true)
        popup?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        // Returning false means the interceptor consumes no touches, so they reach the popup's
        // content as usual.
        popup?.setTouchInterceptor { _, _ -> false }
        return this
    }

    // The row height times the row count, plus padding above and below. For example, with a 70 px
    // row and 16 px padding, count 3 gives 210 + 32 = 242, while count 6 is capped at four rows:
    // 280 + 32 = 312.
    private fun calcPopupHeight(height: Int, count: Int): Int {
        val padding = getResources().getDimensionPixelSize(R.dimen.dp_8)

        return if (isTall) {
            height * 4 + (padding * 2)
        } else {
            (height * count) + (padding * 2)
        }
    }

    // Any value other than 0, 1 or 3 falls back to the left-top style, which matches the default
    // direction 2.
    private fun getAnimStyle(): Int {
        return when (direction) {
            3 -> R.style.RightTopPopAnim
            0 -> R.style.LeftBottomPopAnim
            1 -> R.style.RightBottomPopAnim
            else -> R.style.LeftTopPopAnim
        }
    }

    private fun getLayoutRes(): Int {
        return when (direction) {
            3 -> R.layout.layout_right_top_window
            0 -> R.layout.layout_left_bottom_window
            1 -> R.layout.layout_right_bottom_window
            else -> R.layout.layout_left_top_window
        }
    }

    companion object {
        fun newInstance(): LocalWindow {
            return LocalWindow()
        }
    }

    fun setMenu(menuRes: Int): LocalWindow {

        if (isShowing()) {
            return this
        }

        // Before setup the holder is null, so the menu is not inflated.
        if (isNoneNull( windowHolder)) {
            windowHolder?.inflateMenu(menuRes)
        }
        return this
    }

    fun setItemListener(listener: NavigationView.OnNavigationItemSelectedListener?): LocalWindow {
        windowHolder?.setItemListener(listener)
        return this
    }

    fun setDismissListener(listener: PopupWindow.OnDismissListener): LocalWindow {
        popup?.setOnDismissListener(listener)
        return this
    }

    // showAsDropDown starts the popup at the anchor's bottom-left corner and then adds these
    // offsets. It does nothing when setup has not run or hide has cleared the popup.
    fun display() {
        if (isNoneNull(popup)) {
            popup!!.showAsDropDown(anchor, calcXOffset(), calcYOffset())
        }
    }

    fun isShowing(): Boolean {
        if (popup != null && popup!!.isShowing) {
            return true
        }
        return false
    }

    // Bottom directions lift the popup by the nav height minus the anchor height, so its bottom
    // edge lines up with the anchor's bottom. The nav height is read from the last measure, or the
    // content is measured at the popup size if it was never measured.
    private fun calcYOffset(): Int {
        when (direction) {
            1,
            0 -> {
                val p = popup!!
                // A nav height of 0 means the content has not been measured yet, for example on
                // the first display. Measuring it exactly at the popup's width and height gives
                // getNavHeight a real value.
                if (windowHolder!!.getNavHeight() == 0) {
                    p.contentView.measure(
                        View.MeasureSpec.makeMeasureSpec(p.width, View.MeasureSpec.EXACTLY),
                        View.MeasureSpec.makeMeasureSpec(p.height, View.MeasureSpec.EXACTLY))
                }
                // Example: a nav height of 300 with an anchor height of 100 gives an offset of
                // -200.
                return -(windowHolder!!.getNavHeight() - anchorHeight)
            }

            else -> return - anchorHeight
        }
    }

    // The left directions (0, 2) shift right by the anchor width plus 25 px, so a 120 px anchor
    // gives +145 and the popup starts 25 px past the anchor's right edge. The right directions
    // give -145, so a popup of the anchor's width ends 25 px before the anchor's left edge.
    private fun calcXOffset(): Int {
        val xOffset = 25

        return when(direction) {
            0,
            2 -> {
                anchorWidth + xOffset
            }

            else -> - anchorWidth  - xOffset
        }
    }

    // The popup is cleared even when it was not showing, so display stays a no-op until setup runs
    // again.
    fun hide() {
        if (isShowing()){
            popup?.dismiss()
        }

        popup = null
    }

    private inner class ViewHolder(view: View): BaseViewHolder(view) {
        private val navView: NavigationView = getView(R.id.windowList)

        init {
            OverScrollDecoratorHelper.setUpStaticOverScroll(navView, 0)
        }

        fun inflateMenu(menuId: Int) {
            navView.inflateMenu(menuId)
        }

        fun setItemListener(listener: NavigationView.OnNavigationItemSelectedListener?) {
            navView.setNavigationItemSelectedListener(listener)
        }

        fun getNavHeight(): Int {
            return navView.measuredHeight
        }
    }

}
