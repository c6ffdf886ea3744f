package com.garberix.remote.server

import java.util.concurrent.ThreadFactory
import java.util.concurrent.atomic.AtomicInteger

/**
 * Names the threads that send commands to other devices; they never keep the app alive.
 */
class SendCommandThreadFactory : ThreadFactory {

    private val count = AtomicInteger()

    override fun newThread(r: Runnable): Thread {
        // Numbers start at 1.
        val thread = Thread(r, "send-command-" + count.incrementAndGet())
        // Daemon threads never hold the JVM open at exit.
        thread.isDaemon = true
        return thread
    }
}
