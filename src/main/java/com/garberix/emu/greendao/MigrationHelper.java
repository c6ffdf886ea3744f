package com.garberix.emu.greendao;

import android.content.Context;
import android.database.Cursor;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.database.Database;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Opens the app database; on a schema version bump every table keeps its rows. Each table is
 * copied into a temporary table, all tables are dropped and created in the new shape, and the
 * columns both shapes share are copied back. Columns that are new start empty, columns that are
 * gone are dropped.
 */
public class MigrationHelper extends DaoMaster.OpenHelper {

    private static final String TEMP_SUFFIX = "_TEMP";

    public MigrationHelper(Context context, String name) {
        super(context, name);
    }

    @Override
    public void onUpgrade(Database db, int oldVersion, int newVersion) {
        List<String> tables = new ArrayList<>();
        for (AbstractDao<?, ?> dao : new DaoMaster(db).newSession().getAllDaos()) {
            tables.add(dao.getTablename());
        }
        // Tables the old version did not have yet are simply created below.
        List<String> saved = new ArrayList<>();
        for (String table : tables) {
            if (hasTable(db, table)) {
                // A temp table left over from an interrupted upgrade would make CREATE ... AS
                // fail, so it is cleared first.
                db.execSQL("DROP TABLE IF EXISTS \"" + table + TEMP_SUFFIX + "\"");
                // The copy keeps the old columns and rows. Its suffixed name keeps dropAllTables
                // from touching it.
                db.execSQL("CREATE TEMPORARY TABLE \"" + table + TEMP_SUFFIX + "\" AS SELECT * FROM \"" + table + "\"");
                saved.add(table);
            }
        }
        // ifExists is true because tables that are new in this version were never there. The
        // create below uses false, since every table has just been dropped.
        DaoMaster.dropAllTables(db, true);
        DaoMaster.createAllTables(db, false);
        for (String table : saved) {
            String temp = table + TEMP_SUFFIX;
            List<String> columns = getColumns(db, table);
            // Only shared columns are copied, in the new table's order. For example, new ID, NAME,
            // COVER and old ID, NAME, OLD gives ID, NAME.
            columns.retainAll(getColumns(db, temp));
            if (!columns.isEmpty()) {
                String names = "\"" + join(columns) + "\"";
                db.execSQL("INSERT INTO \"" + table + "\" (" + names + ") SELECT " + names + " FROM \"" + temp + "\"");
            }
            db.execSQL("DROP TABLE \"" + temp + "\"");
        }
    }

    private static boolean hasTable(Database db, String table) {
        Cursor cursor = db.rawQuery("SELECT COUNT(*) FROM sqlite_master WHERE type = 'table' AND name = ?", new String[]{table});
        try {
            return cursor.moveToFirst() && cursor.getInt(0) > 0;
        } finally {
            cursor.close();
        }
    }

    private static List<String> getColumns(Database db, String table) {
        // LIMIT 0 reads no rows, but the cursor still carries the column names.
        Cursor cursor = db.rawQuery("SELECT * FROM \"" + table + "\" LIMIT 0", null);
        try {
            return new ArrayList<>(Arrays.asList(cursor.getColumnNames()));
        } finally {
            cursor.close();
        }
    }

    /**
     * Example: [ID, NAME] gives ID", "NAME, and the caller adds the outer quotes to make "ID",
     * "NAME".
     */
    private static String join(List<String> columns) {
        StringBuilder builder = new StringBuilder();
        for (String column : columns) {
            if (builder.length() > 0) {
                builder.append("\", \"");
            }
            builder.append(column);
        }
        return builder.toString();
    }
}
