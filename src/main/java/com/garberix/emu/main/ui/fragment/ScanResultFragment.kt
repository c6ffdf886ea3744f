/*
 * Shows the files found by a scan, passed in as JSON, in a list where the user can check entries.
 * On confirm it posts SelectEvent(4) carrying the checked files as JSON. On cancel it posts
 * SelectEvent(0). The JSON is stored on the fragment by newInstance and read back in initView. All
 * parsing and click wiring happens in one bind call.
 */
package com.garberix.emu.main.ui.fragment

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.support.v7.widget.RecyclerView
import android.widget.TextView
import com.google.gson.Gson
import com.garberix.base.common.BaseFragment
import com.garberix.base.common.BaseViewHolder
import com.garberix.base.sdk.createView
import com.garberix.base.sdk.getPassJson
import com.garberix.base.sdk.passJson
import com.garberix.base.systembean.FileBean
import com.garberix.emu.R
import com.garberix.emu.main.model.event.SelectEvent
import com.garberix.emu.main.ui.adapter.FileAdapter
import com.garberix.emu.tools.getJson
import org.greenrobot.eventbus.EventBus

/**
 * 扫描游戏结果展示页面
 */
class ScanResultFragment : BaseFragment() {

    override fun getContentView(inflater: LayoutInflater, container: ViewGroup?): View {
        return inflater.createView(container, R.layout.fragment_scan_list)
    }

    override fun initView(view: View) {
        // getPassJson returns what newInstance stored through passJson.
        ViewHolder(view).bind(getPassJson())
    }

    private class ViewHolder(view: View) : BaseViewHolder(view) {

        private val titleView: TextView = getView(R.id.tvTitle) as TextView

        private val listView: RecyclerView = getView(R.id.ryList) as RecyclerView

        private val cancelView: View = getView(R.id.tvCancel)

        private val sureView: View = getView(R.id.tvSure)

        fun bind(json: String?) {

            titleView.text = "选择并添加"

            val adapter = FileAdapter()

            listView.adapter = adapter


            // Gson returns null for null or empty json, and an empty list then stands in for
            // it.
            val files = Gson().fromJson(json, Array<FileBean>::class.java)

            adapter.setFiles(files?.asList() ?: emptyList<FileBean>())

            cancelView.setOnClickListener(ScanResultCloseListener)

            // The listener holds the adapter itself, so the checked files are read when confirm is
            // tapped, not when the row was bound.
            sureView.setOnClickListener(SureClickListener(adapter))
        }

        /**
         * 关闭页面事件
         */
        private object ScanResultCloseListener : View.OnClickListener {
            override fun onClick(v: View) {
                EventBus.getDefault().post(SelectEvent(0))
            }
        }

        /**
         * 确定事件
         */
        private class SureClickListener internal constructor(private val adapter: FileAdapter) : View.OnClickListener {
            override fun onClick(v: View) {
                // Code 4 is the event that carries the chosen files. getJson serialises the
                // adapter's checkedFiles at click time.
                EventBus.getDefault().post(SelectEvent(4, getJson(adapter.checkedFiles)))
            }
        }
    }

    companion object {

        /**
         * The JSON is attached before the fragment is returned, so initView can read it back with
         * getPassJson.
         */
        fun newInstance(json: String?): ScanResultFragment {
            val fragment = ScanResultFragment()
            fragment.passJson(json)
            return fragment
        }
    }
}
