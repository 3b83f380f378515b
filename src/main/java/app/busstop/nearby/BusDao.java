/*
 * Stores bus data in the SQLite database opened by BusDbHelper and reads it back as lists of
 * string-keyed maps. The three insert methods each copy a list of maps into one table inside a
 * single transaction, turning every value into text with toString. queryNearestStops filters the
 * nearest-stop table by a latitude and longitude box, and queryRouteId looks up one ID in
 * KSBUS_RELATED. The query methods close the database when they finish and the insert methods
 * leave it open, so each call gets the database again from the shared helper.
 */
package app.busstop.nearby;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BusDao {
    /**
     * Shared by every method; when a query method has closed the database, the next
     * getWritableDatabase or getReadableDatabase call on this helper reopens it.
     */
    public BusDbHelper dbHelper;
    public BusDao(Context context){
        dbHelper = new BusDbHelper(context);
    }

    /**
     * Each map must hold all eleven keys read below with non-null values. A missing key makes get
     * return null and toString throw. The catch ignores that exception, so the transaction ends
     * without being marked successful and every row from this call is rolled back. An empty list
     * commits nothing.
     */
    public void insertEstimateTimes(List<Map<String, Object>> list) {
        SQLiteDatabase sqLiteDatabase = dbHelper.getWritableDatabase();
        // One ContentValues is reused for every row and cleared after each insert, so no column
        // from one row carries over into the next.
        ContentValues contentValues = new ContentValues();
        try {
            sqLiteDatabase.beginTransaction();

            for(int i = 0;i < list.size();i++) {
                contentValues.put("Id", list.get(i).get("Id").toString());
                contentValues.put("StopID", list.get(i).get("StopID").toString());
                contentValues.put("SID", list.get(i).get("SID").toString());
                contentValues.put("StopName", list.get(i).get("StopName").toString());
                contentValues.put("GoBack", list.get(i).get("GoBack").toString());
                contentValues.put("seqNo", list.get(i).get("seqNo").toString());
                contentValues.put("Value", list.get(i).get("Value").toString());
                contentValues.put("comeTime" , list.get(i).get("comeTime").toString());
                contentValues.put("IVRNO", list.get(i).get("IVRNO").toString());
                contentValues.put("carId", list.get(i).get("carId").toString());
                contentValues.put("EXTVoiceNo", list.get(i).get("EXTVoiceNo").toString());
                // insert returns -1 on a constraint failure instead of throwing, so such a row is
                // skipped while the other rows still commit.
                sqLiteDatabase.insert("KaohsiungBusEstimateTime", null, contentValues);
                contentValues.clear();
            }
            // Reached only when the whole loop finished; endTransaction in finally then commits,
            // and otherwise it rolls back.
            sqLiteDatabase.setTransactionSuccessful();
        } catch (Exception e) {

        } finally {
            sqLiteDatabase.endTransaction();
            SQLiteDatabase.releaseMemory();
        }
    }

    /**
     * Same pattern as insertEstimateTimes for the stop table: all seven keys must be present, and
     * one failing row rolls back the whole batch.
     */
    public void insertStops(List<Map<String, Object>> list) {

        SQLiteDatabase sqLiteDatabase = dbHelper.getWritableDatabase();
        ContentValues contentValues = new ContentValues();

        try {
            sqLiteDatabase.beginTransaction();

            for(int i = 0;i < list.size();i++) {
                contentValues.put("ID", list.get(i).get("ID").toString());
                contentValues.put("ProviderId", list.get(i).get("ProviderId").toString());
                contentValues.put("nameZh", list.get(i).get("nameZh").toString());
                contentValues.put("gxcode", list.get(i).get("gxcode").toString());
                contentValues.put("ddesc", list.get(i).get("ddesc").toString());
                contentValues.put("departureZh", list.get(i).get("departureZh").toString());
                contentValues.put("destinationZh", list.get(i).get("destinationZh").toString());
                sqLiteDatabase.insert("KaohsiungBusSTOP", null, contentValues);
                contentValues.clear();
            }
            sqLiteDatabase.setTransactionSuccessful();
        } catch (Exception e) {

        } finally {
            sqLiteDatabase.endTransaction();
            SQLiteDatabase.releaseMemory();
        }
    }

    /**
     * Writes the rows that queryNearestStops later filters; latitude and longitude go in as text,
     * so the Double 22.63 is stored as "22.63".
     */
    public void insertNearestStops(List<Map<String, Object>> list) {
        SQLiteDatabase sqLiteDatabase = dbHelper.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        try {
            sqLiteDatabase.beginTransaction();
            for(int i = 0;i < list.size();i++) {
                contentValues.put("Id", list.get(i).get("Id").toString());
                contentValues.put("routeId", list.get(i).get("routeId").toString());
                contentValues.put("nameZh"  , list.get(i).get("nameZh").toString());
                contentValues.put("seqNo", list.get(i).get("seqNo").toString());
                contentValues.put("pgp", list.get(i).get("pgp").toString());
                contentValues.put("terminal", list.get(i).get("terminal").toString());
                contentValues.put("districtId", list.get(i).get("districtId").toString());
                contentValues.put("GoBack", list.get(i).get("GoBack").toString());
                contentValues.put("latitude", list.get(i).get("latitude").toString());
                contentValues.put("longitude", list.get(i).get("longitude").toString());
                contentValues.put("EXTVoiceNO", list.get(i).get("EXTVoiceNO").toString());
                sqLiteDatabase.insert("KaohsiungBusnearestSTOP", null, contentValues);
                contentValues.clear();
            }
            sqLiteDatabase.setTransactionSuccessful();
        } catch (Exception e) {
        } finally {
            sqLiteDatabase.endTransaction();
            SQLiteDatabase.releaseMemory();
        }
    }

    /**
     * Matches stops inside a rectangle around the location, not within a true distance. With
     * latitude 22.63 and latitudeRange "0.01", a row passes when its latitude lies between 22.62
     * and 22.64, and longitude is tested the same way. The ranges are pasted into the SQL as
     * given, so they must be numeric text. The result is an empty list when nothing matches or
     * when an exception is caught.
     */
    public List<Map<String, Object>> queryNearestStops(Location location, String latitudeRange, String longitudeRange) {
        List<Map<String, Object>> nearestStopsList = new ArrayList<Map<String, Object>>();
        SQLiteDatabase sqLiteDatabase = dbHelper.getReadableDatabase();
        String lat = Double.toString(location.getLatitude());
        String lon = Double.toString(location.getLongitude());
        String tableName = "KaohsiungBusnearestSTOP";
        // The subtraction makes SQLite read the text latitude and longitude columns as numbers.
        String where = "ABS("+lat+"-latitude)"+"<="+latitudeRange+" AND ABS("+lon+"-longitude)"+"<="+longitudeRange;
        // Grouping by name and route keeps one row per stop name on each route, so a stop stored
        // several times appears once; the other columns come from one row of that group.
        String groupBy = "nameZh, routeId";
        // Runs outside the try, so a failing query is thrown to the caller rather than caught.
        Cursor cursor = sqLiteDatabase.query(tableName,null, where, null, groupBy, null, null);
        try {
            if(cursor.moveToFirst()){
                // moveToFirst has already placed the cursor on the first row; the loop reads
                // getCount rows and advances after each one.
                for(int i = 0; i < cursor.getCount(); i++){
                    Map<String, Object> nearestStops = new HashMap<String, Object>();
                    nearestStops.put("Id" ,cursor.getString(cursor.getColumnIndex("Id")));
                    nearestStops.put("routeId",cursor.getString(cursor.getColumnIndex("routeId")));
                    nearestStops.put("nameZh",cursor.getString(cursor.getColumnIndex("nameZh")));
                    nearestStops.put("seqNo",cursor.getString(cursor.getColumnIndex("seqNo")));
                    nearestStops.put("pgp",cursor.getString(cursor.getColumnIndex("pgp")));
                    nearestStops.put("terminal",cursor.getString(cursor.getColumnIndex("terminal")));
                    nearestStops.put("districtId",cursor.getString(cursor.getColumnIndex("districtId")));
                    nearestStops.put("GoBack",cursor.getString(cursor.getColumnIndex("GoBack")));
                    nearestStops.put("latitude",cursor.getString(cursor.getColumnIndex("latitude")));
                    nearestStops.put("longitude",cursor.getString(cursor.getColumnIndex("longitude")));
                    nearestStops.put("EXTVoiceNO",cursor.getString(cursor.getColumnIndex("EXTVoiceNO")));
                    nearestStopsList.add(nearestStops);
                    cursor.moveToNext();
                }
            }
        } catch(Exception e) {
            e.getMessage();
        } finally {
            if(cursor != null){
                cursor.close();
            }
            // Closes the dbHelper after every query, so later calls reopen it through the helper.
            sqLiteDatabase.close();
            SQLiteDatabase.releaseMemory();
        }
        return nearestStopsList;
    }

    /**
     * Returns the ID of the first KSBUS_RELATED row whose routeId equals the argument, which is
     * bound as a parameter. An empty string means no row matched or an exception was caught. A
     * null can come back when the matching row's ID is null, which the left join in the helper's
     * onUpgrade produces for a route with no stop of that name.
     */
    public String queryRouteId(String routeId) {
        String routeName = "";
        SQLiteDatabase sqLiteDatabase = dbHelper.getReadableDatabase();
        String tableName = "KSBUS_RELATED";
        String[] column = { "ID" };
        String where = "routeId=? ";
        String[] bindColumn = {routeId};
        Cursor cursor = null;
        try {
            cursor = sqLiteDatabase.query(tableName, column, where, bindColumn, null, null, null);
            if(cursor.moveToFirst()){
                routeName = cursor.getString(cursor.getColumnIndex("ID"));
            }
        } catch(Exception e){
            e.getMessage();
        } finally {
            if(cursor != null){
                cursor.close();
            }
            // Matches queryNearestStops, so the next call on this DAO reopens the database through
            // the helper.
            sqLiteDatabase.close();
            SQLiteDatabase.releaseMemory();
        }
        return routeName;
    }

}
