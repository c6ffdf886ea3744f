/*
 * Event built from each received command string. The JSON is parsed into a Command with Gson, and
 * its fields are copied here, read-only to subscribers. Malformed JSON leaves every field at its
 * default, for example type -1 and timestamp 0.
 */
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
    /**
     * Has no public getter, so the parsed flag is stored but cannot be read from outside.
     */
    private var enabled = false
    var payload: String? = null
        private set
    var type = -1
        private set
    var timestamp: Long = 0
        private set

    constructor()

    constructor(command: String?) {
        Log.e("command", command)
        // Gson returns null for null or empty input; the fields then keep their defaults.
        val parsed = try {
            Gson()
                    .fromJson<Command>(command, Command::class.java)
        } catch (e: JsonParseException) {
            null
        }
        if (parsed != null) {
            ip = parsed.ip
            name = parsed.name
            enabled = parsed.enabled
            payload = parsed.payload
            type = parsed.type
            timestamp = parsed.timestamp
        }
    }
}
