/*
 * Shows a loading overlay with a message and can fire a callback after a delay. setMessage only
 * stores the text, and initView copies it onto the view, so the text must be set before the view
 * is built to appear in that showing. startTimer schedules the timeout on a java.util.Timer
 * background thread, and cancelTimer stops it. finish only calls the view holder's dismiss, which
 * ends the loading view.
 */
package com.garberix.emu.window

import android.annotation.SuppressLint
import android.graphics.Color
import android.support.v7.app.AppCompatActivity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.garberix.base.common.BaseDialogFragment
import com.garberix.base.common.BaseViewHolder
import com.garberix.base.sdk.createView
import com.garberix.base.widget.LoadingView
import com.garberix.emu.R
import java.util.Timer
import java.util.TimerTask

/**
 * Loading overlay with a message and an optional timeout. One instance is shared through
 * getInstance().
 */
class LoadingDialog: BaseDialogFragment() {

    /**
     * Stays null until initView runs, so finish does nothing before the view exists.
     */
    private var viewHolder: LoadingViewHolder? = null

    private var message: String? = null

    private var timer: Timer? = null

    companion object {
        fun getInstance(): LoadingDialog {
            return Holder.get()
        }
    }

    private object Holder {
        
        @SuppressLint("StaticFieldLeak")
        private val dialog = LoadingDialog()

        fun get(): LoadingDialog {
            return dialog
        }
    }

    private var cache: HashMap<*,*>? = null

    override fun create(activity: AppCompatActivity): Any {
        return withActivity(activity)
    }

    interface Callback {
        fun onTimeout()
    }

    override fun getContentView(inflater: LayoutInflater, container: ViewGroup?): View {
        return inflater.createView(container, R.layout.layout_loading)
    }

    override fun initView(view: View) {
        viewHolder = LoadingViewHolder(view)
        viewHolder?.setMessage(message)
    }

    fun withActivity(activity: AppCompatActivity): LoadingDialog {
        setActivity(activity)
        return this
    }

    fun setMessage(mess: String): LoadingDialog {
        message = mess
        return this
    }

    /**
     * Each call creates a new Timer and overwrites the field, so cancelTimer can reach only the
     * latest one. The callback runs on the Timer's own thread, not the main thread. The cancel()
     * inside run belongs to the TimerTask, so it cancels this task, not the Timer.
     */
    fun startTimer(callback: Callback?, delay: Long): LoadingDialog {
        timer = Timer()
        timer?.schedule(object : TimerTask() {
            override fun run() {
                callback?.onTimeout()
                cancel()
            }
        }, delay)

        return this
    }

    /**
     * Cancelling the Timer discards a timeout that has not yet run. Clearing the field turns a
     * second call into a no-op.
     */
    fun cancelTimer() {
        timer?.cancel()
        timer = null
    }

    override fun finish(){
        viewHolder?.dismiss()
    }

    private inner class LoadingViewHolder(view: View) : BaseViewHolder(view) {
        private val loadingView = getView(R.id.loadingView) as LoadingView
        private val messageText = getView(R.id.tvMess) as TextView
        private val background: View = getView(R.id.viewBg)

        /**
         * A transparent background with an empty click listener makes the background clickable, so
         * it takes taps on the overlay instead of letting them reach views beneath.
         */
        init {
            background.setBackgroundColor(Color.TRANSPARENT)
            background.setOnClickListener { }
            loadingView.startCount()
        }

        fun setMessage(s: String?) {
            messageText.text = s
        }

        fun dismiss() {
            loadingView.finish()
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
