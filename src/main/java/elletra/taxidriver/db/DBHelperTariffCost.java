/*
 * Creates the tarif table in tarif.db. Each row holds one tariff cost setting: tariff_id, freekm,
 * freewaittime, kmcost, minSpeed, posadkacost, waittimecost, park_id, waittimeout and def.
 * Creation and upgrade messages go through VarApplication.log_tar rather than Log. tarif.db,
 * tarif_add.db and tarif_list.db all carry version 13, but each file stores its own version, so
 * bumping one rebuilds only that file.
 */
package elletra.taxidriver.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import elletra.taxidriver.main.VarApplication;

/**
 * Package-private, so only code in elletra.taxidriver.db can reach tarif.db through it.
 */
class DBHelperTariffCost extends SQLiteOpenHelper {

	static final String LOG_TAG = "DB_TARIF";

	private static final int DATABASE_VERSION = 13;
	private static final String DATABASE_NAME = "tarif.db";
	
	public static final String TABLE = "tarif";
	
	public static final String COLUMN_ID = "_id";
	public static final String COLUMN_TARIFF_ID = "tariff_id";
	public static final String COLUMN_FREEKM = "freekm";
	public static final String COLUMN_FREEWAITTIME = "freewaittime";
	public static final String COLUMN_KMCOST = "kmcost";
	public static final String COLUMN_MIN_SPEED = "minSpeed";
	public static final String COLUMN_POSADKA_COST = "posadkacost";
	public static final String COLUMN_WAIT_TIME_COST = "waittimecost";
	public static final String COLUMN_PARK_ID = "park_id";
	public static final String COLUMN_WAIT_TIMEOUT = "waittimeout";
	public static final String COLUMN_DEF = "def";

	
	public DBHelperTariffCost(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		VarApplication.log_tar("--- onCreate database tarif ---");
		
		// The double columns get REAL affinity in SQLite, so a whole value such as 5 is read back
		// as 5.0. The integer columns keep whole numbers for times, speed and ids.
		String sql =  "create table " + TABLE + " (" + 
					COLUMN_ID + " integer primary key autoincrement," +
					COLUMN_TARIFF_ID + " integer," +
					COLUMN_FREEKM + " double," + 
					COLUMN_FREEWAITTIME + " integer," + 
					COLUMN_KMCOST + " double," +
					COLUMN_MIN_SPEED + " integer," + 
					COLUMN_POSADKA_COST + " double," + 
					COLUMN_WAIT_TIME_COST + " double," + 
					COLUMN_PARK_ID + " integer," +
					COLUMN_WAIT_TIMEOUT + " integer," +
					COLUMN_DEF + " integer" + 
					");";
		
		db.execSQL(sql);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		VarApplication.log_tar("Upgrading database from version " + oldVersion + " to " + newVersion
				+ ", which will destroy all old data");
		// The table is dropped first so that onCreate can rebuild it. Any stored cost settings
		// must be loaded again afterwards.
		db.execSQL("DROP TABLE IF EXISTS " + TABLE);
		onCreate(db);
	}

}
