/*
 * Keeps a set of skin type strings in GAME_SKIN_TYPE, a table whose only column is also its
 * primary key. The DAO binds and reads that single column and uses the string itself as the
 * greenDAO key. A value can therefore appear once at most: inserting one already present clashes
 * with the existing row.
 */
package com.garberix.emu.greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.garberix.emu.game.model.bean.GameSkinType;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "GAME_SKIN_TYPE".
*/
public class GameSkinTypeDao extends AbstractDao<GameSkinType, String> {

    /**
     * greenDAO builds its SQL from this name, so it must match the quoted name in createTable and
     * dropTable.
     */
    public static final String TABLENAME = "GAME_SKIN_TYPE";

    /**
     * Properties of entity GameSkinType.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The only column, and the key: deleteByKey(skinType) removes the row.
         */
        public final static Property SkinType = new Property(0, String.class, "skinType", true, "SKIN_TYPE");
    }


    public GameSkinTypeDao(DaoConfig config) {
        super(config);
    }
    
    public GameSkinTypeDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists false, running this on a database that already has the table fails
        // instead of being skipped.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"GAME_SKIN_TYPE\" (" +
                "\"SKIN_TYPE\" TEXT PRIMARY KEY NOT NULL );"); // 0: skinType
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"GAME_SKIN_TYPE\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, GameSkinType entity) {
        // Clearing first makes a null skinType go in as SQL NULL rather than a value left bound by
        // an earlier use of the statement.
        stmt.clearBindings();
 
        String skinType = entity.getSkinType();
        if (skinType != null) {
            // Parameter 1 corresponds to property ordinal 0, the only column.
            stmt.bindString(1, skinType);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, GameSkinType entity) {
        stmt.clearBindings();
 
        String skinType = entity.getSkinType();
        if (skinType != null) {
            stmt.bindString(1, skinType);
        }
    }

    @Override
    public String readKey(Cursor cursor, int offset) {
        // Key and entity share the single column at offset, so readKey and readEntity read the
        // same value.
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }    

    @Override
    public GameSkinType readEntity(Cursor cursor, int offset) {
        // A NULL column becomes a null skinType rather than an empty string.
        GameSkinType entity = new GameSkinType(
            cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0) // skinType
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, GameSkinType entity, int offset) {
        entity.setSkinType(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
     }
    
    @Override
    protected final String updateKeyAfterInsert(GameSkinType entity, long rowId) {
        // The row id is ignored, because the skin type string is the key.
        return entity.getSkinType();
    }
    
    @Override
    public String getKey(GameSkinType entity) {
        if(entity != null) {
            return entity.getSkinType();
        } else {
            return null;
        }
    }

    @Override    
    public boolean hasKey(GameSkinType entity) {
        // A null skinType means the entity has no key, and the NOT NULL primary key refuses such a
        // row.
        return entity.getSkinType() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Returning true lets greenDAO update and refresh these rows; with the key as the only
        // column, an update rewrites just the key.
        return true;
    }
    
}
