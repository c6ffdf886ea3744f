/*
 * Puts images into an ImageView, either directly from a resource id or, for a file path, through
 * Glide, which loads the file into the view asynchronously.
 */
package com.garberix.emu.tools

import android.text.TextUtils
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.garberix.base.api.isNoneNull
import java.io.File

    //加载本地图片
    fun loadIamge(iv: ImageView, resId: Int) {
        iv.setImageResource(resId)
    }

    //加载网络图片，暂为空实现
    fun loadNetIamge(iv: ImageView, url: String) {
    }

    //加载本地文件图片
    fun loadLocalImage(iv: ImageView, path: String?) {
        // A null or empty path returns early and leaves the view's current image in place.
        if (TextUtils.isEmpty(path)) {
            return
        }
        val file = File(path)
        if (isNoneNull(file)) {
            Glide.with(iv.context)
                    .load(file)
                    .into(iv)
        }
    }
