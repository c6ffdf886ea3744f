package com.garberix.emu.remote.handler

import com.garberix.base.api.SpAPI
import com.garberix.base.api.getMobileName
import com.garberix.base.sdk.getDefaultString
import com.garberix.remote.config.ParamConfig

import java.util.HashMap

/**
 * Frees the parameter config and resets the stored local_ip to the default string.
 */
fun dataClean(){
    ParamConfig.free()
    // reset the saved local ip
    SpAPI.putString("local_ip", getDefaultString())
}

/**
 * Null gameMd5 or gameName are put into the map as null values, not skipped.
 */
fun putGameParam(gameMd5: String?, gameName: String?){
    val config = HashMap<String, String?>()
    // put the gameMd5, gameName and deviceName to the config map
    config["gameMd5"] = gameMd5
    config["gameName"] = gameName
    config["deviceName"] = getMobileName()
    // use the config to init the config
    ParamConfig.initMap(config)
}
