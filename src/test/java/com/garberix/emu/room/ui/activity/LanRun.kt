package com.garberix.emu.room.ui.activity

import android.app.Activity
import android.app.Service
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.net.wifi.SoftApConfiguration
import android.net.wifi.WifiManager
import android.os.Environment
import android.os.Looper
import com.garberix.base.sdk.getFileMD5
import com.garberix.emu.cache.coreFolder
import com.garberix.emu.cache.saveCore
import com.garberix.emu.cache.saveGame
import com.garberix.emu.game.model.bean.Game
import com.garberix.emu.widget.gamelist.getCoreMd5ByGameName
import com.garberix.emu.wifi.WifiHotspotHelper
import org.junit.rules.ExternalResource
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.android.controller.ServiceController
import org.robolectric.shadows.ShadowNetworkInfo
import org.robolectric.shadows.ShadowWifiInfo
import standin.StandInPeer
import java.io.File
import java.time.Duration

/**
 * Runs the online screens on this machine as Android would: the app at 127.0.0.1 (emu.local),
 * searching at the stand-in peer's 127.0.0.2 (emu.broadcast); started services are created, bound
 * ones are the real services, finished screens are destroyed, permission requests are allowed.
 */
class LanRun : ExternalResource() {

    val app: Context get() = RuntimeEnvironment.getApplication()
    private val activities = ArrayList<ActivityController<out Activity>>()
    private val services = ArrayList<ServiceController<out Service>>()
    private val peers = ArrayList<StandInPeer>()
    /**
     * Holds the permission requests already answered; lastRequestedPermission keeps giving the
     * same request, so without this every idle pass would grant it again.
     */
    private val asked = HashSet<Any>()

    override fun before() {
        // Set before any screen opens, so the app reads these addresses from its first step.
        System.setProperty("emu.local", "127.0.0.1")
        System.setProperty("emu.broadcast", PEER)
        System.setProperty("robolectric.bindRealServices", "true")
        // each test is a new app process: the process-wide Wi-Fi helper starts afresh on this app
        val helper = WifiHotspotHelper.getInstance()
        // The helper is a singleton that outlives a test: it gets this app's WifiManager, and the
        // other two fields are cleared. Renaming any of these fields in WifiHotspotHelper makes
        // this throw.
        mapOf("wifiManager" to app.getSystemService(Context.WIFI_SERVICE), "connectivityManager" to null, "reservation" to null)
                .forEach { (name, value) -> WifiHotspotHelper::class.java.getDeclaredField(name).apply { isAccessible = true }.set(helper, value) }
    }

    override fun after() {
        // Screens that finished during the test were already destroyed by android(); destroying
        // them again would run onDestroy twice.
        activities.forEach { if (!it.get().isDestroyed) it.pause().stop().destroy() }
        // Lets work posted while the screens close run before their services and peers go away.
        idle(300)
        services.forEach { it.destroy() }
        peers.forEach { it.close() }
        WifiHotspotHelper.getInstance().stopHotspot()
        System.clearProperty("emu.local")
        System.clearProperty("emu.broadcast")
        System.clearProperty("robolectric.bindRealServices")
    }

    fun <T : Activity> open(type: Class<T>, intent: Intent? = null): T {
        val controller = Robolectric.buildActivity(type, intent).setup()
        activities.add(controller)
        idle(50)
        return controller.get()
    }

    /** Opens the screen the given one started last (its Intent as the app built it). */
    fun next(from: Activity): Activity {
        val intent = shadowOf(from).nextStartedActivity
        // Only explicit intents work here: one without a component fails on the !!.
        return open(Class.forName(intent.component!!.className) as Class<Activity>, intent)
    }

    /** Lets the app run for ms while its network threads work. */
    fun idle(ms: Long) {
        val end = System.currentTimeMillis() + ms
        // Runs at least one pass even for ms of 0. Each pass moves the main looper 50 ms on but
        // sleeps only about 10 ms, so delayed posts come due faster than real time.
        do {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            Thread.sleep(10)
            android()
        } while (System.currentTimeMillis() < end)
    }

    /** Runs the app until done() holds, at most 10 s. */
    fun until(done: () -> Boolean): Boolean {
        // done() is tested first, so a condition that already holds returns true without idling.
        val end = System.currentTimeMillis() + 10_000
        while (!done()) {
            if (System.currentTimeMillis() > end) return false
            idle(50)
        }
        return true
    }

    /** The next command of this name the peer receives while the app runs, or null after 10 s. */
    fun received(peer: StandInPeer, name: String): StandInPeer.Command? {
        var command: StandInPeer.Command? = null
        until { command = peer.await(name, 0); command != null }
        return command
    }

    /**
     * Kept so after() closes the peer.
     */
    fun peer(name: String, folder: File, address: String = PEER): StandInPeer =
            StandInPeer(address, name, folder).listen().also { peers.add(it) }

    /** A game of the shelf, with the core for its type, as scanning and adding leave it. */
    fun localGame(name: String, core: String, coreName: String): Game {
        val rom = File(Environment.getExternalStorageDirectory(), "RetroArch/games/$name")
        rom.parentFile!!.mkdirs()
        // A fixed byte pattern gives the same file, and so the same MD5, on every run.
        rom.writeBytes(ByteArray(200_000) { (it * 7 + it / 251).toByte() })
        val coreFile = File(coreFolder, core).apply { parentFile!!.mkdirs(); writeText(coreName + "\n") }
        saveCore(coreFile.name, coreFile.path, getCoreMd5ByGameName(coreFile.name))
        return saveGame(rom.name, rom.path, getFileMD5(rom))
    }

    /** This phone is on a Wi-Fi network named ssid. */
    fun wifi(ssid: String) {
        val info = ShadowWifiInfo.newInstance()
        // Android reports a named SSID in double quotes, so the app sees it as the system gives
        // it.
        shadowOf(info).setSSID("\"" + ssid + "\"")
        shadowOf(app.getSystemService(Context.WIFI_SERVICE) as WifiManager).setConnectionInfo(info)
        val network = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI,
                0, true, NetworkInfo.State.CONNECTED)
        shadowOf(network).setExtraInfo("\"" + ssid + "\"")
        shadowOf(app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).setActiveNetworkInfo(network)
        // The shadows only change what later calls return; the broadcast tells receivers the app
        // registered.
        app.sendBroadcast(Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_NETWORK_INFO, network))
    }

    /** The system answers the app's local-only hotspot request: started, with this name and password. */
    fun hotspotStarted(ssid: String, pass: String) {
        val wifi = app.getSystemService(Context.WIFI_SERVICE) as WifiManager
        // The app must already have asked for a local-only hotspot: this answers through the
        // callback that request left.
        val proxy = WifiManager::class.java.getDeclaredField("mLOHSCallbackProxy").apply { isAccessible = true }.get(wifi)
        val config = SoftApConfiguration.Builder().setSsid(ssid)
                .setPassphrase(pass, SoftApConfiguration.SECURITY_TYPE_WPA2_PSK).build()
        proxy.javaClass.getMethod("onHotspotStarted", SoftApConfiguration::class.java).invoke(proxy, config)
    }

    // what the system does between the app's steps
    private fun android() {
        activities.forEach { controller ->
            val activity = controller.get()
            shadowOf(activity).lastRequestedPermission?.takeIf { asked.add(it) }?.let {
                // Granted first, so a permission check made in the callback already passes.
                shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(*it.requestedPermissions)
                activity.onRequestPermissionsResult(it.requestCode, it.requestedPermissions,
                        IntArray(it.requestedPermissions.size) { PackageManager.PERMISSION_GRANTED })
            }
        }
        activities.filter { it.get().isFinishing && !it.get().isDestroyed }.forEach { it.pause().stop().destroy() }
        while (true) {
            val intent = shadowOf(RuntimeEnvironment.getApplication()).nextStartedService ?: break
            // bound services are run by the binding; the started one is created once
            val type = Class.forName(intent.component!!.className)
            // Services under com.garberix.transfer are never created by this rule.
            if (type.name.startsWith("com.garberix.transfer")) continue
            // A repeat start reaches the running instance with startId 2 (also for later repeats);
            // a first start creates it with startId 1.
            services.firstOrNull { it.get().javaClass == type }?.withIntent(intent)?.startCommand(0, 2)
                    ?: services.add(Robolectric.buildService(type as Class<Service>, intent).create().startCommand(0, 1))
        }
        // Dropped after stopSelf, so the next start creates a fresh instance.
        services.filter { shadowOf(it.get()).isStoppedBySelf }.forEach { it.destroy(); services.remove(it) }
    }

    companion object {
        const val PEER = "127.0.0.2"
    }
}
