/*
 * The same menu-backed list as HandleLeftAdapter, but inflating item_handle_right: each menu item
 * becomes a HandleViewHolder row, bound with the type, the item, the listener and a map from item
 * order, as a string, to condensed title.
 */
package com.garberix.emu.setting.ui.adapter

import android.support.v7.widget.RecyclerView
import android.view.Menu
import android.view.View
import android.view.ViewGroup
import com.garberix.base.aidl.OnClickMenuListener
import com.garberix.base.api.getObj
import com.garberix.base.api.getSize
import com.garberix.base.api.isEmpty
import com.garberix.base.sdk.createView
import com.garberix.emu.R
import com.garberix.emu.setting.model.viewholder.HandleViewHolder

class HandleRightAdapter(private val type:String?,private val menu: Menu, map: HashMap<String, String>?, private val listener: OnClickMenuListener?): RecyclerView.Adapter<RecyclerView.ViewHolder>(){
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        bindHolder(holder as HandleViewHolder,position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, type: Int): RecyclerView.ViewHolder {
        return createHolder(parent,type)
    }

    /**
     * Clears the map first so buildTitleMap rebuilds it from the menu, dropping any entries passed
     * to the constructor, then redraws every row.
     */
    fun refresh(){
        if(itemMap != null)itemMap!!.clear()
        buildTitleMap()
        notifyDataSetChanged()
    }
    private fun buildTitleMap(){
        if(isEmpty(itemMap)){
            itemMap = HashMap()
            val max = menu.size()
            for(i in 0 until max){
                itemMap!!.put(menu.getItem(i).order.toString()+"",menu.getItem(i).titleCondensed.toString())
            }
        }
    }


    fun createHolder(parent: ViewGroup,type:Int):HandleViewHolder{
        val view :View = parent.createView(R.layout.item_handle_right)
        return HandleViewHolder(view)
    }
    override fun getItemCount(): Int {
        return getSize(menu)
    }

    fun bindHolder(holder: HandleViewHolder, position: Int){
        holder.initData(type,position,menu.getObj(position),itemMap!!,listener)
    }

    /**
     * Declared after the methods but before the init block; Kotlin runs initializers in text
     * order, so this null is set before init stores the passed map. Moving it below init would
     * wipe that map.
     */
    private var itemMap : HashMap<String,String>? = null
    init {
        this.itemMap = map
        buildTitleMap()
    }

    fun getItemMap():HashMap<String,String>{
        return itemMap!!
    }
}
