/*
 * Shows history entries as fixed-height cards and keeps a multi-select state for an edit mode.
 * checkedMap holds each row's on-screen check, and checkedIds mirrors the set stored through SpAPI
 * under "history_set": setHistoryList reloads it, and updateCheckedState writes it back after
 * every toggle. setEditMode and clearSelection change the mode and the flags that animateView
 * reads during binding. Outside edit mode, a tap reports the entry's file and reference to the
 * GameStartListener.
 */
package com.garberix.emu.history.ui.adapter

import android.support.v4.view.ViewCompat
import android.support.v7.widget.RecyclerView
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.garberix.base.api.SpAPI
import com.garberix.base.api.getBoolean
import com.garberix.base.api.getObj
import com.garberix.base.api.getSize
import com.garberix.base.api.isEmpty
import com.garberix.base.common.BaseViewHolder
import com.garberix.base.sdk.createView
import com.garberix.base.sdk.getTrue
import com.garberix.control.common.CommonCheckBox
import com.garberix.emu.R
import com.garberix.emu.game.model.bean.History
import com.garberix.emu.history.handler.getTime
import com.garberix.emu.tools.loadLocalImage
import com.garberix.emu.widget.ExpandView

import org.greenrobot.eventbus.EventBus

class HistoryAdapter(
        private var listener: GameStartListener?
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private var data: List<History>? = null

    private var editMode = false

    /**
     * Together with editAnimated, decides whether animateView animates; setHistoryList turns it
     * off so plain data refreshes move the check boxes without animation.
     */
    private var animEnabled = false

    private var editAnimated = false

    /**
     * Keyed by History.id; entries for ids that leave the list are not removed here.
     */
    private val checkedMap = HashMap<String, Boolean>()

    private val checkedIds = HashSet<String>()

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        this.bindItemViewHolder(holder as HistoryItemViewHolder, position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return this.createItemViewHolder(parent, viewType)
    }

    fun setHistoryList(list: List<History>?) {
        animEnabled = false
        // Replaces checkedIds with the persisted selection.
        checkedIds.clear()
        checkedIds.addAll(SpAPI.getSet("history_set"))
        this.data = list
        // On a null or empty list the adapter is notified so previously shown rows are cleared.
        if (isEmpty(this.data)) {
            this.notifyDataSetChanged()
            return
        }

        // Example: a stored set {"a"} and items a and b give checkedMap a=true, b=false.
        for (item in data!!) {
            // Each item starts checked on screen only if its id is in checkedIds.
            checkedMap[item.id] = checkedIds.contains(item.id)
        }

        this.notifyDataSetChanged()
    }

    fun setEditMode(mode: Boolean) {
        this.editMode = mode

        animEnabled = true

        this.notifyDataSetChanged()

        // Set after notifyDataSetChanged; RecyclerView rebinds on a later layout pass, so those
        // rebinds already see it true and animate over 300 ms.
        editAnimated = true
    }

    /**
     * Does not notify the adapter, so visible rows keep their checks until the next rebind; the
     * stored SpAPI set is not written here.
     */
    fun clearSelection() {
        this.editMode = false

        animEnabled = true

        checkedMap.clear()

        checkedIds.clear()
    }

    fun createItemViewHolder(parent: ViewGroup, viewType: Int): HistoryItemViewHolder {
        return HistoryItemViewHolder(createView(parent.context, R.layout.item_history).apply {
            // Every row gets this fixed height and the parent's full width, replacing the layout
            // params of the inflated view.
            val itemHeight = com.garberix.base.sdk.getResources().getDimensionPixelSize(R.dimen.dp_146)

            Log.e("itemHeight", "" + itemHeight)
            val param = ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT)
            param.width = ViewGroup.LayoutParams.MATCH_PARENT
            param.height = itemHeight
            layoutParams = param
        })
    }

    override fun getItemCount(): Int = getSize(data)

    fun bindItemViewHolder(holder: HistoryItemViewHolder, position: Int) {
        val bean = data.getObj(position)
        loadLocalImage(holder.coverImage, bean?.cover)
        holder.nameText.text = bean?.name
        holder.timeText.text = getTime(bean!!.createTime)

        // Runs before the check state is set because, with edit mode off, it clears checkedMap, so
        // the lookup below reads an empty map.
        animateView(holder.checkBox, this.editMode)

        // The listener captures this row's bean, so a recycled holder reports toggles for the item
        // it shows now.
        holder.checkBox.setOnCheckedChangeListener(object : CommonCheckBox.OnCheckedChangeListener{
            override fun onCheckedChanged(checkBox: CommonCheckBox, isChecked: Boolean) {
                val id = bean.id
                updateCheckedState(id, isChecked)
            }
        })

        holder.checkBox.setChecked(getBoolean(bean.id, checkedMap), getTrue())

        holder.itemLayout.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                if (editMode) {
                    holder.checkBox.setChecked(!holder.checkBox.isChecked, getTrue())
                } else {
                    listener?.startGame(bean.file, bean.reference)
                }
            }
        })

        holder.itemLayout.setOnFocusChangeListener(object : View.OnFocusChangeListener {
            override fun onFocusChange(view: View?, hasFocus: Boolean) {
                // INVISIBLE rather than GONE keeps the icon's space, so focus changes do not shift
                // the row layout.
                applyVisibility(holder.selectIcon, hasFocus)
            }
        })
    }



    private fun updateCheckedState(id: String, isChecked: Boolean) {
        checkedMap[id] = isChecked
        if (isChecked) {
            checkedIds.add(id)
        } else {
            checkedIds.remove(id)
        }

        SpAPI.putSet("history_set", checkedIds)

        // The count comes from reading the stored set back, not from checkedIds.
        EventBus.getDefault().post(ExpandView.SelectCountEvent(SpAPI.getSet("history_set").size))
    }

    private fun applyVisibility(view: View, isVisible: Boolean) {
        view.visibility = if (isVisible) View.VISIBLE else View.INVISIBLE
    }

    private fun animateView(view: View, isVisible: Boolean) {
        val duration = if (animEnabled && editAnimated) 300L else 0L
        // The view is made visible first so the scale and alpha animation controls whether it
        // shows; when hidden it ends at scale 0 but stays VISIBLE.
        view.visibility = View.VISIBLE
        val scale = if (isVisible) 1f else 0f

        ViewCompat.animate(view)
                .setDuration(duration)
                .scaleX(scale)
                .scaleY(scale)
                .alpha(scale)
                .start()

        if (!isVisible) {
            checkedMap.clear()
        }
    }

    inner class HistoryItemViewHolder(view: View) : BaseViewHolder(view) {
        val itemLayout = getView(R.id.item) as View
        val coverImage = getView(R.id.ivCover) as ImageView
        val nameText = getView(R.id.tvName) as TextView
        val timeText = getView(R.id.tvTime) as TextView
        val checkBox = getView(R.id.cbChoice) as CommonCheckBox
        val selectIcon = getView(R.id.ivSelect) as View
    }

    interface GameStartListener {
        fun startGame(historyPath: String?, index: Int)
    }


}
