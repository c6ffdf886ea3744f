/*
 * Maps Game objects to rows of the GAME SQLite table through greenDAO's AbstractDao, keyed by the
 * md5Code text column. createTable and dropTable issue the table DDL, and the Properties ordinals
 * fix one column order that every other method follows. Writes go from entity to statement through
 * the bindValues overloads, where bind index is ordinal plus one. Reads go from cursor to entity
 * through readKey and the readEntity methods, where cursor column is offset plus ordinal. The DDL,
 * both bindValues overloads and both readEntity methods must list the columns in the same order.
 */
package com.garberix.emu.greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.garberix.emu.game.model.bean.Game;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "GAME".
*/
public class GameDao extends AbstractDao<Game, String> {

    /**
     * Must stay equal to the quoted table name inside createTable and dropTable, which spell it
     * out rather than use this constant.
     */
    public static final String TABLENAME = "GAME";

    /**
     * Properties of entity Game.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinal 0, flagged true, is the primary key; ordinal n is bind index n + 1 and cursor
         * column offset + n, so reordering these means reordering the DDL, both bindValues
         * overloads and both readEntity methods.
         */
        public final static Property Md5Code = new Property(0, String.class, "md5Code", true, "MD5_CODE");
        public final static Property Name = new Property(1, String.class, "name", false, "NAME");
        public final static Property Cover = new Property(2, String.class, "cover", false, "COVER");
        public final static Property GamePath = new Property(3, String.class, "gamePath", false, "GAME_PATH");
        public final static Property CorePath = new Property(4, String.class, "corePath", false, "CORE_PATH");
        /**
         * Primitive long with no null state, so it is always bound and its column is declared NOT
         * NULL.
         */
        public final static Property ModifyTime = new Property(5, long.class, "modifyTime", false, "MODIFY_TIME");
        public final static Property Initials = new Property(6, String.class, "initials", false, "INITIALS");
        public final static Property GameType = new Property(7, String.class, "gameType", false, "GAME_TYPE");
        public final static Property LastHistory = new Property(8, String.class, "lastHistory", false, "LAST_HISTORY");
        /**
         * Boxed Integer, so a null value stays SQL NULL; its column has no NOT NULL constraint.
         */
        public final static Property IconResource = new Property(9, Integer.class, "iconResource", false, "ICON_RESOURCE");
    }


    public GameDao(DaoConfig config) {
        super(config);
    }
    
    public GameDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true the statement begins CREATE TABLE IF NOT EXISTS "GAME", so running
        // it against an existing table does nothing instead of failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"GAME\" (" +
                "\"MD5_CODE\" TEXT PRIMARY KEY NOT NULL ," + // 0: md5Code
                "\"NAME\" TEXT," + // 1: name
                "\"COVER\" TEXT," + // 2: cover
                "\"GAME_PATH\" TEXT," + // 3: gamePath
                "\"CORE_PATH\" TEXT," + // 4: corePath
                "\"MODIFY_TIME\" INTEGER NOT NULL ," + // 5: modifyTime
                "\"INITIALS\" TEXT," + // 6: initials
                "\"GAME_TYPE\" TEXT," + // 7: gameType
                "\"LAST_HISTORY\" TEXT," + // 8: lastHistory
                "\"ICON_RESOURCE\" INTEGER);"); // 9: iconResource
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists false, SQLite raises an error when the table is absent.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"GAME\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, Game entity) {
        // The base class reuses statements, so a field skipped below would otherwise keep the
        // value bound for the previous entity instead of becoming NULL.
        stmt.clearBindings();
 
        String md5Code = entity.getMd5Code();
        if (md5Code != null) {
            // A null md5Code leaves index 1 unbound, and the NOT NULL primary key then rejects the
            // insert with a constraint error.
            stmt.bindString(1, md5Code);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(2, name);
        }
 
        String cover = entity.getCover();
        if (cover != null) {
            stmt.bindString(3, cover);
        }
 
        String gamePath = entity.getGamePath();
        if (gamePath != null) {
            stmt.bindString(4, gamePath);
        }
 
        String corePath = entity.getCorePath();
        if (corePath != null) {
            stmt.bindString(5, corePath);
        }
        // Bound unconditionally at index 6 for ordinal 5, since a primitive long cannot be null.
        stmt.bindLong(6, entity.getModifyTime());
 
        String initials = entity.getInitials();
        if (initials != null) {
            stmt.bindString(7, initials);
        }
 
        String gameType = entity.getGameType();
        if (gameType != null) {
            stmt.bindString(8, gameType);
        }
 
        String lastHistory = entity.getLastHistory();
        if (lastHistory != null) {
            stmt.bindString(9, lastHistory);
        }
 
        Integer iconResource = entity.getIconResource();
        if (iconResource != null) {
            // The Integer is widened to long for binding; ordinal 9 maps to index 10.
            stmt.bindLong(10, iconResource);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, Game entity) {
        // Does the same binding as the DatabaseStatement overload, but on Android's own statement
        // type; any column change must be made in both.
        stmt.clearBindings();
 
        String md5Code = entity.getMd5Code();
        if (md5Code != null) {
            stmt.bindString(1, md5Code);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(2, name);
        }
 
        String cover = entity.getCover();
        if (cover != null) {
            stmt.bindString(3, cover);
        }
 
        String gamePath = entity.getGamePath();
        if (gamePath != null) {
            stmt.bindString(4, gamePath);
        }
 
        String corePath = entity.getCorePath();
        if (corePath != null) {
            stmt.bindString(5, corePath);
        }
        stmt.bindLong(6, entity.getModifyTime());
 
        String initials = entity.getInitials();
        if (initials != null) {
            stmt.bindString(7, initials);
        }
 
        String gameType = entity.getGameType();
        if (gameType != null) {
            stmt.bindString(8, gameType);
        }
 
        String lastHistory = entity.getLastHistory();
        if (lastHistory != null) {
            stmt.bindString(9, lastHistory);
        }
 
        Integer iconResource = entity.getIconResource();
        if (iconResource != null) {
            stmt.bindLong(10, iconResource);
        }
    }

    @Override
    public String readKey(Cursor cursor, int offset) {
        // Reads only the key column; offset is where this table's columns start in the cursor, so
        // offset 3 reads md5Code from column 3.
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }    

    @Override
    public Game readEntity(Cursor cursor, int offset) {
        // Column offset + 5 is read with getLong and no isNull check because MODIFY_TIME is NOT
        // NULL; every other column turns SQL NULL into a Java null.
        Game entity = new Game(
            cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // md5Code
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // name
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // cover
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // gamePath
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // corePath
            cursor.getLong(offset + 5), // modifyTime
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // initials
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // gameType
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // lastHistory
            cursor.isNull(offset + 9) ? null : cursor.getInt(offset + 9) // iconResource
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, Game entity, int offset) {
        // Overwrites each field of an existing instance in place, in the same column order as the
        // constructor form above.
        entity.setMd5Code(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setCover(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setGamePath(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setCorePath(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setModifyTime(cursor.getLong(offset + 5));
        entity.setInitials(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setGameType(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setLastHistory(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setIconResource(cursor.isNull(offset + 9) ? null : cursor.getInt(offset + 9));
     }
    
    @Override
    protected final String updateKeyAfterInsert(Game entity, long rowId) {
        // The key is the caller-supplied md5Code text, not SQLite's rowId, so rowId is ignored and
        // the existing key is returned.
        return entity.getMd5Code();
    }
    
    @Override
    public String getKey(Game entity) {
        // Tolerates a null entity, unlike hasKey, which dereferences its argument and so needs a
        // non-null entity.
        if(entity != null) {
            return entity.getMd5Code();
        } else {
            return null;
        }
    }

    @Override    
    public boolean hasKey(Game entity) {
        return entity.getMd5Code() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Returning true lets the base class refresh loaded entities in place through the
        // three-argument readEntity.
        return true;
    }
    
}
