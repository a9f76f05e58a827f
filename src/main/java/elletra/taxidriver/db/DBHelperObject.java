/*
 * Stores objects as JSON text in objects.db, each row with an external object_id, a _list text
 * value and a changedate. SQLiteOpenHelper creates the table on first open. When DATABASE_VERSION
 * is raised, onUpgrade drops and recreates the table, so every cached object is lost.
 */
package elletra.taxidriver.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import elletra.taxidriver.main.VarApplication;

public class DBHelperObject extends SQLiteOpenHelper {

	private static final int DATABASE_VERSION		= 2;
	private static final String DATABASE_NAME		= "objects.db";
	
	public static final String TABLE 				= "objects";
	
	public static final String COLUMN_ID 			= "_id";
	
	/**
	 * object_id is separate from the local autoincrement _id and holds whatever id the caller
	 * supplies. It has no uniqueness constraint, so the same object_id can appear in several rows.
	 */
	public static final String COLUMN_OBJECT_ID 	= "object_id";
	public static final String COLUMN_LIST 			= "_list";
	public static final String COLUMN_JSON			= "_json";
	public static final String COLUMN_DATE 			= "changedate";


	public DBHelperObject(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		
		VarApplication.log("--- onCreate database objects ---");

		String sql =  "create table " + TABLE + " (" + 
					COLUMN_ID + " integer primary key autoincrement, " + 
					COLUMN_OBJECT_ID + " integer, " + 
					COLUMN_LIST + " text, " + 
					COLUMN_JSON + " text, " + 
					COLUMN_DATE + " text" +
					");";
		
		db.execSQL(sql);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		Log.w(DBHelperObject.class.getName(),
				"Upgrading database from version " + oldVersion + " to " + newVersion
						+ ", which will destroy all old data");
		// Drop before onCreate so the create statement does not fail on an existing objects table.
		db.execSQL("DROP TABLE IF EXISTS " + TABLE);
		onCreate(db);
	}

}
