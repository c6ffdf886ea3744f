/*
 * A view contract that takes hotspot callbacks and can close itself, paired with a Presenter that
 * declares no methods.
 */
package com.garberix.emu.room.model

import com.garberix.emu.wifi.WifiHotspotHelper

class GameCodeModel {

    interface Model : WifiHotspotHelper.HotspotCallback {

        fun backFinish()
    }

    interface Presenter {


    }
}
