/*
 * Receives the files a sender pushes over TCP and writes them into local folders.
 * startReceiveTransfer reaches the service last created, through instance, and starts one listener
 * thread. That thread accepts one sender at a time and runs receive for it, which reads the
 * header, answers whether to send, writes from the offset and answers again after the md5 check.
 * running, serverSocket and client are shared between that thread and callers of stopAndFree,
 * which closes them to end one file or the whole listener. setFileType must be called before a
 * sender connects, because each connection reads the type once.
 */
package com.garberix.transfer.service

import android.app.Service
import android.content.Intent
import android.os.Binder
import android.os.IBinder
import android.util.Log
import com.garberix.base.sdk.getFileMD5
import com.garberix.transfer.TransferConfig
import com.garberix.transfer.bean.TransferFile
import com.garberix.transfer.tools.PropertiesConfig
import com.garberix.transfer.tools.deleteProperties
import com.garberix.transfer.tools.getCurrFileMd5
import com.garberix.transfer.tools.getRate
import com.garberix.transfer.tools.saveProperties
import java.io.BufferedInputStream
import java.io.DataInputStream
import java.io.DataOutputStream
import java.io.EOFException
import java.io.File
import java.io.IOException
import java.io.RandomAccessFile
import java.net.InetAddress
import java.net.ServerSocket
import java.net.Socket

/**
 * A player's side of a file transfer: takes the files the host's FileSenderService sends (wire
 * format there), one at a time, into the game or core folder as the type set last says. What has
 * arrived is kept in the resume record (PropertiesCache) under the room's md5, so a broken
 * transfer goes on from there.
 */
class FileReceiverService : Service() {

    inner class MyBinder : Binder() {
        val service: FileReceiverService
            get() = this@FileReceiverService
    }

    private val binder = MyBinder()
    private var listener: OnReceiveProgressChangListener? = null

    @Volatile
    private var running = false
    @Volatile
    private var serverSocket: ServerSocket? = null
    @Volatile
    private var client: Socket? = null

    private var gameDir: String? = null
    private var coreDir: String? = null

    override fun onCreate() {
        super.onCreate()
        instance = this
    }

    override fun onBind(intent: Intent): IBinder = binder

    override fun onDestroy() {
        stopAndFree(true)
        // Cleared only while it still points here, so a service created after this one keeps its
        // place.
        if (instance === this) instance = null
        super.onDestroy()
    }

    fun setProgressChangListener(listener: OnReceiveProgressChangListener?) {
        this.listener = listener
    }

    fun isRunning(): Boolean = running

    /**
     * Stops the file on its way; with isShutdown it also stops listening.
     */
    fun stopAndFree(isShutdown: Boolean) {
        // Closing the client breaks the read in receive. Setting it to null makes receive report
        // the stop through onExceptionEvent(true) rather than onTransferFailed.
        close(client)
        client = null
        if (isShutdown) {
            running = false
            try {
                serverSocket?.close()
            } catch (e: IOException) {
                e.printStackTrace()
            }
            serverSocket = null
        }
    }

    private fun start(gameDir: String?, coreDir: String?) {
        // The folders are stored before the running check, so a call while already listening only
        // changes where the next file goes.
        this.gameDir = gameDir
        this.coreDir = coreDir
        if (running) return
        running = true
        Thread({
            try {
                // With a backlog of 1 and one thread, a second sender waits until the current file
                // is done.
                val server = ServerSocket(PORT, 1, InetAddress.getByName(TransferConfig.HOST))
                serverSocket = server
                while (running) {
                    val socket = server.accept()
                    client = socket
                    Log.d(TAG, TransferConfig.TIP16 + socket.inetAddress.hostAddress)
                    receive(socket)
                    close(socket)
                }
            } catch (e: Exception) {
                // stopAndFree closes the listening socket: a normal end
                listener?.onExceptionEvent(!running, e)
            } finally {
                // Reset even when binding fails, so a later start can try again.
                running = false
            }
        }, "file-receiver").start()
    }

    private fun receive(socket: Socket) {
        val input = DataInputStream(BufferedInputStream(socket.getInputStream()))
        val answer = DataOutputStream(socket.getOutputStream())
        // Read once per connection, so a setFileType call during a transfer only affects the next
        // file.
        val type = fileType
        var file: TransferFile? = null
        try {
            val name = input.readUTF()
            val size = input.readLong()
            val position = input.readLong()
            val md5 = input.readUTF()
            val fileMd5 = input.readUTF()
            // Rejected before any answer is written. The sender sends an empty room md5 when it
            // has none.
            if (md5.isEmpty() || fileMd5.isEmpty()) throw IOException(TransferConfig.TIP9)
            val base = if (type == PropertiesConfig.GAME_POSITION) gameDir else coreDir
            val target = File(base, name)
            // A name such as "../x" resolves outside the folder and ends the transfer, with the
            // name as the message.
            if (!target.canonicalPath.startsWith(File(base ?: "").canonicalPath + File.separator)) throw IOException(name)
            file = TransferFile(target, position, md5)
            file.fileSize = size

            // A file already here with the same length and md5 is answered with false, which makes
            // the sender stop without sending bytes.
            if (target.exists() && target.length() == size && getCurrFileMd5(target) == fileMd5) {
                answer.writeBoolean(false)
                answer.flush()
                listener?.onFileExited(type, received(target))
                return
            }
            listener?.initFile()
            answer.writeBoolean(true)
            answer.flush()

            target.parentFile?.mkdirs()
            // Speeds start from position, so resumed bytes are not counted as this transfer's
            // throughput.
            val progress = TransferProgress(file, position)
            var done = position
            RandomAccessFile(target, PropertiesConfig.READ_AND_WRITE_MODE).use { raf ->
                raf.seek(position)
                val buffer = ByteArray(getRate(true))
                var saved = System.currentTimeMillis()
                try {
                    while (done < size) {
                        // Never asks for more than is left: with size 10000, done 9000 and a
                        // 4096-byte buffer, it reads at most 1000.
                        val len = input.read(buffer, 0, minOf(buffer.size.toLong(), size - done).toInt())
                        if (len < 0) throw EOFException()
                        raf.write(buffer, 0, len)
                        done += len
                        progress.update(done) { totalTime, percent, instantSpeed, instantRemaining, averageSpeed, averageRemaining ->
                            listener?.onProgressChanged(file, totalTime, percent, instantSpeed, instantRemaining, averageSpeed, averageRemaining)
                        }
                        // the resume record follows the bytes written, once a second
                        if (System.currentTimeMillis() - saved >= TransferConfig.SLEEP_TIME) {
                            saveProperties(md5, type, done, name, fileMd5)
                            saved = System.currentTimeMillis()
                        }
                    }
                } finally {
                    // Runs on failure too, so the offset reached is recorded and the next try
                    // resumes from done.
                    saveProperties(md5, type, done, name, fileMd5)
                }
                // Cuts off anything an older, longer file left past size: a 12000-byte file
                // receiving 10000 bytes ends at 10000.
                raf.setLength(size)
            }
            Log.d(TAG, TransferConfig.TIP7 + (done - position))

            listener?.onStartComputeMD5()
            // The sender throws on this false answer, so both sides end with a failure.
            if (getCurrFileMd5(target) != fileMd5) {
                // a file that does not match is dropped whole, the next try starts at 0
                target.delete()
                deleteProperties(md5, type)
                answer.writeBoolean(false)
                answer.flush()
                throw IOException(TransferConfig.TIP11)
            }
            answer.writeBoolean(true)
            answer.flush()
            Log.d(TAG, TransferConfig.TIP10 + target.path)
            listener?.onTransferSucceed(received(target))
        } catch (e: Exception) {
            Log.e(TAG, "" + e.message)
            // a transfer stopped here on purpose is no failure
            if (client === socket) listener?.onTransferFailed(file, e)
            else listener?.onExceptionEvent(true, e)
        }
    }

    /**
     * The file as it now lies here, with the md5 this app keeps files by (as Md5Task gives it).
     */
    private fun received(target: File): TransferFile {
        // The length is read from disk, so this is the size actually stored, not the size
        // announced in the header.
        val file = TransferFile(target, target.length(), getFileMD5(target))
        file.filePath = target.absolutePath
        return file
    }

    private fun close(socket: Socket?) {
        try {
            socket?.close()
        } catch (e: IOException) {
            e.printStackTrace()
        }
    }

    interface OnReceiveProgressChangListener {
        fun onStartComputeMD5()
        fun initFile()
        fun onProgressChanged(fileTransfer: TransferFile?, totalTime: Long, percent: Int, instantSpeed: Double,
                              instantRemainingTime: Long, averageSpeed: Double, averageRemainingTime: Long)
        fun onTransferSucceed(fileTransfer: TransferFile?)
        fun onFileExited(fileType: Int, fileTransfer: TransferFile?)
        fun onTransferFailed(fileTransfer: TransferFile?, exception: Exception)
        fun onExceptionEvent(isNormal: Boolean, exception: Exception)
    }

    companion object {
        const val PORT = 60002
        private const val TAG = "FileReceiverService"

        // the bound service; receiving starts on it
        private var instance: FileReceiverService? = null

        // 0 the game file, 1 the core file: where the next file goes
        @Volatile
        private var fileType = PropertiesConfig.GAME_POSITION

        fun startReceiveTransfer(gameDir: String?, coreDir: String?) {
            // Does nothing when no service has been created yet.
            instance?.start(gameDir, coreDir)
        }

        fun setFileType(type: Int) {
            fileType = type
        }
    }
}
