package com.garberix.transfer.service

import android.util.Log
import com.garberix.transfer.TransferConfig
import com.garberix.transfer.bean.TransferFile

/**
 * Works out the figures a transfer reports once a second: time used, percent, and the instant and
 * average speed (Kb/s) with the seconds left at each.
 */
internal class TransferProgress(private val file: TransferFile, private val start: Long) {

    private val begin = System.currentTimeMillis()
    private var lastTime = begin
    private var lastBytes = start

    /**
     * Hands the figures to report when a second has passed since the last report, or when done.
     */
    fun update(
        done: Long,
        report: (totalTime: Long, percent: Int, instantSpeed: Double, instantRemaining: Long,
                 averageSpeed: Double, averageRemaining: Long) -> Unit
    ) {
        val now = System.currentTimeMillis()
        // No report within SLEEP_TIME of the last one, except when done reaches the size.
        if (now - lastTime < TransferConfig.SLEEP_TIME && done < file.fileSize) return
        val left = file.fileSize - done
        val totalTime = (now - begin) / 1000
        // Multiplied before dividing so integer division keeps precision: 512 of 2048 bytes with a
        // PROGRESS of 100 gives 25. An empty file counts as complete.
        val percent = if (file.fileSize > 0) (done * TransferConfig.PROGRESS / file.fileSize).toInt() else TransferConfig.PROGRESS
        // Bytes over seconds over 1024: 2048 bytes in 500 ms give 4.0 Kb/s.
        val instantSpeed = speed(done - lastBytes, now - lastTime)
        // Counted from start, not 0, so bytes held from an earlier try do not inflate a resumed
        // transfer's speed.
        val averageSpeed = speed(done - start, now - begin)
        val instantRemaining = remaining(left, instantSpeed)
        val averageRemaining = remaining(left, averageSpeed)
        // The instant figures cover only the span since the last report.
        lastTime = now
        lastBytes = done
        Log.d("transfer", "${file.fileName} ${TransferConfig.TIP1}$percent ${TransferConfig.TIP2}$totalTime " +
                "${TransferConfig.TIP3}$instantSpeed ${TransferConfig.TIP4}$instantRemaining " +
                "${TransferConfig.TIP5}$averageSpeed ${TransferConfig.TIP6}$averageRemaining")
        report(totalTime, percent, instantSpeed, instantRemaining, averageSpeed, averageRemaining)
    }

    // Kb per second
    private fun speed(bytes: Long, millis: Long): Double =
        if (millis <= 0) TransferConfig.INSTANT_SPEED else bytes / 1024.0 / (millis / 1000.0)

    // seconds left at the given speed
    private fun remaining(bytes: Long, speed: Double): Long =
        if (speed <= 0) TransferConfig.INSTANT_REMAINING_TIME else (bytes / 1024.0 / speed).toLong()
}
