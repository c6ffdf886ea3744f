/*
 * Reply markers and the carriage-return terminator on which CommandReceiver splits incoming
 * commands.
 */
package com.garberix.remote

class CommunicationKey {
    companion object {
        const val RESPONSE_ERROR = "error:"
        const val RESPONSE_OK = "ok"
        const val RESPONSE_ECHO = "echo:"

        const val EOF = "\r"
    }
}
