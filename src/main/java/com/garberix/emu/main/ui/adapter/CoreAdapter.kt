/*
 * Shows a list of Core entries as tappable names and keeps one selected index, drawing that row in
 * green and the others in white. setData replaces the list and the selection together and redraws
 * every row. A tap in bindItem moves the selection and redraws again. getSelectedCore reads back
 * whichever core the index points at now.
 */
package com.garberix.emu.main.ui.adapter

import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.garberix.base.api.getObj
import com.garberix.base.api.getSize
import com.garberix.base.common.BaseViewHolder
import com.garberix.base.sdk.createView
import com.garberix.base.sdk.getColor
import com.garberix.brower.file.handler.getUIFileName
import com.garberix.emu.R
import com.garberix.emu.game.model.bean.Core

class CoreAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private var items: List<Core>? = null
    /**
     * -1 means nothing is selected. The index is compared against each bound position, so a value
     * outside the list highlights no row.
     */
    private var selectedPosition = -1

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return createItemHolder(parent, viewType)
    }

    override fun getItemCount(): Int = getSize(items)

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        bindItem(holder as CoreItemViewHolder, position)
    }

    fun setData(items: List<Core>?, selectedPosition: Int) {
        this.items = items
        this.selectedPosition = selectedPosition
        notifyDataSetChanged()
    }

    /**
     * Returns null when no list is set or the index is at or past the end, e.g. with 3 items and
     * index 3.
     */
    fun getSelectedCore(): Core? {
        if (items == null) {
            return null
        }
        return if (items?.size!! <= selectedPosition) {
            null
        } else {
            items.getObj(selectedPosition)
        }
    }

    fun createItemHolder(parent: ViewGroup, viewType: Int): CoreItemViewHolder {
        val view = parent.createView(R.layout.item_core_text)
        return CoreItemViewHolder(view)
    }

    fun bindItem(holder: CoreItemViewHolder, position: Int) {
        // A missing core at a bound position throws instead of leaving the row blank.
        val core = items.getObj(position) ?: throw NullPointerException()
        holder.nameView.text = core.name.getUIFileName()
        holder.nameView.setOnClickListener {
            // The position captured here is the one from bind time. The full notifyDataSetChanged
            // rebinds every row, which clears the old highlight and draws the new one.
            selectedPosition = position
            notifyDataSetChanged()
        }
        holder.setHighlighted(position == selectedPosition)
    }

    inner class CoreItemViewHolder(view: View) : BaseViewHolder(view) {

        val nameView: TextView = getView(R.id.tvName)

        fun setHighlighted(isHighlighted: Boolean) {
            nameView.setTextColor(getColor(if (isHighlighted) R.color.green else R.color.white))
        }
    }
}
