/*
 * Drives the game screen widgets: a surface for emulator output, a draggable menu button, a
 * loading overlay and an anchor view for the pop-up menu. init must run first: it starts the
 * loading counter, passes the listener's surface callback to the surface holder and wires the
 * button. The activity then resizes the surface, shows or hides the button and ends loading
 * through the other methods. isCancel is cleared on each drag and set through cancelShow, and the
 * button's hide callback reads it to decide whether to show the button again. Two private helpers
 * turn Bluetooth devices into a JSON array string.
 */
package com.garberix.emu.game.model.viewholder

import android.bluetooth.BluetoothDevice
import android.os.Handler
import android.os.ParcelUuid
import android.support.design.widget.NavigationView
import android.util.Log
import android.view.Gravity
import android.view.SurfaceView
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView

import com.garberix.base.common.BaseViewHolder
import com.garberix.base.sdk.getString
import com.garberix.base.sdk.getTrue
import com.garberix.base.widget.LoadingView
import com.garberix.control.bubbleview.Utils
import com.garberix.emu.R
import com.garberix.emu.cache.getGameSkinData
import com.garberix.emu.game.ui.activity.GameActivity
import com.garberix.emu.widget.drag.DragActionButton
import com.garberix.emu.window.WindowMenu
import com.garberix.library.game.model.GameModel

class GameViewHolder(view: View) : BaseViewHolder(view) {

    /**
     * Tag for every log call in this class.
     */
    private val TAG = GameViewHolder::class.java.simpleName

    // 游戏界面
    private val gameView: SurfaceView = getView(R.id.gameView) as SurfaceView

    // 菜单按钮
    private val btMenu: DragActionButton = getView(R.id.btMenu) as DragActionButton

    // 遮罩控件
    private val viewWindow: View = getView(R.id.viewWindow)

    // 加载控件
    private val viewLoading: View = getView(R.id.viewLoading)

    // 加载控件
    private val loadingView: LoadingView = getView(R.id.loadingView) as LoadingView
    /**
     * Status text, set to the start-game message in init.
     */
    private val tvMess: TextView = getView(R.id.tvMess) as TextView

    // 是否取消隐藏
    private var isCancel = false

    /**
     * The surface callback comes from listener?.getCallback(), so a null listener passes null.
     * onDrag casts listener to NavigationView.OnNavigationItemSelectedListener on each drag, not
     * here, so a listener without that interface fails only when the menu opens.
     */
    fun init(listener: GameModel.Model?) {
        loadingView.startCount()
        tvMess.text = getString(R.string.loading_start_game)
        btMenu.show()
        gameView.holder.addCallback(listener?.getCallback())
        btMenu.setOnDragClickListener(object : DragActionButton.OnDragClickListener {


            override fun onDrag(v: View) {

                // A drag shows the button and clears any earlier cancel, so the next hide callback
                // shows it again.
                showAction(getTrue())

                isCancel = false

                // WindowMenu is one shared instance: it is anchored to viewWindow, offset 15 on x
                // and -25 on y, and filled from game_menu, and item clicks go back to the
                // listener.
                WindowMenu.getInstance()
                    .attachTo(viewWindow)
                    .setOffsetY(-25)
                    .setOffsetX(15)
                    .setMenu(R.menu.game_menu)
                    .setNavigationItemSelectedListener(listener as NavigationView.OnNavigationItemSelectedListener)
                    .show()
            }

            override fun onHide(isHide: Boolean) {
                // Shows the button again only when it was hidden and cancelShow(true) has not been
                // called since the last drag.
                if (isHide && !isCancel) {
                    showAction(getTrue())
                }
            }
        })
    }

    fun setGameViewParams(activity: GameActivity, isSkin: Boolean, skinType: String) {

        // Layout params are changed inside runOnUiThread, because views may only be changed on the
        // UI thread and callers may be on other threads.
        activity.runOnUiThread {
            Log.e(TAG, "setGameViewParams -> isSkin：$isSkin")
            Log.e(TAG, "setGameViewParams -> gameView.layoutParams.width：${gameView.layoutParams.width}")
            Log.e(TAG, "setGameViewParams -> gameView.layoutParams.height：${gameView.layoutParams.height}")
            if (isSkin) {
                // Sizes come from the skin data for skinType in dp; if there is no data for that
                // type the layout is left unchanged.
                val gameSkinData = getGameSkinData(skinType)
                if (gameSkinData != null) {
                    val width = gameSkinData.gameScreenWidth
                    Log.e(TAG, "setGameViewParams -> width：$width")
                    val height = gameSkinData.gameScreenHeight
                    Log.e(TAG, "setGameViewParams -> height：$height")
                    val marginTop = gameSkinData.gameScreenMarginTop
                    Log.e(TAG, "setGameViewParams -> marginTop：$marginTop")
                    // Copying the current params keeps their other fields. dp2px turns each dp
                    // size into pixels for the screen density, so a 320 by 240 skin screen grows
                    // on denser screens.
                    val params: FrameLayout.LayoutParams = FrameLayout.LayoutParams(gameView.layoutParams)
                    params.width = Utils.dp2px(width)
                    params.height = Utils.dp2px(height)
                    params.setMargins(0, Utils.dp2px(marginTop), 0, 0)
                    // The skin screen is centered horizontally and pinned to the top margin.
                    params.gravity = Gravity.CENTER_HORIZONTAL
                    gameView.layoutParams = params
                }

            } else {
                // Without a skin the surface fills its parent and is centered on both axes.
                val params: FrameLayout.LayoutParams = FrameLayout.LayoutParams(gameView.layoutParams)
                params.width = ViewGroup.LayoutParams.MATCH_PARENT
                params.height = ViewGroup.LayoutParams.MATCH_PARENT
                params.gravity = Gravity.CENTER
                gameView.layoutParams = params
                Log.e(TAG, "setGameViewParams -> ViewGroup.LayoutParams.MATCH_PARENT")
            }

        }

    }

    /**
     * Hiding also dismisses the shared WindowMenu, so an open menu never stays on screen without
     * its button.
     */
    fun showAction(show: Boolean) {

        Log.e(TAG, "showAction() -> bool")

        if (show) {
            btMenu.visibility = View.VISIBLE
            btMenu.show()
        } else {
            btMenu.hide()
            WindowMenu.getInstance().dismiss()
        }

    }


    /**
     * Only changes visibility, without the show or hide animation and without touching the menu;
     * GONE also removes the button from layout.
     */
    fun showBtMenu(show: Boolean) {
        if (show) {
            btMenu.visibility = View.VISIBLE
        } else {
            btMenu.visibility = View.GONE
        }
    }

    /**
     * Pass true to keep the button hidden after its next hide callback; the next drag clears the
     * flag.
     */
    fun cancelShow(cancel: Boolean) {
        isCancel = cancel
    }

    /**
     * 加载完成
     */
    fun loadComplete(isSuccess: Boolean) {
        Log.e(TAG, "loadComplete -> $isSuccess")
        // Runs 600 ms later on the main looper. isSuccess is only logged, so success and failure
        // close the overlay the same way, and INVISIBLE keeps its space in the layout.
        Handler(context.mainLooper).postDelayed({
            loadingView.finish()
            viewLoading.visibility = View.INVISIBLE
            btMenu.alive()
        }, 600)
    }

    /**
     * Builds the JSON text by hand. Each device becomes an object with name, address, type, bond
     * state under "state", and a uuids array.
     */
    private fun getJson(list: List<BluetoothDevice>): String {

        val buffer = StringBuffer()

        buffer.append("[")

        for (device in list) {
            buffer.append("{")
            buffer.append("\"name\": ")
            buffer.append("\"" + device.name + "\", ")

            buffer.append("\"address\": ")
            buffer.append("\"" + device.address + "\", ")

            buffer.append("\"type\": ")
            buffer.append(device.type.toString() + ", ")

            buffer.append("\"state\": ")
            buffer.append(device.bondState.toString() + ", ")

            buffer.append("\"uuids\": ")
            val uuids = device.uuids
            buffer.append(getUuids(uuids) + " ")
            buffer.append("}")
            buffer.append(",")
        }

        // Every object is followed by a comma, so cutting the last character removes the final
        // one: for two devices "[{…},{…}," becomes "[{…},{…}" and then "]" closes it.
        val jsonString = buffer.substring(0, buffer.length - 1)

        return "$jsonString]"
    }

    private fun getUuids(uuids: Array<ParcelUuid>): String {

        val buffer = StringBuffer()
        buffer.append("[")
        val size = uuids.size
        (0 until size).forEach {
            // Each uuid is quoted and followed by a comma, which the same one-character cut
            // removes before "]" is added.
            buffer.append("\"" + uuids[it].uuid + "\"")
            buffer.append(",")
        }

        val jsonString = buffer.substring(0, buffer.length - 1)

        return "$jsonString]"

    }

}
