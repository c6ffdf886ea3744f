/*
 * Shows a Bugly upgrade offer and drives its download. launch serializes the UpgradeInfo to JSON
 * in an intent extra. initView parses it back, fills the title and feature text, and registers a
 * download listener that updates the button label and message from each DownloadTask. The update
 * button starts the download, the cancel button cancels it and closes the screen, and onDestroy
 * unregisters the listener.
 */
package com.garberix.emu

import android.content.Context
import android.content.Intent
import android.support.v4.widget.NestedScrollView
import android.support.v7.widget.AppCompatButton
import android.support.v7.widget.AppCompatTextView
import android.view.View
import com.google.gson.Gson
import com.garberix.base.common.BaseActivity
import com.garberix.base.common.BaseViewHolder
import com.garberix.base.sdk.createView
import com.tencent.bugly.beta.Beta
import com.tencent.bugly.beta.UpgradeInfo
import com.tencent.bugly.beta.download.DownloadListener
import com.tencent.bugly.beta.download.DownloadTask

public class UpgradeActivity : BaseActivity(), View.OnClickListener {

    private var viewHolder: UpgradeViewHolder? = null

    override fun getContentView(): View? {
        return createView(this, R.layout.activity_upgrade)
    }

    override fun initView(view: View) {
        // This is the JSON extra written by launch; Gson rebuilds an UpgradeInfo from it.
        var content = intent.getStringExtra(extraKey)
        val gson = Gson()
        var upgradeInfo: UpgradeInfo = gson.fromJson(content, UpgradeInfo::class.java)
        viewHolder = UpgradeViewHolder(view)
        viewHolder?.bindUpgrade(this, upgradeInfo)
        // Every callback relabels the update button from the task status. Progress and completion
        // show savedLength as the message, while failure shows the text failed.
        Beta.registerDownloadListener(object : DownloadListener {
            override fun onFailed(task: DownloadTask?, i: Int, s: String?) {
                viewHolder?.updateButtonText(task!!)
                viewHolder?.setMessage("failed")
            }

            override fun onReceive(task: DownloadTask?) {
                //此处显示进度
                viewHolder?.updateButtonText(task!!)
                viewHolder?.setMessage(task!!.savedLength.toString() + "")
            }

            override fun onCompleted(task: DownloadTask?) {
                viewHolder?.updateButtonText(task!!)
                viewHolder?.setMessage(task!!.savedLength.toString() + "")
            }
        })
    }


    override fun onClick(p0: View?) {
        when (p0?.getId()) {
            R.id.tv_upgrade_update -> startUpgradeDownload()
            R.id.tv_upgrade_cancel -> cancelUpgradeDownload()
        }
    }

    private fun startUpgradeDownload() {
        var task = Beta.startDownload()
        // The screen closes when the returned task's status is 2, the value updateButtonText
        // labels 暂停. Any other status keeps the screen open for the listener to update.
        if (task.status == 2) finish()
    }

    /**
     * Cancels through Beta and closes the screen in one step.
     */
    private fun cancelUpgradeDownload() {
        Beta.cancelDownload()
        finish()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Unregistered here so download callbacks stop reaching this activity's holder once it is
        // destroyed.
        Beta.unregisterDownloadListener()
    }

    private inner class UpgradeViewHolder(view: View) : BaseViewHolder(view) {
        private var titleView: AppCompatTextView
        private var infoView: AppCompatTextView
        private var scrollView: NestedScrollView
        private var messageView: AppCompatTextView
        private var updateButton: AppCompatButton
        private var cancelButton: AppCompatButton

        init {
            titleView = getView(R.id.tv_upgrade_title) as AppCompatTextView
            infoView = getView(R.id.tv_upgrade_info) as AppCompatTextView
            scrollView = getView(R.id.view_upgrade_scroll) as NestedScrollView
            messageView = getView(R.id.tv_upgrade_mess) as AppCompatTextView
            updateButton = getView(R.id.tv_upgrade_update) as AppCompatButton
            cancelButton = getView(R.id.tv_upgrade_cancel) as AppCompatButton
        }

        /**
         * The activity itself is passed as the listener, so its onClick dispatches by view id. A
         * null info leaves the title and message as the layout set them.
         */
        fun bindUpgrade(listener: View.OnClickListener, info: UpgradeInfo?) {
            updateButton.setOnClickListener(listener)
            cancelButton.setOnClickListener(listener)
            info?.apply {
                setTitle(title)
                setMessage(newFeature)
            }


        }

        fun setTitle(title: String) {
            titleView.text = title
        }

        fun setMessage(message: String) {
            messageView.text = message
        }

        fun updateButtonText(task: DownloadTask) {
            // Statuses 0, 4 and 5 share one label; any value not listed leaves the text unchanged.
            when (task.status) {
                0,
                4,
                5 -> updateButton.text = "开始下载"
                1 -> updateButton.text = "安装"
                2 -> updateButton.text = "暂停"
                3 -> updateButton.text = "继续下载"
            }
        }
    }

    companion object {
        private val extraKey = "UPGRADE_INFO_KEY"
        fun launch(activity: Context, upgradeInfo: UpgradeInfo) {
            var intent = Intent(activity, UpgradeActivity::class.java)
            // NEW_TASK is needed because EmuApplication calls launch with the Application context,
            // which has no activity task of its own.
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            intent.putExtra(extraKey, Gson().toJson(upgradeInfo))
            activity.startActivity(intent)
        }
    }
}
