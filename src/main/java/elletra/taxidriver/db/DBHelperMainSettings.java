/*
 * Keeps a key/value settings table in mainsettings.db with _id, _key and value text columns. There
 * are no column constants, so callers must spell _key and value literally. The schema puts no
 * unique constraint on _key, so inserting the same key twice leaves two rows, and a lookup must
 * decide which one wins.
 */
package elletra.taxidriver.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class DBHelperMainSettings extends SQLiteOpenHelper {

	static final String LOG_TAG = "Elletra";

	private static final int DATABASE_VERSION		= 1;
	private static final String DATABASE_NAME		= "mainsettings.db";
	
	public static final String TABLE 				= "mainsettings";
	
	public DBHelperMainSettings(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		Log.i(LOG_TAG, "--- onCreate database mainsettings ---");

		String sql =  "create table " + TABLE + " (" + 
					"_id integer primary key autoincrement, " + 
					"_key text, " + 
					"value text);";
		
		db.execSQL(sql);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		Log.w(DBHelperMainSettings.class.getName(),
				"Upgrading database from version " + oldVersion + " to " + newVersion
						+ ", which will destroy all old data");
		db.execSQL("DROP TABLE IF EXISTS " + TABLE);
		onCreate(db);
	}

}
