/*
 * Lists games as rows with a name and a cover icon chosen by game type, and passes row and menu
 * clicks to an OnGameActionListener and the EventBus. The list is set with setGames. updateGame
 * swaps in a fresh copy of a changed game, and removeSelected drops one row in place.
 * selectedPosition is shared by three callers: the menu click sets it, updateGame sets it and then
 * uses it as the row to refresh.
 */
package com.garberix.emu.main.ui.adapter

import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.garberix.base.api.getObj
import com.garberix.base.api.getSize
import com.garberix.base.common.BaseViewHolder
import com.garberix.base.sdk.createView
import com.garberix.control.shape.ShapeRelativeLayout
import com.garberix.emu.R
import com.garberix.emu.game.model.bean.Game
import com.garberix.emu.widget.GameImageView
import com.garberix.emu.widget.gamelist.getIndexByGameId
import org.greenrobot.eventbus.EventBus

/**
 * 游戏资源内容数据适配器
 */
class TypeGameAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Stays -1 until a menu click or a matching updateGame call sets it.
     */
    @get:JvmName("getSelectedPosition")
    var selectedPosition = -1
        private set

    private var listener: OnGameActionListener? = null

    /**
     * setGames stores the caller's list without copying it, so removeSelected also removes the
     * entry from the caller's list. updateGame, by contrast, swaps in a new list.
     */
    private var games: ArrayList<Game>? = null

    override fun onCreateViewHolder(viewGroup: ViewGroup, i: Int): RecyclerView.ViewHolder {
        return createHolder(viewGroup, i)
    }

    override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, i: Int) {
        bindHolder(viewHolder as ViewHolder, i)
    }

    fun setListener(listener: OnGameActionListener?) {
        this.listener = listener
    }

    fun setGames(games: ArrayList<Game>?) {
        this.games = games
        notifyDataSetChanged()
    }

    /**
     * 更新本地数据
     */
    fun updateGame(game: Game) {

        // A new list is built rather than editing in place. For example, with [A, B, C] and an
        // updated B' that has B's md5Code, the result is [A, B', C], selectedPosition becomes 1,
        // and only row 1 is refreshed.
        val tempGames = ArrayList<Game>()

        val itemCount = itemCount

        for (i in 0 until itemCount) {
            val match: Game? = games.getObj(i)

            if (game.md5Code == match?.md5Code) {
                tempGames.add(game)
                selectedPosition = i
            } else if (match != null) {
                tempGames.add(match)
            }
        }

        games = tempGames
        // When nothing matches, selectedPosition keeps its earlier value, and that row is the one
        // notified.
        notifyItemChanged(selectedPosition)
    }

    /**
     * 删除选中游戏: the row of the game whose md5Code is uid; an unknown uid removes nothing.
     */
    fun removeSelected(uid: String?) {

        if (games == null) return

        val index = getIndexByGameId(games, uid)
        if (index != -1) {

            games?.removeAt(index)

            notifyItemRemoved(index)

            // Rows from index onward are rebound because each bind captures its position in the
            // menu click closure. Without this, those rows would record stale positions in
            // selectedPosition.
            notifyItemRangeChanged(index, getSize(games))
        }
    }

    fun createHolder(viewGroup: ViewGroup, i: Int): ViewHolder {
        return ViewHolder(viewGroup.createView(R.layout.item_type_game))
    }

    fun bindHolder(viewHolder: ViewHolder, i: Int) {
        viewHolder.bind(i)
    }

    /**
     * Each of the five listed type codes has its own image. Any other string, or null, falls back
     * to icon_tag.
     */
    private fun resolveIconRes(gameType: String?): Int {

        return when (gameType) {
            "FC" -> R.mipmap.icon_img_nes
            "JJ" -> R.mipmap.icon_img_fc
            "MD" -> R.mipmap.icon_img_md
            "GBA" -> R.mipmap.icon_img_gba
            "PSP" -> R.mipmap.icon_img_psp
            else -> R.mipmap.icon_tag
        }
    }

    override fun getItemCount(): Int {
        return getSize(games)
    }

    /**
     * 游戏操作事件监听接口
     */
    interface OnGameActionListener {

        fun onMenuClick(game: Game)

        fun onPlay(game: Game)

        fun onNotPlayable(game: Game)
    }

    inner class ViewHolder(view: View) : BaseViewHolder(view) {

        private val gameItemLayout: ShapeRelativeLayout = getView(R.id.gameItem) as ShapeRelativeLayout

        private val nameView: TextView = getView(R.id.tvName) as TextView

        private val coverView: GameImageView = getView(R.id.ivCover) as GameImageView

        private val menuView: View = getView(R.id.tvMenu)

        fun bind(position: Int) {

            val game: Game? = games.getObj(position)

            if (game != null) {

                nameView.text = game.name
                coverView.setImageResource(resolveIconRes(game.gameType))

                // The game is posted and selectedPosition is set before onMenuClick runs, so the
                // listener can already read the new position.
                menuView.setOnClickListener {
                    EventBus.getDefault().post(game)
                    selectedPosition = position
                    listener?.onMenuClick(game)
                }

                // A row click also posts the game, but it leaves selectedPosition unchanged. It
                // then calls exactly one of onPlay or onNotPlayable, depending on canPlay.
                gameItemLayout.setOnClickListener {

                    EventBus.getDefault().post(game)

                    if (game.canPlay()) {
                        listener?.onPlay(game)
                    } else {
                        listener?.onNotPlayable(game)
                    }
                }
            }
        }
    }
}
