/*
 * Shows a full-screen disclaimer with an agree button and a cancel button. Callers get the single
 * shared instance from newInstance(agreed), then chain withActivity (or create) and setListener.
 * Agreeing closes the dialog and then calls the OnCompleteListener. Cancelling closes it and, when
 * the flag given to newInstance was false, also calls exitApp, so cancelling without having agreed
 * ends the app.
 */
package com.garberix.emu.window

import android.annotation.SuppressLint
import android.support.v7.app.AppCompatActivity
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import com.garberix.base.api.exitApp
import com.garberix.base.common.BaseDialogFragment
import com.garberix.base.common.BaseViewHolder
import com.garberix.base.sdk.createView
import com.garberix.emu.R

/**
 * des:免责声明对话框
 */
class DisclaimerDialog : BaseDialogFragment() {
    /**
     * The shared instance keeps this field, so a listener survives across showings until
     * setListener replaces it, and passing null clears it.
     */
    private var listener: OnCompleteListener? = null

    override fun create(activity: AppCompatActivity) = withActivity(activity)

    fun withActivity(activity: AppCompatActivity) = let {
        setActivity(activity)
        return@let it
    }

    override fun getContentView(inflater: LayoutInflater, container: ViewGroup?) =
        inflater.createView(container, R.layout.dialog_disclaimer)

    /**
     * The attributes are set to centered match-parent values and assigned back so the window
     * applies them.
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

    override fun initView(view: View) = ViewHolder(view).bindListeners()

    fun setListener(listener: OnCompleteListener?) = let {
        this.listener = listener
        return@let it
    }

    inner class ViewHolder(view: View) : BaseViewHolder(view) {
        private val viewOut: View = getView(R.id.viewOutSide)
        private val tvSure: View = getView(R.id.tvSure)
        private val tvCancel: View = getView(R.id.tvCancel)
        fun bindListeners() {
            tvSure.setOnClickListener {
                // closeDialog runs before complete(), so the listener is called after the close
                // has been requested.
                closeDialog()
                listener?.complete()
            }
            tvCancel.setOnClickListener {
                // isAgreed is read from the companion at click time, so it reflects the latest
                // newInstance call even if that call came after the view was bound.
                when (isAgreed) {
                    true -> closeDialog()
                    else -> {
                        closeDialog()
                        exitApp()
                    }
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
            val sharedDialog = DisclaimerDialog()
        }

        /**
         * The flag is kept in the companion rather than in fragment arguments, and this returns
         * the shared dialog. Every use of the dialog therefore sees the same flag.
         */
        fun newInstance(agreed: Boolean) = let {
            isAgreed = agreed
            return@let SingletonHolder.sharedDialog
        }

        private var isAgreed = false
    }
}
