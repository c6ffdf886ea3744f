/*
 * Checks that another app can read AIDLService's data as JSON. One game and one save are inserted
 * into the database. The shadow application is set to answer a bind to AIDLService's component
 * with the binder of a service Robolectric set up. The binder is then wrapped in an
 * IGameDockService proxy, and its game list and per-game saves are parsed as JSON arrays.
 */
package com.garberix.emu.aidl

import android.content.ComponentName
import android.content.Intent
import android.content.ServiceConnection
import android.os.IBinder
import com.garberix.emu.IGameDockService
import com.garberix.emu.cache.insertGame
import com.garberix.emu.cache.insertHistory
import com.garberix.emu.game.model.bean.Game
import com.garberix.emu.game.model.bean.History
import org.json.JSONArray
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Another app binds the game-dock service and reads the games and a game's saves as JSON. */
@RunWith(RobolectricTestRunner::class)
class AIDLServiceTest {

    @Test
    fun anotherAppReadsTheGameListAndAGamesSaveStates() {
        insertGame(Game("g1", "Contra.nes", null, "/RetroArch/games/Contra.nes", null, 0L, "C", "FC", null, null))
        insertHistory(History("h1", "Contra存档1", "/shots/1.png", "/states/1.state", 1, "g1", 100L))
        val app = RuntimeEnvironment.getApplication()
        val component = ComponentName(app, AIDLService::class.java)
        // Robolectric's bindService only delivers a binder registered for that component name.
        shadowOf(app).setComponentNameAndServiceForBindService(component,
                Robolectric.setupService(AIDLService::class.java).onBind(null))

        var dock: IGameDockService? = null
        app.bindService(Intent().setComponent(component), object : ServiceConnection {
            override fun onServiceConnected(name: ComponentName?, service: IBinder?) {
                dock = IGameDockService.Stub.asInterface(service)
            }

            override fun onServiceDisconnected(name: ComponentName?) {}
        }, 0)
        // The connection callback is posted to the main looper, so dock stays null until it is
        // idled.
        shadowOf(android.os.Looper.getMainLooper()).idle()

        val games = JSONArray(dock!!.gameList)
        assertEquals("Contra.nes", games.getJSONObject(0).getString("name"))
        val saves = JSONArray(dock!!.getKeepFiles("g1"))
        assertEquals("/states/1.state", saves.getJSONObject(0).getString("file"))
        // An md5 with no saves answers an empty array.
        assertEquals(0, JSONArray(dock!!.getKeepFiles("other")).length())
    }
}
