/*
 * Shows a full-screen notice before the emulator core download. The single shared instance comes
 * from newInstance(showed), and callers chain withActivity (or create) and setListener. When
 * showed is true, the sure button only closes the dialog and the hint checkbox is hidden.
 * Otherwise the sure button calls downloadCore, closes the dialog and notifies the
 * OnCompleteListener, and checking the box writes the reminder setting through setShowDownloadTip.
 * downloadCore stops early without a network or when hasShowCoreDownloadTip() is false; otherwise
 * it hands pendingEvents to fromBeginDownloadCoreFile.
 */
package com.garberix.emu.window

import android.annotation.SuppressLint
import android.support.v7.app.AppCompatActivity
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.CheckBox
import android.widget.Toast
import com.garberix.base.common.BaseDialogFragment
import com.garberix.base.common.BaseViewHolder
import com.garberix.base.manager.isNetWorkAvailable
import com.garberix.base.sdk.createView
import com.garberix.emu.R
import com.garberix.emu.cache.hasShowCoreDownloadTip
import com.garberix.emu.cache.setShowDownloadTip
import com.garberix.emu.main.handler.exitCoreRetroArch
import com.garberix.emu.main.model.event.UpdataDownloadCoreEvent
import com.garberix.emu.room.handler.fromBeginDownloadCoreFile

/**
 * des:下载说明
 */
class DownloadInstructionsDialog : BaseDialogFragment() {
    private val logTag = DownloadInstructionsDialog.javaClass.name
    private var listener: OnCompleteListener? = null

    override fun create(activity: AppCompatActivity) = withActivity(activity)

    fun withActivity(activity: AppCompatActivity) = let {
        setActivity(activity)
        return@let it
    }

    fun setListener(listener: OnCompleteListener?) =
        let {
            this.listener = listener
            return@let it
        }

    override fun getContentView(inflater: LayoutInflater, container: ViewGroup?) =
        inflater.createView(container, R.layout.dialog_download_instructions)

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

    override fun initView(view: View) = ViewHolder(view).bindListeners()

    /**
     * This method returns nothing, so the sure handler cannot tell whether a download started.
     * listener.complete() is called even after an early return.
     */
    fun downloadCore() {
        //检查当前网络状况
        if (!isNetWorkAvailable(currActivity)) {
            Toast.makeText(currActivity, "当前暂无网络", Toast.LENGTH_SHORT).show()
            return
        }
        //如果没有下载模拟器核心提醒
        if (!hasShowCoreDownloadTip()) {
            Log.d(logTag, "ExitCoreRetroArch->本地核心是否存在：${exitCoreRetroArch}")
            return
        }
        // Because the dialog instance is shared, every call passes this same map object.
        fromBeginDownloadCoreFile(pendingEvents)
    }

    /**
     * The map is declared after downloadCore but initialized when the dialog is constructed, so it
     * exists before any click can reach downloadCore.
     */
    private val pendingEvents = HashMap<String, UpdataDownloadCoreEvent>()


    inner class ViewHolder(view: View) : BaseViewHolder(view) {
        private val viewOut: View = getView(R.id.v_download_instruction_viewoutside)
        private val tvSure: View = getView(R.id.tv_download_instruction_sure)
        private val tvCancel: View = getView(R.id.tv_download_instruction_cancel)
        private val cbHint: CheckBox = getView(R.id.cb_download_instruction_hint)
        fun bindListeners() {
            tvSure.setOnClickListener {
                // isShowed is read again on each click from the companion.
                if (isShowed) {
                    closeDialog()
                } else {
                    downloadCore()
                    closeDialog()
                    listener?.complete()
                }
            }
            tvCancel.setOnClickListener {
                closeDialog()
            }
            // The checkbox's visibility and listener are fixed once, at bind time, from isShowed.
            // If newInstance changes the flag later, the sure button follows the new value while
            // the checkbox keeps the old one until the view is rebuilt.
            if (isShowed) {
                cbHint.visibility = View.GONE
            } else {
                cbHint.visibility = View.VISIBLE
                cbHint.setOnCheckedChangeListener { _, isChecked ->
                    Log.d(logTag, "isChecked:$isChecked")
                    // Checked means "do not remind again"; unchecking brings the reminder back.
                    setShowDownloadTip(!isChecked)
                }
            }
            // swallow clicks on the outside area
            viewOut.setOnClickListener {  }
        }
    }

    interface OnCompleteListener {
        fun complete()
    }

    companion object {
        object SingletonHolder {
            @SuppressLint("StaticFieldLeak")
            val sharedDialog = DownloadInstructionsDialog()
        }

        /**
         * Stores the flag in the companion and returns the shared dialog, so the flag applies to
         * every later use of it.
         */
        fun newInstance(showed: Boolean) = let {
            isShowed = showed
            return@let SingletonHolder.sharedDialog
        }

        private var isShowed = false
    }
}
