package com.garberix.remote.client

import java.util.concurrent.ThreadFactory
import java.util.concurrent.atomic.AtomicInteger

/**
 * Names the threads that accept and read incoming commands; they never keep the app alive.
 */
class ReceiveCommandThreadFactory : ThreadFactory {

    private val count = AtomicInteger()

    override fun newThread(r: Runnable): Thread {
        // Numbers start at 1 and are unique across threads of this factory.
        val thread = Thread(r, "receive-command-" + count.incrementAndGet())
        thread.isDaemon = true
        return thread
    }
}
