/*
 * Lists games for choosing one, with each tile showing a cover or history image and the game's
 * display name. Binding goes through bindGameViewHolder to the holder's bindGame, which wires
 * focus gain and click on the tile to the OnSelectItemListener set by setSelectListener. Games
 * come from setGames, and a null list gives zero rows.
 */
package com.garberix.emu.room.ui.adapter

import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.garberix.base.aidl.OnSelectItemListener
import com.garberix.base.api.getObj
import com.garberix.base.api.getSize
import com.garberix.base.common.BaseViewHolder
import com.garberix.base.sdk.createView
import com.garberix.base.sdk.getFalse
import com.garberix.brower.file.handler.getUIFileName
import com.garberix.emu.R
import com.garberix.emu.game.model.bean.Game
import com.garberix.emu.widget.GameImageView
import com.garberix.emu.widget.GameRCLayout
import com.garberix.emu.widget.gamelist.BaseGameAdapter

class SelectGameAdapter: BaseGameAdapter<BaseViewHolder>() {

    private var games:List<Game>? = null
    /**
     * Nullable; while it is unset, focus and clicks on tiles do nothing.
     */
    private var selectListener:OnSelectItemListener<Game>? = null

    fun setSelectListener(listener:OnSelectItemListener<Game>?){
        this.selectListener = listener
    }

    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        bindGameViewHolder(holder, position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
        return createItemViewHolder(parent,viewType)
    }

    fun setGames(games:List<Game>?){
        this.games = games
        notifyDataSetChanged()
    }

    /**
     * Ignores position and always sets the inherited select to -1.
     */
    override fun selectPosition(position:Int){
        select = -1
    }

    fun createItemViewHolder(parent: ViewGroup,viewType: Int): BaseViewHolder {
        val itemView = parent.createView(R.layout.item_game_select)
        initAdapterLayout(itemView)
        return ViewHolder(itemView)
    }

    override fun getItemCount(): Int {
        return getSize(games)
    }

    fun bindGameViewHolder(viewHolder: BaseViewHolder,position:Int) {
        // getObj may give null, and bindGame then returns early, leaving the views as they were
        // last bound.
        val game = games.getObj(position)
        (getViewHolder(viewHolder) as ViewHolder).bindGame(game)
    }

    private inner class ViewHolder(itemView: View):BaseViewHolder(itemView) {
        val itemLayout = getView(R.id.item) as GameRCLayout
        val coverView = getView(R.id.ivCover) as GameImageView
        val nameView = getView(R.id.tvName) as TextView
        init {
            zoomView(itemLayout, getFalse())
        }
        fun bindGame(game: Game?) {
            when(game==null){
                true->{
                    return
                }
                false->{}
            }
            // A cover takes priority over the last history image. With neither, the image view is
            // reset so a reused holder shows no old image.
            if (game!!.hasCover()){
                coverView.setCover(game!!.cover)
            }else if(game!!.hasHistory()){
                coverView.setCover(game!!.lastHistory)
            }else{
                coverView.reset()
            }
            nameView.text = game!!.name.getUIFileName()
            // Focus and click both report the same game, so moving focus onto a tile already
            // selects it. selectListener is read at event time, so a listener set later still
            // receives events.
            itemLayout.setFocusClickListener(object : GameRCLayout.FocusClickListener{
                override fun focusView(view: View) {
                    selectListener?.selectItem(game)
                }

            })
            itemLayout.setOnClickListener {
                selectListener?.selectItem(game)
            }
            
            // hasFocus receives every focus gain and loss, so the layout follows the current
            // focus state.
            itemLayout.setOnFocusChangeListener(object :View.OnFocusChangeListener{
                override fun onFocusChange(v: View?, hasFocus: Boolean) {
                    itemLayout.hasFocus(hasFocus)
                }
            })
        }
    }

}
