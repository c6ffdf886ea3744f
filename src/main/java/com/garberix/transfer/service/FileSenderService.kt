package com.garberix.transfer.service

import android.app.Service
import android.content.Intent
import android.os.Binder
import android.os.IBinder
import android.util.Log
import com.garberix.base.api.isNullString
import com.garberix.transfer.TransferConfig
import com.garberix.transfer.bean.TransferFile
import com.garberix.transfer.tools.PropertiesConfig
import com.garberix.transfer.tools.getCurrFileMd5
import com.garberix.transfer.tools.getRate
import com.garberix.transfer.tools.getTransferFileMd5
import com.garberix.transfer.tools.putTransferFileMd5
import java.io.DataInputStream
import java.io.DataOutputStream
import java.io.File
import java.io.IOException
import java.io.RandomAccessFile
import java.net.InetSocketAddress
import java.net.Socket
import java.util.concurrent.CopyOnWriteArraySet
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

/**
 * The host's side of a file transfer: sends a game or core file to a player's
 * FileReceiverService from the offset the player asked for.
 *
 * Wire format (DataOutputStream): name (UTF), size, offset (longs), the room's md5 and the whole
 * file's md5 (UTF); the receiver answers true to go on or false when it already holds the file;
 * then the bytes from the offset on; last the receiver answers true when the file it wrote matches
 * the md5.
 */
class FileSenderService : Service() {

    inner class MyBinder : Binder() {
        val service: FileSenderService
            get() = this@FileSenderService
    }

    private val binder = MyBinder()
    private var listener: OnSendProgressChangListener? = null
    private var pool: ExecutorService? = null

    // the connections of the running transfers, closed by stopAndFree
    private val sockets = CopyOnWriteArraySet<Socket>()

    override fun onCreate() {
        super.onCreate()
        instance = this
    }

    override fun onBind(intent: Intent): IBinder = binder

    override fun onDestroy() {
        stopAndFree(true)
        if (instance === this) instance = null
        super.onDestroy()
    }

    fun setProgressChangListener(listener: OnSendProgressChangListener?) {
        this.listener = listener
    }

    /**
     * Stops the running transfers; with isShutdown the worker threads go too (new ones are made
     * for the next transfer).
     */
    fun stopAndFree(isShutdown: Boolean) {
        for (socket in sockets) {
            try {
                socket.close()
            } catch (e: IOException) {
                e.printStackTrace()
            }
        }
        // Clearing the set marks these transfers as stopped on purpose, so their threads report no
        // failure.
        sockets.clear()
        if (isShutdown) {
            // The workers are interrupted; closing the sockets above is what ends their blocked
            // reads and writes.
            pool?.shutdownNow()
            pool = null
        }
    }

    private fun send(file: TransferFile, ip: String?) {
        // Made on first use and again after a shutdown; a cached pool lets several files go at
        // once.
        val workers = pool ?: Executors.newCachedThreadPool().also { pool = it }
        workers.execute { transfer(file, ip) }
    }

    private fun transfer(file: TransferFile, ip: String?) {
        val socket = Socket()
        // Added before connecting so stopAndFree reaches it during connect too.
        sockets.add(socket)
        try {
            listener?.initFile()
            val local = File(file.filePath)
            // Worked out before connecting, since it can take long for a big file and the header
            // needs it.
            val fileMd5 = fileMd5(local) ?: throw IOException(TransferConfig.TIP9)

            Log.d(TAG, TransferConfig.TIP12 + ip)
            socket.connect(InetSocketAddress(ip, FileReceiverService.PORT), TransferConfig.TIME_OUT)
            val out = DataOutputStream(socket.getOutputStream())
            val answer = DataInputStream(socket.getInputStream())
            out.writeUTF(file.fileName ?: local.name)
            // The size from the TransferFile, not from disk; the receiver reads exactly this size
            // less the offset.
            out.writeLong(file.fileSize)
            out.writeLong(file.position)
            // An absent room md5 goes as an empty string, which the receiver refuses.
            out.writeUTF(file.md5 ?: "")
            out.writeUTF(fileMd5)
            out.flush()
            // the player already holds this file and tells the room itself
            if (!answer.readBoolean()) return

            Log.d(TAG, TransferConfig.TIP18 + file.fileName)
            val progress = TransferProgress(file, file.position)
            RandomAccessFile(local, PropertiesConfig.READ_MODE).use { raf ->
                raf.seek(file.position)
                val buffer = ByteArray(getRate(false))
                var done = file.position
                var len = raf.read(buffer)
                // Sends from the offset to the end of the file on disk.
                while (len > 0) {
                    out.write(buffer, 0, len)
                    done += len
                    progress.update(done) { totalTime, percent, instantSpeed, instantRemaining, averageSpeed, averageRemaining ->
                        listener?.onProgressChanged(file, totalTime, percent, instantSpeed, instantRemaining, averageSpeed, averageRemaining)
                    }
                    len = raf.read(buffer)
                }
            }
            out.flush()
            // Blocks until the receiver has hashed the whole file, so this wait grows with the
            // file's size.
            if (!answer.readBoolean()) throw IOException(TransferConfig.TIP11)
            Log.d(TAG, TransferConfig.TIP19 + file.fileName)
            listener?.onTransferSucceed(file)
        } catch (e: Exception) {
            Log.e(TAG, TransferConfig.TIP20 + e.message)
            // a transfer stopped on purpose has its socket taken out of the set
            if (sockets.contains(socket)) listener?.onTransferFailed(file, e)
            else listener?.onExceptionEvent(true, e)
        } finally {
            sockets.remove(socket)
            try {
                socket.close()
            } catch (e: IOException) {
                e.printStackTrace()
            }
        }
    }

    /**
     * The md5 of the whole file, worked out once per path and kept.
     */
    private fun fileMd5(file: File): String? {
        // Kept by path, so a file changed under the same path keeps its old md5.
        val kept = getTransferFileMd5(file.path)
        if (!isNullString(kept)) {
            Log.d(TAG, TransferConfig.TIP15 + kept)
            return kept
        }
        Log.d(TAG, TransferConfig.TIP13)
        listener?.onStartComputeMD5()
        val md5 = getCurrFileMd5(file)
        putTransferFileMd5(file.path, md5)
        Log.d(TAG, TransferConfig.TIP14 + md5)
        return md5
    }

    interface OnSendProgressChangListener {
        fun initFile()
        fun onStartComputeMD5()
        fun onProgressChanged(fileTransfer: TransferFile?, totalTime: Long, percent: Int, instantSpeed: Double,
                              instantRemainingTime: Long, averageSpeed: Double, averageRemainingTime: Long)
        fun onTransferSucceed(fileTransfer: TransferFile?)
        fun onTransferFailed(fileTransfer: TransferFile?, exception: Exception)
        fun onExceptionEvent(isNormal: Boolean, exception: Exception)
    }

    companion object {
        private const val TAG = "FileSenderService"

        // the bound service; transfers start on it
        private var instance: FileSenderService? = null

        fun startSendTransfer(file: TransferFile, ip: String?) {
            // Does nothing until the service is created.
            instance?.send(file, ip)
        }
    }
}
