/*
 * Game picker contracts. The view listens for selected Game items and shows a nullable list, and
 * the presenter loads that list and shows a tip.
 */
package com.garberix.emu.room.model

import com.garberix.base.aidl.OnSelectItemListener
import com.garberix.emu.game.model.bean.Game

class GameSelectModel {

    interface Model : OnSelectItemListener<Game> {

        fun init()

        fun refreshData(list: List<Game>?)

        fun backFinish()
    }

    interface Presenter {

        fun init(model: Model?)

        fun getGameList(model: Model?)

        fun showTip()
    }
}
