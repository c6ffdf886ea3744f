/*
 * Shows a game poster as a cover image with a tag image laid over it, both taken from an inflated
 * layout and set through a private holder. The default cover and tag resources come from optional
 * XML attributes. init() applies them once at construction and again on each reset(). setCover and
 * setImageResourceFitXY hide the tag while filling the cover, and setImageResource only swaps the
 * tag image.
 */
package com.garberix.emu.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import com.garberix.base.common.BaseViewHolder
import com.garberix.base.sdk.createView
import com.garberix.emu.R
import com.garberix.emu.tools.loadIamge
import com.garberix.emu.tools.loadLocalImage

/**
 * 游戏海报
 */
class GameImageView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    private var holder: ViewHolder? = null
    /**
     * Stays 0 unless the cover attribute is given in XML.
     */
    private var defaultCover: Int = 0
    private var defaultTag = R.mipmap.icon_tag

    init {
        init(attrs)
    }

    private fun init(attrs: AttributeSet?) {
        attrs?.let {
            val typeArray = context.obtainStyledAttributes(attrs, R.styleable.GameImageView)
            // Indexes 0 and 1 are the first and second attributes of the GameImageView styleable,
            // in their declared order. A missing attribute keeps the current default.
            defaultCover = typeArray.getResourceId(0, defaultCover)
            defaultTag = typeArray.getResourceId(1, defaultTag)
            typeArray.recycle()
        }

        val view = createView(context, R.layout.view_game_image)
        // The holder must exist before init() runs, because init reads both image views through
        // it. The defaults are already read above, so init shows the XML values.
        holder = ViewHolder(view)
        addView(view)
        holder?.init()
    }

    fun setCover(url: String?) {
        holder?.setCover(url)
    }

    fun setImageResource(resourceId: Int) {
        holder?.setImageResource(resourceId)
    }

    fun setImageResourceFitXY(resourceId: Int) {
        holder?.setImageResourceFitXY(resourceId)
    }

    fun reset() {
        holder?.init()
    }

    private inner class ViewHolder(view: View) : BaseViewHolder(view) {

        private val ivCover = getView(R.id.ivCover) as ImageView
        private val ivTag = getView(R.id.ivTag) as ImageView

        fun init() {
            ivTag.visibility = View.VISIBLE
            ivCover.setImageResource(defaultCover)
            ivTag.setImageResource(defaultTag)
        }

        fun setCover(url: String?) {
            ivTag.visibility = View.INVISIBLE
            loadLocalImage(ivCover, url)
        }

        fun setImageResource(resourceId: Int) {
            ivTag.setImageResource(resourceId)
        }

        fun setImageResourceFitXY(resourceId: Int) {
            ivTag.visibility = View.INVISIBLE
            // init() never restores the scale type. After this call the cover keeps stretching to
            // fill even after reset().
            ivCover.scaleType = ImageView.ScaleType.FIT_XY
            loadIamge(ivCover, resourceId)
        }
    }
}
