/*
 * Rejection policy for the receive thread pool: a task the executor cannot accept throws
 * RejectedExecutionException back to the submitter.
 */
package com.garberix.emu.remote

import java.util.concurrent.RejectedExecutionException
import java.util.concurrent.RejectedExecutionHandler
import java.util.concurrent.ThreadPoolExecutor

internal object ReceiveRejectHandler : RejectedExecutionHandler {
    override fun rejectedExecution(r: Runnable?, executor: ThreadPoolExecutor?) {
        throw RejectedExecutionException()
    }

}
