/*
 * Builds a database by hand in the shape of the previous schema, with rows in GAME, CORE and
 * HISTORY. It then opens the file through MigrationHelper so the upgrade runs, and reads the rows
 * back through a greenDAO session. The checks are that every row and its values survive, that the
 * newly added column comes back null, that the new skin table starts empty, and that user_version
 * ends at the current schema version.
 */
package com.garberix.emu.greendao

import android.database.sqlite.SQLiteDatabase
import com.garberix.base.sdk.getApplication
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MigrationHelperTest {

    @Test
    fun keepsEveryRowWhenTheSchemaVersionRises() {
        val name = "upgrade_db"
        // The database as the previous version left it: GAME without ICON_RESOURCE, CORE with a
        // column that is gone since, no skin tables yet.
        val old = SQLiteDatabase.openOrCreateDatabase(getApplication().getDatabasePath(name).apply { parentFile!!.mkdirs() }, null)
        old.execSQL("CREATE TABLE \"GAME\" (\"MD5_CODE\" TEXT PRIMARY KEY NOT NULL ,\"NAME\" TEXT,\"COVER\" TEXT," +
                "\"GAME_PATH\" TEXT,\"CORE_PATH\" TEXT,\"MODIFY_TIME\" INTEGER NOT NULL ,\"INITIALS\" TEXT," +
                "\"GAME_TYPE\" TEXT,\"LAST_HISTORY\" TEXT)")
        old.execSQL("CREATE TABLE \"CORE\" (\"MD5_CODE\" TEXT PRIMARY KEY NOT NULL ,\"NAME\" TEXT,\"CORE_PATH\" TEXT,\"SIZE\" INTEGER)")
        old.execSQL("CREATE TABLE \"HISTORY\" (\"ID\" TEXT PRIMARY KEY NOT NULL ,\"NAME\" TEXT,\"COVER\" TEXT,\"FILE\" TEXT," +
                "\"REFERENCE\" INTEGER,\"GAME_MD5\" TEXT,\"CREATE_TIME\" INTEGER NOT NULL )")
        old.execSQL("INSERT INTO GAME VALUES ('g1', 'Contra.nes', NULL, '/games/Contra.nes', '/cores/fc.so', 100, 'C', 'FC', '/shots/1.png')")
        old.execSQL("INSERT INTO GAME VALUES ('g2', 'Zelda.gba', NULL, '/games/Zelda.gba', NULL, 200, 'Z', 'GBA', NULL)")
        old.execSQL("INSERT INTO CORE VALUES ('c1', 'FC.so', '/cores/fc.so', 4096)")
        old.execSQL("INSERT INTO HISTORY VALUES ('h1', 'Contra存档2', '/shots/1.png', '/states/1', 2, 'g1', 300)")
        // One below SCHEMA_VERSION makes opening this file through the helper an upgrade rather
        // than a fresh create.
        old.version = DaoMaster.SCHEMA_VERSION - 1
        old.close()

        val session = DaoMaster(MigrationHelper(getApplication(), name).writableDatabase).newSession()

        // MODIFY_TIME is 100 for g1 and 200 for g2, so the ascending order puts g1 at index 0.
        val games = session.gameDao.queryBuilder().orderAsc(GameDao.Properties.ModifyTime).list()
        assertEquals(listOf("g1", "g2"), games.map { it.md5Code })
        assertEquals("/shots/1.png", games[0].lastHistory)
        assertEquals("/cores/fc.so", games[0].corePath)
        assertNull(games[0].iconResource)
        assertEquals("/cores/fc.so", session.coreDao.load("c1").corePath)
        val history = session.historyDao.load("h1")
        assertEquals(2, history.reference)
        assertEquals("g1", history.gameMd5)
        assertEquals(0L, session.gameSkinTypeDao.count())
        assertEquals(DaoMaster.SCHEMA_VERSION, session.database.rawQuery("PRAGMA user_version", null).use { it.moveToFirst(); it.getInt(0) })
    }
}
