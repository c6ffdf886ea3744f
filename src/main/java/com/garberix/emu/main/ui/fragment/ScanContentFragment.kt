/*
 * Hosts the scan flow's panels in one container and swaps them as ScanEvents arrive on the main
 * thread. The panels post those events themselves: the scan panel asks for the result or settings
 * panel, and this fragment only switches. The fragment subscribes to the EventBus in initView and
 * unsubscribes in onDestroy. Tapping the outer area posts SelectEvent(0).
 */
package com.garberix.emu.main.ui.fragment

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.garberix.base.common.BaseFragment
import com.garberix.base.common.BaseViewHolder
import com.garberix.base.sdk.createView
import com.garberix.base.sdk.switchFragment
import com.garberix.emu.R
import com.garberix.emu.main.model.event.ScanEvent
import com.garberix.emu.main.model.event.SelectEvent
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * 扫描文件切换内容容器
 */
class ScanContentFragment : BaseFragment() {

    override fun getContentView(inflater: LayoutInflater, container: ViewGroup?): View {
        return inflater.createView(container, R.layout.fragment_content_layout)
    }

    override fun initView(view: View) {

        // initView can run again for the same instance when its view is recreated. EventBus throws
        // on a second register of the same subscriber, hence the check.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }

        ViewHolder(view).bindClicks()

        // The first panel goes through childFragmentManager like the later switches, so each
        // switch replaces it in the container.
        switchFragment(childFragmentManager, R.id.fragment_content_id, ScanGameFragment.newInstance())
    }

    /**
     * 扫描内容切换事件
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onScanActionThread(event: ScanEvent) {

        // Type codes: 0 is the scan panel, 1 is the result panel built from event.json, and 2 is
        // settings. Any other code is ignored.
        when (event.mType) {
            // 扫描游戏面板
            0 -> switchFragment(childFragmentManager, R.id.fragment_content_id, ScanGameFragment.newInstance())

            // 扫描结果展示面板
            1 -> switchFragment(childFragmentManager, R.id.fragment_content_id, ScanResultFragment.newInstance(event.json))

            // 扫描设置面板
            2 -> switchFragment(childFragmentManager, R.id.fragment_content_id, ScanSettingFragment.newInstance())
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // The unregister sits in onDestroy, not onDestroyView, so the subscription lasts as long
        // as the fragment instance. This matches the register guard in initView.
        EventBus.getDefault().unregister(this)
    }

    private class ViewHolder(view: View) : BaseViewHolder(view) {

        private val outView: View = getView(R.id.viewOut)

        private val contentLayout: View = getView(R.id.fragment_content_id)

        /**
         * 关闭页面
         */
        private object ScanContentCloseListener : View.OnClickListener {
            override fun onClick(v: View) {
                EventBus.getDefault().post(SelectEvent(0))
            }
        }

        fun bindClicks() {
            // The listener is a stateless object, so it holds no reference to the view or the
            // fragment.
            outView.setOnClickListener(ScanContentCloseListener)
        }
    }

    companion object {

        fun newInstance(): ScanContentFragment {
            return ScanContentFragment()
        }
    }
}
