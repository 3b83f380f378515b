/*
 * Stores and reads branch records in a local SQLite table named AldaVioInfo. The constructor opens
 * a writable database through the helper and creates the table if it is absent. queryKeepSites and
 * findAldaVio each run a query, turn the rows into AldaVio objects through readAldaVio, and close
 * the database in their finally block. An instance therefore serves a single query, and the next
 * lookup needs a new instance.
 */
package app.aldavio.ui;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.valnovan.list.SpecifiedBookDbHelper;

import java.util.ArrayList;
import java.util.List;

public class AldaVioDao {
	
	public SQLiteDatabase database;
	
	public AldaVioDao(Context context) {
		SpecifiedBookDbHelper dbHelper = new SpecifiedBookDbHelper(context);
		database = dbHelper.getWritableDatabase();
		// The statement only creates the table when it is absent, so every new instance can run
		// it.
		database.execSQL("create table if not exists AldaVioInfo(" + "name varchar(50) not null, "
				+ "district varchar(200)," + "strokeCount int, " + "aldavioId varchar(50) not null, "
				+ "longitude varchar(50), " + "latitude varchar(50), " + "address varchar(50), "
				+ "tel varchar(50), " + "period varchar(50) " + ");");
	}
	
	public List<AldaVio> queryKeepSites(String keyword) {
		List<AldaVio> keepSites = new ArrayList<AldaVio>();
		Cursor cursor = null;
		try {
			// With no usable keyword, every row is returned, ordered by stroke count and then by
			// name; AldaVioSectionAdapter's grouping by stroke count relies on this order.
			cursor = database.query("AldaVioInfo", null, null, null, null, null, "strokeCount, name");
			// A keyword of only whitespace counts as empty. Otherwise it is wrapped in percent
			// signs and matched against name or address, so "park" matches "Central Park Branch";
			// a % or _ typed by the user also acts as a LIKE wildcard.
			if (keyword != null && keyword.trim().length() > 0) {
				cursor = database.query("AldaVioInfo", null, "name like ? or address like ?",
						new String[] { "%" + keyword + "%", "%" + keyword + "%" }, null, null, "strokeCount, name");
			}
			if (cursor.moveToFirst()) {
				for (int i = 0; i < cursor.getCount(); i++) {
					AldaVio aldaVio = readAldaVio(cursor);
					keepSites.add(aldaVio);
					cursor.moveToNext();
				}
			}
		} catch (Exception e) {
			// Any exception ends the scan, and the rows read so far, possibly none, are still
			// returned.
			e.getMessage();
		} finally {
			if (cursor != null){
				cursor.close();
			}
			// After this close the instance cannot run another query.
			database.close();
			SQLiteDatabase.releaseMemory();
		}
		return keepSites;
	}
	
	public AldaVio findAldaVio(String aldavioId) {
		AldaVio aldaVio = null;
		Cursor cursor = null;
		try {
			// When several rows share the id, the loop overwrites aldaVio, so the last row wins;
			// the result is null when nothing matches or the query fails.
			cursor = database.query("AldaVioInfo", null, "aldavioId=?", new String[] { aldavioId }, null, null, null);
			if (cursor.moveToFirst()) {
				for (int i = 0; i < cursor.getCount(); i++) {
					aldaVio = readAldaVio(cursor);
					cursor.moveToNext();
				}
			}
		} catch (Exception e) {
			e.getMessage();
		} finally {
			if (cursor != null){
				cursor.close();
			}
			database.close();
			SQLiteDatabase.releaseMemory();
		}
		return aldaVio;
	}
	
	/**
	 * Columns are looked up by name, so their order in the table doesn't matter; strokeCount is
	 * read as an int and kept as its decimal string.
	 */
	public final AldaVio readAldaVio(Cursor cursor) {
		AldaVio aldaVio = new AldaVio();
		aldaVio.address = cursor.getString(cursor.getColumnIndex("address"));
		aldaVio.district = cursor.getString(cursor.getColumnIndex("district"));
		aldaVio.aldavioId = cursor.getString(cursor.getColumnIndex("aldavioId"));
		aldaVio.latitude = cursor.getString(cursor.getColumnIndex("latitude"));
		aldaVio.longitude = cursor.getString(cursor.getColumnIndex("longitude"));
		aldaVio.name = cursor.getString(cursor.getColumnIndex("name"));
		aldaVio.period = cursor.getString(cursor.getColumnIndex("period"));
		aldaVio.strokeCount = String.valueOf(cursor.getInt(cursor.getColumnIndex("strokeCount")));
		aldaVio.tel = cursor.getString(cursor.getColumnIndex("tel"));
		return aldaVio;
	}
}
