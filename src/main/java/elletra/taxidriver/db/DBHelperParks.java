/*
 * Defines the parks table in parks.db. Each row has a park_id, owner_id, name, counter, stock,
 * flag, position, gpscheck, area_sektor, city_id and color. SQLiteOpenHelper creates the table on
 * first open. When DATABASE_VERSION, now 7, is above the stored version, onUpgrade drops and
 * rebuilds it, so rows have to be loaded again. DBHelperZones uses the same columns plus add_summ.
 */
package elletra.taxidriver.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class DBHelperParks extends SQLiteOpenHelper {

	static final String LOG_TAG = "DB_PARKS";

	private static final int DATABASE_VERSION		= 7;
	private static final String DATABASE_NAME		= "parks.db";	
	public static final String TABLE 				= "parks";

	public static final String COLUMN_ID 			= "_id";
	public static final String COLUMN_PARK_ID 		= "park_id";
	public static final String COLUMN_OWNER_ID 		= "owner_id";
	public static final String COLUMN_NAME 			= "name";
	public static final String COLUMN_COUNTER 		= "counter";
	public static final String COLUMN_STOCK 		= "stock";
	public static final String COLUMN_FLAG 			= "flag";
	public static final String COLUMN_POSITION 		= "position";
	public static final String COLUMN_GPSCHECK 		= "gpscheck";
	/**
	 * The SQL name area_sektor differs from the constant name, so raw SQL must use this spelling.
	 */
	public static final String COLUMN_AREA 			= "area_sektor";
	public static final String COLUMN_CITY_ID 		= "city_id";
	public static final String COLUMN_COLOR 		= "color";
	
	public DBHelperParks(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		Log.i(LOG_TAG, "--- onCreate database parks ---");

		// The column order here fixes cursor indexes for select *: _id is index 0 and color is
		// index 11.
		String sql =  "create table " + TABLE + " (" + 
					COLUMN_ID + " integer primary key autoincrement, " + 
					COLUMN_PARK_ID + " integer, " + 
					COLUMN_OWNER_ID + " text, " +
					COLUMN_NAME + " text, " + 
					COLUMN_COUNTER + " integer, " + 
					COLUMN_STOCK + " text, " + 
					COLUMN_FLAG + " integer, " + 
					COLUMN_POSITION + " integer, " +
					COLUMN_GPSCHECK + " integer, " + 
					COLUMN_AREA + " text, " +
					COLUMN_CITY_ID + " integer, " +
					COLUMN_COLOR + " text" +
					");";
		
		db.execSQL(sql);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		Log.w(DBHelperParks.class.getName(),
				"Upgrading database from version " + oldVersion + " to " + newVersion
						+ ", which will destroy all old data");
		// Drop first so that onCreate can recreate the table without an already-exists error.
		db.execSQL("DROP TABLE IF EXISTS " + TABLE);
		onCreate(db);
	}

}
