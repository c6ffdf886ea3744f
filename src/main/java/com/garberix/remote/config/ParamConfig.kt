package com.garberix.remote.config

import com.google.gson.Gson

/**
 * The room this device advertises: gameMd5, gameName and deviceName, answered to every search.
 * Empty while no room is open, so searchers drop this device.
 */
object ParamConfig {

    /**
     * Every access locks the map, since searches are answered on another thread.
     */
    private val params = HashMap<String, String?>()

    fun initMap(map: HashMap<String, String?>) {
        synchronized(params) {
            // Replaces the whole room, so keys missing from map do not linger.
            params.clear()
            params.putAll(map)
        }
    }

    /**
     * The room as JSON, "{}" when there is none.
     */
    fun getData(): String {
        synchronized(params) {
            return Gson().toJson(params)
        }
    }

    /**
     * The room is closed: nothing is advertised any more.
     */
    fun cleanData() {
        synchronized(params) {
            params.clear()
        }
    }

    /**
     * Drops what an earlier online session left, before the remote service starts again.
     */
    fun free() {
        cleanData()
    }
}
