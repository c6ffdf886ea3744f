/*
 * Maps GameSkinData objects to the GAME_SKIN_DATA table, one row per gameType text key with three
 * integer screen values. createTable fixes the column order that bindValues, readKey and
 * readEntity share: bind index is ordinal plus one, and cursor column is offset plus ordinal. Only
 * the key can be null on the Java side, because the three int fields are primitives and their
 * columns are NOT NULL.
 */
package com.garberix.emu.greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.garberix.emu.game.model.bean.GameSkinData;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "GAME_SKIN_DATA".
*/
public class GameSkinDataDao extends AbstractDao<GameSkinData, String> {

    public static final String TABLENAME = "GAME_SKIN_DATA";

    /**
     * Properties of entity GameSkinData.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The key column is ordinal 0, so it binds at index 1 and is read from the cursor at
         * offset + 0.
         */
        public final static Property GameType = new Property(0, String.class, "gameType", true, "GAME_TYPE");
        /**
         * Primitive int, so it is always written; the NOT NULL constraint in createTable matches
         * this.
         */
        public final static Property GameScreenMarginTop = new Property(1, int.class, "gameScreenMarginTop", false, "GAME_SCREEN_MARGIN_TOP");
        public final static Property GameScreenWidth = new Property(2, int.class, "gameScreenWidth", false, "GAME_SCREEN_WIDTH");
        public final static Property GameScreenHeight = new Property(3, int.class, "gameScreenHeight", false, "GAME_SCREEN_HEIGHT");
    }


    public GameSkinDataDao(DaoConfig config) {
        super(config);
    }
    
    public GameSkinDataDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true the statement reads CREATE TABLE IF NOT EXISTS, so an existing
        // table is left alone instead of causing an error.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"GAME_SKIN_DATA\" (" +
                "\"GAME_TYPE\" TEXT PRIMARY KEY NOT NULL ," + // 0: gameType
                "\"GAME_SCREEN_MARGIN_TOP\" INTEGER NOT NULL ," + // 1: gameScreenMarginTop
                "\"GAME_SCREEN_WIDTH\" INTEGER NOT NULL ," + // 2: gameScreenWidth
                "\"GAME_SCREEN_HEIGHT\" INTEGER NOT NULL );"); // 3: gameScreenHeight
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"GAME_SKIN_DATA\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, GameSkinData entity) {
        // Clearing resets index 1, so an entity with a null gameType binds NULL instead of the
        // previous key, and the NOT NULL key column then rejects it.
        stmt.clearBindings();
 
        String gameType = entity.getGameType();
        if (gameType != null) {
            stmt.bindString(1, gameType);
        }
        // The three ints are bound without null checks at indexes 2 to 4, widened to long.
        stmt.bindLong(2, entity.getGameScreenMarginTop());
        stmt.bindLong(3, entity.getGameScreenWidth());
        stmt.bindLong(4, entity.getGameScreenHeight());
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, GameSkinData entity) {
        // Must bind the same indexes as the DatabaseStatement overload above.
        stmt.clearBindings();
 
        String gameType = entity.getGameType();
        if (gameType != null) {
            stmt.bindString(1, gameType);
        }
        stmt.bindLong(2, entity.getGameScreenMarginTop());
        stmt.bindLong(3, entity.getGameScreenWidth());
        stmt.bindLong(4, entity.getGameScreenHeight());
    }

    @Override
    public String readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }    

    @Override
    public GameSkinData readEntity(Cursor cursor, int offset) {
        // The int columns are read with getInt and no isNull checks, relying on their NOT NULL
        // constraints.
        GameSkinData entity = new GameSkinData(
            cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // gameType
            cursor.getInt(offset + 1), // gameScreenMarginTop
            cursor.getInt(offset + 2), // gameScreenWidth
            cursor.getInt(offset + 3) // gameScreenHeight
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, GameSkinData entity, int offset) {
        entity.setGameType(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        // Updates an existing instance in place, in the same column order as the constructor form.
        entity.setGameScreenMarginTop(cursor.getInt(offset + 1));
        entity.setGameScreenWidth(cursor.getInt(offset + 2));
        entity.setGameScreenHeight(cursor.getInt(offset + 3));
     }
    
    @Override
    protected final String updateKeyAfterInsert(GameSkinData entity, long rowId) {
        // gameType is the key, so the rowId SQLite reports after insert is not used.
        return entity.getGameType();
    }
    
    @Override
    public String getKey(GameSkinData entity) {
        if(entity != null) {
            return entity.getGameType();
        } else {
            return null;
        }
    }

    @Override    
    public boolean hasKey(GameSkinData entity) {
        // Needs a non-null entity; getKey above is the null-tolerant variant.
        return entity.getGameType() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
}
