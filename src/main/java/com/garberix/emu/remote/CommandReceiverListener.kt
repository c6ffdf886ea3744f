/*
 * Turns each received command string into a CommandMessage posted on the default EventBus, then
 * replies with a fixed acknowledgement string.
 */
package com.garberix.emu.remote

import com.garberix.emu.remote.event.CommandMessage
import com.garberix.remote.client.CommandReceiver

import org.greenrobot.eventbus.EventBus

internal class CommandReceiverListener : CommandReceiver.CommandListener {
    override fun onReceive(command: String): String {
        EventBus.getDefault().post(CommandMessage(command))
        return "okI am OK!\r"
    }
}
