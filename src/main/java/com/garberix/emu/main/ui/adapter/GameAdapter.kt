/*
 * Drives the game list: one row per Game, then a single trailing tile for adding or scanning
 * games, so the item count is always the game count plus one. Selection lives in the base class's
 * select, and selectedPosition copies it after each change. That copy lets the previously selected
 * row be redrawn and lets taps tell whether they hit the selected row. Focus, focus-clicks and
 * taps post the Game on the default EventBus, and actions such as playing, history or deletion go
 * to the OnGameClickItemListener. setGames resets the selection to the first row, while removeGame
 * clears it so the add tile can take focus.
 */
package com.garberix.emu.main.ui.adapter

import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.garberix.base.api.getObj
import com.garberix.base.api.getSize
import com.garberix.base.common.BaseViewHolder
import com.garberix.base.sdk.createView
import com.garberix.base.sdk.getFalse
import com.garberix.base.sdk.getTrue
import com.garberix.brower.file.handler.getUIFileName
import com.garberix.control.shape.ShapeRelativeLayout
import com.garberix.emu.R
import com.garberix.emu.analytics.EventReporter
import com.garberix.emu.cache.getLastOpenGame
import com.garberix.emu.cache.isAutoSave
import com.garberix.emu.game.model.bean.Game
import com.garberix.emu.tools.closeRotaAnim
import com.garberix.emu.tools.openRotaAnim
import com.garberix.emu.widget.GameImageView
import com.garberix.emu.widget.GameRCLayout
import com.garberix.emu.widget.GameSlidingLayout
import com.garberix.emu.widget.MenuListView
import com.garberix.emu.widget.gamelist.BaseGameAdapter
import com.garberix.emu.widget.gamelist.OnGameClickItemListener
import com.garberix.emu.widget.gamelist.getIndexByGameId
import org.greenrobot.eventbus.EventBus

class GameAdapter : BaseGameAdapter<BaseViewHolder>() {
    /**
     * This stays null until setGames or addGame supplies a list. The trailing tile is shown even
     * then.
     */
    private var games: ArrayList<Game>? = null

    private var listener: OnGameClickItemListener? = null

    /**
     * -1 means no row is selected. Every method that changes select sets this to the same value at
     * its end.
     */
    private var selectedPosition: Int = -1

    companion object {
        const val TYPE_ADD_GAME_BUTTON = 0
        const val TYPE_GAME_ITEM_LAYOUT = 1
    }

    fun setListener(listener: OnGameClickItemListener?) {
        this.listener = listener
    }

    /**
     * 初始化数据
     */
    fun setGames(games: ArrayList<Game>?) {
        // The selection starts again at the first row, even when the new list is empty or null.
        select = 0
        this.games = games
        notifyDataSetChanged()
        selectedPosition = select
    }

    fun updateGame(game: Game) {
        // If no game matches the md5Code, gamePos stays at the current selection and the list is
        // rebuilt with the same games.
        var gamePos = select
        val newGames = ArrayList<Game>()
        // The range includes the trailing tile's position. Entries that come back null are
        // skipped, so the rebuilt list holds only games.
        for (position in 0 until itemCount) {
            val oldGame = games.getObj(position)
            if (game.md5Code == oldGame?.md5Code) {
                gamePos = position
                newGames.add(game)
            } else if (oldGame != null) {
                newGames.add(oldGame)
            }
        }
        this.games = newGames
        val oldPos = select
        // The updated game becomes the selection. Its row is redrawn, and so is the previously
        // selected row if it differs and is not -1.
        select = gamePos
        notifyItemChanged(gamePos)
        if (oldPos != gamePos && oldPos >= 0) notifyItemChanged(oldPos)
        selectedPosition = select
    }

    fun addGame(game: Game) {
        if (games == null) {
            this.games = ArrayList()
        }
        games?.add(game)
        // After the add, the new game is at index size-1 and the tile sits behind it. For example,
        // with 3 games itemCount is 4, so the insert is reported at 2.
        notifyItemInserted(itemCount - 2)
    }

    fun removeGame(gameMd5: String) {
        if (games == null) return
        val index = getIndexByGameId(games, gameMd5)
        if (index != -1) {
            // Removal always drops the selection, whichever row was selected.
            select = -1
            games?.removeAt(index)
            if (isEnable(games)) {
                notifyItemRemoved(index)
                // Rows from the removed index onward are rebound, so their click and focus
                // listeners capture their new, shifted positions.
                notifyItemRangeChanged(index, getSize(games))
            } else {
                noticeItemDataChanged(index)
            }
        }
        selectedPosition = -1
    }

    /**
     * selectedPosition still holds the old selection here. That row is redrawn before the newly
     * chosen one, and selectedPosition is synced afterwards.
     */
    override fun selectPosition(position: Int) {
        listener?.noticeItemSelectChange()
        select = position
        noticeItemDataChanged(selectedPosition)
        noticeItemDataChanged(position, 20L)
        selectedPosition = select
    }

    override fun getItemViewType(position: Int): Int {
        // The last position is always the add tile; with 2 games, that is position 2.
        return if (position == itemCount - 1) {
            TYPE_ADD_GAME_BUTTON
        } else {
            TYPE_GAME_ITEM_LAYOUT
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
        val view = parent.createView(
            if (viewType == TYPE_ADD_GAME_BUTTON)
                R.layout.item_add_game
            else
                R.layout.item_game_layout
        )

        // Both view types go through the same base layout setup before their holder is built.
        initAdapterLayout(view)

        return if (viewType == TYPE_ADD_GAME_BUTTON) {
            GameAddViewHolder(view)
        } else {
            GameItemViewHolder(view)
        }
    }

    override fun getItemCount(): Int = getSize(games) + 1

    override fun onBindViewHolder(viewHolder: BaseViewHolder, position: Int) {
        if (getItemViewType(position) != TYPE_ADD_GAME_BUTTON) {
            (getViewHolder(viewHolder) as GameItemViewHolder).bind(position)
        } else {
            (getViewHolder(viewHolder) as GameAddViewHolder).updateSelection()
        }
    }

    private inner class GameItemViewHolder(view: View) : BaseViewHolder(view) {
        private val itemLayout: GameRCLayout = getView(R.id.item)
        private val handlerView: TextView = getView(R.id.tvHandler)
        private val coverView: GameImageView = getView(R.id.gameCover)
        private val menuList: MenuListView = getView(R.id.layoutMenu)
        private val slidingLayout: GameSlidingLayout = getView(R.id.slidView)
        private val moreIcon: ImageView = getView(R.id.ivMore)
        private val flagIcon: ImageView = getView(R.id.ivFlag)

        init {
            // Rows start unzoomed. Opening the sliding drawer rotates the more icon and zooms the
            // row, and closing it reverses both.
            zoomView(itemLayout, getFalse())
            slidingLayout.setOnDrawerOpenListener {
                openRotaAnim(moreIcon)
                zoomView(itemLayout, getTrue())
            }
            slidingLayout.setOnDrawerCloseListener {
                closeRotaAnim(moreIcon)
                zoomView(itemLayout, getFalse())
            }
        }

        private fun setFocused(isFocus: Boolean) {
            if (isFocus) {
                itemLayout.focused()
            } else if (slidingLayout.isOpened && !isFocus) {
                slidingLayout.animateClose()
            }
        }

        private fun bindGame(game: Game) {
            handlerView.text = game.name.getUIFileName()
            // The cover falls back to the last history entry and then to a reset image.
            if (game.hasCover()) {
                coverView.setCover(game.cover)
            } else if (game.hasHistory()) {
                coverView.setCover(game.getLastHistory())
            } else {
                coverView.reset()
            }
        }

        private val lastOpenedGame: String?
            get() = getLastOpenGame()

        fun bind(position: Int) {
            val game = games.getObj(position) ?: throw NullPointerException()

            bindGame(game)

            setFocused(isSelect(position))

            // The flag appears only on the game whose md5Code equals the stored last-opened id. A
            // null or empty id hides it on every row.
            flagIcon.visibility = if (lastOpenedGame.isNullOrEmpty() || lastOpenedGame != game.md5Code) {
                View.GONE
            } else {
                View.VISIBLE
            }

            menuList.setOnClickMenuItemListener(object : MenuListView.OnClickMenuItemListener {
                override fun clickMenuItem(menuItem: MenuItem?) {
                    // The drawer closes and the game is posted before the chosen action runs.
                    slidingLayout.close()
                    EventBus.getDefault().post(game)
                    when (menuItem?.itemId) {
                        R.id.menuNew -> {
                            if (game.canPlay()) {
                                listener?.playNew(game)
                            } else {
                                // This passes true, while the same no-core handling from a row tap
                                // passes getFalse().
                                listener?.handNoCoreToPlay(true, game)
                            }
                        }
                        R.id.menuHistory -> listener?.readHistory(game)
                        R.id.menuCore -> listener?.modifyCore(game)
                        R.id.menuRestName -> listener?.resetName(game)
                        R.id.menuResetCover -> listener?.resetCover(game)
                        R.id.menuDelete -> listener?.deleteGame(game)
                    }
                }
            })

            itemLayout.setFocusClickListener(object : GameRCLayout.FocusClickListener {
                override fun focusView(view: View) {
                    EventBus.getDefault().post(game)
                    selectPosition(position)
                }
            })

            itemLayout.setOnFocusChangeListener { v, hasFocus ->
                if (hasFocus && isHandle) {
                    EventBus.getDefault().post(game)
                    selectPosition(position)
                }
            }

            itemLayout.setOnClickListener {
                EventBus.getDefault().post(game)
                // A tap launches the game only when this row is already selected; tapping any
                // other row only posts its game. With auto-save on, the game continues through
                // playLast; otherwise it starts through playNew.
                if (selectedPosition == position) {
                    if (game.canPlay()) {
                        if (isAutoSave()) {
                            listener?.playLast(game)
                        } else {
                            listener?.playNew(game)
                        }
                    } else {
                        listener?.handNoCoreToPlay(getFalse(), game)
                    }
                }
            }
        }
    }

    private inner class GameAddViewHolder(view: View) : BaseViewHolder(view) {
        private val shapeLayout: ShapeRelativeLayout = getView(R.id.item)
        private val itemContent: View = getView(R.id.itemContent)
        private val addView: View = getView(R.id.addSelf)

        init {
            zoomView(shapeLayout, getFalse())
            // The add icon starts manual adding, and the rest of the tile starts a scan. Each
            // reports its own analytics event.
            addView.setOnClickListener {
                listener?.addGame()
                EventReporter.instance
                    .reportManualAdd()
            }
            itemContent.setOnClickListener {
                listener?.scanGame()
                EventReporter.instance
                    .reportAutoScan()
            }
        }

        fun updateSelection() {
            shapeLayout.isCheck(getFalse())
            // When no game is selected, for example after removeGame, the tile makes itself
            // focusable and takes focus.
            if (select == -1) {
                shapeLayout.apply {
                    isFocusable = true
                    isFocusableInTouchMode = true
                    requestFocus()
                }
            }
        }
    }
}
