package com.garberix.remote.search

import com.garberix.remote.Device
import java.net.DatagramPacket
import java.net.DatagramSocket
import java.net.InetAddress
import java.net.SocketTimeoutException
import java.nio.ByteBuffer

/**
 * Finds the rooms on the LAN: broadcasts a query over UDP and reports one Device per answering
 * address. Query: '$', 0x10, round (4 bytes). Answer: '$', 0x11, round (4 bytes), then the room
 * as UTF-8 JSON (DeviceSearchResponser).
 */
object DeviceSearcher {

    const val PORT = 8100
    const val PREFIX = '$'.code.toByte()
    const val QUERY = 0x10.toByte()
    const val ANSWER = 0x11.toByte()

    // rounds of queries, each waiting this long for answers
    private const val ROUNDS = 3
    private const val WAIT = 1000

    // the broadcast address is a setting, so runs can point the search at another host
    private val broadcast: String
        get() = System.getProperty("emu.broadcast", "255.255.255.255")

    /**
     * Volatile so stopSearch, on another thread, sees the socket the search thread set.
     */
    @Volatile
    private var socket: DatagramSocket? = null

    fun search(listener: OnSearchListener) {
        Thread({
            listener.onSearchStart()
            val found = HashSet<String>()
            var udp: DatagramSocket? = null
            try {
                udp = DatagramSocket()
                socket = udp
                udp.broadcast = true
                // Each receive gives up after WAIT ms with no packet, which ends the round; a
                // round lasts at least a second, and longer while answers keep coming.
                udp.soTimeout = WAIT
                val target = InetAddress.getByName(broadcast)
                for (round in 0 until ROUNDS) {
                    // Six bytes: the prefix, QUERY, then the round as a big-endian int
                    // (ByteBuffer's default order), so round 2 ends in 00 00 00 02.
                    val query = ByteBuffer.allocate(6).put(PREFIX).put(QUERY).putInt(round).array()
                    udp.send(DatagramPacket(query, query.size, target, PORT))
                    receive(udp, found, listener)
                }
            } catch (e: Exception) {
                // a stopped search closes the socket; that is no error
                if (udp == null || !udp.isClosed) listener.onSearchError(e)
            } finally {
                udp?.close()
                // Cleared only if no newer search has put its own socket here since.
                if (socket === udp) socket = null
                listener.onSearchFinish()
            }
        }, "device-search").start()
    }

    /**
     * Takes answers until the wait runs out; each address counts once per search.
     */
    private fun receive(udp: DatagramSocket, found: HashSet<String>, listener: OnSearchListener) {
        // One buffer serves every packet; the text is copied out before the next receive.
        val buffer = ByteArray(4096)
        while (true) {
            val packet = DatagramPacket(buffer, buffer.size)
            try {
                udp.receive(packet)
            } catch (e: SocketTimeoutException) {
                return
            }
            // The round in an answer is not checked, so a late answer to an earlier round still
            // counts.
            if (packet.length < 6 || buffer[0] != PREFIX || buffer[1] != ANSWER) continue
            val ip = packet.address.hostAddress ?: continue
            // found lives for one search, so a device that answers every round is reported once.
            if (!found.add(ip)) continue
            // The JSON starts after the 6-byte header, round included.
            val data = String(buffer, 6, packet.length - 6, Charsets.UTF_8)
            listener.onSearchedNewOne(Device(ip, packet.port, data))
        }
    }

    fun stopSearch() {
        // Closing makes the blocked receive throw; the search thread then sees a closed socket and
        // reports no error.
        socket?.close()
        socket = null
    }

    interface OnSearchListener {
        fun onSearchError(e: Exception)
        fun onSearchStart()
        fun onSearchFinish()
        fun onSearchedNewOne(device: Device?)
    }
}
