/*
 * Creates list.db with one list table holding an autoincrement id and a msg text column. When the
 * schema version changes, onUpgrade drops the table and rebuilds it, so stored messages do not
 * survive an upgrade.
 */
package elletra.taxidriver.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class DBHelperList extends SQLiteOpenHelper {

	static final String LOG_TAG = "DB_LIST";

	private static final int DATABASE_VERSION		= 1;
	private static final String DATABASE_NAME		= "list.db";
	
	public static final String TABLE 				= "list";
	
	/**
	 * With AUTOINCREMENT, ids are never reused after deletion, so ordering by _id follows
	 * insertion order.
	 */
	public static final String COLUMN_ID 			= "_id";
	public static final String COLUMN_MSG 			= "msg";

	public DBHelperList(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		Log.i(LOG_TAG, "--- onCreate database list ---");

		String sql =  "create table " + TABLE + " (" + 
					COLUMN_ID + " integer primary key autoincrement, " + 
					COLUMN_MSG + " text" +
					");";
		
		db.execSQL(sql);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		Log.w(DBHelperList.class.getName(),
				"Upgrading database from version " + oldVersion + " to " + newVersion
						+ ", which will destroy all old data");
		// Drop first, then recreate through onCreate, so the table always ends up with the current
		// schema.
		db.execSQL("DROP TABLE IF EXISTS " + TABLE);
		onCreate(db);
	}

}
