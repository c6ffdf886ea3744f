/*
 * Shows a list of candidate scan folders that the user can confirm or dismiss. On creation, the
 * view holder fills a FileAdapter from getScanGameFileList. Confirming saves the adapter's files
 * through putSelectFileList and then posts ScanEvent(0). Cancelling posts the same event without
 * saving anything.
 */
package com.garberix.emu.main.ui.fragment

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.garberix.base.common.BaseFragment
import com.garberix.base.common.BaseViewHolder
import com.garberix.base.sdk.createView
import com.garberix.brower.tools.getScanGameFileList
import com.garberix.brower.tools.putSelectFileList
import com.garberix.emu.R
import com.garberix.emu.main.model.event.ScanEvent
import com.garberix.emu.main.ui.adapter.FileAdapter
import org.greenrobot.eventbus.EventBus

class ScanSettingFragment : BaseFragment() {

    override fun getContentView(inflater: LayoutInflater, container: ViewGroup?): View =
            inflater.createView(container, R.layout.fragment_scan_list)


    override fun initView(view: View) {
        // The holder is not stored; after bind, only the click listeners and the list keep
        // references to it and to its adapter.
        ViewHolder(view).bind()
    }

    inner class ViewHolder(rootView: View) : BaseViewHolder(rootView) {

        private val titleView = getView<TextView>(R.id.tvTitle)
        private val listView = getView<RecyclerView>(R.id.ryList)
        private val cancelView = getView<View>(R.id.tvCancel)
        private val sureView = getView<View>(R.id.tvSure)

        fun bind() {
            titleView.text = "选择搜索路径"
            // A new adapter is made on each bind, so the list starts from whatever
            // getScanGameFileList returns at that moment.
            val fileAdapter = FileAdapter()
            listView.adapter = fileAdapter
            fileAdapter.setFiles(getScanGameFileList())
            sureView.setOnClickListener {
                // getAllFiles is saved before the event is posted, so anything handling ScanEvent
                // finds the new list already stored.
                putSelectFileList(fileAdapter.getAllFiles())
                EventBus.getDefault().post(ScanEvent(0))
            }

            cancelView.setOnClickListener {
                EventBus.getDefault().post(ScanEvent(0))
            }
        }
    }

    companion object {
        fun newInstance(): ScanSettingFragment = ScanSettingFragment()
    }
}
