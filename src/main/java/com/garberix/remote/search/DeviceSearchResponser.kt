/*
 * Binds a UDP socket on the search port and runs a background thread that replies to each valid
 * query with the current ParamConfig JSON; open does nothing while a socket is held, and close
 * ends the thread by closing the socket under its blocked receive.
 */
package com.garberix.remote.search

import android.util.Log
import com.garberix.base.api.getListenIP
import com.garberix.remote.config.ParamConfig
import java.net.DatagramPacket
import java.net.DatagramSocket
import java.net.InetSocketAddress
import java.nio.ByteBuffer

/**
 * Answers the searches of other devices with this device's room (ParamConfig), on the search
 * port, until closed.
 */
object DeviceSearchResponser {

    /**
     * Volatile so a close from another thread is seen by a later open.
     */
    @Volatile
    private var socket: DatagramSocket? = null

    fun open() {
        if (socket != null) return
        // a port held by another program leaves this device unanswered, nothing more
        val udp = try {
            DatagramSocket(InetSocketAddress(getListenIP(), DeviceSearcher.PORT))
        } catch (e: Exception) {
            Log.e("search responser", "" + e.message)
            return
        }
        socket = udp
        Thread({
            val buffer = ByteArray(64)
            try {
                while (!udp.isClosed) {
                    val packet = DatagramPacket(buffer, buffer.size)
                    udp.receive(packet)
                    // A query needs at least six bytes: PREFIX, QUERY, then a four-byte round
                    // number.
                    if (packet.length < 6 || buffer[0] != DeviceSearcher.PREFIX || buffer[1] != DeviceSearcher.QUERY) continue
                    // ByteBuffer reads big-endian, so byte 2 is the high byte of the round.
                    val round = ByteBuffer.wrap(buffer, 2, 4).int
                    val data = ParamConfig.getData().toByteArray(Charsets.UTF_8)
                    // The reply echoes the round; with no room open the data is "{}", so the reply
                    // is 6 + 2 = 8 bytes.
                    val answer = ByteBuffer.allocate(6 + data.size)
                        .put(DeviceSearcher.PREFIX).put(DeviceSearcher.ANSWER).putInt(round).put(data).array()
                    udp.send(DatagramPacket(answer, answer.size, packet.socketAddress))
                }
            } catch (e: Exception) {
                // closing the socket ends the loop
                if (!udp.isClosed) Log.e("search responser", "" + e.message)
            }
        }, "device-search-responser").start()
    }

    fun close() {
        socket?.close()
        socket = null
    }
}
