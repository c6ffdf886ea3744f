/*
 * Shows rooms as fixed-size tiles labelled with each room's game name and reports taps to an
 * optional RoomClickListener. setRooms copies the given set into the adapter's own list, so later
 * changes to the caller's set do not reach the adapter.
 */
package com.garberix.emu.room.ui.adapter

import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.garberix.base.api.getObj
import com.garberix.base.api.getSize
import com.garberix.base.api.isEmpty
import com.garberix.base.common.BaseViewHolder
import com.garberix.base.sdk.createView
import com.garberix.base.sdk.getResources
import com.garberix.emu.R
import com.garberix.emu.room.model.bean.Room

class RoomAdapter(private val clickListener: RoomClickListener?): RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    interface RoomClickListener{
        fun onRoomClick(room: Room?)
    }

    private val rooms = ArrayList<Room>()

    /**
     * Null or empty input clears all rows. Row order follows the set's iteration order.
     */
    fun setRooms(rooms: Set<Room>?){
        this.rooms.clear()
        if (!isEmpty(rooms)){
            this.rooms.addAll(rooms!!)
        }
        notifyDataSetChanged()
    }

    fun createItemViewHolder(parent: ViewGroup, viewType: Int): RoomViewHolder {
        val itemViewWidth = getResources().getDimensionPixelSize(R.dimen.dp_145)
        // The height is 90% of the dp_250 dimension in pixels, truncated; for example, 500 px
        // gives 450 px.
        val itemViewHeight = (getResources().getDimensionPixelSize(R.dimen.dp_250)*0.9).toInt()
        val itemView = parent.createView(R.layout.item_room)
        itemView.layoutParams = ViewGroup.LayoutParams(itemViewWidth,itemViewHeight)
        return RoomViewHolder(itemView)
    }

    override fun getItemCount(): Int {
        return getSize(rooms)
    }

    fun bindViewHolder(holder: RoomViewHolder,position:Int) {
        val room = rooms.getObj(position)
        // getObj may yield null, which leaves the name empty, and a tap then passes null to the
        // listener.
        holder.nameView.text = room?.gameName
        // The listener captures this room at bind time. With a null clickListener, taps do
        // nothing.
        holder.containerView.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                clickListener?.onRoomClick(room)
            }
        })
    }

    inner class RoomViewHolder(itemView: View):BaseViewHolder(itemView){
        val containerView = getView<View>(R.id.item)
        val nameView = getView(R.id.tvName) as TextView
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        bindViewHolder(holder as RoomViewHolder,position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return createItemViewHolder(parent,viewType)
    }

}
