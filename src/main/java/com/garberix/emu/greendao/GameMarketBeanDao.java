/*
 * Maps GameMarketBean objects to the GAME_MARKET_BEAN table, keyed by the gameId text column, with
 * every other column nullable. The Properties ordinals fix the shared column order: bind index is
 * ordinal plus one and cursor column is offset plus ordinal. bindValues turns an entity into
 * statement parameters for writes, and readEntity turns a cursor row back into a new entity or
 * refreshes an existing one. The key methods hand gameId to the base class. Every field is a boxed
 * type, so Java null and SQL NULL map to each other in both directions, and the Boolean field is
 * stored in an integer column as 1 or 0.
 */
package com.garberix.emu.greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.garberix.emu.room.model.bean.GameMarketBean;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "GAME_MARKET_BEAN".
*/
public class GameMarketBeanDao extends AbstractDao<GameMarketBean, String> {

    /**
     * Must stay equal to the quoted name used in createTable and dropTable.
     */
    public static final String TABLENAME = "GAME_MARKET_BEAN";

    /**
     * Properties of entity GameMarketBean.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Only this key column is declared NOT NULL in createTable; ordinal n is bind index n + 1
         * and cursor column offset + n.
         */
        public final static Property GameId = new Property(0, String.class, "gameId", true, "GAME_ID");
        /**
         * Integer properties bind through bindLong and read back through getInt, so values must
         * fit in an int to round-trip.
         */
        public final static Property GameIcon = new Property(1, Integer.class, "gameIcon", false, "GAME_ICON");
        public final static Property GameName = new Property(2, String.class, "gameName", false, "GAME_NAME");
        public final static Property GameFileName = new Property(3, String.class, "gameFileName", false, "GAME_FILE_NAME");
        public final static Property GameType = new Property(4, String.class, "gameType", false, "GAME_TYPE");
        public final static Property GameUrl = new Property(5, String.class, "gameUrl", false, "GAME_URL");
        public final static Property GameStatus = new Property(6, Integer.class, "gameStatus", false, "GAME_STATUS");
        public final static Property GamePath = new Property(7, String.class, "gamePath", false, "GAME_PATH");
        /**
         * GameSize and GameLength are boxed Long, so either can be absent; they bind at indexes 9
         * and 10 and read with getLong.
         */
        public final static Property GameSize = new Property(8, Long.class, "gameSize", false, "GAME_SIZE");
        public final static Property GameLength = new Property(9, Long.class, "gameLength", false, "GAME_LENGTH");
        public final static Property GameFileSize = new Property(10, String.class, "gameFileSize", false, "GAME_FILE_SIZE");
        /**
         * Boolean has no column type of its own here; it lives in an INTEGER column as 1 or 0.
         */
        public final static Property IsVisiable = new Property(11, Boolean.class, "isVisiable", false, "IS_VISIABLE");
    }


    public GameMarketBeanDao(DaoConfig config) {
        super(config);
    }
    
    public GameMarketBeanDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // Passing ifNotExists true adds IF NOT EXISTS, so repeated creation on an existing table
        // does nothing instead of raising an error.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"GAME_MARKET_BEAN\" (" +
                "\"GAME_ID\" TEXT PRIMARY KEY NOT NULL ," + // 0: gameId
                "\"GAME_ICON\" INTEGER," + // 1: gameIcon
                "\"GAME_NAME\" TEXT," + // 2: gameName
                "\"GAME_FILE_NAME\" TEXT," + // 3: gameFileName
                "\"GAME_TYPE\" TEXT," + // 4: gameType
                "\"GAME_URL\" TEXT," + // 5: gameUrl
                "\"GAME_STATUS\" INTEGER," + // 6: gameStatus
                "\"GAME_PATH\" TEXT," + // 7: gamePath
                "\"GAME_SIZE\" INTEGER," + // 8: gameSize
                "\"GAME_LENGTH\" INTEGER," + // 9: gameLength
                "\"GAME_FILE_SIZE\" TEXT," + // 10: gameFileSize
                "\"IS_VISIABLE\" INTEGER);"); // 11: isVisiable
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // Without IF EXISTS, dropping an absent table makes SQLite raise an error.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"GAME_MARKET_BEAN\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, GameMarketBean entity) {
        // A field skipped below would otherwise carry the previous entity's value on the reused
        // statement; clearing leaves every skipped index as NULL.
        stmt.clearBindings();
 
        String gameId = entity.getGameId();
        if (gameId != null) {
            // A null gameId leaves index 1 unbound, so the NOT NULL primary key rejects the insert
            // with a constraint error.
            stmt.bindString(1, gameId);
        }
 
        Integer gameIcon = entity.getGameIcon();
        if (gameIcon != null) {
            stmt.bindLong(2, gameIcon);
        }
 
        String gameName = entity.getGameName();
        if (gameName != null) {
            stmt.bindString(3, gameName);
        }
 
        String gameFileName = entity.getGameFileName();
        if (gameFileName != null) {
            stmt.bindString(4, gameFileName);
        }
 
        String gameType = entity.getGameType();
        if (gameType != null) {
            stmt.bindString(5, gameType);
        }
 
        String gameUrl = entity.getGameUrl();
        if (gameUrl != null) {
            stmt.bindString(6, gameUrl);
        }
 
        Integer gameStatus = entity.getGameStatus();
        if (gameStatus != null) {
            // gameStatus is widened to long for binding at index 7; a null leaves the column NULL
            // rather than 0.
            stmt.bindLong(7, gameStatus);
        }
 
        String gamePath = entity.getGamePath();
        if (gamePath != null) {
            stmt.bindString(8, gamePath);
        }
 
        Long gameSize = entity.getGameSize();
        if (gameSize != null) {
            stmt.bindLong(9, gameSize);
        }
 
        Long gameLength = entity.getGameLength();
        if (gameLength != null) {
            stmt.bindLong(10, gameLength);
        }
 
        String gameFileSize = entity.getGameFileSize();
        if (gameFileSize != null) {
            stmt.bindString(11, gameFileSize);
        }
 
        Boolean isVisiable = entity.getIsVisiable();
        if (isVisiable != null) {
            // true binds 1 and false binds 0; a null Boolean skips binding and leaves NULL.
            stmt.bindLong(12, isVisiable ? 1L: 0L);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, GameMarketBean entity) {
        // Mirrors the DatabaseStatement overload on Android's statement type; both must bind the
        // same indexes in the same order.
        stmt.clearBindings();
 
        String gameId = entity.getGameId();
        if (gameId != null) {
            stmt.bindString(1, gameId);
        }
 
        Integer gameIcon = entity.getGameIcon();
        if (gameIcon != null) {
            stmt.bindLong(2, gameIcon);
        }
 
        String gameName = entity.getGameName();
        if (gameName != null) {
            stmt.bindString(3, gameName);
        }
 
        String gameFileName = entity.getGameFileName();
        if (gameFileName != null) {
            stmt.bindString(4, gameFileName);
        }
 
        String gameType = entity.getGameType();
        if (gameType != null) {
            stmt.bindString(5, gameType);
        }
 
        String gameUrl = entity.getGameUrl();
        if (gameUrl != null) {
            stmt.bindString(6, gameUrl);
        }
 
        Integer gameStatus = entity.getGameStatus();
        if (gameStatus != null) {
            stmt.bindLong(7, gameStatus);
        }
 
        String gamePath = entity.getGamePath();
        if (gamePath != null) {
            stmt.bindString(8, gamePath);
        }
 
        Long gameSize = entity.getGameSize();
        if (gameSize != null) {
            stmt.bindLong(9, gameSize);
        }
 
        Long gameLength = entity.getGameLength();
        if (gameLength != null) {
            stmt.bindLong(10, gameLength);
        }
 
        String gameFileSize = entity.getGameFileSize();
        if (gameFileSize != null) {
            stmt.bindString(11, gameFileSize);
        }
 
        Boolean isVisiable = entity.getIsVisiable();
        if (isVisiable != null) {
            stmt.bindLong(12, isVisiable ? 1L: 0L);
        }
    }

    @Override
    public String readKey(Cursor cursor, int offset) {
        // Reads only the gameId column, starting at the offset where this table's columns begin in
        // the cursor.
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }    

    @Override
    public GameMarketBean readEntity(Cursor cursor, int offset) {
        // Each column passes through isNull first because every field is boxed; for example, a
        // NULL GAME_SIZE becomes a null Long, not 0.
        GameMarketBean entity = new GameMarketBean(
            cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // gameId
            cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1), // gameIcon
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // gameName
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // gameFileName
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // gameType
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // gameUrl
            cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6), // gameStatus
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // gamePath
            cursor.isNull(offset + 8) ? null : cursor.getLong(offset + 8), // gameSize
            cursor.isNull(offset + 9) ? null : cursor.getLong(offset + 9), // gameLength
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // gameFileSize
            cursor.isNull(offset + 11) ? null : cursor.getShort(offset + 11) != 0 // isVisiable
        );
        // The constructor receives values in ordinal order, so its parameter list must stay
        // aligned with the Properties ordinals.
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, GameMarketBean entity, int offset) {
        entity.setGameId(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        // Refreshes an existing instance field by field with the same null handling as the
        // constructor form.
        entity.setGameIcon(cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1));
        entity.setGameName(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setGameFileName(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setGameType(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setGameUrl(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setGameStatus(cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6));
        entity.setGamePath(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setGameSize(cursor.isNull(offset + 8) ? null : cursor.getLong(offset + 8));
        entity.setGameLength(cursor.isNull(offset + 9) ? null : cursor.getLong(offset + 9));
        entity.setGameFileSize(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        // Any non-zero stored value reads as true: 1 gives true, 0 gives false, and NULL stays
        // null rather than false.
        entity.setIsVisiable(cursor.isNull(offset + 11) ? null : cursor.getShort(offset + 11) != 0);
     }
    
    @Override
    protected final String updateKeyAfterInsert(GameMarketBean entity, long rowId) {
        // The key is the gameId text supplied by the caller, so the rowId SQLite returns after
        // insert is not used.
        return entity.getGameId();
    }
    
    @Override
    public String getKey(GameMarketBean entity) {
        // Tolerates a null entity by returning null.
        if(entity != null) {
            return entity.getGameId();
        } else {
            return null;
        }
    }

    @Override    
    public boolean hasKey(GameMarketBean entity) {
        // Needs a non-null entity, since it calls getGameId directly; getKey is the null-tolerant
        // form.
        return entity.getGameId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Returning true allows loaded entities to be refreshed in place through the
        // three-argument readEntity.
        return true;
    }
    
}
