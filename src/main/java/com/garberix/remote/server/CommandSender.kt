/*
 * Sends each command as text over its own TCP connection and reports one reply through the
 * command's Callback. addCommand stores the executor in a shared field and queues a
 * CommandRunnable. On a pool thread, that runnable connects to destIp on port 60001, writes
 * content and then the EOF marker, calls onRequest, and reads bytes up to a carriage return. The
 * reply's prefix picks onSuccess, onEcho or onError, so callbacks run on the pool thread.
 * Rejection, I/O errors, end of stream and oversize replies all end in onError.
 */
package com.garberix.remote.server

import android.util.Log
import com.garberix.remote.CommunicationKey
import java.io.IOException
import java.net.InetSocketAddress
import java.net.Socket
import java.nio.charset.Charset
import java.util.concurrent.RejectedExecutionException
import java.util.concurrent.ThreadPoolExecutor

object CommandSender {
    /**
     * Shared by all callers; each addCommand call replaces it, so the last executor passed is the
     * one used.
     */
    private var threadPool: ThreadPoolExecutor? = null

    fun addCommand(
        command: CommandCallback,
        threadPool: ThreadPoolExecutor?,
    ) {
        this.threadPool = threadPool
        addTask(CommandRunnable(command))
    }

    private fun addTask(runnable: CommandRunnable) {
        try {
            // With no executor the command is dropped and no callback is made.
            if (threadPool != null) {
                threadPool!!.execute(runnable)
            }
        } catch (e: RejectedExecutionException) {
            e.printStackTrace()
            if (runnable.mCommand.callback != null) {
                runnable.mCommand.callback!!.onError("command is rejected")
            }
        }
    }

    private class CommandRunnable(var mCommand: CommandCallback) : Runnable {
        override fun run() {
            val socket = Socket()
            try {
                Log.e("need connect ip", "ip: " + mCommand.destIp)
                // A null destIp ends the task with no callback, but finally still closes the
                // socket.
                if (mCommand.destIp != null) {
                    socket.connect(InetSocketAddress(mCommand.destIp!!, 60001))
                    val out = socket.getOutputStream()
                    val `in` = socket.getInputStream()
                    val data = ByteArray(1024)
                    out.write(mCommand.content!!.toByteArray())
                    out.write(CommunicationKey.EOF.toByteArray())
                    if (mCommand.callback != null) {
                        // Fires only after both writes have returned.
                        mCommand.callback!!.onRequest(mCommand.content)
                    }

                    //接收
                    var next = 0
                    var index = 0
                    while (true) {
                        // After 1024 bytes without a carriage return, the reply is abandoned.
                        if (index >= data.size) {
                            if (mCommand.callback != null) {
                                mCommand.callback!!.onError("response too long")
                            }
                            break
                        }
                        data[index] = `in`.read().toByte()
                        // read() gives -1 at end of stream, and -1.toByte() equals 0xFF.toByte(),
                        // so a closed stream and a real 0xFF byte both land here.
                        if (data[index] == 0xFF.toByte()) {
                            if (mCommand.callback != null) {
                                mCommand.callback!!.onError("get response failed")
                            }
                            break
                        } else {
                            next = data[index].toInt()
                            if (next == '\r'.code) {
                                // The carriage return's slot is included: bytes at 0..3 plus '\r'
                                // at index 4 give a 5-byte slice, and then every EOF occurrence is
                                // removed.
                                val receive = String(
                                    data, 0, index + 1,
                                    charset = Charset.defaultCharset()
                                ).replace(CommunicationKey.EOF, "")
                                if (receive != null) {
                                    // replace strips the prefix wherever it occurs, not only at
                                    // the start; each branch makes one callback and ends the loop.
                                    if (receive.startsWith(CommunicationKey.RESPONSE_OK)) {
                                        if (mCommand.callback != null) {
                                            mCommand.callback!!.onSuccess(receive.replace(CommunicationKey.RESPONSE_OK, ""))
                                        }
                                        break
                                    } else if (receive.startsWith(CommunicationKey.RESPONSE_ECHO)) {
                                        if (mCommand.callback != null) {
                                            mCommand.callback!!.onEcho(receive.replace(CommunicationKey.RESPONSE_ECHO, ""))
                                        }
                                        break
                                    } else if (receive.startsWith(CommunicationKey.RESPONSE_ERROR)) {
                                        if (mCommand.callback != null) {
                                            mCommand.callback!!.onError(
                                                receive.replace(
                                                    CommunicationKey.RESPONSE_ERROR,
                                                    ""
                                                )
                                            )
                                        }
                                        break
                                    } else {
                                        if (mCommand.callback != null) {
                                            mCommand.callback!!.onError("unknown response: $receive")
                                        }
                                        break
                                    }
                                }
                            } else {
                                index++
                            }
                        }
                    }
                }
            } catch (e: IOException) {
                // Connect, write and read failures land here, and the message passed to onError
                // can be null.
                e.printStackTrace()
                if (mCommand.callback != null) {
                    Log.e("response callback", "" + e.message)
                    mCommand.callback!!.onError(e.message)
                }
            } finally {
                try {
                    // Runs on every exit, including after a normal reply.
                    socket.close()
                } catch (e: IOException) {
                    e.printStackTrace()
                }
            }
        }
    }
}
