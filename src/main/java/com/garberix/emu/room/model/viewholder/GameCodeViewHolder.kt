/*
 * Shows the QR-code screen. init sets up the toolbar and starts the loading animation. setImage
 * puts the bitmap in place and, 400 ms later, finishes the animation and hides its overlay, so the
 * overlay stays visible until setImage is called.
 */
package com.garberix.emu.room.model.viewholder

import android.graphics.Bitmap
import android.os.Handler
import android.support.v7.widget.Toolbar
import android.view.View
import android.widget.ImageView
import com.garberix.base.common.BaseViewHolder
import com.garberix.base.sdk.setLeftIcon
import com.garberix.base.sdk.setTitle
import com.garberix.base.sdk.setTitleColor
import com.garberix.base.widget.LoadingView
import com.garberix.emu.R
import com.garberix.emu.room.model.GameCodeModel

/**
 * ---------------------------------------------------------------------------------------------------------------------------
 * Description：游戏二维码展示界面
 * ---------------------------------------------------------------------------------------------------------------------------
 */
class GameCodeViewHolder constructor(view: View) : BaseViewHolder(view) {

    private val toolbar: Toolbar = getView(R.id.toolbar)
    private val ivCode: ImageView = getView(R.id.ivCode)
    private val viewLoading: View = getView(R.id.viewLoading)
    private val loadingView: LoadingView = getView(R.id.loadingView)
    //初始化
    fun init(title: String?, listener: GameCodeModel.Model?) {
        setTitle(this.toolbar, title)
        this.toolbar.setLeftIcon(R.mipmap.icon_back_new, View.OnClickListener { listener?.backFinish() })
        this.toolbar.setTitleColor(R.color.white)
        loadingView.startCount()
    }

    fun setImage(bitmap: Bitmap?) {
        ivCode.setImageBitmap(bitmap)
        // The delay keeps the overlay over the image briefly after it is set; a null bitmap clears
        // the image but the overlay is still removed.
        Handler().postDelayed({
            loadingView.finish()
            viewLoading.visibility = View.GONE
        },400)
    }
}
