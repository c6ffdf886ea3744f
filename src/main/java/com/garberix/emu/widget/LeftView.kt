/*
 * Left-side panel of a responsive page, holding a back icon, a rounded icon and a name, inflated
 * from a layout and set through a private holder. Clicks on the name go to the menu listener, and
 * clicks on the back icon go to the back listener. asCircle, showBackIcon and setRadius return the
 * view so calls can be chained; the other setters return nothing. The icon can come from a
 * resource id or from a path loaded by loadLocalImage.
 */
package com.garberix.emu.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.garberix.base.common.BaseViewHolder
import com.garberix.base.sdk.createView
import com.garberix.base.widget.rc.RCImageView
import com.garberix.emu.R
import com.garberix.emu.tools.loadLocalImage

/**
 * 响应式页面，左侧view
 */
class LeftView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    private var holder: LeftViewHolder? = null

    init {
        init(attrs)
    }

    private fun init(attrs: AttributeSet?) {
        val view = createView(context, R.layout.view_left_layout)
        holder = LeftViewHolder(view)
        addView(view)
    }

    fun setMenuListener(listener: OnClickListener?) {
        holder?.setMenuListener(listener)
    }

    fun setBackListener(listener: OnClickListener?) {
        holder?.setBackListener(listener)
    }

    fun setName(name: String?) {
        holder?.setName(name)
    }

    /**
     * Turns on circular rounding. A later setRadius turns it off again, so whichever of the two is
     * called last wins.
     */
    fun asCircle(): LeftView {
        holder?.asCircle()
        return this
    }

    /**
     * Hiding uses INVISIBLE, so the back icon keeps its space and the name does not shift.
     */
    fun showBackIcon(show: Boolean): LeftView {
        holder?.showBackIcon(show)
        return this
    }

    fun setRadius(radius: Int): LeftView {
        holder?.setRadius(radius)
        return this
    }

    fun setIcon(resId: Int) {
        holder?.setIcon(resId)
    }

    fun setIcon(url: String?) {
        holder?.setIcon(url)
    }

    /**
     * GONE takes the icon out of the layout. None of the setters here makes it visible again,
     * including both setIcon overloads.
     */
    fun hideIcon() {
        holder?.hideIcon()
    }

    private inner class LeftViewHolder(view: View) : BaseViewHolder(view) {
        val ivBack = getView(R.id.ivBack) as ImageView
        val ivIcon = getView(R.id.ivIcon) as RCImageView
        val tvName = getView(R.id.tvName) as TextView

        fun setBackListener(listener: OnClickListener?) {
            ivBack.setOnClickListener(listener)
        }

        fun asCircle() {
            ivIcon.roundAsCircle = true
        }

        fun setRadius(radius: Int) {
            // Circular rounding is switched off first so the given corner radius takes effect.
            ivIcon.roundAsCircle = false
            ivIcon.setRadius(radius)
        }

        fun setIcon(resId: Int) {
            ivIcon.setImageResource(resId)
        }

        fun setIcon(url: String?) {
            loadLocalImage(ivIcon, url)
        }

        fun setName(name: String?) {
            tvName.text = name
        }

        fun setBackIcon(resId: Int) {
            ivBack.setImageResource(resId)
        }

        fun showBackIcon(show: Boolean) {
            ivBack.visibility = if (show) View.VISIBLE else View.INVISIBLE
        }

        fun setMenuListener(listener: OnClickListener?) {
            // The menu listener goes on the name text, since the layout has no separate menu view
            // in this holder.
            tvName.setOnClickListener(listener)
        }

        fun hideIcon() {
            ivIcon.visibility = View.GONE
        }
    }
}
