/*
 * Presents a list of Core objects for a path passed in as an argument and reports the user's
 * choice over EventBus. newInstance stores the path under CORE_PATH. initView creates a
 * SelectCorePresenter and the view holder, then hands this fragment and the path to the presenter,
 * which answers through the SelectCoreModel.Model callbacks init and noticeCoreList. Confirming
 * posts the selected Core itself as the event, cancelling posts a WindowEvent, and tapping outside
 * the panel posts SelectEvent(0).
 */
package com.garberix.emu.main.ui.fragment

import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import com.garberix.base.common.BaseFragment
import com.garberix.base.common.BaseViewHolder
import com.garberix.base.sdk.createView
import com.garberix.base.sdk.getApplication
import com.garberix.base.sdk.getStringData
import com.garberix.base.sdk.getTrue
import com.garberix.base.sdk.passStringData
import com.garberix.emu.R
import com.garberix.emu.game.model.bean.Core
import com.garberix.emu.main.model.SelectCoreModel
import com.garberix.emu.main.model.event.SelectEvent
import com.garberix.emu.main.persenter.SelectCorePresenter
import com.garberix.emu.main.ui.adapter.CoreAdapter
import com.garberix.emu.widget.gamelist.WindowEvent
import org.greenrobot.eventbus.EventBus

class SelectCoreFragment : BaseFragment(), View.OnClickListener, SelectCoreModel.Model {

    private var presenter: SelectCoreModel.Presenter? = null

    override fun getContentView(inflater: LayoutInflater, container: ViewGroup?): View =
            inflater.createView(container, R.layout.fragment_select_core_dialog)


    override fun initView(view: View) {
        presenter = SelectCorePresenter(currActivity)
        // viewHolder must be set before presenter.init, because init and noticeCoreList reach the
        // views only through viewHolder?.; while it is null, those calls do nothing.
        viewHolder = ViewHolder(view)
        presenter?.init(this, getStringData("CORE_PATH"))
    }

    override fun init() {
        viewHolder?.bind(this)
    }

    /**
     * Passes the list, which may be null, and the index to preselect straight to
     * CoreAdapter.setData.
     */
    override fun noticeCoreList(it: List<Core>?, selectedCoreIndex: Int) {
        viewHolder?.setCoreList(it, selectedCoreIndex)
    }

    /**
     * Null until initView runs, so every use goes through a safe call.
     */
    private var viewHolder: ViewHolder? = null

    override fun onClick(v: View) {
        when (v.id) {
            R.id.tvCancel -> {
                EventBus.getDefault().post(WindowEvent(getTrue()))
            }
            R.id.tvSure -> {
                // With a selection, the Core object is posted as the event and nothing else
                // happens. With none, a short toast is shown and WindowEvent(true) is posted, the
                // same kind of event the cancel button sends.
                if (viewHolder?.getSelectedCore() != null)
                    EventBus.getDefault().post(viewHolder?.getSelectedCore())
                else {
                    Toast.makeText(getApplication(), "无可选择内心", Toast.LENGTH_SHORT).show()
                    EventBus.getDefault().post(WindowEvent(true))
                }
            }
        }
    }

    inner class ViewHolder(rootView: View) : BaseViewHolder(rootView) {
        private val outsideView = getView<View>(R.id.viewOut)
        private val listView = getView<RecyclerView>(R.id.ryList)
        private val cancelView = getView<View>(R.id.tvCancel)
        private val sureView = getView<View>(R.id.tvSure)

        /**
         * One adapter per holder, created with the holder but attached to the list only in bind.
         */
        private val adapter = CoreAdapter()

        fun bind(listener: View.OnClickListener) {
            val layoutManager = LinearLayoutManager(outsideView.context)
            layoutManager.orientation = LinearLayoutManager.VERTICAL
            listView.layoutManager = layoutManager
            listView.isNestedScrollingEnabled = false
            cancelView.setOnClickListener(listener)
            sureView.setOnClickListener(listener)
            // A tap outside the panel posts SelectEvent(0) directly instead of going through
            // onClick.
            outsideView.setOnClickListener {
                EventBus.getDefault().post(SelectEvent(0))
            }
            listView.adapter = adapter
        }

        fun setCoreList(list: List<Core>?, selectCore: Int) = adapter.setData(list, selectCore)

        /**
         * Read from the adapter at click time and may be null; onClick handles that case.
         */
        fun getSelectedCore(): Core? = adapter.getSelectedCore()
    }

    companion object {

        fun newInstance(corePath: String?): SelectCoreFragment {
            val fragment = SelectCoreFragment()
            // Stores the path, even if null, under the CORE_PATH key that initView reads back with
            // getStringData.
            fragment.passStringData(corePath, "CORE_PATH")
            return fragment
        }
    }

}
