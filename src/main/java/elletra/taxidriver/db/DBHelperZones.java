/*
 * Defines the zones table in zones.db, with the same columns as the parks table of DBHelperParks
 * plus an add_summ text column placed before color. Each row has park and owner ids, name,
 * counter, stock, flag, position, gpscheck, area_sektor, city_id, add_summ and color. The version
 * is 1, so onUpgrade runs only after DATABASE_VERSION is raised, and it then drops all zones and
 * recreates the table empty.
 */
package elletra.taxidriver.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class DBHelperZones extends SQLiteOpenHelper {

	static final String LOG_TAG = "DB_ZONES";

	private static final int DATABASE_VERSION		= 1;
	private static final String DATABASE_NAME		= "zones.db";	
	public static final String TABLE 				= "zones";

	public static final String COLUMN_ID 			= "_id";
	public static final String COLUMN_PARK_ID 		= "park_id";
	public static final String COLUMN_OWNER_ID 		= "owner_id";
	public static final String COLUMN_NAME 			= "name";
	public static final String COLUMN_COUNTER 		= "counter";
	public static final String COLUMN_STOCK 		= "stock";
	public static final String COLUMN_FLAG 			= "flag";
	public static final String COLUMN_POSITION 		= "position";
	public static final String COLUMN_GPSCHECK 		= "gpscheck";
	public static final String COLUMN_AREA 			= "area_sektor";
	public static final String COLUMN_CITY_ID 		= "city_id";
	/**
	 * add_summ is text, so an amount comes back as the exact string written and SQL comparisons on
	 * it are by string; for example '15' sorts before '5'.
	 */
	public static final String COLUMN_ADD_SUMM 		= "add_summ";
	public static final String COLUMN_COLOR 		= "color";
	
	public DBHelperZones(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		Log.i(LOG_TAG, "--- onCreate database zones ---");

		// Because add_summ sits between city_id and color, color is at index 12 in a select * from
		// zones but at index 11 in parks. Index-based cursor readers cannot be shared between the
		// two tables.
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
					COLUMN_ADD_SUMM + " text, " +
					COLUMN_COLOR + " text" +
					");";
		
		db.execSQL(sql);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		Log.w(DBHelperZones.class.getName(),
				"Upgrading database from version " + oldVersion + " to " + newVersion
						+ ", which will destroy all old data");
		// Drop first so that the create statement in onCreate does not fail on an existing zones
		// table.
		db.execSQL("DROP TABLE IF EXISTS " + TABLE);
		onCreate(db);
	}

}
