/*
 * Shows the items of an inflated menu as a horizontal, single-selection strip. The menu resource
 * and two flags come from XML attributes. Every constructor ends in init, which inflates the menu
 * and installs the layout manager, the spacing and MappingAdapter. The adapter takes its row count
 * and row data from mMenu, and asks the OnClickMenuItemListener for each item's icon, color,
 * availability and editability. Callers move the selection through initPoisition or select, and
 * mark one item id as recommended through recommend. Taps inside a row go back out through the
 * listener.
 */
package com.garberix.emu.widget

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.drawable.Drawable
import android.support.design.internal.NavigationMenu
import android.support.v7.view.SupportMenuInflater
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.AttributeSet
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.garberix.base.api.getObj
import com.garberix.base.api.getSize
import com.garberix.base.common.BaseViewHolder
import com.garberix.base.sdk.createView
import com.garberix.base.sdk.getColor
import com.garberix.base.widget.SpacesItemDecoration
import com.garberix.emu.R
import com.garberix.emu.bluetooth.BluetoothManager

class MappingListView : RecyclerView {
    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    /**
     * Kotlin runs the property initializers, including manager and the null defaults of mMenu and
     * mAdapter, before this body. So init can already use manager, and its assignments are not
     * overwritten afterwards.
     */
    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle) {
        init(attrs)
    }

    private var hasChange: Boolean = false     //是否显示更换按钮
    private var hasTag: Boolean = false     //是否显示提示键位

    /**
     * Without attributes no menu is inflated and mMenu stays null, but the layout manager and
     * adapter are installed either way.
     */
    private fun init(attrs: AttributeSet?) {
        if (attrs != null) {
            val ta = context.obtainStyledAttributes(attrs, R.styleable.MappingListView)

            hasTag = ta.getBoolean(2, false)
            hasChange = ta.getBoolean(1, false)
            // The menu is inflated before the adapter is created, so the adapter's first item
            // count already sees it.
            initMenu(ta.getResourceId(0, 0))
            ta.recycle()
        }

        // moveToPosition later queries this same instance for the visible range, so it must be the
        // one installed as layoutManager.
        manager.orientation = LinearLayoutManager.HORIZONTAL
        layoutManager = manager
        addItemDecoration(SpacesItemDecoration(resources.getDimensionPixelSize(R.dimen.dp_10)))
        mAdapter = MappingAdapter()
        adapter = mAdapter
    }

    private var mMenu: NavigationMenu? = null

    /**
     * Inflates into a NavigationMenu used only as row data. When BluetoothManager reports no own
     * device, the menuDouble item is removed, which lowers getItemCount by one and shifts the
     * positions of later items down.
     */
    @SuppressLint("RestrictedApi")
    private fun initMenu(menuId: Int) {
        val menu = NavigationMenu(context)
        mMenu = menu
        SupportMenuInflater(context).inflate(menuId, menu)
        //没有自身设备时移除双人项
        if (mMenu?.findItem(R.id.menuDouble) != null && !BluetoothManager.build().hasSelfDevice()) {
            mMenu?.removeItem(R.id.menuDouble)
        }
    }

    /**
     * Returns the same menu the adapter lists, or null when the view was built without attributes.
     */
    fun getMenu(): Menu? = mMenu

    /**
     * 点击监听
     */
    interface OnClickMenuItemListener {
        /**
         * The adapter calls these per row. clickMenuItem fires on the tag icon, or on a repeat tap
         * of a selected editable item. selectMenuItem fires on a repeat tap of a selected
         * non-editable item. noticeUI fires after a tap moves the selection.
         */
        fun clickMenuItem(item: MenuItem?)
        fun selectMenuItem(item: MenuItem?)

        //是否为可编辑的item
        fun isEdit(itemId: Int?): Boolean

        //是否可用
        fun isAvailable(item: MenuItem?): Boolean

        fun getIcon(item: MenuItem?): Drawable?    //图标
        fun getColor(item: MenuItem?): Int    //颜色

        fun noticeUI(item: MenuItem?)  //通知更新外界ui
    }

    fun setOnClickMenuItemListener(listener: OnClickMenuItemListener?) {
        mListener = listener
    }

    private var mListener: OnClickMenuItemListener? = null

    /**
     * 初始化位置
     */
    fun initPoisition(position: Int) {
        // Highlights the row first, then scrolls it into view; a negative position still reaches
        // select, but moveToPosition returns without scrolling.
        select(position)
        moveToPosition(manager, this, position)
    }

    fun select(position: Int) {
        mAdapter?.selectIndex(position)
    }

    /**
     * 推荐指定id
     */
    fun recommend(id: Int) {
        // Matches rows by MenuItem id, not by position.
        mAdapter?.recommendIndex(id)
    }

    private val manager = LinearLayoutManager(context)
    /**
     * Compares the target with the visible range to choose between a direct jump and an offset
     * scroll. Any exception is printed and swallowed, so a failed scroll leaves the list where it
     * was.
     */
    private fun moveToPosition(manager: LinearLayoutManager, mRecyclerView: RecyclerView, position: Int) {
        if (position < 0) return

        try {
            //获取可见的第一个view
            val firstItem = manager.findFirstVisibleItemPosition()
            //获取可见的最后一个view
            val lastItem = manager.findLastVisibleItemPosition()

            //如果跳转位置在firstItem之前，则直接滚动到该位置
            if (position <= firstItem) {
                mRecyclerView.scrollToPosition(position)
            } else if (position <= lastItem) {
                // Child views are indexed from the first visible row, so with firstItem 3 and
                // position 5 the target is child 2.
                val movePosition = position - firstItem
                val top = mRecyclerView.getChildAt(movePosition).top
                mRecyclerView.scrollBy(0, top)
            } else {
                //如果要跳转的位置在最后可见项之后，则直接滚动到该位置
                mRecyclerView.scrollToPosition(position)
            }

        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * Assigned once in init and kept typed, so select and recommend can call its own methods
     * without casting adapter.
     */
    private var mAdapter: MappingAdapter? = null

    /**
     * 映射适配器
     */
    inner class MappingAdapter : RecyclerView.Adapter<MappingListView.ViewHolder>() {
        /**
         * mSelect is the selected row position, with -1 meaning none. mLast holds the previous
         * selection, so only the two affected rows rebind. mId is the recommended MenuItem id.
         */
        var mSelect: Int = -1      //选中
        private var mLast: Int = -1      //上一次选中
        private var mId = -1       //推荐id

        /**
         * With mLast 2 and position 5, rows 5 and 2 rebind, then mLast becomes 5 for the next
         * change.
         */
        fun selectIndex(position: Int) {
            mSelect = position
            notifyItemChanged(mSelect)
            notifyItemChanged(mLast)
            mLast = mSelect
        }

        /**
         * The row holding the recommended id is not looked up, so every row rebinds.
         */
        fun recommendIndex(id: Int) {
            mId = id
            notifyDataSetChanged()
        }

        override fun onCreateViewHolder(parent: ViewGroup, type: Int): MappingListView.ViewHolder {
            val view = parent.createView(R.layout.item_mapping)
            return ViewHolder(view)
        }

        override fun getItemCount(): Int {
            return getSize(mMenu)
        }

        /**
         * Each bind re-installs click listeners that capture this position and item. It also sets
         * every visibility in both branches, so a recycled view doesn't keep the previous row's
         * state.
         */
        override fun onBindViewHolder(holder: MappingListView.ViewHolder, position: Int) {
            val obj = mMenu.getObj(position)
            holder.tvName.setText(obj?.title)
            holder.ivCover.setImageDrawable(mListener?.getIcon(obj))
            holder.viewTop.setOnClickListener {
                //不可用
                if (mListener?.isAvailable(obj) != true) {
                    return@setOnClickListener
                }
                // A first tap selects the row and notifies the outside UI. A repeat tap on the
                // selected row goes to clickMenuItem when isEdit is true, otherwise to
                // selectMenuItem.
                if (mSelect != position) {
                    selectIndex(position)
                    mListener?.noticeUI(obj)
                } else if (mListener?.isEdit(obj?.itemId) == true) {
                    mListener?.clickMenuItem(obj)
                } else {
                    mListener?.selectMenuItem(obj)
                }
            }
            // ivTag is visible only on the selected row, so this shortcut to clickMenuItem can
            // only be tapped there.
            holder.ivTag.setOnClickListener {
                mListener?.clickMenuItem(obj)
            }

            // The selected row always uses green text; other rows take the listener's color.
            if (mSelect == position) {
                holder.ivTag.visibility = View.VISIBLE
                holder.ivSelect.visibility = View.VISIBLE
                holder.tvName.setTextColor(getColor(R.color.green))
            } else {
                mListener?.getColor(obj)?.let {
                    holder.tvName.setTextColor(it)
                }
                holder.ivSelect.visibility = View.INVISIBLE
                holder.ivTag.visibility = View.INVISIBLE
            }
            // The recommendation badge depends only on item id, not on selection, so one row can
            // show both.
            if (obj != null && mId == obj.itemId) {
                holder.tvTag.visibility = View.VISIBLE

            } else {
                holder.tvTag.visibility = View.INVISIBLE
            }
        }
    }

    /**
     * 映射holder
     */
    inner class ViewHolder(view: View) : BaseViewHolder(view) {
        val viewTop = getView<View>(R.id.viewTop)
        val ivCover = getView<ImageView>(R.id.ivCover)
        val ivTag = getView<ImageView>(R.id.ivTag)
        val tvName = getView<TextView>(R.id.tvName)
        val ivSelect = getView<ImageView>(R.id.ivSelect)
        val tvTag = getView<TextView>(R.id.tvTag)
    }
}
