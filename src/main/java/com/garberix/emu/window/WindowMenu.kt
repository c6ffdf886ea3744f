/*
 * A single shared popup menu that drops down beside an anchor view and shows a NavigationView
 * menu. Callers chain attachTo, then setMenu, the listener and the offsets, and then call show.
 * attachTo builds the PopupWindow and its view holder. show acts as a toggle. dismiss clears the
 * popup reference, so attachTo has to run again before the next show can display anything.
 */
package com.garberix.emu.window

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.support.design.widget.NavigationView
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow
import com.garberix.base.api.isNoneNull
import com.garberix.base.common.BaseViewHolder
import com.garberix.base.sdk.createView
import com.garberix.emu.R
import com.garberix.emu.cache.getValue

class WindowMenu {

    companion object {
        /**
         * Every call returns the same instance, held by the private holder object.
         */
        fun getInstance() = SingletonHolder.get()
    }

    private object SingletonHolder {
        private val menu = WindowMenu()
        fun get() = menu
    }

    private var anchorView: View? = null

    private var menuView: View? = null

    private var popupWindow: PopupWindow? = null

    private var viewHolder: PopupViewHolder? = null

    /**
     * These defaults are passed to showAsDropDown as pixel offsets: 15 to the right of the anchor
     * and 25 upward.
     */
    private var offsetX: Int = 15
    private var offsetY: Int = -25


    fun attachTo(v: View): WindowMenu {
        // While the popup is visible, the current anchor, views and popup stay as they are.
        if (isShowing()) return this
        anchorView = v
        menuView = createView(v.context, R.layout.layout_popup_menu)
        // The width is a fifth of getValue(true), so a value of 1080 gives 216; the height wraps
        // the menu content.
        popupWindow = PopupWindow(menuView, (getValue(true) * 0.2).toInt(),
            ViewGroup.LayoutParams.WRAP_CONTENT)
        // This holder is bound to the new menuView, so setMenu and the listener must be applied
        // after attachTo.
        viewHolder = PopupViewHolder(menuView!!)
        popupWindow?.apply {
            animationStyle = R.style.RightTopPopAnim
            isTouchable = true
            // Outside touches are enabled, and with the transparent background drawable set below
            // they close the popup.
            isOutsideTouchable = true
            setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            // The interceptor returns false, so no touch is consumed here and each one goes
            // through the popup's normal dispatch.
            setTouchInterceptor(PassThroughTouchListener)
        }
        return this
    }

    fun setMenu(menuRes: Int): WindowMenu {
        if (isShowing()) return this
        // Before attachTo has created the holder this does nothing.
        if (isNoneNull(viewHolder)) viewHolder?.inflateMenu(menuRes)
        return this
    }

    fun setNavigationItemSelectedListener(listener: NavigationView.OnNavigationItemSelectedListener): WindowMenu {
        // The listener is set only on the current holder; a later attachTo creates a fresh holder
        // without it.
        viewHolder?.setNavigationItemSelectedListener(listener)
        return this
    }

    /**
     * The offsets only take effect on the next show.
     */
    fun setOffsetX(offsetX: Int): WindowMenu {
        this.offsetX = offsetX
        return this
    }

    fun setOffsetY(offsetY: Int): WindowMenu {
        this.offsetY = offsetY
        return this
    }

    fun show() {
        // Calling show while visible closes the popup instead, and that also drops it until
        // attachTo runs again.
        if (isShowing()) {
            dismiss()
            return
        }
        // When attachTo has not run, or dismiss has cleared the popup, nothing is shown.
        if (isNoneNull(popupWindow)) {
            popupWindow!!.showAsDropDown(anchorView, offsetX, offsetY)
        }
    }


    /**
     * Returns true only when a popup exists and is currently on screen.
     */
    private fun isShowing(): Boolean {
        if (popupWindow != null) {
            popupWindow!!.apply {
                if (isShowing) return true
            }
        }
        return false
    }


    fun dismiss() {
        if (isShowing()) popupWindow?.dismiss()
        // The reference is cleared even when the popup was not showing.
        popupWindow = null
    }


    /**
     * Looks up the NavigationView with id popupMenu inside the inflated layout and forwards menu
     * inflation and the listener to it.
     */
    private inner class PopupViewHolder(v: View) : BaseViewHolder(v) {

        private val navigationView: NavigationView

        init {
            navigationView = getView(R.id.popupMenu)
        }

        fun inflateMenu(menuRes: Int) {
            navigationView.inflateMenu(menuRes)
        }

        fun setNavigationItemSelectedListener(listener: NavigationView.OnNavigationItemSelectedListener) {
            navigationView.setNavigationItemSelectedListener(listener)
        }
    }

    /**
     * A stateless shared object; returning false leaves every touch unconsumed.
     */
    private object PassThroughTouchListener : View.OnTouchListener {
        override fun onTouch(view: View, event: MotionEvent): Boolean {
            return false
        }
    }
}
