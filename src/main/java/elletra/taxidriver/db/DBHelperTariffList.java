/*
 * Creates the tarif_list table in tarif_list.db. Each row is one tariff with name, freekm,
 * freewaittime, kmcost, minSpeed, posadkacost, waittimecost, tid, gid, zagorod, def, city_id,
 * type_id and position. Its cost columns match those of the tarif table in DBHelperTariffCost but
 * are declared real rather than double. SQLite maps both to REAL affinity, so the values are
 * stored alike. onUpgrade drops and rebuilds the table whenever DATABASE_VERSION rises above the
 * stored version.
 */
package elletra.taxidriver.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class DBHelperTariffList extends SQLiteOpenHelper {

	static final String LOG_TAG = "DB_TARIF_LIST";

	private static final int DATABASE_VERSION = 13;
	private static final String DATABASE_NAME = "tarif_list.db";
	
	public static final String TABLE = "tarif_list";
	
	public static final String COLUMN_ID = "_id";
	public static final String COLUMN_NAME = "name";
	public static final String COLUMN_FREEKM = "freekm";
	public static final String COLUMN_FREEWAITTIME = "freewaittime";
	public static final String COLUMN_KMCOST = "kmcost";
	public static final String COLUMN_MIN_SPEED = "minSpeed";
	public static final String COLUMN_POSADKA_COST = "posadkacost";
	public static final String COLUMN_WAIT_TIME_COST = "waittimecost";
	public static final String COLUMN_TID = "tid";
	public static final String COLUMN_GID = "gid";
	public static final String COLUMN_ZAGOROD = "zagorod";
	/**
	 * The SQL name is def, and raw queries must use it rather than default, which is an SQL
	 * keyword and cannot be a bare column name.
	 */
	public static final String COLUMN_DEFAULT = "def";
	public static final String COLUMN_CITY_ID = "city_id";
	public static final String COLUMN_TYPE_ID = "type_id";
	public static final String COLUMN_POSITION = "position";

	
	public DBHelperTariffList(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		Log.i(LOG_TAG, "--- onCreate database tarif_list ---");

		// No constraint stops several rows from having def set, or none at all. Code that picks
		// the default tariff must handle zero or many matches.
		String sql =  "create table " + TABLE + " (" + 
					COLUMN_ID + " integer primary key autoincrement," +
					COLUMN_NAME + " text," +
					COLUMN_FREEKM + " real," + 
					COLUMN_FREEWAITTIME + " integer," + 
					COLUMN_KMCOST + " real," +
					COLUMN_MIN_SPEED + " integer," + 
					COLUMN_POSADKA_COST + " real," + 
					COLUMN_WAIT_TIME_COST + " real," + 
					COLUMN_TID + " integer," +
					COLUMN_GID + " integer," + 
					COLUMN_ZAGOROD + " integer," + 
					COLUMN_DEFAULT + " integer," + 
					COLUMN_CITY_ID + " integer," + 
					COLUMN_TYPE_ID + " integer," + 
					COLUMN_POSITION + " integer" + 
					");";
		
		db.execSQL(sql);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		Log.w(DBHelperTariffList.class.getName(),
				"Upgrading database from version " + oldVersion + " to " + newVersion
						+ ", which will destroy all old data");
		// Drop first so that the create statement in onCreate runs on a clean database.
		db.execSQL("DROP TABLE IF EXISTS " + TABLE);
		onCreate(db);
	}

}
