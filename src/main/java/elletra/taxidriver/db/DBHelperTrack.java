/*
 * Defines the track table in track.db, with one row per trip. Each row holds ids for the system
 * track, order, car, driver and tariffs, plus track and order statuses, start and end times, and
 * speed and time totals. It also stores distances overall and split into gorod and zagorod, a
 * breakdown of cost parts, geometry text, a counter and a sended flag. SQLiteOpenHelper creates
 * the table on first open. At version 17, any install with a lower stored version has onUpgrade
 * drop the table, and every stored trip is lost.
 */
package elletra.taxidriver.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import elletra.taxidriver.main.VarApplication;

public class DBHelperTrack extends SQLiteOpenHelper {

	private static final int DATABASE_VERSION		= 17;
	private static final String DATABASE_NAME		= "track.db";
	
	public static final String TABLE 				= "track";
	
	/**
	 * Named _id so Android cursor adapters can find the row key.
	 */
	public static final String COLUMN_ID 			= "_id";
	
	public static final String COLUMN_SYSTEM_TRACK_ID 		= "system_track_id";
	public static final String COLUMN_TRACK_STATUS	= "track_status";
	public static final String COLUMN_ORDER_ID 		= "order_id";
	public static final String COLUMN_CAR_ID 		= "car_id";
	public static final String COLUMN_DRIVER_ID 	= "driver_id";
	public static final String COLUMN_ORDER_STATUS 	= "order_status";
	/**
	 * Time, duration and speed columns have INTEGER affinity. A value of 5.0 written to them is
	 * stored as the integer 5, while 5.5 stays a real because it cannot be converted without loss.
	 */
	public static final String COLUMN_START_TIME 	= "start_time";
	public static final String COLUMN_END_TIME 		= "end_time";
	public static final String COLUMN_SPEED_AVG 	= "speed_avg";
	public static final String COLUMN_MAX_SPEED 	= "max_speed";
	public static final String COLUMN_ROAD_TIME 	= "road_time";
	public static final String COLUMN_WAIT_TIME 	= "wait_time";
	public static final String COLUMN_ALL_TIME 		= "all_time";
	public static final String COLUMN_DISTANCE 		= "distance";
	/**
	 * Cost and distance columns are real, so whole amounts are read back with a fractional part,
	 * for example 120 as 120.0. Nothing in the schema ties the cost column to the sum of the part
	 * columns.
	 */
	public static final String COLUMN_COST 			= "cost";
	public static final String COLUMN_START_COST 	= "start_cost";
	public static final String COLUMN_ADD_COST 		= "add_cost";
	public static final String COLUMN_ADD_BTN_COST 	= "add_btn_cost";
	public static final String COLUMN_BACK_COST 	= "back_cost";
	public static final String COLUMN_WAIT_COST 	= "wait_cost";
	public static final String COLUMN_ROAD_COST 	= "road_cost";
	public static final String COLUMN_TARIF_ID 		= "tarif_id";
	public static final String COLUMN_TARIF_COST_ID	= "tarif_cost_id";
	public static final String COLUMN_GEOMETRY 		= "geometry";
	public static final String COLUMN_COUNTER 		= "counter";
	public static final String COLUMN_SENDED 		= "sended";
	public static final String COLUMN_COST_TAX 		= "cost_tax";
	public static final String COLUMN_COST_BN 		= "cost_bn";
	public static final String COLUMN_COST_ACTION 	= "cost_action";
	public static final String COLUMN_DISTANCE_GOROD 	= "distance_gorod";
	public static final String COLUMN_DISTANCE_ZAGOROD 	= "distance_zagorod";
	public static final String COLUMN_ZONES_COST	= "zones_cost";

	public DBHelperTrack(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		VarApplication.log("--- onCreate database track ---");

		// The create order differs from the constant order: sended comes before counter, and
		// cost_tax through zones_cost come last. This matters for any reader that takes cursor
		// columns by index instead of by getColumnIndex.
		String sql =  "create table " + TABLE + " (" + 
					COLUMN_ID + " integer primary key autoincrement, " + 
					COLUMN_SYSTEM_TRACK_ID + " text, " +
					COLUMN_TRACK_STATUS + " integer, " + 
					COLUMN_ORDER_ID + " integer, " + 
					COLUMN_CAR_ID + " integer, " +
					COLUMN_DRIVER_ID + " integer, " + 
					COLUMN_ORDER_STATUS + " integer, " + 
					COLUMN_START_TIME + " integer, " + 
					COLUMN_END_TIME + " integer, " +
					COLUMN_SPEED_AVG + " integer, " + 
					COLUMN_MAX_SPEED + " integer, " + 
					COLUMN_ROAD_TIME + " integer, " + 
					COLUMN_WAIT_TIME + " integer, " +
					COLUMN_ALL_TIME + " integer, " + 
					COLUMN_DISTANCE + " real, " + 
					COLUMN_COST + " real, " + 
					COLUMN_START_COST + " real, " + 
					COLUMN_ADD_COST + " real, " +
					COLUMN_ADD_BTN_COST + " real, " +
					COLUMN_BACK_COST + " real, " + 
					COLUMN_WAIT_COST + " real, " + 
					COLUMN_ROAD_COST + " real, " +
					COLUMN_TARIF_ID + " integer, " + 
					COLUMN_TARIF_COST_ID + " integer, " + 
					COLUMN_GEOMETRY + " text, " +
					COLUMN_SENDED + " integer," +
					COLUMN_COUNTER + " integer," +
					COLUMN_COST_TAX + " real, " +
					COLUMN_COST_BN + " real, " +
					COLUMN_COST_ACTION + " real, " +
					COLUMN_DISTANCE_GOROD + " real, " +
					COLUMN_DISTANCE_ZAGOROD + " real, " +
					COLUMN_ZONES_COST + " real " +
					")";
		
		db.execSQL(sql);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		Log.w(DBHelperTrack.class.getName(),
				"Upgrading database from version " + oldVersion + " to " + newVersion
						+ ", which will destroy all old data");
		// Dropping first lets onCreate rebuild the table with all the columns of the current
		// version.
		db.execSQL("DROP TABLE IF EXISTS " + TABLE);
		onCreate(db);
	}

}
