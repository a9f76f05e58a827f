/*
 * Stores plain text messages in the "list" table, one msg value per row alongside its _id. open()
 * must run before createMsg, deleteAll or getAllMsgs, and each row read is turned into an
 * ObjectMsg by cursorToMsg, which reads _id and msg by position.
 */
package elletra.taxidriver.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import elletra.taxidriver.objects.ObjectMsg;

import java.util.ArrayList;
import java.util.List;

public class DataSourceList {
    // Database fields
    private SQLiteDatabase database;
    private DBHelperList dbHelper;
    /**
     * cursorToMsg reads index 0 as _id and index 1 as msg, so this order must stay.
     */
    private String[] allColumns = {
            "_id",
            "msg"};


    public DataSourceList(Context context) {
        dbHelper = new DBHelperList(context);
    }

    public void open() throws SQLException {
        database = dbHelper.getWritableDatabase();
    }

    public void close() {
        dbHelper.close();
    }

    /**
     * The text argument is stored in the msg column. The row is read back so the result has
     * its new _id.
     */
    public ObjectMsg createMsg(String text) {
        ContentValues values = new ContentValues();
        values.put("msg", text);
        long insertId = database.insert("list", null,
                values);
        Cursor cursor = database.query("list",
                allColumns, "_id = " + insertId, null,
                null, null, null);
        cursor.moveToFirst();
        ObjectMsg msg = cursorToMsg(cursor);
        cursor.close();
        return msg;
    }

    /**
     * Any exception from execSQL is only printed, so a caller cannot tell whether the rows were
     * removed.
     */
    public void deleteAll() { //Удаляем все сообщения
        Log.i("DB_TARIF", "DELETE ALL MESSAGES");
        try{
            database.execSQL("DELETE FROM list");
        }catch(Exception e){
            e.printStackTrace();
        }

    }

    /**
     * There is no ORDER BY, so rows come back in whatever order SQLite returns them. The list is
     * empty when the table is empty.
     */
    public List<ObjectMsg> getAllMsgs() {
        List<ObjectMsg> objects = new ArrayList<ObjectMsg>();

        Cursor cursor = database.query("list",
                allColumns, null, null, null, null, null);

        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            ObjectMsg obj = cursorToMsg(cursor);
            objects.add(obj);
            cursor.moveToNext();
        }
        // Make sure to close the cursor
        cursor.close();
        return objects;
    }

    /**
     * The cursor must already be on a row; this method does not move it.
     */
    private ObjectMsg cursorToMsg(Cursor cursor) {
        ObjectMsg msg = new ObjectMsg();
        msg.setId(cursor.getLong(0));
        msg.setMsg(cursor.getString(1));
        return msg;
    }
}
