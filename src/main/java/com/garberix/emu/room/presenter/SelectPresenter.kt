/*
 * Feeds the game selection screen. init prepares the model, pushes the list of online-capable
 * games into it, then shows a tip. The tip is skipped once a stored flag is set, and confirming
 * the dialog sets that flag.
 */
package com.garberix.emu.room.presenter

import com.garberix.base.common.BasePresenter
import com.garberix.base.sdk.getTrue
import com.garberix.emu.cache.getTipOnline
import com.garberix.emu.cache.putTipOnline
import com.garberix.emu.room.model.GameSelectModel
import com.garberix.emu.room.ui.activity.GameSelectActivity
import com.garberix.emu.window.StatusDialog

/**
 * 游戏选择
 */

class SelectPresenter(activity: GameSelectActivity) : BasePresenter<GameSelectActivity>(activity), GameSelectModel.Presenter {


    override fun init(model: GameSelectModel.Model?) {
        model?.init()
        getGameList(model)
        showTip()
    }

    override fun getGameList(listener: GameSelectModel.Model?) {
        // The fully qualified name calls the top-level filter in the handler package, not this
        // member of the same name, which would call itself.
        listener?.refreshData(com.garberix.emu.room.handler.getGameList())
    }

    override fun showTip() {
        // Once the flag is stored as true, the tip never appears again.
        if (getTipOnline()) {
            return
        }

        StatusDialog.getInstance().withActivity(activity)
            .setLightTheme(true)
            .setTitle("小贴士")
            .setMessage("联机游戏支持FC，MD，街机游戏，且有相关核心")
            .setCallback(TipConfirmListener()).showDialog()
    }

    class TipConfirmListener : StatusDialog.Callback() {
        override fun onConfirm() {
            // Only confirming stores the flag; any other way of closing the dialog leaves it
            // unset, so the tip shows again next time.
            putTipOnline(getTrue())
        }
    }

}
