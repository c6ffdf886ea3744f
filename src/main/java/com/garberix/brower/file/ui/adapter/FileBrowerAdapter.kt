/*
 * Shows a list of FileBean entries in a RecyclerView, one row per bean, using the item_file_brower
 * layout with an icon, a name and a path. Tapping a row posts that row's bean on the default
 * EventBus, so whichever subscriber listens for FileBean reacts to the choice; the adapter itself
 * keeps no selection state.
 */
package com.garberix.brower.file.ui.adapter

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.garberix.base.api.getObj
import com.garberix.base.api.getSize
import com.garberix.base.api.isNoneNull
import com.garberix.base.common.BaseViewHolder
import com.garberix.base.sdk.createView
import com.garberix.base.systembean.FileBean
import com.garberix.brower.R

import java.util.ArrayList

import org.greenrobot.eventbus.EventBus

class FileBrowerAdapter(private var fileList: ArrayList<FileBean>?) : RecyclerView.Adapter<FileBrowerAdapter.FileItemViewHolder>() {
    override fun onCreateViewHolder(parent: ViewGroup, type: Int): FileItemViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        val view = inflater.createView(parent, R.layout.item_file_brower)
        return FileItemViewHolder(view)
    }

    override fun getItemCount(): Int = getSize(fileList)

    override fun onBindViewHolder(holder: FileItemViewHolder, position: Int) {
        val obj = fileList.getObj(position)
        // The views are filled only when the bean passes isNoneNull. Otherwise a recycled holder
        // keeps the icon and texts of the row it showed before.
        obj.takeIf(::isNoneNull)?.apply {
            holder.ivFile.setImageResource(fileIcon)
            holder.tvName.text = fileName
            holder.tvPath.text = filePath
        }

        holder.item.apply {
            // The lambda captures the bean looked up for this position, so a tap posts exactly
            // that object, even if the texts were not refreshed.
            setOnClickListener { EventBus.getDefault().post(obj) }
            // Returning true consumes the long press, so a long press never also fires the click
            // listener and posts nothing.
            setOnLongClickListener { true }
        }
    }

    /**
     * The four views are looked up once per holder, so each bind only sets their values.
     */
    inner class FileItemViewHolder(view: View) : BaseViewHolder(view) {
        val item: View = getView(R.id.item)
        val ivFile: ImageView = getView(R.id.ivFile)
        val tvName: TextView = getView(R.id.tvName)
        val tvPath: TextView = getView(R.id.tvPath)
    }
}
