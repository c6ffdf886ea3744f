/*
 * Maps Core objects to the CORE table for greenDAO, as three text columns keyed by the md5Code
 * string. createTable and dropTable run the DDL. The two bindValues methods copy an entity's
 * fields into a prepared statement as parameters 1 to 3. The readEntity and readKey methods read
 * them back from a cursor, starting at a given column offset. The key is the md5Code itself rather
 * than an autoincrement row id, so every key-related override just returns that field.
 */
package com.garberix.emu.greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.garberix.emu.game.model.bean.Core;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "CORE".
*/
public class CoreDao extends AbstractDao<Core, String> {

    /**
     * greenDAO builds its SQL from this name, so it must match the quoted name used in createTable
     * and dropTable.
     */
    public static final String TABLENAME = "CORE";

    /**
     * Properties of entity Core.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinal 0 with the primary-key flag set; each property's ordinal is its position in
         * every bind and cursor read below, so reordering these means changing those indexes too.
         */
        public final static Property Md5Code = new Property(0, String.class, "md5Code", true, "MD5_CODE");
        public final static Property Name = new Property(1, String.class, "name", false, "NAME");
        public final static Property CorePath = new Property(2, String.class, "corePath", false, "CORE_PATH");
    }


    public CoreDao(DaoConfig config) {
        super(config);
    }
    
    public CoreDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // When ifNotExists is true, calling this on a database that already has the table does
        // nothing instead of failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"CORE\" (" +
                "\"MD5_CODE\" TEXT PRIMARY KEY NOT NULL ," + // 0: md5Code
                "\"NAME\" TEXT," + // 1: name
                "\"CORE_PATH\" TEXT);"); // 2: corePath
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"CORE\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, Core entity) {
        // Clearing first makes a null field that is skipped below go in as SQL NULL, rather than
        // keeping a value bound earlier on a reused statement.
        stmt.clearBindings();
 
        String md5Code = entity.getMd5Code();
        if (md5Code != null) {
            // Statement parameters count from 1 while property ordinals count from 0, so md5Code
            // (ordinal 0) binds at 1, name at 2 and corePath at 3.
            stmt.bindString(1, md5Code);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(2, name);
        }
 
        String corePath = entity.getCorePath();
        if (corePath != null) {
            stmt.bindString(3, corePath);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, Core entity) {
        // Binds the same way as the DatabaseStatement overload, for the plain Android statement
        // type; the two must stay in step.
        stmt.clearBindings();
 
        String md5Code = entity.getMd5Code();
        if (md5Code != null) {
            stmt.bindString(1, md5Code);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(2, name);
        }
 
        String corePath = entity.getCorePath();
        if (corePath != null) {
            stmt.bindString(3, corePath);
        }
    }

    @Override
    public String readKey(Cursor cursor, int offset) {
        // offset is where this entity's columns start in the cursor row, for example after another
        // entity's columns in a joined query; the key is the first of them.
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }    

    @Override
    public Core readEntity(Cursor cursor, int offset) {
        // Columns are read in the constructor's argument order, and a NULL column becomes a null
        // field rather than an empty string.
        Core entity = new Core(
            cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // md5Code
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // name
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2) // corePath
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, Core entity, int offset) {
        // Refills an existing object in place instead of creating one, with the same column order
        // and null handling as the constructor path.
        entity.setMd5Code(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setCorePath(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
     }
    
    @Override
    protected final String updateKeyAfterInsert(Core entity, long rowId) {
        // The row id SQLite returns is ignored, because the key is the md5Code string the caller
        // set before inserting.
        return entity.getMd5Code();
    }
    
    @Override
    public String getKey(Core entity) {
        if(entity != null) {
            return entity.getMd5Code();
        } else {
            return null;
        }
    }

    @Override    
    public boolean hasKey(Core entity) {
        // A Core without an md5Code has no key; since MD5_CODE is NOT NULL, such an entity is
        // bound with a NULL key that the table refuses.
        return entity.getMd5Code() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Returning true lets greenDAO update and refresh stored rows of this entity, not only
        // insert and load them.
        return true;
    }
    
}
