/*
 * Checks joinQQGroup against the package manager. When an activity is registered for ACTION_VIEW
 * on the group link, built from HttpConfig.QQ_GROUP_PATH and the key, the call returns true and
 * starts that view intent. With none registered, it returns false and starts nothing.
 */
package com.garberix.emu.tools

import android.app.Activity
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.net.Uri
import com.garberix.base.common.BaseApplication
import com.garberix.emu.http.HttpConfig
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = BaseApplication::class)
class QQGroupToolTest {

    /**
     * This activity is built anew for each test, since JUnit makes a new instance for each test
     * method.
     */
    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()

    @Test
    fun opensTheGroupLinkInTheQQApp() {
        val link = Uri.parse(HttpConfig.QQ_GROUP_PATH + "k3y-42")
        val qq = ResolveInfo().apply {
            activityInfo = ActivityInfo().apply {
                packageName = "com.tencent.mobileqq"
                name = "com.tencent.mobileqq.JumpActivity"
            }
        }
        shadowOf(activity.packageManager).addResolveInfoForIntent(Intent(Intent.ACTION_VIEW, link), qq)
        // With activity checking on, starting an intent that no activity resolves throws
        // ActivityNotFoundException, so the outcome depends on the registered resolver.
        shadowOf(activity.application).checkActivities(true)

        assertTrue(joinQQGroup(activity, "k3y-42"))

        val started = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, started.action)
        assertEquals(link, started.data)
    }

    @Test
    fun reportsFalseWithoutTheQQApp() {
        shadowOf(activity.application).checkActivities(true)

        assertFalse(joinQQGroup(activity, "k3y-42"))
        assertNull(shadowOf(activity).nextStartedActivity)
    }
}
