/*
 * Checks that HttpManager's group-key request fetches the key from a local HTTP server that serves
 * a temporary folder, and delivers it once, on the main thread. setUp writes the key file, starts
 * the server and points the emu.api system property at it. tearDown clears the property and stops
 * the server so the next test starts fresh.
 */
package com.garberix.emu.http

import android.os.Looper
import com.garberix.base.common.BaseApplication
import com.garberix.emu.cache.bean.Version
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import standin.StandInServer
import java.io.File

@RunWith(RobolectricTestRunner::class)
@Config(application = BaseApplication::class)
class HttpManagerTest {

    @get:Rule
    val folder = TemporaryFolder()
    private lateinit var server: StandInServer

    @Before
    fun setUp() {
        File(folder.root, "qq_group_key.txt").writeText("k3y-42\n")
        // Port 0 lets the server take a free port, which port() reads back for the URL.
        server = StandInServer.start(folder.root, 0)
        System.setProperty("emu.api", "http://127.0.0.1:${server.port()}/")
    }

    @After
    fun tearDown() {
        System.clearProperty("emu.api")
        server.stop()
    }

    @Test
    fun groupKeyComesFromTheServerOnTheMainThread() {
        val answers = mutableListOf<Any?>()
        val threads = mutableListOf<Thread>()
        HttpManager.getQQGroupKey(object : RequestCallback<Version> {
            override fun callBack(content: Version) {
                answers.add(content)
                threads.add(Thread.currentThread())
            }
        })

        val deadline = System.currentTimeMillis() + 10_000
        // The answer is delivered through the main looper, so the loop idles it every 20 ms for up
        // to 10 s until one arrives.
        while (answers.isEmpty() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }

        assertEquals(1, answers.size)
        val version = answers[0] as Version
        assertEquals(0, version.code)
        assertEquals("k3y-42", version.data)
        assertEquals(Looper.getMainLooper().thread, threads[0])
    }
}
