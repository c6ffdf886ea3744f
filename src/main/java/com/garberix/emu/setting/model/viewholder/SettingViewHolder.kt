/*
 * Drives the settings panel. init gives one shared click listener to five controls, shows or hides
 * the alpha row depending on PSP mode, and measures viewTop for the slide animation. When the user
 * releases the seek bar, its progress divided by 100 is shown as a percentage and posted as an
 * AlphaEvent. setAlpha goes the other way and updates the bar and label without posting. anim
 * slides viewTop up by its measured height and back, toggling isExpand on each call.
 */
package com.garberix.emu.setting.model.viewholder

import android.support.v4.view.ViewCompat
import android.support.v7.widget.AppCompatSeekBar
import android.view.View
import android.widget.SeekBar
import android.widget.TextView

import com.garberix.base.common.BaseViewHolder
import com.garberix.emu.R
import com.garberix.emu.setting.model.event.AlphaEvent

import org.greenrobot.eventbus.EventBus

@Suppress("PrivatePropertyName")
class SettingViewHolder(view: View) : BaseViewHolder(view) {
    /**
     * Stays 0 until init measures viewTop; anim uses it as the slide distance.
     */
    private var height = 0

    private val ivBackground = getView<View>(R.id.ivBackground)
    private val ivChangeSkin = getView<View>(R.id.buttonChangeSkin)
    private val keyAlpha = getView(R.id.keyAlpha) as AppCompatSeekBar
    private val tvPer = getView(R.id.tvPer) as TextView
    private val viewTop = getView<View>(R.id.viewTop)
    private val viewAlpha = getView<View>(R.id.viewAlpha)
    private val viewLine = getView<View>(R.id.v_setting_line)
    private val buttonReset = getView<View>(R.id.buttonReset)
    private val buttonSave = getView<View>(R.id.buttonSave)

    private var isExpand = true

    fun init(isPsp: Boolean, click: View.OnClickListener) {
        viewAlpha.visibility = if (isPsp) View.GONE else View.VISIBLE
        buttonReset.setOnClickListener(click)
        buttonSave.setOnClickListener(click)
        viewTop.setOnClickListener(click)
        ivBackground.setOnClickListener(click)
        ivChangeSkin.setOnClickListener(click)
        // height is still 0 here, so both measure specs are 0, which means UNSPECIFIED mode.
        // viewTop then reports its natural height.
        viewTop.measure(height, height)
        height = viewTop.measuredHeight

        keyAlpha.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            // Only releasing the bar posts an event, so dragging it does not post one for each
            // step.
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {}

            override fun onStartTrackingTouch(seekBar: SeekBar) {}

            override fun onStopTrackingTouch(seekBar: SeekBar) {
                // For example, progress 50 gives 0.5, the label "50.0%" (a Float string), and
                // AlphaEvent(0.5).
                val alpha = seekBar.progress.toFloat() / 100
                tvPer.text = "${alpha * 100}%"
                EventBus.getDefault().post(AlphaEvent(alpha))
            }
        })
    }

    /**
     * viewLine is toggled only here; init leaves it as inflated.
     */
    fun setViewAlpha(isPsp: Boolean) {
        viewAlpha.visibility = if (isPsp) View.GONE else View.VISIBLE
        viewLine.visibility = if (isPsp) View.GONE else View.VISIBLE
    }

    fun setAlpha(alpha: Float) {
        // toInt truncates, so 0.999 becomes progress 99. Setting progress in code does not trigger
        // onStopTrackingTouch, so no AlphaEvent is posted.
        keyAlpha.progress = (alpha * 100).toInt()
        tvPer.text = "${(alpha * 100)}%"
    }

    /**
     * The first call (isExpanded) moves viewTop up by height over 300 ms, and the next call
     * returns it to 0.
     */
    fun anim() {
        val distance = if (isExpand) height else 0
        ViewCompat.animate(viewTop)
                .translationY((-distance).toFloat())
                .setDuration(300)
                .start()

        isExpand = !isExpand
    }

    /**
     * The inverse of setAlpha: progress 50 gives 0.5.
     */
    fun getAlpha() = keyAlpha.progress.toFloat() / 100
}
