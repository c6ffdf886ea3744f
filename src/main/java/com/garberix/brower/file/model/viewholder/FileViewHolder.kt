/*
 * Finds the list's RecyclerView and the empty-state TextView in the inflated layout once, when the
 * holder is built.
 */
package com.garberix.brower.file.model.viewholder

import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView
import com.garberix.base.common.BaseViewHolder
import com.garberix.brower.R

/**
 *
 * ViewId 实现接口
 *
 * */
class FileViewHolder(view: View) : BaseViewHolder(view) {
    val ryList = getView(R.id.ryList) as RecyclerView
    val tvEmpty = getView(R.id.tvEmpty) as TextView

}
