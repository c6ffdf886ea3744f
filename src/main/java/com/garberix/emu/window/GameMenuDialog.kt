/*
 * Shows a full-screen menu for one game and passes the chosen entry to a click listener. Callers
 * get the single shared instance from instance(), set the game and listener through the chained
 * setters, and bind an activity with withActivity. initView then wires the menu when the content
 * view is built. Because the instance is shared, the game and listener from one showing stay in
 * place until a later call replaces them.
 */
package com.garberix.emu.window

import android.annotation.SuppressLint
import android.support.v7.app.AppCompatActivity
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import com.garberix.base.common.BaseDialogFragment
import com.garberix.base.common.BaseViewHolder
import com.garberix.base.sdk.createView
import com.garberix.emu.R
import com.garberix.emu.game.model.bean.Game
import com.garberix.emu.widget.MenuListView
import com.garberix.emu.widget.gamelist.OnGameMenuIClickListener

class GameMenuDialog: BaseDialogFragment() {

    private var listener: OnGameMenuIClickListener? = null

    private var game: Game? = null

    private var cache: HashMap<*,*>? = null

    companion object {
        fun instance(): GameMenuDialog {
            return Holder.get()
        }
    }

    /**
     * Holds the one process-wide dialog. Kotlin builds it the first time Holder is accessed, and
     * every call to instance() returns that same object.
     */
    object Holder {
        @SuppressLint("StaticFieldLeak")
        private val dialog = GameMenuDialog()

        fun get(): GameMenuDialog {
            return dialog
        }
    }

    /**
     * Returns the dialog itself after binding the activity, so the base class's create and
     * withActivity give the same result.
     */
    override fun create(activity: AppCompatActivity): Any {
        return withActivity(activity)
    }
    override fun getContentView(inflater: LayoutInflater, container: ViewGroup?): View {
        return inflater.createView( container, R.layout.dialog_game_menu)
    }

    fun withActivity(activity: AppCompatActivity): GameMenuDialog {
        setActivity(activity)
        return this
    }

    /**
     * Centres the window and stretches it to fill the parent in both directions, so the
     * full-screen layout, including the outside view that closes on tap, covers the screen.
     */
    override fun setDialogParam() {
        val window = dialog.window
        val layoutParams = window.attributes
        layoutParams.gravity = Gravity.CENTER
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT
        layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT
        window.attributes = layoutParams
    }

    fun setGame(game: Game?): GameMenuDialog {
        this.game = game;
        return this
    }

    fun setListener(listener: OnGameMenuIClickListener?): GameMenuDialog {
        this.listener = listener
        return this
    }

    override fun initView(view: View) {
        ViewHolder(view).bindListeners()
    }

    private inner class ViewHolder(view: View): BaseViewHolder(view) {
        private val outsideView: View = getView(R.id.viewOutSide)
        private val menuList: MenuListView = getView(R.id.gameMenu)

        fun bindListeners() {
            outsideView.setOnClickListener { closeDialog() }

            menuList.setOnClickMenuItemListener(object : MenuListView.OnClickMenuItemListener {
                override fun clickMenuItem(item: MenuItem?) {
                    // Taps that arrive before a game is set return early, so they call no listener
                    // and leave the dialog open.
                    if (game == null) return

                    // A local copy gives every branch a non-null Game, even though the field
                    // itself stays mutable.
                    val currentGame = game!!

                    // A null item, or an id not listed here, calls no listener but still falls
                    // through to closeDialog below.
                    when (item?.itemId) {
                        R.id.menuNew -> listener?.playNew(currentGame)
                        R.id.menuHistory -> listener?.readHistory(currentGame)
                        R.id.menuCore -> listener?.modifyCore(currentGame)
                        R.id.menuRestName -> listener?.resetName(currentGame)
                        R.id.menuResetCover -> listener?.resetCover(currentGame)
                        R.id.menuDelete -> listener?.deleteGame(currentGame)
                    }
                    closeDialog()
                }
            })
        }
    }

    fun clearCache() {
        cache?.clear()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        clearCache()
    }
}
