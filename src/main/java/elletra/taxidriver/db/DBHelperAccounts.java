/*
 * Creates and versions the single accounts table in accounts.db. Each row holds one account's
 * contact, login, city, tariff, balance, server address and default-flag values. Android's
 * SQLiteOpenHelper calls onCreate the first time the file is opened, and calls onUpgrade when the
 * stored schema version is below DATABASE_VERSION. Both paths end in the same create statement, so
 * the COLUMN_ constants are the names other code must use in queries and ContentValues.
 */
package elletra.taxidriver.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class DBHelperAccounts extends SQLiteOpenHelper {

	static final String LOG_TAG = "DB_ACCOUNT";

	/**
	 * Raising this number makes the next open run onUpgrade, which drops the table, so every
	 * stored account is lost. Setting it below the installed version makes the open fail under
	 * SQLiteOpenHelper's default downgrade handling.
	 */
	private static final int DATABASE_VERSION		= 6;
	private static final String DATABASE_NAME		= "accounts.db";
	
	public static final String TABLE 				= "accounts";

	/**
	 * Named _id because Android cursor adapters look up a column with exactly that name.
	 */
	public static final String COLUMN_ID 			= "_id";
	public static final String COLUMN_TITLE 		= "title";
	public static final String COLUMN_NAME 			= "name";
	public static final String COLUMN_PHONE 		= "phone";
	public static final String COLUMN_EMAIL 		= "email";
	public static final String COLUMN_COUNTRY 		= "country";
	public static final String COLUMN_VALUTA 		= "valuta";
	public static final String COLUMN_LOGIN 		= "login";
	public static final String COLUMN_PASSWORD 		= "password";
	public static final String COLUMN_CITY 			= "city";
	public static final String COLUMN_TARIFGROUP	= "tarifgroup";
	public static final String COLUMN_TARIF 		= "tarif";

	public static final String COLUMN_BALANCE 		= "balance";
	public static final String COLUMN_RATING 		= "rating";
	public static final String COLUMN_IP 			= "ip";
	public static final String COLUMN_PORT 			= "port";
	public static final String COLUMN_LASTLOGIN 	= "lastlogin";
	public static final String COLUMN_DRIVER 		= "driver";
	public static final String COLUMN_CARID 		= "carid";
	public static final String COLUMN_DEFAULT 		= "def";
	
	
	public DBHelperAccounts(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		Log.i(LOG_TAG, "--- onCreate database accounts ---");

		// Columns are created in this order, not in the order of the constants, so country is the
		// last column of a select *. Balance and rating are text, so SQL comparisons on them are
		// by string; for example '10' sorts before '9'.
		String sql =  "create table " + TABLE + " (" + 
					COLUMN_ID + " integer primary key autoincrement, " +
					COLUMN_TITLE + " text, " + 
					COLUMN_NAME + " text, " +
					COLUMN_PHONE + " text, " + 
					COLUMN_EMAIL + " text, " + 
					COLUMN_VALUTA + " text, " + 
					COLUMN_LOGIN + " text, " + 
					COLUMN_PASSWORD + " text, " +
					COLUMN_CITY + " text, " +
					COLUMN_TARIFGROUP + " integer, " + 
					COLUMN_TARIF + " integer, " + 
					COLUMN_BALANCE + " text, " +
					COLUMN_RATING + " text, " + 
					COLUMN_IP + " text, " + 
					COLUMN_PORT + " integer, " + 
					COLUMN_LASTLOGIN + " text, " +
					COLUMN_DRIVER + " integer, " + 
					COLUMN_CARID + " integer, " + 
					COLUMN_DEFAULT + " integer, " +
					COLUMN_COUNTRY + " text" + 
					");";
		
		db.execSQL(sql);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		Log.w(DBHelperAccounts.class.getName(),
				"Upgrading database from version " + oldVersion + " to " + newVersion
						+ ", which will destroy all old data");
		// The drop must come first, or the create statement in onCreate would fail because the
		// table already exists.
		db.execSQL("DROP TABLE IF EXISTS " + TABLE);
		onCreate(db);
	}

}
