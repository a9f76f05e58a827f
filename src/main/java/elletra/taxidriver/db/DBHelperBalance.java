/*
 * Holds the balance ledger table in balance.db. Each row records one change with the _plus and
 * _minus amounts, the balance before and after, a datetime, an order and car reference and a
 * comment. SQLiteOpenHelper runs onCreate on first open and onUpgrade when DATABASE_VERSION
 * exceeds the stored version. onUpgrade throws the whole ledger away and rebuilds it empty.
 */
package elletra.taxidriver.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class DBHelperBalance extends SQLiteOpenHelper {

	static final String LOG_TAG = "DB_BALANCE";

	private static final int DATABASE_VERSION		= 5;
	private static final String DATABASE_NAME		= "balance.db";
	
	public static final String TABLE 				= "balance";
	
	public static final String COLUMN_ID 			= "_id";
	
	public static final String COLUMN_ORDER_ID 		= "order_id";
	public static final String COLUMN_CAR_ID 		= "car_id";
	/**
	 * The amount and time columns carry a leading underscore, so raw SQL must use these constants
	 * rather than the plain words.
	 */
	public static final String COLUMN_PLUS 			= "_plus";
	public static final String COLUMN_MINUS 		= "_minus";
	public static final String COLUMN_BEFORE 		= "_before";
	public static final String COLUMN_AFTER 		= "_after";
	public static final String COLUMN_DATETIME 		= "_datetime";
	public static final String COLUMN_COMMENT 		= "comment";
	

	public DBHelperBalance(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		Log.i(LOG_TAG, "--- onCreate database balance ---");

		// Every column except _id is text, so amounts keep the exact string the caller inserted
		// and ORDER BY compares strings; for example '100' sorts before '20'.
		String sql =  "create table " + TABLE + " (" + 
					COLUMN_ID + " integer primary key autoincrement," +
					COLUMN_ORDER_ID + " text," + 
					COLUMN_CAR_ID + " text," +
					COLUMN_PLUS + " text," + 
					COLUMN_MINUS + " text," + 
					COLUMN_BEFORE + " text," + 
					COLUMN_AFTER + " text," + 
					COLUMN_DATETIME + " text," + 
					COLUMN_COMMENT + " text" +
					");";
		
		db.execSQL(sql);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		Log.w(DBHelperBalance.class.getName(),
				"Upgrading database from version " + oldVersion + " to " + newVersion
						+ ", which will destroy all old data");
		// Drop first so that the create statement in onCreate does not hit an existing table.
		db.execSQL("DROP TABLE IF EXISTS " + TABLE);
		onCreate(db);
	}

}
