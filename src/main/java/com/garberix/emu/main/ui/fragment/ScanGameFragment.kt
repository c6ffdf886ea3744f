/*
 * Starts a file scan tagged "SCAN_GAME" as soon as the view is built. When the scan's result JSON
 * comes back, it posts ScanEvent(1, json) one second later, and the container switches to the
 * result panel. The settings button instead posts ScanEvent(2), cancelling any pending result post
 * first. onPause cancels both the pending post and the scan.
 */
package com.garberix.emu.main.ui.fragment

import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.garberix.base.common.BaseFragment
import com.garberix.base.common.BaseViewHolder
import com.garberix.base.sdk.createView
import com.garberix.brower.tools.ScanTask
import com.garberix.emu.R
import com.garberix.emu.main.model.event.ScanEvent
import org.greenrobot.eventbus.EventBus

/**
 * 扫描游戏文件展示页
 */
class ScanGameFragment : BaseFragment(), ScanTask.OnScanResultListener {

    private var scanTask: ScanTask? = null

    /**
     * Handler() binds to the looper of the thread that constructs the fragment. The delayed result
     * post runs on that thread.
     */
    private val handler = Handler()

    override fun getContentView(inflater: LayoutInflater, container: ViewGroup?): View {
        return inflater.createView(container, R.layout.fragment_scan_game)
    }

    override fun initView(view: View) {

        ViewHolder(view).bindClicks()

        scanTask = ScanTask.build()

        scanTask?.createTask("SCAN_GAME", this)
    }

    override fun result(json: String?) {
        // A 1000 ms delay before the result panel replaces this one.
        handler.postDelayed(PostResultRunnable(json), 1000)
    }

    override fun onPause() {
        super.onPause()

        // postDelayed runnables are queued with what 0, so this drops a result post that has not
        // run yet. Without it, the panel could still switch after the user has left.
        handler.removeMessages(0)

        scanTask?.cancel(true)
    }

    private inner class ViewHolder(view: View) : BaseViewHolder(view) {

        private val settingView: View = getView(R.id.tvSetting)

        fun bindClicks() {
            settingView.setOnClickListener {
                // Clearing the pending post first keeps a late scan result from replacing the
                // settings panel.
                handler.removeMessages(0)
                EventBus.getDefault().post(ScanEvent(2))
            }
        }
    }

    /**
     * 结果信息传输
     */
    private class PostResultRunnable internal constructor(private val json: String?) : Runnable {
        override fun run() {
            EventBus.getDefault().post(ScanEvent(1, json))
        }
    }

    companion object {

        fun newInstance(): ScanGameFragment {
            return ScanGameFragment()
        }
    }
}
