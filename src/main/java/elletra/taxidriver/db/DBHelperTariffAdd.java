/*
 * Creates the tarif_add table in tarif_add.db. Each row ties a named entry to a tarif_id, with
 * start and end times, a cost and a percent. SQLiteOpenHelper runs onCreate on first open and
 * onUpgrade when DATABASE_VERSION exceeds the installed one. onUpgrade discards every row and
 * recreates the table empty.
 */
package elletra.taxidriver.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import elletra.taxidriver.main.VarApplication;

/**
 * Package-private, so only code in elletra.taxidriver.db can open tarif_add.db through it.
 */
class DBHelperTariffAdd extends SQLiteOpenHelper {

	private static final int DATABASE_VERSION		= 13;
	private static final String DATABASE_NAME		= "tarif_add.db";	
	public static final String TABLE 				= "tarif_add";

	public static final String COLUMN_ID 			= "_id";
	public static final String COLUMN_NAME 			= "_name";
	public static final String COLUMN_TARIF_ID 		= "tarif_id";
	public static final String COLUMN_START_TIME 	= "start_time";
	public static final String COLUMN_END_TIME 		= "end_time";
	public static final String COLUMN_COST 			= "cost";
	public static final String COLUMN_PERCENT 		= "percent";

	
	public DBHelperTariffAdd(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		VarApplication.log("--- onCreate database tarif_add ---");
		
		// SQLite gives the declared type string NUMERIC affinity and double REAL affinity. A
		// numeric-looking time such as 0800 is therefore stored as the integer 800, while 08:00
		// stays text, and a cost of 5 comes back as 5.0.
		String sql =  "create table " + TABLE + " (" + 
					COLUMN_ID + " integer primary key autoincrement," +
					COLUMN_NAME + " string," +
					COLUMN_TARIF_ID + " integer," + 
					COLUMN_START_TIME + " string," +
					COLUMN_END_TIME + " string," + 
					COLUMN_COST + " double," +
					COLUMN_PERCENT + " integer" + 
					");";
		
		db.execSQL(sql);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		Log.w(DBHelperTariffAdd.class.getName(),
				"Upgrading database from version " + oldVersion + " to " + newVersion
						+ ", which will destroy all old data");
		// Drop before onCreate so the create statement does not fail on an existing tarif_add
		// table.
		db.execSQL("DROP TABLE IF EXISTS " + TABLE);
		onCreate(db);
	}

}
