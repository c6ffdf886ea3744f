/*
 * Pairs a hall view that handles back and room clicks with a presenter that binds it, refreshes on
 * a timer and is destroyed.
 */
package com.garberix.emu.room.model

import com.garberix.base.aidl.OnClickBackListener
import com.garberix.emu.room.ui.adapter.RoomAdapter

class GameHallModel {

    interface Model : OnClickBackListener, RoomAdapter.RoomClickListener {

        fun init()

        fun resetData()
    }

    interface Presenter {

        fun init(model: Model?)

        fun destroy()

        fun timerRefresh(listener: Model?)

        fun cancelRefresh()
    }
}
