/*
 * Stores mapping records in MAPPING: a string id key plus coreType, gameType and mappingJson text
 * columns. The two bindValues methods write these as statement parameters 1 to 4, leaving null
 * fields unbound so they go in as NULL. The read methods fill a new or existing Mapping from
 * consecutive cursor columns, starting at a given offset. The id string serves as the greenDAO key
 * throughout.
 */
package com.garberix.emu.greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.garberix.emu.game.model.bean.Mapping;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "MAPPING".
*/
public class MappingDao extends AbstractDao<Mapping, String> {

    /**
     * greenDAO builds its SQL from this name, so it must match the quoted name in createTable and
     * dropTable.
     */
    public static final String TABLENAME = "MAPPING";

    /**
     * Properties of entity Mapping.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinal 0 and primary key; each ordinal is the column's index in cursor reads, and that
         * index plus one is its statement parameter.
         */
        public final static Property Id = new Property(0, String.class, "id", true, "ID");
        public final static Property CoreType = new Property(1, String.class, "coreType", false, "CORE_TYPE");
        public final static Property GameType = new Property(2, String.class, "gameType", false, "GAME_TYPE");
        /**
         * Stored as plain TEXT; nothing in this DAO parses or checks the JSON.
         */
        public final static Property MappingJson = new Property(3, String.class, "mappingJson", false, "MAPPING_JSON");
    }


    public MappingDao(DaoConfig config) {
        super(config);
    }
    
    public MappingDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Column order matches the property ordinals: ID, CORE_TYPE, GAME_TYPE, MAPPING_JSON.
        db.execSQL("CREATE TABLE " + constraint + "\"MAPPING\" (" +
                "\"ID\" TEXT PRIMARY KEY NOT NULL ," + // 0: id
                "\"CORE_TYPE\" TEXT," + // 1: coreType
                "\"GAME_TYPE\" TEXT," + // 2: gameType
                "\"MAPPING_JSON\" TEXT);"); // 3: mappingJson
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"MAPPING\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, Mapping entity) {
        // Clearing first makes each skipped null field go in as SQL NULL rather than a value bound
        // for an earlier entity.
        stmt.clearBindings();
 
        String id = entity.getId();
        if (id != null) {
            stmt.bindString(1, id);
        }
 
        String coreType = entity.getCoreType();
        if (coreType != null) {
            stmt.bindString(2, coreType);
        }
 
        String gameType = entity.getGameType();
        if (gameType != null) {
            stmt.bindString(3, gameType);
        }
 
        String mappingJson = entity.getMappingJson();
        if (mappingJson != null) {
            // Parameter 4 is ordinal 3, the last column.
            stmt.bindString(4, mappingJson);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, Mapping entity) {
        // Binds the same way as the DatabaseStatement overload, for the plain Android statement
        // type; the two must stay in step.
        stmt.clearBindings();
 
        String id = entity.getId();
        if (id != null) {
            stmt.bindString(1, id);
        }
 
        String coreType = entity.getCoreType();
        if (coreType != null) {
            stmt.bindString(2, coreType);
        }
 
        String gameType = entity.getGameType();
        if (gameType != null) {
            stmt.bindString(3, gameType);
        }
 
        String mappingJson = entity.getMappingJson();
        if (mappingJson != null) {
            stmt.bindString(4, mappingJson);
        }
    }

    @Override
    public String readKey(Cursor cursor, int offset) {
        // The key is the first of this entity's columns, found at offset.
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }    

    @Override
    public Mapping readEntity(Cursor cursor, int offset) {
        // A NULL column becomes a null field, not an empty string; for example, a row with no JSON
        // yields a null mappingJson.
        Mapping entity = new Mapping(
            cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // coreType
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // gameType
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3) // mappingJson
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, Mapping entity, int offset) {
        // Refills an existing object in place, in the same column order as the constructor path.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setCoreType(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setGameType(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setMappingJson(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
     }
    
    @Override
    protected final String updateKeyAfterInsert(Mapping entity, long rowId) {
        // The row id is ignored, because the id string set before insert is the key.
        return entity.getId();
    }
    
    @Override
    public String getKey(Mapping entity) {
        // A null entity gives a null key instead of an exception.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override    
    public boolean hasKey(Mapping entity) {
        // A null id means the entity has no key, and the NOT NULL primary key refuses such a row.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Returning true lets greenDAO update and refresh stored mapping rows.
        return true;
    }
    
}
