/*
 * Opens the app database "appdb.db" at schema version 1. On first creation it makes the
 * SpecifiedBook table, keyed by scId, with course name, department, teacher name and book count.
 */
package app.valnovan.list;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class SpecifiedBookDbHelper extends SQLiteOpenHelper{
	 public SpecifiedBookDbHelper(Context context) {
	        super(context, "appdb.db", null, 1);
	  }

	  @Override
	  public void onCreate(SQLiteDatabase db) {
		  db.execSQL("CREATE Table SpecifiedBook(scId INTEGER PRIMARY KEY,courseName TEXT,department TEXT,teacherName TEXT,numOfBooks INTEGER)");
	  }

	  @Override
	  public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	 
	  }
}
