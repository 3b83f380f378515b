/*
 * Defines the schema of the KaohsiungBus.db file at version 1. onCreate makes four tables when the
 * file is first created: estimate times, stops, nearest stops, and a result table with distance
 * and comeTime columns. Each table has an autoincrement _id and text-typed data columns, matching
 * the strings BusDao writes. onUpgrade builds KSBUS_RELATED from the nearest-stop and stop tables,
 * and BusDao.queryRouteId reads that table.
 */
package app.busstop.nearby;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class BusDbHelper extends SQLiteOpenHelper {

    public BusDbHelper(Context context) {
        // The null argument selects the default cursor factory; the version 1 is compared with the
        // version stored in the file to choose between onCreate and onUpgrade.
        super(context, "KaohsiungBus.db", null, 1);
    }

    /**
     * Runs once, when the database file does not exist yet; "if not exists" keeps each statement
     * from failing if its table is already there.
     */
    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        sqLiteDatabase.execSQL(
                "create table if not exists KaohsiungBusEstimateTime(" +
                        "_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                        "Id varchar(10), " +
                        "StopID varchar(20), " +
                        "SID varchar(20), " +
                        "StopName varchar(20), " +
                        "GoBack varchar(5), " +
                        "seqNo varchar(5), " +
                        "Value varchar(5), " +
                        "comeTime varchar(10), " +
                        "IVRNO varchar(10)," +
                        "carId varchar(10), " +
                        "EXTVoiceNo varchar(10) " +
                ");"
        );
        sqLiteDatabase.execSQL(
                "create table if not exists KaohsiungBusSTOP(" +
                        "_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                        "ID varchar(10), " +
                        "ProviderId varchar(20), " +
                        "nameZh varchar(50), " +
                        "gxcode varchar(10), " +
                        "ddesc varchar(50), " +
                        "departureZh varchar(50), " +
                        "destinationZh varchar(50) " +
                ");"
        );
        sqLiteDatabase.execSQL(
                "create table if not exists KaohsiungBusnearestSTOP(" +
                        "_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                        "Id varchar(10), " +
                        "routeId varchar(10), " +
                        "nameZh varchar(50), " +
                        "seqNo varchar(5), " +
                        "pgp varchar(5), " +
                        "terminal varchar(5), " +
                        "districtId varchar(5), " +
                        "GoBack varchar(5), " +
                        "latitude varchar(30)," +
                        "longitude varchar(30), " +
                        "EXTVoiceNO varchar(20) " +
                ");"
        );
        sqLiteDatabase.execSQL(
                "create table if not exists ResultKaohsiungBusnearestSTOP(" +
                        "_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                        "Id varchar(10), " +
                        "routeId varchar(10), " +
                        "nameZh varchar(50), " +
                        "seqNo varchar(5), " +
                        "GoBack varchar(5), " +
                        "latitude varchar(30)," +
                        "longitude varchar(30), " +
                        "EXTVoiceNO varchar(20), " +
                        "distance varchar (20)," +
                        "comeTime varchar(20) " +
                ");"
        );
    }

    /**
     * SQLiteOpenHelper calls this only when the stored version is lower than the one passed to the
     * constructor. The table is created from a select, so it is a copy of the rows present at that
     * moment, and later inserts into the source tables do not reach it. "if not exists" leaves an
     * existing copy as it is. The left join keeps every nearest-stop row and sets B.ID to null
     * when no stop's nameZh equals the routeId.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // route relation table joined from the nearest-stop and stop tables
        db.execSQL("create table if not exists KSBUS_RELATED as " +
                "select B.ID, A.Id as Id_1, " +
                " A.routeId, A.nameZh, A.EXTVoiceNo " +
                " from KaohsiungBusnearestSTOP A " +
                " left join KaohsiungBusSTOP B On A.routeId=B.nameZh; ");
    }

}
