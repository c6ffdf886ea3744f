/*
 * Binds the sorting screen. init sets the toolbar title and back icon, and routes side-bar letter
 * touches, platform picks and game actions to a SortModel.Model listener. The platform list gets
 * its own PlatformAdapter. Games go through a single TypeGameAdapter that the refresh, remove and
 * selection methods act on, so init must run first.
 */
package com.garberix.emu.main.model.viewholder

import android.support.v7.widget.RecyclerView
import android.support.v7.widget.Toolbar
import android.view.View
import com.garberix.base.common.BaseViewHolder
import com.garberix.base.sdk.setLeftIcon
import com.garberix.base.sdk.setTitle
import com.garberix.control.slid.WaveSideBarView
import com.garberix.emu.R
import com.garberix.emu.game.model.bean.Game
import com.garberix.emu.main.model.SortModel
import com.garberix.emu.main.ui.adapter.PlatformAdapter
import com.garberix.emu.main.ui.adapter.TypeGameAdapter
import com.garberix.emu.widget.gamelist.showDialogBg

class SortViewHolder(view: View): BaseViewHolder(view){
    private val toolbar = getView(R.id.toolbar) as Toolbar
    private val typeList = getView(R.id.typeList) as RecyclerView
    private val gameList = getView(R.id.gameList) as RecyclerView
    private val sideBarView = getView(R.id.sideBarView) as WaveSideBarView
    private val dialogBg = getView<View>(R.id.dialogBg)
    private var adapter = TypeGameAdapter()

    fun init(listener: SortModel.Model){
        setTitle(toolbar, "游戏分类")
        toolbar.setLeftIcon(R.mipmap.icon_back_new, View.OnClickListener {
           // The back press is delegated to the listener rather than handled here.
           listener.backFinish()
        })
        sideBarView.setOnTouchLetterChangeListener(listener)
        // A new PlatformAdapter is created on each init call, replacing any earlier one.
        typeList.adapter = PlatformAdapter(listener)
        adapter.setListener(listener)
        gameList.adapter = adapter
    }

    fun refreshGameList(list: ArrayList<Game>){
        adapter.setGames(list)
    }

    fun refreshGameItem(game: Game){
        adapter.updateGame(game)
    }

    fun removeGame(gameId: String){
        adapter.removeSelected(gameId)
    }

    fun getSelect(): Int{
        return adapter.selectedPosition
    }

    fun reset(){
        // reset and close only forward to the side bar view.
        sideBarView.reset()
    }

    fun showDialog(isShow: Boolean){
        showDialogBg(dialogBg, isShow)
    }

    fun close(){
        sideBarView.close()
    }
}
