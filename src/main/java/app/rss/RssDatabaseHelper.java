/*
 * SQLite helper for the RSS store. At version 1 it creates RSS_feeds for subscribed feeds and
 * RSS_content for their items. Items are keyed by the pair of feed rssid and guid, which is the
 * pair the read-marking update in RssContentFragment matches on.
 */
package app.rss;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class RssDatabaseHelper extends SQLiteOpenHelper {

    // its own file: appdb.db is created by SpecifiedBookDbHelper at the same version, so onCreate here would never run
    private static final String DB_NAME = "rssdb.db";
    private static final int DB_VERSION = 1;

    public RssDatabaseHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Feed rows take rssid from AUTOINCREMENT, and url is the only column that must be given.
        String RSS_feeds_TABLE="CREATE TABLE RSS_feeds (" +
                "rssid integer  NOT NULL  PRIMARY KEY AUTOINCREMENT DEFAULT 0," +
                "url Varchar(255)  NOT NULL," +
                "title Varchar(255)," +
                "description Varchar(255)," +
                "last_update Timestamp  DEFAULT NULL," +
                "publisher Varchar(100) DEFAULT NULL)";
        db.execSQL(RSS_feeds_TABLE);

        // The primary key is (rssid, guid): the same guid twice under one feed violates it, while
        // the same guid under two feeds is allowed. is_read and is_favorite default to false, and
        // RssContentFragment writes the text true into is_read.
        String RSS_content_TABLE="CREATE TABLE RSS_content (" +
                "rssid integer  DEFAULT 0," +
                "guid Varchar(255) NOT NULL DEFAULT ''," +
                "title Varchar(255) DEFAULT ''," +
                "description TEXT DEFAULT ''," +
                "link TEXT DEFAULT ''," +
                "pubdate TEXT DEFAULT ''," +
                "is_read Boolean  DEFAULT false," +
                "  is_favorite Boolean DEFAULT false," +
                "  Primary Key(rssid, guid))";

        db.execSQL(RSS_content_TABLE);


    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

}
