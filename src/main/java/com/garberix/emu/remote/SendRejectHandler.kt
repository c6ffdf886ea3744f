/*
 * Rejection policy for the send thread pool: a task the executor cannot take throws
 * RejectedExecutionException to whoever submitted it.
 */
package com.garberix.emu.remote

import java.util.concurrent.RejectedExecutionException
import java.util.concurrent.RejectedExecutionHandler
import java.util.concurrent.ThreadPoolExecutor

internal object SendRejectHandler : RejectedExecutionHandler {
    override fun rejectedExecution(r: Runnable?, executor: ThreadPoolExecutor?) {
        throw RejectedExecutionException()
    }

}
