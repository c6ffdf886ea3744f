package com.garberix.emu.remote.event

import android.util.Log

import com.google.gson.Gson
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
        // Gson returns null for null or empty input, so the field reads below would then throw.
        val com = Gson()
                .fromJson<com.garberix.emu.remote.Command>(command, com.garberix.emu.remote.Command::class.java)
        ip = com.ip
        name = com.name
        enabled = com.enabled
        payload = com.payload
        type = com.type
        timestamp = com.timestamp
    }
}
