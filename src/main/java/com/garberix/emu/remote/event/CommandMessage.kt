package com.garberix.emu.remote.event

import android.util.Log

import com.google.gson.Gson
import com.google.gson.JsonParseException
import com.garberix.emu.remote.Command

class CommandMessage {
    var ip: String? = null
        private set
    var name: String? = null
        private set
    private var enabled = false
    var payload: String? = null
        private set
    var type = -1
        private set
    var timestamp: Long = 0
        private set

    constructor()

    /**
     * Parses the JSON into a Command and copies every field; the Command type sets the accepted
     * field names.
     */
    constructor(command: String?) {
        Log.e("command", command)
        // Gson returns null for null or empty input; the fields then keep their defaults.
        val com = try {
            Gson()
                    .fromJson<com.garberix.emu.remote.Command>(command, com.garberix.emu.remote.Command::class.java)
        } catch (e: JsonParseException) {
            null
        }
        if (com != null) {
            ip = com.ip
            name = com.name
            enabled = com.enabled
            payload = com.payload
            type = com.type
            timestamp = com.timestamp
        }
    }
}
