/*
 * Lists FileBean entries, each with a checkbox, a name and a description line. Each bean's checked
 * flag follows its checkbox, so checkedFiles can later filter the ticked files. setFiles swaps the
 * whole list and redraws it.
 */
package com.garberix.emu.main.ui.adapter

import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.TextView
import com.garberix.base.api.getObj
import com.garberix.base.api.getSize
import com.garberix.base.common.BaseViewHolder
import com.garberix.base.sdk.createView
import com.garberix.base.systembean.FileBean
import com.garberix.emu.R

class FileAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private var files: List<FileBean>? = null

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as ViewHolder).bind(files.getObj(position), position)
    }

    override fun getItemCount(): Int = getSize(files)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return ViewHolder(parent.createView(R.layout.item_file_layout))
    }

    fun setFiles(files: List<FileBean>?) {
        this.files = files
        notifyDataSetChanged()
    }

    fun getAllFiles(): List<FileBean>? = files

    /**
     * This is computed on every read, so it reflects the latest checkbox changes. It is null when
     * no list is set.
     */
    val checkedFiles: List<FileBean>? get() = files?.filter { it.isChecked }

    inner class ViewHolder(view: View) : BaseViewHolder(view) {
        private val checkBox: CheckBox = getView(R.id.cbCheck)
        private val nameView: TextView = getView(R.id.tvName)
        private val wayView: TextView = getView(R.id.tvWay)

        fun bind(bean: FileBean?, position: Int) {
            // The listener is replaced before the checkbox state is restored, so a recycled
            // holder's old listener cannot write into the row it showed before. Restoring the
            // state then fires this listener with the bean's own value.
            checkBox.setOnCheckedChangeListener { _, isChecked ->
                files!![position].isChecked = isChecked
            }

            bean?.apply {
                nameView.text = fileName
                wayView.text = describe
                checkBox.isChecked = isChecked
            }
        }
    }
}
