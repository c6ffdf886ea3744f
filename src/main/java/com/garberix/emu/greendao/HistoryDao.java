/*
 * Stores play-history records in HISTORY: a string id key, four optional text fields, an optional
 * integer reference and a required creation time. The bind methods write the seven fields as
 * statement parameters 1 to 7, binding only the optional ones that are not null. The read methods
 * turn each column back into a field, mapping NULL to null. The exception is createTime, which the
 * schema declares NOT NULL.
 */
package com.garberix.emu.greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.garberix.emu.game.model.bean.History;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "HISTORY".
*/
public class HistoryDao extends AbstractDao<History, String> {

    /**
     * greenDAO builds its SQL from this name, so it must match the quoted name in createTable and
     * dropTable.
     */
    public static final String TABLENAME = "HISTORY";

    /**
     * Properties of entity History.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinal 0 and primary key; the ordinals 0 to 6 give each field's position in every bind
         * and cursor read below.
         */
        public final static Property Id = new Property(0, String.class, "id", true, "ID");
        public final static Property Name = new Property(1, String.class, "name", false, "NAME");
        public final static Property Cover = new Property(2, String.class, "cover", false, "COVER");
        public final static Property File = new Property(3, String.class, "file", false, "FILE");
        /**
         * Boxed Integer: a history may have no slot, and the column keeps that as null.
         */
        public final static Property Reference = new Property(4, Integer.class, "reference", false, "REFERENCE");
        public final static Property GameMd5 = new Property(5, String.class, "gameMd5", false, "GAME_MD5");
        /**
         * A primitive long field can never be null, which is why CREATE_TIME is NOT NULL and is
         * bound and read without null checks.
         */
        public final static Property CreateTime = new Property(6, long.class, "createTime", false, "CREATE_TIME");
    }


    public HistoryDao(DaoConfig config) {
        super(config);
    }
    
    public HistoryDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Columns are declared in ordinal order, ID first and CREATE_TIME last, matching the
        // parameter and cursor indexes used below.
        db.execSQL("CREATE TABLE " + constraint + "\"HISTORY\" (" +
                "\"ID\" TEXT PRIMARY KEY NOT NULL ," + // 0: id
                "\"NAME\" TEXT," + // 1: name
                "\"COVER\" TEXT," + // 2: cover
                "\"FILE\" TEXT," + // 3: file
                "\"REFERENCE\" INTEGER," + // 4: reference
                "\"GAME_MD5\" TEXT," + // 5: gameMd5
                "\"CREATE_TIME\" INTEGER NOT NULL );"); // 6: createTime
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"HISTORY\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, History entity) {
        // Clearing first makes every skipped null field go in as SQL NULL, rather than a value
        // bound for an earlier entity.
        stmt.clearBindings();
 
        String id = entity.getId();
        if (id != null) {
            stmt.bindString(1, id);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(2, name);
        }
 
        String cover = entity.getCover();
        if (cover != null) {
            stmt.bindString(3, cover);
        }
 
        String file = entity.getFile();
        if (file != null) {
            stmt.bindString(4, file);
        }
 
        Integer reference = entity.getReference();
        if (reference != null) {
            // The Integer is unboxed and widened to long, because statements bind all integers as
            // long; a null reference is left unbound and so stored as NULL.
            stmt.bindLong(5, reference);
        }
 
        String gameMd5 = entity.getGameMd5();
        if (gameMd5 != null) {
            stmt.bindString(6, gameMd5);
        }
        // Always bound, since a primitive long has no null case; an unset time is stored as 0.
        stmt.bindLong(7, entity.getCreateTime());
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, History entity) {
        // Binds the same way as the DatabaseStatement overload, for the plain Android statement
        // type; the two must stay in step.
        stmt.clearBindings();
 
        String id = entity.getId();
        if (id != null) {
            stmt.bindString(1, id);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(2, name);
        }
 
        String cover = entity.getCover();
        if (cover != null) {
            stmt.bindString(3, cover);
        }
 
        String file = entity.getFile();
        if (file != null) {
            stmt.bindString(4, file);
        }
 
        Integer reference = entity.getReference();
        if (reference != null) {
            stmt.bindLong(5, reference);
        }
 
        String gameMd5 = entity.getGameMd5();
        if (gameMd5 != null) {
            stmt.bindString(6, gameMd5);
        }
        stmt.bindLong(7, entity.getCreateTime());
    }

    @Override
    public String readKey(Cursor cursor, int offset) {
        // The key is the column at offset, the first of this entity's columns in the row.
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }    

    @Override
    public History readEntity(Cursor cursor, int offset) {
        // Builds the entity from seven consecutive columns starting at offset; for example, with
        // offset 3, createTime comes from cursor column 9.
        History entity = new History(
            cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // name
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // cover
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // file
            cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4), // reference
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // gameMd5
            cursor.getLong(offset + 6) // createTime
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, History entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setCover(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setFile(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        // The NULL check comes before getInt so that a missing reference comes back as null rather
        // than as a number.
        entity.setReference(cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4));
        entity.setGameMd5(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        // No NULL check is needed, because the schema makes CREATE_TIME NOT NULL.
        entity.setCreateTime(cursor.getLong(offset + 6));
     }
    
    @Override
    protected final String updateKeyAfterInsert(History entity, long rowId) {
        // The SQLite row id is ignored, because the string id set before insert is the key.
        return entity.getId();
    }
    
    @Override
    public String getKey(History entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override    
    public boolean hasKey(History entity) {
        // A History with a null id has no key, and the NOT NULL primary key refuses such a row.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Returning true lets greenDAO update and refresh stored history rows in place.
        return true;
    }
    
}
