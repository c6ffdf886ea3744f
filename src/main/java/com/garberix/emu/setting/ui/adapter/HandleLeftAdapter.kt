/*
 * Lists the items of an Android Menu as item_hanlde_left rows, one HandleViewHolder per item, each
 * bound with the shared type, the item, the listener and a title map. The map is keyed by each
 * item's order as a string and holds its condensed title. A map passed in is kept unless isEmpty
 * reports it empty, and refresh replaces it with titles from the menu.
 */
package com.garberix.emu.setting.ui.adapter

import android.support.v7.widget.RecyclerView
import android.view.Menu
import android.view.ViewGroup
import com.garberix.base.aidl.OnClickMenuListener
import com.garberix.base.api.getObj
import com.garberix.base.api.getSize
import com.garberix.base.api.isEmpty
import com.garberix.base.sdk.createView
import com.garberix.emu.R
import com.garberix.emu.setting.model.viewholder.HandleViewHolder

class HandleLeftAdapter(private val type:String?, private val menu: Menu, map: HashMap<String, String>?, private val listener: OnClickMenuListener?) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private var itemMap: HashMap<String, String>? = null
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        bindHolder(holder as HandleViewHolder, position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, type: Int): RecyclerView.ViewHolder {
        return createHolder(parent, type)
    }

    fun refresh() {
        if (itemMap != null) {
            itemMap!!.clear()
        }
        buildTitleMap()
        notifyDataSetChanged()
    }

    /**
     * An item with order 3 and condensed title "A" gives the entry "3" to "A"; items sharing an
     * order keep only the last title, and a null title becomes the string "null".
     */
    private fun buildTitleMap() {
        if (isEmpty(itemMap)) {
            itemMap = HashMap()
            val max = menu.size()
            for (i in 0 until max) {
                itemMap!![menu.getItem(i).order.toString() + ""] = menu.getItem(i).titleCondensed.toString()
            }
        }
    }

    fun createHolder(parent: ViewGroup, viewType: Int): HandleViewHolder{
        val view = parent.createView(R.layout.item_hanlde_left)
        return HandleViewHolder(view)
    }

    override fun getItemCount(): Int {
        return getSize(menu)
    }

    fun bindHolder(holder: HandleViewHolder, position: Int) {
        holder.initData(type,position, menu.getObj(position), itemMap!!,listener)
    }

    fun getItemMap() :HashMap<String,String>{
        return itemMap!!
    }
    /**
     * Runs after the itemMap initializer above it, so the passed map is not reset to null.
     */
    init {
        itemMap = map
        buildTitleMap()
    }
}
