/*
 * Builds a compact action menu: a toggle icon slides a delete icon and a rename icon out to its
 * left and back again. It reports the new state and icon taps to an OnClickMenuItemListener. The
 * inner holder owns the three icon views and their sizing, while the outer view keeps the expanded
 * flag and runs the animations. Which actions are enabled comes from SelectCountEvent posts over
 * EventBus: rename only when the count is exactly one, and delete when it is one or more. The view
 * registers with EventBus when it is built, re-registers on reattach and unregisters on detach.
 */
package com.garberix.emu.widget

import android.content.Context
import android.graphics.Color
import android.os.Handler
import android.support.v4.view.ViewCompat
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import com.garberix.base.common.BaseViewHolder
import com.garberix.base.sdk.createView
import com.garberix.base.sdk.dip2px
import com.garberix.base.sdk.getFalse
import com.garberix.emu.R
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class ExpandView : LinearLayout {

    constructor(context: Context) : super(context) {
        initLayout()
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        initLayout()
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        initLayout()
    }

    /**
     * Toggle images: shrinkIcon shows while collapsed and expandIcon while expanded.
     */
    private var shrinkIcon: Int = R.mipmap.icon_edit
    private var expandIcon = R.mipmap.icon_edited
    private var deleteIcon = R.mipmap.icon_delete
    private var renameIcon = R.mipmap.icon_rename
    private val normalColor = "#FFFFFF"
    private val abnormalColor = "#777777"
    private var value = 42F
    private val wrapContent = ViewGroup.LayoutParams.WRAP_CONTENT
    /**
     * Side length in pixels of each icon, from dip2px(value). The menu row is three of these wide,
     * and xValue holds the same amount as the slide step.
     */
    private var size: Int = 0
    private var xValue: Float = 0F
    private var isExpand: Boolean = false
    private var holder: ExpandViewHolder? = null
    private var mListener: OnClickMenuItemListener? = null

    private fun initLayout() {
        EventBus.getDefault().register(this)

        size = dip2px(value)
        xValue = size.toFloat()
        val inflate = createView(context, R.layout.view_layout_expand)
        inflate.layoutParams = ViewGroup.LayoutParams(wrapContent, wrapContent)
        holder = ExpandViewHolder(inflate)
        holder?.init()
        addView(inflate)

        holder?.setOnMenuChangeListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                if (isExpand) {
                    shrink()
                } else {
                    expand()
                }
                // expand and shrink flip isExpand first, so the listener receives the new state.
                mListener?.expandMenu(isExpand)

            }
        })
        // Starts collapsed, with the shrink icon.
        holder?.showMenu(false)
    }

    fun setOnClickMenuListener(listener: OnClickMenuItemListener?) {
        mListener = listener
    }

    interface OnClickMenuItemListener {
        fun itemMenu(v: View)
        fun expandMenu(isExpand: Boolean)
    }

    fun expand() {
        val h = holder!!
        h.ivExpand.setImageResource(expandIcon)
        h.ivDelete.visibility = View.VISIBLE
        h.ivRename.visibility = View.VISIBLE
        // Alpha is reset so the icons fade in from transparent. Delete slides one icon width left
        // and rename slides two.
        h.ivDelete.alpha = 0f
        h.ivRename.alpha = 0f
        ViewCompat.animate(h.ivDelete).setDuration(200).translationX(xValue * -1).alpha(1f).start()
        ViewCompat.animate(h.ivRename).setDuration(300).translationX(xValue * -2).alpha(1f).start()
        isExpand = true
    }

    /**
     * Enables or greys out the rename icon, as a SelectCountEvent does.
     */
    fun canRename(isRename: Boolean) {
        holder?.canRename(isRename)
    }

    fun canDelete(isDelete: Boolean) {
        holder?.canDelete(isDelete)
    }

    fun shrink() {
        val h = holder!!
        h.ivExpand.setImageResource(shrinkIcon)
        ViewCompat.animate(h.ivDelete).setDuration(200).translationX(xValue * 0f).alpha(0f).start()
        ViewCompat.animate(h.ivRename).setDuration(300).translationX(xValue * 0f).alpha(0f).start()
        // The 250 ms delay lets the 200 ms delete fade finish before the icons become INVISIBLE,
        // which keeps their space in the row.
        Handler().postDelayed(object : Runnable {
            override fun run() {
                holder!!.ivDelete.visibility = View.INVISIBLE
                holder!!.ivRename.visibility = View.INVISIBLE
            }
        }, 250)
        isExpand = false
    }

    private inner class ExpandViewHolder constructor(itemView: View) : BaseViewHolder(itemView) {
        val ivRename = getView(R.id.ivRename) as ImageView
        val ivDelete = getView(R.id.ivDelete) as ImageView
        val ivExpand = getView(R.id.ivExpand) as ImageView
        val layout = getView(R.id.layout) as ViewGroup

        fun init() {
            // The container is three icons wide so it holds the toggle plus both actions.
            initLayoutParams(layout, size * 3, wrapContent)
            initLayoutParams(ivExpand, size, size)
            initLayoutParams(ivDelete, size, size)
            initLayoutParams(ivRename, size, size)
            ivDelete.setOnClickListener(object :View.OnClickListener{
                override fun onClick(v: View?) {
                    mListener?.itemMenu(ivDelete)
                }
            })
            ivRename.setOnClickListener(object :View.OnClickListener{
                override fun onClick(v: View?) {
                    mListener?.itemMenu(ivRename)
                }
            })
            // Runs after the click listeners are attached, because setOnClickListener makes a view
            // clickable again and would override the state set here.
            canRename(getFalse())
            canDelete(getFalse())
        }

        fun canRename(isRename:Boolean){
            canClick(ivRename,isRename)
        }
        fun canDelete(isDelete:Boolean){
            canClick(ivDelete,isDelete)
        }

        private fun initLayoutParams(view: View, W: Int, H: Int) {
            val params = view.layoutParams
            params.width = W
            params.height = H
            view.layoutParams = params
        }

        fun showMenu(isExpand: Boolean) {
            ivExpand.setImageResource(if (isExpand) expandIcon else shrinkIcon)
        }

        fun setOnMenuChangeListener(listener: View.OnClickListener?) {
            ivExpand.setOnClickListener(listener)
        }

    }

    /**
     * MAIN delivery lets the handler touch views whatever thread posted the event.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onSelectCountChangeThread(event: SelectCountEvent) {
        // For example, a count of 0 disables both icons, 1 enables both, and 3 enables only
        // delete.
        holder?.canRename(event.isOnly())
        holder?.canDelete(event.notNull())
    }

    class SelectCountEvent(size: Int) {
        private val count: Int = size
        fun isOnly(): Boolean {
            return count == 1
        }

        fun notNull(): Boolean {
            return count > 0
        }
    }

    private fun canClick(iv: ImageView?, bool: Boolean) {
        iv?.isClickable = bool
        // Disabled icons also get a grey color filter and enabled ones a white filter, so the
        // state is visible as well as enforced.
        val tintColor = if (bool) normalColor else abnormalColor
        iv?.setColorFilter(Color.parseColor(tintColor))
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // initLayout has already registered this view, and EventBus rejects a second registration,
        // so only a reattached view registers here.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        EventBus.getDefault().unregister(this)
    }


}
