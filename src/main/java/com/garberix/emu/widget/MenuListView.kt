/*
 * Lists the items of a menu resource as a vertical column of plain text rows, with one row drawn
 * in a highlight color. init reads the styling, gravity mode, divider flag, fixed selected index
 * and menu id from XML attributes. It then inflates the menu and installs a vertical layout
 * manager and MenuAdapter. Rows are bare AppCompatTextViews built in code from those stored
 * values, and a tap passes the row's MenuItem to the OnClickMenuItemListener.
 */
package com.garberix.emu.widget

import android.annotation.SuppressLint
import android.content.Context
import android.support.design.internal.NavigationMenu
import android.support.v7.view.SupportMenuInflater
import android.support.v7.widget.AppCompatTextView
import android.support.v7.widget.DividerItemDecoration
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.Menu
import android.view.MenuItem
import android.view.ViewGroup
import android.widget.TextView
import com.garberix.base.api.getObj
import com.garberix.base.api.getSize
import com.garberix.base.common.BaseViewHolder
import com.garberix.base.sdk.dip2px
import com.garberix.emu.R

/**
 * 菜单列表
 */
class MenuListView : RecyclerView {
    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    /**
     * Property initializers run before this body, so any attribute missing from XML keeps the
     * default declared below.
     */
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        init(attrs)
    }

    /**
     * Set only from the XML attribute, so the highlighted row is fixed after construction; -1
     * highlights nothing.
     */
    private var select: Int = -1
    private var selectColor: Int = 0
    private var gravity: Int = Gravity.CENTER
    private var itemTextColor: Int = 0
    /**
     * Used as a pixel height, so the default of 98 means raw pixels when the attribute is absent.
     */
    private var itemHeight: Int = 98      //高
    private var itemLevelMargin: Int = 12        //左右边距
    /**
     * Applied with COMPLEX_UNIT_PX, so both the getDimension value and this 16 default are pixels,
     * not sp.
     */
    private var itemTextSize: Float = 16F           //字体大小
    private var hasSpace = false

    private fun init(attrs: AttributeSet?) {
        if (attrs != null) {
            val ta = context.obtainStyledAttributes(attrs, R.styleable.MenuListView)
            select = ta.getInteger(7, -1)
            selectColor = ta.getColor(8, 0)
            itemTextSize = ta.getDimension(5, itemTextSize)
            itemTextColor = ta.getColor(4, 0)
            itemLevelMargin = ta.getDimensionPixelSize(3, itemLevelMargin)
            itemHeight = ta.getDimensionPixelSize(2, itemHeight)
            hasSpace = ta.getBoolean(1, false)
            //gravity
            val gravityType = ta.getInt(0, 0)
            // Mode 0, or any value other than MODEL_LEFT and MODEL_RIGHT, keeps the centered
            // default.
            when (gravityType) {
                MODEL_LEFT -> {
                    gravity = Gravity.START or Gravity.CENTER_VERTICAL
                }
                MODEL_RIGHT -> {
                    gravity = Gravity.END or Gravity.CENTER_VERTICAL
                }
            }

            // A missing menu attribute yields 0 and skips inflation, leaving mMenu null.
            val menuId = ta.getResourceId(6, 0)

            // The menu id is read before recycle because the TypedArray must not be used
            // afterwards.
            ta.recycle()

            if (menuId != 0) initMenu(menuId)
        }
        val manager = LinearLayoutManager(context)
        manager.orientation = LinearLayoutManager.VERTICAL
        layoutManager = manager
        //divider
        if (hasSpace)
            addItemDecoration(DividerItemDecoration(context, DividerItemDecoration.VERTICAL))

        adapter = MenuAdapter()
    }

    private var mMenu: NavigationMenu? = null

    /**
     * 初始化菜单
     */
    @SuppressLint("RestrictedApi")
    private fun initMenu(menuId: Int) {
        // The NavigationMenu serves only as a data source; it is never shown as a menu itself.
        val menu = NavigationMenu(context)
        mMenu = menu
        SupportMenuInflater(context).inflate(menuId, menu)
    }

    fun getMenu(): Menu? = mMenu

    /**
     * 点击监听
     */
    interface OnClickMenuItemListener {
        fun clickMenuItem(menuItem: MenuItem?)
    }

    private var listener: OnClickMenuItemListener? = null
    fun setOnClickMenuItemListener(listener: OnClickMenuItemListener?) {
        this.listener = listener
    }

    private inner class MenuAdapter : RecyclerView.Adapter<MenuViewHolder>() {
        /**
         * There is a single view type, so the type argument is ignored.
         */
        override fun onCreateViewHolder(parent: ViewGroup, type: Int): MenuViewHolder {
            // Styling is fixed when the row is created; binding only sets the text and the color.
            val view = AppCompatTextView(context)
            view.setTextColor(itemTextColor)
            view.setTextSize(TypedValue.COMPLEX_UNIT_PX, itemTextSize)
            view.setBackgroundResource(R.drawable.bg_menu_item)
            view.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, itemHeight)
            view.gravity = gravity
            view.setPadding(dip2px(12F), 0, dip2px(12F), 0)
            return MenuViewHolder(view)
        }

        override fun getItemCount(): Int = getSize(mMenu)

        override fun onBindViewHolder(holder: MenuViewHolder, position: Int) = holder.init(position)
    }

    inner class MenuViewHolder(view: TextView) : BaseViewHolder(view) {
        private val tvText = view
        /**
         * Sets the color in both branches because the view may be recycled from the highlighted
         * row; the click listener captures the item looked up for this position.
         */
        fun init(position: Int) {
            val obj = mMenu.getObj(position)
            setText(obj?.title)
            if (select == position){
                setTextColor(selectColor)
            } else {
                setTextColor(itemTextColor)
            }
            tvText.setOnClickListener {
                listener?.clickMenuItem(obj)
            }
        }

        fun setText(text: CharSequence?) {
            tvText.text = text
        }

        fun setTextColor(color: Int){
            tvText.setTextColor(color)
        }
    }

    /**
     * Values of the gravity attribute that init compares against; any other value means centered.
     */
    companion object {
        /**
         * 左侧展示
         */
        const val MODEL_LEFT = 1

        /**
         * 右侧展示
         */
        const val MODEL_RIGHT = 2
    }
}
