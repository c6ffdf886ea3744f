/*
 * Shows connected players as square tiles, with a head icon that differs for the local device and
 * for others, plus the device name. The list is replaced by setPlayers or filtered by
 * removeDeviceByIp. getDeviceIps gives the addresses of the non-local players in list order.
 */
package com.garberix.emu.room.ui.adapter

import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.garberix.base.api.getObj
import com.garberix.base.api.getSize
import com.garberix.base.api.isEmpty
import com.garberix.base.common.BaseViewHolder
import com.garberix.base.sdk.createView
import com.garberix.base.sdk.getScreenHeight
import com.garberix.emu.R
import com.garberix.emu.room.model.bean.Player
import com.garberix.emu.tools.loadIamge

class PlayerAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>(){

    private var players: List<Player>? = null

    fun setPlayers(players: List<Player>){
        this.players = players
        notifyDataSetChanged()
    }

    /**
     * Builds a new list without every player whose deviceIp equals ip, so duplicates are all
     * removed and a null ip removes players that have no address. When no list was ever set,
     * players stays null.
     */
    fun removeDeviceByIp(ip:String?){
        val list = ArrayList<Player>()
        players?.let {
            for(p in it){
                if (p.deviceIp != ip){
                    list.add(p)
                }
            }
            this.players = list
        }
        notifyDataSetChanged()
    }

    fun createItemViewHolder(parent: ViewGroup, viewType: Int): PlayerViewHolder {
        val itemView = parent.createView(R.layout.item_player_layout)
        //让 item 是正方形
        val itemViewWidth = (getScreenHeight()*0.35).toInt()
        itemView.layoutParams = ViewGroup.LayoutParams(itemViewWidth,itemViewWidth)
        return PlayerViewHolder(itemView)
    }

    override fun getItemCount(): Int {
        return getSize(players)
    }

    fun bindViewHolder(holder: PlayerViewHolder, position:Int) {
        // The getObj result is forced non-null, so position must lie within the current list.
        val player = players.getObj(position)
        if (player!!.isLocal()){
            loadIamge(holder.coverView,R.mipmap.icon_head_myself)
        }else{
            loadIamge(holder.coverView,R.mipmap.icon_head_other)
        }
        holder.nameView.text = player.deviceName
    }

    inner class PlayerViewHolder(itemView:View):BaseViewHolder(itemView){
        val nameView = getView(R.id.tvName) as TextView
        val coverView = getView(R.id.ivCover) as ImageView
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        bindViewHolder(holder as PlayerViewHolder,position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return createItemViewHolder(parent,viewType)
    }

    /**
     * Returns a new list on each call, empty when no players are set. It skips the local player
     * and any player without an address.
     */
    fun getDeviceIps(): List<String> {
        val deviceIps = ArrayList<String>()
        if (!isEmpty(players)){
            for (p in players!!){
                val ip = p.deviceIp
                if (!p.isLocal() && ip!=null){
                    deviceIps.add(ip)
                }
            }
        }
        return deviceIps
    }
}
