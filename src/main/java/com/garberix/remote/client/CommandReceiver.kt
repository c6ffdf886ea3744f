/*
 * A singleton TCP command server. open runs an accept loop on port 60001, bound to getListenIP(),
 * on the supplied pool. Each accepted connection is handed to CommandParseRunnable on that same
 * pool; it reads bytes up to each carriage return, passes the text to the listener and writes back
 * the listener's reply. close stops the loop and shuts the pool down. All state is held in the
 * object's fields, so there is one server at a time.
 */
package com.garberix.remote.client

import com.garberix.base.api.getListenIP
import com.garberix.base.api.isNoneNull
import com.garberix.remote.CommunicationKey
import java.io.DataInputStream
import java.io.IOException
import java.io.OutputStream
import java.net.InetAddress
import java.net.ServerSocket
import java.net.Socket
import java.nio.charset.Charset
import java.util.concurrent.ThreadPoolExecutor

object CommandReceiver {

    private var isOpen: Boolean = false
    private var listener: CommandListener? = null
    private var threadPool: ThreadPoolExecutor? = null
    private var serverSocket: ServerSocket? = null

    /**
     * With a null pool, no accept loop is started, although isOpen is still set to true.
     */
    fun open(pool: ThreadPoolExecutor?, commandListener: CommandListener) {
        listener = commandListener
        threadPool = pool
        isOpen = true
        threadPool?.execute {
            try {
                // The port is fixed, with a backlog of 50 pending connections.
                val server = ServerSocket(60001, 50, InetAddress.getByName(getListenIP()))
                serverSocket = server
                while (isOpen) {
                    // accept blocks; closing serverSocket makes it throw, and the catch below then
                    // ends this task.
                    val client = server.accept()
                    // Each connection holds a pool thread for as long as it stays open.
                    threadPool?.execute(CommandParseRunnable(client))
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

    }

    fun close() {
        isOpen = false
        // frees port 60001 and ends the accept loop, so the next open can listen again
        serverSocket?.close()
        serverSocket = null
        // shutdown lets tasks that are already running finish and rejects new ones, so open needs
        // a new pool afterwards.
        if (isNoneNull(threadPool) && threadPool != null && !threadPool!!.isShutdown) threadPool?.shutdown()
        threadPool = null
    }


    /**
     * Reads one byte at a time into a 1024-byte buffer; a command together with its terminator
     * fits in up to 1024 bytes.
     */
    class CommandParseRunnable(var socket: Socket?) : Runnable {

        override fun run() {
            try {
                val `in` = DataInputStream(socket?.getInputStream())
                var out: OutputStream? = null
                if (socket != null) out = socket!!.getOutputStream()
                val buffer = ByteArray(1024)
                var i = 0
                while (true) {
                    val value = `in`.read()
                    buffer[i] = value.toByte()
                    // read returns -1 at end of stream, which stays -1 through toByte and toInt,
                    // so the loop ends when the peer closes the connection.
                    if (buffer[i].toInt() == -1) break
                    val c = buffer[i]
                    if (c.toChar() == CommunicationKey.EOF[0]) {
                        // For the bytes "ping\r", i is 4, so 5 bytes are decoded and the \r is
                        // stripped, giving "ping".
                        val msg = String(buffer, 0, i + 1, Charset.defaultCharset()).replace("\r", "")
                        if (listener != null) {
                            if (out != null) {
                                // The listener's reply is written exactly as returned, with no
                                // terminator appended.
                                val ret = listener!!.onReceive(msg)
                                out.write(ret.toByteArray())
                            }
                        } else {
                            // Without a listener, every command is answered with "ok\r".
                            if (out != null)
                                out.write((CommunicationKey.RESPONSE_OK + CommunicationKey.EOF).toByteArray())
                        }
                        // start the next command at the beginning of the buffer
                        i = 0
                    } else {
                        i++
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            } finally {
                // The connection is closed in every case, whether the read ended at end of stream
                // or by an exception.
                if (socket != null) {
                    try {
                        socket!!.close()
                    } catch (e: IOException) {
                        e.printStackTrace()
                    }

                }
            }
        }
    }

    /**
     * onReceive is called on a pool thread, once per terminated command.
     */
    interface CommandListener {

        fun onReceive(command: String): String
    }
}
