package com.garberix.emu.game

import android.bluetooth.BluetoothAdapter
import android.graphics.Rect
import android.os.Environment
import android.os.Looper
import android.os.SystemClock
import android.support.design.widget.NavigationView
import android.view.InputDevice
import android.view.MotionEvent
import android.view.SurfaceView
import android.view.View
import com.garberix.emu.R
import com.garberix.emu.cache.coreFolder
import com.garberix.emu.cache.initKeyCache
import com.garberix.emu.cache.saveCore
import com.garberix.emu.cache.saveGame
import com.garberix.emu.game.model.bean.Game
import com.garberix.emu.game.model.bean.History
import com.garberix.emu.game.ui.activity.GameActivity
import com.garberix.emu.game.ui.fragment.GamepadFragment
import com.garberix.emu.widget.gamelist.getCoreMd5ByGameName
import com.garberix.emu.window.LoadingDialog
import com.garberix.library.GameJNI
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowBluetoothDevice
import org.robolectric.shadows.ShadowSurfaceView
import org.robolectric.util.ReflectionHelpers
import java.io.File
import java.lang.reflect.Proxy
import java.time.Duration

/**
 * What the game tests share: games put on the shelf as the app does (a stand-in core in the core
 * folder, Core and Game rows), a game started through GameActivity.launch on the engine stand-in,
 * the system's part Robolectric leaves out (the game's surface, a connected Bluetooth pad), and a
 * user's taps on the screen and its menu.
 */
object GameRun {

    /**
     * A getter, so each access returns the application of the test now running rather than one
     * kept from an earlier test in this shared object.
     */
    val app get() = RuntimeEnvironment.getApplication()


    /** The shelf's game for [rom], played with the stand-in core [coreFile] of [library]. */
    fun shelf(rom: String, coreFile: String, library: String): Game {
        // Games are played on a phone held sideways.
        RuntimeEnvironment.setQualifiers("+land")
        // The parent folder is made first because writeText fails when the folder does not exist.
        val core = File(coreFolder, coreFile).apply { parentFile.mkdirs(); writeText("$library\n") }
        saveCore(coreFile, core.path, getCoreMd5ByGameName(coreFile))
        val file = File(Environment.getExternalStorageDirectory(), "RetroArch/games/$rom")
        file.parentFile.mkdirs()
        file.writeText("rom")
        // The home screen lays out the pads when it starts.
        initKeyCache()
        // The game's md5 is the rom name plus "-md5", e.g. "tekken.iso-md5"; save states are later
        // looked up by this value.
        return saveGame(rom, file.path, "$rom-md5")
    }

    /** Starts [game] as the shelf does and waits until its pad is shown on the running engine. */
    fun play(game: Game, launch: (android.app.Activity) -> Unit = { GameActivity.launch(it, game) }): ActivityController<GameActivity> {
        // GameLauncher drops a launch within 800 ms of the one before.
        Thread.sleep(800)
        // Launching needs an Activity. Robolectric only records the intent it starts, so the game
        // screen is then built from that intent.
        val from = Robolectric.buildActivity(android.app.Activity::class.java).setup().get()
        launch(from)
        return start(shadowOf(from).nextStartedActivity)
    }

    /**
     * Every game screen built here, kept so end() can tear all of them down even when a test fails
     * midway; the object outlives a single test.
     */
    private val opened = mutableListOf<ActivityController<GameActivity>>()

    /** The game screen shown for [intent], its surface created. */
    fun open(intent: android.content.Intent): ActivityController<GameActivity> {
        // The surface is created only after setup, so the holder callbacks the screen adds while
        // it is created are there to receive it.
        val controller = Robolectric.buildActivity(GameActivity::class.java, intent).setup()
        opened += controller
        surface(controller.get(), true)
        return controller
    }

    /**
     * The game screen opened and running: the engine state reads 3, a pad fragment is attached and
     * the loading view is no longer visible.
     */
    fun start(intent: android.content.Intent): ActivityController<GameActivity> {
        val controller = open(intent)
        val loading = controller.get().findViewById<View>(R.id.viewLoading)
        // All three conditions must hold at the same moment. settle returns without failing when
        // they never do, so callers' assertions are what catch a start that did not happen.
        settle { GameJNI.nd_retroarch_game_get_state() == 3 && pad(controller.get()) != null && loading.visibility != View.VISIBLE }
        return controller
    }

    /** The game's process ends: its screens, its shared dialog and the engine go. */
    fun end() {
        // A controller the test already finished or destroyed may throw here; one failure must not
        // stop the rest or the engine from ending.
        opened.forEach { runCatching { it.pause().stop().destroy() } }
        opened.clear()
        // The loading dialog is one shared instance, so if it were left added it would carry over
        // into the next test.
        if (LoadingDialog.getInstance().isAdded) LoadingDialog.getInstance().dismissAllowingStateLoss()
        GameJNI.nd_retroarch_quit()
    }

    /**
     * Null while no GamepadFragment is attached.
     */
    fun pad(game: GameActivity) = game.supportFragmentManager.fragments.firstOrNull { it is GamepadFragment }

    /** Runs the main looper while the engine thread calls back, until [done]. */
    fun settle(done: () -> Boolean = { false }) {
        // At most 50 rounds: 5 s of looper time and at least 1 s of real time. The default
        // condition is never true, so every round runs, while settle { true } runs exactly one.
        repeat(50) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            if (done()) return
            // A real pause lets the engine thread post its callbacks; idleFor only advances the
            // main looper's clock.
            Thread.sleep(20)
        }
    }

    /** The system creates or destroys the game's surface (Robolectric makes none). */
    fun surface(game: GameActivity, created: Boolean) {
        val view = game.findViewById<SurfaceView>(R.id.gameView)
        val holder = Shadow.extract<ShadowSurfaceView>(view).fakeSurfaceHolder
        holder.callbacks.forEach { if (created) it.surfaceCreated(holder) else it.surfaceDestroyed(holder) }
    }

    /**
     * The centre of the view's visible rect, moved dx to the right; passing half the view's width
     * puts the finger on its right edge.
     */
    fun point(view: View, dx: Float = 0f): MotionEvent.PointerCoords {
        val rect = Rect()
        view.getGlobalVisibleRect(rect)
        return MotionEvent.PointerCoords().apply { x = rect.exactCenterX() + dx; y = rect.exactCenterY() }
    }

    /** One touch event of fingers 0..n-1 at [points]; [index] is the finger a pointer action is about. */
    fun touch(game: GameActivity, action: Int, vararg points: MotionEvent.PointerCoords, index: Int = 0) {
        // Pointer ids equal their position, so a finger keeps its id only while callers pass the
        // points in the same order.
        val props = Array(points.size) { i -> MotionEvent.PointerProperties().apply { id = i } }
        val t = SystemClock.uptimeMillis()
        // The finger index goes into the action's pointer bits; e.g. ACTION_POINTER_DOWN (5) with
        // index 1 gives 5 or (1 shl 8) = 261. With index 0 the action is unchanged.
        val masked = action or (index shl MotionEvent.ACTION_POINTER_INDEX_SHIFT)
        game.dispatchTouchEvent(MotionEvent.obtain(t, t, masked, points.size, props, arrayOf(*points), 0, 0, 1f, 1f, 0, 0, InputDevice.SOURCE_TOUCHSCREEN, 0))
    }

    /** Taps the floating menu button with one more finger beside [held], then the menu's [item]. */
    fun menu(game: GameActivity, item: Int, vararg held: MotionEvent.PointerCoords) {
        // The menu button becomes the last pointer, after the fingers still held, so its index is
        // held.size.
        val button = point(game.findViewById(R.id.btMenu))
        if (held.isEmpty()) {
            touch(game, MotionEvent.ACTION_DOWN, button)
            touch(game, MotionEvent.ACTION_UP, button)
        } else {
            touch(game, MotionEvent.ACTION_POINTER_DOWN, *held, button, index = held.size)
            touch(game, MotionEvent.ACTION_POINTER_UP, *held, button, index = held.size)
        }
        // The popup must be shown before it can be read.
        shadowOf(Looper.getMainLooper()).idle()
        val menu = shadowOf(app).latestPopupWindow.contentView.findViewById<NavigationView>(R.id.popupMenu)
        menu.menu.performIdentifierAction(item, 0)
        // One looper round, so the chosen item's work runs before the caller reads its result.
        settle { true }
    }

    /** The stand-in's state record of a save state: its lines as key to value. */
    fun record(history: History): Map<String, String> =
        File(history.file).readLines().associate { it.substringBefore('=') to it.substringAfter('=') }

    /** A pad named [name] paired and connected, as the Bluetooth service reports it. */
    fun connectPad(name: String) {
        val adapter = BluetoothAdapter.getDefaultAdapter()
        // Any fixed, well-formed address will do; only one pad is bonded.
        val pad = ShadowBluetoothDevice.newInstance("00:11:22:33:44:55")
        shadowOf(pad).setName(name)
        shadowOf(pad).setConnected(true)
        shadowOf(adapter).setBondedDevices(setOf(pad))
        shadowOf(adapter).setState(BluetoothAdapter.STATE_ON)
        // Robolectric has no Bluetooth service behind the adapter's connection state.
        val service = Class.forName("android.bluetooth.IBluetooth")
        // Every other method answers null, so any other call on the service that returns a
        // primitive throws.
        ReflectionHelpers.setField(adapter, "mService", Proxy.newProxyInstance(service.classLoader, arrayOf(service)) { _, m, _ ->
            if (m.name == "getAdapterConnectionState") BluetoothAdapter.STATE_CONNECTED else null
        })
    }
}
