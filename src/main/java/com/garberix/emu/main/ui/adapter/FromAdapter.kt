/*
 * Turns the items of an Android Menu into a list of source rows, showing each item's title with
 * its condensed title as a path line. Tapping a row posts a SelectEvent on the default EventBus
 * carrying 1, 2 or 3 for the fromRoot, fromBd and fromQq ids. Any other id posts nothing, and
 * subscribers decide what each choice does.
 */
package com.garberix.emu.main.ui.adapter

import android.support.v7.widget.RecyclerView
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.garberix.base.api.getObj
import com.garberix.base.api.getSize
import com.garberix.base.common.BaseViewHolder
import com.garberix.base.sdk.createView
import com.garberix.emu.R
import com.garberix.emu.main.model.event.SelectEvent
import org.greenrobot.eventbus.EventBus

/**
 *
 * @desc 来源适配器
 */
class FromAdapter(private var menu: Menu?) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return ViewHolder(parent.createView(R.layout.item_from))
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as ViewHolder).bind(menu.getObj(position))
    }

    override fun getItemCount(): Int = getSize(menu)

    inner class ViewHolder(view: View) : BaseViewHolder(view) {
        private val titleView: TextView = getView(R.id.tvTitle)
        private val pathView: TextView = getView(R.id.tvPath)
        private val rootView: View = getView(R.id.item)

        fun bind(item: MenuItem?) {
            titleView.text = item?.title
            pathView.text = item?.titleCondensed
            // A new listener is created on each bind, so it always refers to the item this
            // recycled row is showing now.
            rootView.setOnClickListener(MenuClickListener(item))
        }

        inner class MenuClickListener(private val item: MenuItem?) : View.OnClickListener {
            override fun onClick(v: View?) {
                // A null item, or an id not listed here, falls through and does nothing.
                when (item?.itemId) {
                    R.id.fromRoot -> EventBus.getDefault().post(SelectEvent(1))
                    R.id.fromBd -> EventBus.getDefault().post(SelectEvent(2))
                    R.id.fromQq -> EventBus.getDefault().post(SelectEvent(3))
                }
            }
        }
    }
}
