/*
 * Main-looper handler that asks the model to reset its data for any message it receives; a null
 * model makes it do nothing.
 */
package com.garberix.emu.room.presenter

import android.os.Handler
import android.os.Looper
import android.os.Message

import com.garberix.emu.room.model.GameHallModel

internal class GameHallHandler (private val model: GameHallModel.Model?, looper: Looper) : Handler(looper) {

    override fun handleMessage(msg: Message?) {
        super.handleMessage(msg)
        model?.resetData()
    }

}
