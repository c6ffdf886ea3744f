/*
 * Event whose actionCode selects a RemoteService action; sends read ip and json.
 */
package com.garberix.emu.remote.event

class RemoteEvent(val actionCode: Int) {
    var ip: String? = null
    var json: String? = null
}
