/*
 * Shows a vertical menu built by getCreateGameMenuList for the current activity, with fixed
 * spacing between rows. When the user taps the area outside the menu, it posts SelectEvent(0). The
 * view holder is used only for the one setMenu call; afterwards, the list's adapter and the
 * outside listener hold what is still needed.
 */
package com.garberix.emu.main.ui.fragment

import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.Menu
import android.view.View
import android.view.ViewGroup
import com.garberix.base.common.BaseFragment
import com.garberix.base.common.BaseViewHolder
import com.garberix.base.sdk.createView
import com.garberix.base.widget.VSpacesItemDecoration
import com.garberix.emu.R
import com.garberix.emu.main.handler.getCreateGameMenuList
import com.garberix.emu.main.model.event.SelectEvent
import com.garberix.emu.main.ui.adapter.FromAdapter
import org.greenrobot.eventbus.EventBus

class SelectGameFragment : BaseFragment() {


    override fun getContentView(inflater: LayoutInflater, container: ViewGroup?): View =
            inflater.createView(container, R.layout.fragment_select_game_dialog)


    override fun initView(view: View) {
        // The menu is built once per initView and passed straight to the holder, which is not
        // kept.
        ViewHolder(view).setMenu(getCreateGameMenuList(currActivity))
    }

    inner class ViewHolder(rootView: View) : BaseViewHolder(rootView) {

        private val outsideView = getView<View>(R.id.viewOut)
        private val menuList = getView<RecyclerView>(R.id.menuList)

        fun setMenu(menu: Menu) {
            val layoutManager = LinearLayoutManager(context)
            layoutManager.orientation = LinearLayoutManager.VERTICAL
            menuList.layoutManager = layoutManager
            // Row spacing is the dp_27 dimension, resolved to pixels through the fragment's
            // resources.
            val itemDecoration = VSpacesItemDecoration(this@SelectGameFragment.resources.getDimensionPixelSize(R.dimen.dp_27))
            menuList.addItemDecoration(itemDecoration)
            // FromAdapter takes the Menu object itself as its data.
            menuList.adapter = FromAdapter(menu)
            // Posts the same SelectEvent(0) as the outside tap in SelectCoreFragment.
            outsideView.setOnClickListener {
                EventBus.getDefault().post(SelectEvent(0))
            }
        }


    }

    companion object {

        fun newInstance(): SelectGameFragment = SelectGameFragment()
    }

}
