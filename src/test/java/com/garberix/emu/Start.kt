package com.garberix.emu

import android.app.Activity
import android.content.ContentProvider
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Environment
import android.os.Looper
import android.support.v4.app.DialogFragment
import android.support.v4.app.FragmentActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowEnvironment
import org.robolectric.shadows.ShadowStatFs
import java.io.File
import java.time.Duration

/**
 * The program's start: boots the app from the manifest's launcher activity, answers permission
 * requests as a user tapping "allow", lets the screens run, then saves what is shown to
 * target/screens/ and prints its name. Run it with `mvn -q test -Dtest=Start`; add
 * `-Dstart.activity=<class>` to open that exported screen in place of the launcher.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class Start {

    @Test
    fun start() {
        val app = RuntimeEnvironment.getApplication()
        // as on a phone: the storage is mounted (/sdcard is Environment.getExternalStorageDirectory())
        // with free room, and the manifest's content providers (okdownload's hands OkDownload the
        // app) are created before the first screen
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED)
        // 1,048,576 blocks on "/", of which 524,288 are free and available, so the storage does
        // not read as full.
        ShadowStatFs.registerStats("/", 1 shl 20, 1 shl 19, 1 shl 19)
        app.packageManager.getPackageInfo(app.packageName, PackageManager.GET_PROVIDERS).providers?.forEach {
            Robolectric.buildContentProvider(Class.forName(it.name) as Class<ContentProvider>).create(it)
        }
        // -Dstart.activity=<class> opens that screen in place of the launcher, as `am start -n` would:
        // only an exported activity can be started from outside the app
        val launch = System.getProperty("start.activity")?.let { name ->
            Intent().setClassName(app, name).also {
                // setClassName always sets the component, so the !! cannot fail here.
                check(app.packageManager.getActivityInfo(it.component!!, 0).exported) { "$name is not exported" }
            }
        } ?: app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        var shown = Robolectric.buildActivity(Class.forName(launch.component!!.className) as Class<Activity>, launch).setup()
        var activity: Activity = shown.get()
        var answered: Any? = null
        // Gives 30 rounds of 1 s looper time. Each round answers at most one new permission
        // request and follows at most one started screen.
        repeat(30) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
            // lastRequestedPermission keeps returning the same request after it is answered; the
            // identity check stops it from being answered twice.
            shadowOf(activity).lastRequestedPermission?.takeIf { it !== answered }?.let { request ->
                answered = request
                // Permissions are granted before the callback, so a permission check made inside
                // it sees them granted.
                shadowOf(app).grantPermissions(*request.requestedPermissions)
                activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                        IntArray(request.requestedPermissions.size) { PackageManager.PERMISSION_GRANTED })
            }
            // nextStartedActivity takes the intent off the queue. Intents with no component, such
            // as implicit ones for other apps, are dropped.
            val next: Intent? = shadowOf(activity).nextStartedActivity
            if (next?.component != null) {
                // the screen left is paused and stopped, and destroyed when it finished
                shown.pause().stop().apply { if (get().isFinishing) destroy() }
                shown = Robolectric.buildActivity(Class.forName(next.component!!.className) as Class<Activity>, next).setup()
                activity = shown.get()
            }
        }
        val root = activity.window.decorView
        // The decor view must have been laid out, because createBitmap rejects a zero width or
        // height.
        val shot = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(shot)
        root.draw(canvas)
        (activity as? FragmentActivity)?.supportFragmentManager?.fragments?.filterIsInstance<DialogFragment>()?.forEach {
            val dialog = it.dialog?.window?.decorView ?: return@forEach
            canvas.save()
            canvas.translate((root.width - dialog.width) / 2f, (root.height - dialog.height) / 2f)
            dialog.draw(canvas)
            canvas.restore()
        }
        // The path is relative to the working directory and named by the screen's simple class
        // name, so a later run overwrites it.
        val file = File("target/screens/${activity.javaClass.simpleName}.png").apply { parentFile.mkdirs() }
        file.outputStream().use { shot.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Shown: ${activity.javaClass.name} ($file)")
    }
}
