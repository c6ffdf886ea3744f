/*
 * RecyclerView holder that keeps its item view and context, and looks up child views by id with
 * the caller choosing the type.
 */
package com.garberix.base.common

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.View
import com.garberix.base.sdk.getView

open class BaseViewHolder(view: View) : RecyclerView.ViewHolder(view) {

    protected val contentView = view
    val context: Context = view.context


    fun <T : View> getView(id: Int): T {
        return contentView.getView(id)
    }

}
