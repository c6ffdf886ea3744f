package com.garberix.emu.main.ui.activity

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.os.Environment
import android.os.Looper
import android.os.SystemClock
import android.support.v4.app.DialogFragment
import android.support.v4.app.FragmentActivity
import android.support.v7.widget.RecyclerView
import android.view.MotionEvent
import android.view.View
import com.garberix.emu.R
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowEnvironment
import java.io.File
import java.time.Duration

/**
 * The home screen's tests run the app as a phone would: storage mounted (the emulated /sdcard),
 * the user allowing what is asked, background tasks given real time to finish.
 */
object HomeRun {
    val app get() = RuntimeEnvironment.getApplication()
    val sdcard: File get() = Environment.getExternalStorageDirectory()
    /**
     * Mode 0 is MODE_PRIVATE, and the file name comes from the app's own string.
     */
    val prefs get() = app.getSharedPreferences(app.getString(R.string.prefsname), 0)

    fun phone() = ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED)

    fun allow() = shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.READ_PHONE_STATE)

    /** A user who agreed to the disclaimer and turned the download note off on an earlier run. */
    fun returningUser() {
        phone()
        allow()
        // commit, not apply, writes the flags before the home screen reads them.
        prefs.edit().putBoolean("show_user_agreement_tip", false).putBoolean("show_download_tip", false).commit()
    }

    /** The home screen as HomeActivity.launch opens it. */
    fun home(): ActivityController<HomeActivity> =
            Robolectric.buildActivity(HomeActivity::class.java, Intent(app, HomeActivity::class.java)).setup().also { settle(1.0) }

    /** Lets the main looper run and the background tasks work until [done] or [seconds] pass. */
    fun settle(seconds: Double = 2.0, done: () -> Boolean = { false }) {
        // Each round advances the paused main looper by 100 ms so delayed posts fire, and sleeps
        // so background threads get real time; do-while runs at least one round even for 0
        // seconds.
        val end = System.currentTimeMillis() + (seconds * 1000).toLong()
        do {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            Thread.sleep(20)
        } while (!done() && System.currentTimeMillis() < end)
    }

    /** A finger's tap on [view] (the views here handle the touch themselves, drawn or not). */
    fun tap(view: View, seconds: Double = 0.3) {
        val time = SystemClock.uptimeMillis()
        val x = view.width / 2f
        val y = view.height / 2f
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0))
        // Up comes 50 ms after down, short enough to count as a tap.
        view.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, x, y, 0))
        settle(seconds)
    }

    fun click(view: View) {
        view.performClick()
        settle(0.3)
    }

    fun shelf(home: Activity): RecyclerView = home.findViewById(R.id.gameList)

    fun card(home: Activity, position: Int): View = shelf(home).findViewHolderForAdapterPosition(position)!!.itemView

    fun dialog(home: FragmentActivity): View =
            home.supportFragmentManager.fragments.filterIsInstance<DialogFragment>().last().dialog!!.window!!.decorView

    fun rows(list: RecyclerView): List<View> = (0 until list.childCount).map { list.getChildAt(it) }
}
