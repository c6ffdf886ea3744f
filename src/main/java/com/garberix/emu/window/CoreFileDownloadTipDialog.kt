/*
 * Shows a full-screen tip about downloading the core file. The confirm button notifies an
 * OnTipConfirmListener and then closes the dialog, while the other button only closes it. Callers
 * get the single shared instance from the companion's setShown, then chain withActivity (or
 * create) and setListener, each of which returns that same dialog. Because every caller reuses one
 * object, the listener stored on it and the companion flag persist from one showing to the next.
 */
package com.garberix.emu.window

import android.annotation.SuppressLint
import android.support.v7.app.AppCompatActivity
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import com.garberix.base.common.BaseDialogFragment
import com.garberix.base.common.BaseViewHolder
import com.garberix.base.sdk.createView
import com.garberix.emu.R

class CoreFileDownloadTipDialog : BaseDialogFragment() {
    private val logTag = CoreFileDownloadTipDialog.javaClass.name

    interface OnTipConfirmListener {
        fun onConfirm()
    }

    /**
     * This field lives on the shared instance, so a listener set for one showing stays in place
     * for later showings until it is replaced.
     */
    private var listener: OnTipConfirmListener? = null

    /**
     * Returns this dialog so the call can be chained after withActivity or setShown.
     */
    fun setListener(listener: OnTipConfirmListener) = let {
        this.listener = listener
        return@let it
    }

    override fun getContentView(inflater: LayoutInflater, container: ViewGroup?) =
        inflater.createView(container, R.layout.dialog_core_download_tip)

    /**
     * create delegates to withActivity, so both entry points register the activity through the
     * same setActivity call.
     */
    override fun create(activity: AppCompatActivity): CoreFileDownloadTipDialog = withActivity(activity)

    fun withActivity(activity: AppCompatActivity): CoreFileDownloadTipDialog = let {
        setActivity(activity)
        return@let it
    }

    /**
     * The attributes are edited to centered, match-parent values and then assigned back to the
     * window so the change takes effect. The safe call skips the reassignment when there are no
     * attributes.
     */
    override fun setDialogParam() {
        dialog.window.apply {
            attributes.apply {
                gravity = Gravity.CENTER
                width = WindowManager.LayoutParams.MATCH_PARENT
                height = WindowManager.LayoutParams.MATCH_PARENT
            }?.also {
                attributes = it
            }
        }
    }

    /**
     * ViewHolder is an inner class, so its click handlers can read this dialog's listener and call
     * closeDialog on it.
     */
    override fun initView(view: View) = ViewHolder(view).bindListeners()

    inner class ViewHolder(view: View) : BaseViewHolder(view) {
        private val outsideView: View = getView(R.id.v_core_download_viewoutside)
        private val checkView: View = getView(R.id.tv_core_downlaod_check_bt)
        private val cancelView: View = getView(R.id.tv_core_downlaod_entry_bt)
        fun bindListeners() {
            // The listener is notified before the dialog closes. With no listener set, a tap only
            // closes the dialog.
            checkView.setOnClickListener {
                listener?.onConfirm()
                closeDialog()
            }
            cancelView.setOnClickListener {
                closeDialog()
            }
            // swallow clicks on the outside area
            outsideView.setOnClickListener {  }
        }
    }

    companion object {
        object SingletonHolder {
            @SuppressLint("StaticFieldLeak")
            val sharedDialog = CoreFileDownloadTipDialog()
        }

        /**
         * The flag goes into the companion, and the same shared dialog is returned whatever the
         * argument is.
         */
        fun setShown(hasShowed: Boolean) = let {
            isShowedTip = hasShowed
            return@let SingletonHolder.sharedDialog
        }

        private var isShowedTip = false
    }
}
