/*
 * Runs DimenTool as its own program in a child JVM whose working directory is a scratch folder
 * holding base/src/main/res, with a dp_10 entry in values/dimens.xml and one empty values-WxH
 * folder per screen. It then reads the dp_10 value the tool wrote for each screen.
 */
package com.garberix.base

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import java.io.File
import java.util.concurrent.TimeUnit

/** The developer's DimenTool run in a scratch folder. */
class DimenToolTest {

    @get:Rule
    val temp = TemporaryFolder()

    @Test
    fun writesEachScreenItsOwnScaledValues() {
        val res = File(temp.root, "base/src/main/res")
        val folders = listOf("240x320", "320x480", "480x800", "540x960", "600x1200", "720x1280",
                "800x1280", "1080x1920", "1080x2160", "1080x2340", "1080x2400", "1440x2560", "1440x3120")
        folders.forEach { File(res, "values-$it").mkdirs() }
        File(res, "values").mkdirs()
        File(res, "values/dimens.xml").writeText(
                "<resources>\n<dimen name=\"dp_10\">10.0dp</dimen>\n</resources>\n")

        val java = File(System.getProperty("java.home"), "bin/java").path
        // A child process is used so that the relative res path resolves against temp.root. It
        // keeps the test's classpath so the tool's class is found.
        val process = ProcessBuilder(java, "-cp", System.getProperty("java.class.path"), DimenTool::class.java.name)
                .directory(temp.root).redirectErrorStream(true).start()
        // Output is drained before waiting, so a full pipe cannot stall the child. The redirected
        // error stream is drained here too.
        process.inputStream.readBytes()
        // waitFor returns false if the tool is still running after 60 seconds.
        assertTrue(process.waitFor(60, TimeUnit.SECONDS))

        // Takes the first dp_10 number in the screen's file. If the file or entry is absent, the
        // read or the !! fails the test.
        fun value(folder: String) = Regex("dp_10\">([0-9.]+)dp").find(File(res, "values-$folder/dimens.xml").readText())!!.groupValues[1]
        assertEquals("3.06", value("240x320"))
        assertEquals("4.41", value("320x480"))
        // 540x960 gives exactly half of 1080x1920 (8.42 and 16.84). 1080x2340 gives 19.7 with no
        // trailing zero, so values are compared as written.
        assertEquals("8.42", value("540x960"))
        assertEquals("19.7", value("1080x2340"))
        assertEquals("20.11", value("1080x2400"))
        assertEquals("16.84", value("1080x1920"))
    }
}
