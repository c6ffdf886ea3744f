/*
 * Ties the seven DAO classes to one database at schema version 2. The static helpers create or
 * drop every table in one fixed order. The constructor registers each DAO class so the base class
 * builds a DaoConfig for it, and newSession hands those configs to a DaoSession. OpenHelper
 * creates all tables when the database file is new.
 */
package com.garberix.emu.greendao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import org.greenrobot.greendao.AbstractDaoMaster;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseOpenHelper;
import org.greenrobot.greendao.database.StandardDatabase;
import org.greenrobot.greendao.identityscope.IdentityScopeType;

/**
 * Master of DAO (schema version 2): knows all DAOs.
 */
public class DaoMaster extends AbstractDaoMaster {
    /**
     * Raise this when a table changes; MigrationHelper then carries the rows over.
     */
    public static final int SCHEMA_VERSION = 2;

    /** Creates underlying database table using DAOs. */
    public static void createAllTables(Database db, boolean ifNotExists) {
        // Adding an entity needs a line here, in dropAllTables and in the constructor; without
        // them its table is never created or dropped, or its DAO has no config.
        GameDao.createTable(db, ifNotExists);
        CoreDao.createTable(db, ifNotExists);
        GameMarketBeanDao.createTable(db, ifNotExists);
        HistoryDao.createTable(db, ifNotExists);
        MappingDao.createTable(db, ifNotExists);
        GameSkinDataDao.createTable(db, ifNotExists);
        GameSkinTypeDao.createTable(db, ifNotExists);
    }

    /** Drops underlying database table using DAOs. */
    public static void dropAllTables(Database db, boolean ifExists) {
        GameDao.dropTable(db, ifExists);
        CoreDao.dropTable(db, ifExists);
        GameMarketBeanDao.dropTable(db, ifExists);
        HistoryDao.dropTable(db, ifExists);
        MappingDao.dropTable(db, ifExists);
        GameSkinDataDao.dropTable(db, ifExists);
        GameSkinTypeDao.dropTable(db, ifExists);
    }

    /**
     * Wraps a raw Android database in greenDAO's Database interface and hands it to the other
     * constructor.
     */
    public DaoMaster(SQLiteDatabase db) {
        this(new StandardDatabase(db));
    }

    public DaoMaster(Database db) {
        super(db, SCHEMA_VERSION);
        // Each registration puts a DaoConfig into daoConfigMap, which newSession passes on;
        // DaoSession looks up every DAO class in that map, so leaving one out makes the session
        // constructor fail.
        registerDaoClass(GameDao.class);
        registerDaoClass(CoreDao.class);
        registerDaoClass(GameMarketBeanDao.class);
        registerDaoClass(HistoryDao.class);
        registerDaoClass(MappingDao.class);
        registerDaoClass(GameSkinDataDao.class);
        registerDaoClass(GameSkinTypeDao.class);
    }

    public DaoSession newSession() {
        // With Session scope, loading the same key twice within one session yields the same
        // object.
        return new DaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }

    public DaoSession newSession(IdentityScopeType type) {
        return new DaoSession(db, type, daoConfigMap);
    }

    /**
     * Calls {@link #createAllTables(Database, boolean)} in {@link #onCreate(Database)};
     * what an upgrade does is left to the subclass.
     */
    public static abstract class OpenHelper extends DatabaseOpenHelper {
        public OpenHelper(Context context, String name) {
            // The same SCHEMA_VERSION goes to the Android open helper, so raising it makes an
            // existing database go through onUpgrade.
            super(context, name, SCHEMA_VERSION);
        }

        @Override
        public void onCreate(Database db) {
            // false, because onCreate runs only for a new database where none of the tables exist
            // yet.
            createAllTables(db, false);
        }
    }

}
