/*
 * Finds the toolbar once from the inflated view. initTitle styles it with a white title, a back
 * icon wired to the given listener and the theme background. changeTitle then replaces the title
 * text whenever the shown directory changes.
 */
package com.garberix.brower.file.model.viewholder

import android.support.v7.widget.Toolbar
import android.view.View
import com.garberix.base.common.BaseViewHolder
import com.garberix.base.sdk.setBackgroundColor
import com.garberix.base.sdk.setLeftIcon
import com.garberix.base.sdk.setTitle
import com.garberix.base.sdk.setTitleColor
import com.garberix.brower.R

/**
 *
 * 创建 FileBrowerActivity Toolbar 控制
 *
 * */
class FileBrowerViewHolder(view: View) : BaseViewHolder(view) {

    val toolbar = getView(R.id.toolbar) as Toolbar

    fun initTitle(listener: View.OnClickListener) {
        toolbar.setTitleColor(R.color.white)
        toolbar.setLeftIcon(R.mipmap.icon_back, listener)
        setBackgroundColor(toolbar, R.color.theme_color)
    }

    fun changeTitle(title: String?) {
        toolbar.setTitle(title)
    }
}
