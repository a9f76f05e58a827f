/*
 * Defines the tracker table in gpspoints.db, which stores GPS fixes. Each row carries a track id,
 * a system track id, latitude and longitude as text, altitude, speed, satellite count, angle and a
 * datetime. The helper only manages the schema: SQLiteOpenHelper calls onCreate on first open. It
 * calls onUpgrade whenever DATABASE_VERSION, currently 11, is above the installed version, and
 * that discards every stored point.
 */
package elletra.taxidriver.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class DBHelperGPSPoints extends SQLiteOpenHelper {

	static final String LOG_TAG = "DB_GPS_POINTS";

	private static final int DATABASE_VERSION 		= 11;
	private static final String DATABASE_NAME 		= "gpspoints.db";
	
	public static final String TABLE 				= "tracker";
	
	public static final String COLUMN_ID 			= "_id";
	public static final String COLUMN_TRACK_ID 		= "track_id";
	public static final String COLUMN_SYSTEM_TRACK_ID 		= "system_track_id";
	/**
	 * Latitude and longitude are text columns, so the stored value is exactly the string the
	 * caller writes and SQL range conditions on them compare strings, not numbers.
	 */
	public static final String COLUMN_TRACK_LA 		= "la";
	public static final String COLUMN_TRACK_LO 		= "lo";
	public static final String COLUMN_TRACK_ALT 	= "alt";
	public static final String COLUMN_TRACK_SPEED 	= "speed";
	public static final String COLUMN_TRACK_SAT 	= "sat";
	public static final String COLUMN_TRACK_ANGLE 	= "angle";
		
	public static final String COLUMN_TRACK_DATE 	= "datetime";
	
	public DBHelperGPSPoints(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		Log.i(LOG_TAG, "--- onCreate database tracker ---");

		// system_track_id is created after angle even though its constant is declared earlier, and
		// that order decides its index in a select * cursor.
		String sql =  "create table " + TABLE + " (" + 
					COLUMN_ID + " integer primary key autoincrement, " + 
					COLUMN_TRACK_ID + " integer, " + 
					COLUMN_TRACK_LA + " text, " + 
					COLUMN_TRACK_LO + " text, " +
					COLUMN_TRACK_ALT + " integer, " + 
					COLUMN_TRACK_SPEED + " integer, " + 
					COLUMN_TRACK_SAT + " integer, " + 
					COLUMN_TRACK_ANGLE + " integer, " + 
					COLUMN_SYSTEM_TRACK_ID + " integer, " + 	
					COLUMN_TRACK_DATE + " text, "  +
					" integer" +
					");";
		
		db.execSQL(sql);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		Log.w(DBHelperGPSPoints.class.getName(),
				"Upgrading database from version " + oldVersion + " to " + newVersion
						+ ", which will destroy all old data");
		// Dropping before onCreate keeps the create statement from failing on an existing tracker
		// table.
		db.execSQL("DROP TABLE IF EXISTS " + TABLE);
		onCreate(db);
	}

}
