/*
 * Shows a full-screen message dialog and reports which button was pressed through a Callback. The
 * single shared instance from getInstance() takes chained setters for the title, message, theme
 * and callback, and is then bound to an activity. initView copies those fields onto the views when
 * the content is built. Because the instance is shared, every setting stays until a later call
 * replaces it, so a caller that skips a setter inherits the previous caller's value.
 */
package com.garberix.emu.window

import android.annotation.SuppressLint
import android.support.v7.app.AppCompatActivity
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.garberix.base.common.BaseDialogFragment
import com.garberix.base.common.BaseViewHolder
import com.garberix.base.sdk.createView
import com.garberix.emu.R

/**
 * Dialog showing a status message with an optional title and a confirm button; the cancel button is hidden while hideCancel is set
 */
class StatusDialog: BaseDialogFragment() {
    private var viewHolder: ViewHolder? = null

    private var title: String? = null
    private var message: String? = null
    private var callback: Callback? = null

    /**
     * Taps on the area around the dialog close it only when this is true. Otherwise they are
     * consumed and ignored.
     */
    private var outsideCancelable = false
    private var lightTheme = false

    private var cache: HashMap<*,*>? = null
    private var hideCancel: Boolean = true

    companion object {
        fun getInstance(): StatusDialog {
            return Holder.get()
        }
    }

    object Holder {

        @SuppressLint("StaticFieldLeak")
        private val dialog = StatusDialog()

        fun get(): StatusDialog {
            return dialog
        }
    }

    /**
     * onConfirm must be implemented. onCancel is empty by default, so a subclass overrides it only
     * when it needs to react.
     */
    abstract class Callback{
        abstract fun onConfirm()

        open fun onCancel(){}
    }

    /**
     * Returns the dialog itself after binding the activity, the same as withActivity.
     */
    override fun create(activity: AppCompatActivity): Any {
        return withActivity(activity)
    }

    override fun getContentView(inflater: LayoutInflater, container: ViewGroup?) =
            inflater.createView( container, R.layout.dialog_status)

    /**
     * Centres the window and fills the parent in both directions, so the outside view can catch
     * taps across the whole screen.
     */
    override fun setDialogParam(){
        val window = dialog.window
        val layoutParams = window.attributes
        layoutParams.gravity = Gravity.CENTER
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT
        layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT
        window.attributes = layoutParams
    }

    /**
     * The holder is kept so the field refers to the views built for the current showing.
     */
    override fun initView(view: View) {
        viewHolder = ViewHolder(view)
        viewHolder?.bind()
    }

    fun withActivity(activity: AppCompatActivity): StatusDialog {
        setActivity(activity)
        return this
    }

    fun setLightTheme(light: Boolean): StatusDialog {
        lightTheme = light
        return this
    }

    fun setTitle(title: String?): StatusDialog {
        this.title = title
        return this
    }

    fun setMessage(message: String?): StatusDialog {
        this.message = message
        return this
    }

    fun setCallback(callback: Callback?): StatusDialog {
        this.callback = callback
        return this
    }

    private inner class ViewHolder(view: View): BaseViewHolder(view) {
        private val dialogView: View = getView(R.id.dialogView)
        private val titleText = getView(R.id.tvTitle) as TextView
        private val messageText = getView(R.id.tvMess) as TextView
        private val sureText = getView(R.id.tvSure) as TextView
        private val cancelText = getView(R.id.tvCancel) as TextView
        private val outsideView: View = getView(R.id.viewOut)

        /**
         * Texts, listeners and the background are read from the fields at bind time. A setter
         * called after the view is built does not change what is already on screen.
         */
        fun bind() {
            titleText.text = title
            messageText.text = message

            // The callback runs before the dialog closes. With no callback set, the button only
            // closes the dialog.
            sureText.setOnClickListener{
                callback?.onConfirm()
                closeDialog()
            }

            cancelText.setOnClickListener{
                callback?.onCancel()
                closeDialog()
            }

            // GONE also removes the button's space from the layout, so the confirm button lays out
            // as if the cancel button were absent.
            cancelText.visibility = (if (hideCancel) View.GONE else View.VISIBLE)

            outsideView.setOnClickListener {
                if (outsideCancelable) closeDialog()
            }

            // The theme only selects which background drawable the dialog body uses.
            val background = if (lightTheme) R.drawable.bg_dialog_new_light else R.drawable.bg_dialog_new
            dialogView.setBackgroundResource(background)
        }
    }

    fun clearCache() {
        cache?.clear()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        clearCache()
    }

}
