/*
 * Rebuilds the local AldaVioInfo table from a finished sync when its status is non-null and not
 * "fail" and its item list is non-null. The table is created if missing, its rows are counted, all
 * rows are deleted when any exist, and one row is inserted per AldaVio item. Each step catches its
 * own exceptions, so a failed count, delete or insert does not stop the steps after it.
 */
package app.common;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.valnovan.list.SpecifiedBookDbHelper;
import app.aldavio.ui.AldaVio;
import app.request.SyncCallback;

import jaltetix.phone.gip.IndexCheck;

import java.util.List;

/**
 * Replaces the stored keep sites with the ones from a successful sync.
 */
public class AldaVioDbSync implements SyncCallback {
	public final IndexCheck indexCheck;

	public AldaVioDbSync(IndexCheck indexCheck) {
		this.indexCheck = indexCheck;
	}

	@Override
	public void onSuccess() {
		// The status check is an exact, case-sensitive match, so only "fail" itself is treated as
		// a failure; a null status skips the update.
		if (indexCheck.mTask.status != null && !indexCheck.mTask.status.equals("fail")
				&& indexCheck.mTask.items != null) {
			List<AldaVio> sitesList = indexCheck.mTask.items;
			SQLiteDatabase db = new SpecifiedBookDbHelper(indexCheck).getWritableDatabase();
			// Creating the table first lets the count query below succeed on first run. The column
			// names must match the ContentValues keys used in the loop.
			db.execSQL("create table if not exists AldaVioInfo(" +
					"name varchar(50) not null, " +
					"district varchar(200)," +
					"strokeCount int, " +
					"aldavioId varchar(50) not null, " +
					"longitude varchar(50), " +
					"latitude varchar(50), " +
					"address varchar(50), " +
					"tel varchar(50), " +
					"period varchar(50) " +
					");");
			int count = 0;
			Cursor c = null;
			try {
				c = db.query("AldaVioInfo", null, null, null, null, null, null);
				// moveToFirst is false on an empty table, so count stays 0, as it does when the
				// query throws.
				if (c.moveToFirst()) {
					count = c.getCount();
				}
			} catch (Exception e) {
				e.getMessage();
			} finally {
				if (c != null)
					c.close();
				SQLiteDatabase.releaseMemory();
			}

			// Rows are deleted only when the count is above 0. If the count query failed, the
			// existing rows stay and the new items are added after them.
			if (count > 0)
				try {
					db.delete("AldaVioInfo", null, null);
				} catch (Exception e) {

				}
				finally {
					SQLiteDatabase.releaseMemory();
				}

			for (int i = 0; i < sitesList.size(); i++) {
				AldaVio site = sitesList.get(i);
				ContentValues sitesValue = new ContentValues();
				sitesValue.put("name", site.name);
				sitesValue.put("district", site.district);
				sitesValue.put("strokeCount", site.strokeCount);
				sitesValue.put("aldavioId", site.aldavioId);
				sitesValue.put("longitude", site.longitude);
				sitesValue.put("latitude", site.latitude);
				sitesValue.put("address", site.address);
				sitesValue.put("tel", site.tel);
				sitesValue.put("period", site.period);

				try {
					// name and aldavioId are not null, so an item missing either makes
					// insertOrThrow throw. That item is skipped and the loop moves on to the next
					// one.
					long returnValue = db.insertOrThrow("AldaVioInfo", null, sitesValue);
					if (returnValue != -1)
						db.setTransactionSuccessful();
				} catch (Exception e) {

				} finally {
					SQLiteDatabase.releaseMemory();
				}
			}
		}
	}
}
