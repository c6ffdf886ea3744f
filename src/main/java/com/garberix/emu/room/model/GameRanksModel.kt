/*
 * Contracts for a multiplayer lobby. The view shows the player list, transfer progress and a start
 * action. The presenter acts on commands sent by the host, can stop a file transfer and starts the
 * game.
 */
package com.garberix.emu.room.model

import com.garberix.emu.remote.event.CommandMessage
import com.garberix.emu.room.model.bean.Player
import com.garberix.emu.wifi.WifiHotspotHelper

class GameRanksModel {

    interface Model : WifiHotspotHelper.HotspotCallback {

        fun refreshData(list: List<Player>)

        /**
         * An IP alone is enough to pick out one entry, since Player equality and its hash depend
         * only on deviceIp.
         */
        fun deleteData(ip: String?)

        fun getIPSet(): List<String>?

        fun showStart()

        fun initData(isWifi: Boolean, isHost: Boolean, gameName: String?)

        fun setProgress(press: String?)

        fun canStart()

        fun startGame()

        fun backFinish()

    }

    interface Presenter {

        fun init(rankModel: Model?)

        /**
         * 处理主机传递来的广播
         */
        fun handCommend(message: CommandMessage)

        /**
         * 终止文件传输
         */
        fun stopTransfer()

        fun startGame()

        /**
         * 销毁当前Presenter
         */
        fun destroy()

        /**
         * 销毁当前model
         */
        fun backFinish()
    }
}
