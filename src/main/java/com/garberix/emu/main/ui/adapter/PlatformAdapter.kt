/*
 * Shows the entries of the game_sort_menu resource as rows of a side list and reports which one
 * the user picks. The menu is loaded once when the adapter is built, and the row count comes from
 * getSize of that menu. Each bound row shows its item's title and icon. A click stores the row in
 * selectedIndex, passes the item's condensed title to the listener and rebinds every row.
 * selectedIndex is the one piece of state all rows share: the selected row shows its icon and
 * hides its title, and every other row does the reverse.
 */
package com.garberix.emu.main.ui.adapter

import android.support.design.internal.NavigationMenu
import android.support.v7.widget.RecyclerView
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.garberix.base.api.getObj
import com.garberix.base.api.getSize
import com.garberix.base.common.BaseViewHolder
import com.garberix.base.sdk.createView
import com.garberix.base.sdk.getApplication
import com.garberix.brower.tools.getMenu
import com.garberix.emu.R

/**
 * 游戏侧边项数据适配器
 */
class PlatformAdapter(private val listener: OnPlatformSelectedListener?) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private val navigationMenu: NavigationMenu

    /**
     * Starts at 0, so the first row is drawn as selected before any click.
     */
    private var selectedIndex = 0

    init {
        navigationMenu = loadMenu()
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, i: Int): RecyclerView.ViewHolder {
        return createHolder(viewGroup, i)
    }

    override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, i: Int) {
        // The cast holds because createHolder builds every holder this adapter hands out.
        bindHolder(viewHolder as ViewHolder, i)
    }

    fun createHolder(viewGroup: ViewGroup, i: Int): ViewHolder {
        return ViewHolder(viewGroup.createView(R.layout.item_platform))
    }

    fun bindHolder(viewHolder: ViewHolder, i: Int) {
        viewHolder.bind(i)
    }

    private fun loadMenu(): NavigationMenu {
        return getMenu(getApplication(), R.menu.game_sort_menu)
    }

    override fun getItemCount(): Int {
        return getSize(navigationMenu)
    }

    /**
     * 事件监听回调
     */
    interface OnPlatformSelectedListener {
        fun onPlatformSelected(name: String)
    }

    /**
     * 游戏侧边菜单条接口ViewHolder
     */
    inner class ViewHolder(view: View) : BaseViewHolder(view) {

        private val itemLayout: View = getView(R.id.viewItem)

        private val nameView: TextView = getView(R.id.tvName) as TextView

        private val selectView: ImageView = getView(R.id.ivSelect) as ImageView

        fun bind(position: Int) {

            // The menu item is fetched again on each bind, so a recycled row always shows the item
            // at its current position.
            val menuItem: MenuItem? = navigationMenu.getObj(position)

            nameView.text = menuItem?.title

            selectView.setImageDrawable(menuItem?.icon)

            updateVisibility(position)

            // The click closure keeps this bind's position and item, so it matches the row only
            // until the next rebind.
            itemLayout.setOnClickListener {
                selectedIndex = position
                // Kotlin's toString on a null value gives the text "null", so a missing item or
                // condensed title reaches the listener in that form.
                listener?.onPlatformSelected(menuItem?.titleCondensed.toString())
                // Every row is rebound, not just the clicked one, so the row selected before also
                // switches back to showing its title.
                notifyDataSetChanged()
            }
        }

        /**
         * 更新控件显示状态
         */
        private fun updateVisibility(position: Int) {
            // The two visibilities are always opposite: for example, with selectedIndex 2, row 2
            // shows only its icon, and rows 0, 1 and 3 show only their names.
            selectView.visibility = if (position == selectedIndex) {
                View.VISIBLE
            } else {
                View.GONE
            }

            nameView.visibility = if (position != selectedIndex) {
                View.VISIBLE
            } else {
                View.GONE
            }
        }
    }
}
