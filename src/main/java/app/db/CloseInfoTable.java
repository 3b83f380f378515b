/*
 * Opens the app's writable SQLite database through SpecifiedBookDbHelper and creates the CloseInfo
 * table if needed, keyed by specialDay with a reason text; COLUMN_NAMES lists both columns
 * table-qualified.
 */
package app.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import app.valnovan.list.SpecifiedBookDbHelper;

public class CloseInfoTable {
    public static final String[] COLUMN_NAMES = {"CloseInfo.specialDay", "CloseInfo.reason"};
    public SQLiteDatabase database;

    public CloseInfoTable(Context context) {
        this.database = new SpecifiedBookDbHelper(context).getWritableDatabase();
        this.database.execSQL("create table if not exists CloseInfo(specialDay varchar(50), reason varchar(100), primary key(specialDay));");
    }
}
