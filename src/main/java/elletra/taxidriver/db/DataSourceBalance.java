/*
 * Stores balance movements in the SQLite "balance" table. Each entry keeps an order id, a car id,
 * the amounts added and taken, the balance before and after, a time and a comment, all passed
 * through as given. open() must run first to set the shared database field, and every read maps a
 * row through cursorToBalance by column position. Entries are added one at a time with their own
 * id, listed with the highest id first, fetched singly by id, or deleted singly or all at once.
 */
package elletra.taxidriver.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import elletra.taxidriver.objects.ObjectBalance;

import java.util.ArrayList;
import java.util.List;

public class DataSourceBalance {

    private SQLiteDatabase database;
    private DBHelperBalance dbHelper;
    /**
     * Order matters: cursorToBalance reads these by position, 0 = _id through 8 = comment.
     */
    private String[] allColumns = {
            "_id",
            "order_id",
            "car_id",

            "_plus",
            "_minus",
            "_before",

            "_after",
            "_datetime",
            "comment",
    };

    public DataSourceBalance(Context context) {
        dbHelper = new DBHelperBalance(context);
    }

    public void open() throws SQLException {
        database = dbHelper.getWritableDatabase();
    }

    public void close() {
        dbHelper.close();
    }

    /**
     * Inserts the entry with the caller's own _id, then reads the row back by the id insert
     * returned, so the result holds what was stored. Returns null when the insert fails (e.g. the
     * _id is taken).
     */
    public ObjectBalance createbalance(ObjectBalance entry) {

        ContentValues values = new ContentValues();
        values.put("_id", entry.getId());
        values.put("order_id", entry.getOrder_id());
        values.put("car_id", entry.getCar_id());

        values.put("_plus", entry.getPlus());
        values.put("_minus", entry.getMinus());
        values.put("_before", entry.getBefore());

        values.put("_after", entry.getAfter());
        values.put("_datetime", entry.getDatetime());
        values.put("comment", entry.getComment());

        long insertId = database.insert("balance", null, values);


        Cursor cursor = database.query("balance", allColumns, "_id = " + insertId, null, null, null, null);

        cursor.moveToFirst();
        ObjectBalance balanceitem = cursor.isAfterLast() ? null : cursorToBalance(cursor);
        cursor.close();
        return balanceitem;
    }


    /**
     * The int id is written straight into the where clause, and an id with no row deletes nothing.
     */
    public void deleteBalance(int id) {
        Log.i("DB_BALANCE", "adres deleted with id: " + id);
        database.delete("balance", "_id = " + id, null);
    }

    public void deleteAllbalance() {
        Log.i("DB_BALANCE", "DELETE ALL balanceFS");
        // Uses a raw DELETE instead of database.delete. Any exception, such as one thrown when
        // open() has not run, is printed and swallowed, so callers get no sign that it failed.
        try {
            database.execSQL("DELETE FROM balance");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }



    private ObjectBalance cursorToBalance(Cursor cursor) {
        ObjectBalance balanceItem = new ObjectBalance();
        
        balanceItem.setId(cursor.getLong(0));
        balanceItem.setOrder_id(cursor.getString(1));
        balanceItem.setCar_id(cursor.getString(2));

        balanceItem.setPlus(cursor.getString(3));
        balanceItem.setMinus(cursor.getString(4));
        balanceItem.setBefore(cursor.getString(5));

        balanceItem.setAfter(cursor.getString(6));
        balanceItem.setDatetime(cursor.getString(7));
        balanceItem.setComment(cursor.getString(8));

        return balanceItem;
    }


    public List<ObjectBalance> getAllbalance() {
        List<ObjectBalance> balanceArrayList = new ArrayList<ObjectBalance>();

        // Sorted by _id descending, so entries with larger ids come first. The whole table is
        // loaded into the list, with no paging.
        Cursor cursor = database.query("balance", allColumns,
                null, null, null, null, "_id DESC");

        cursor.moveToFirst();

        while (!cursor.isAfterLast()) {
            ObjectBalance balanceitem = cursorToBalance(cursor);
            balanceArrayList.add(balanceitem);
            cursor.moveToNext();
        }
        // make sure to close the cursor
        cursor.close();
        return balanceArrayList;
    }

    public ObjectBalance getbalance(String id) {

        Cursor cursor = database.query("balance", allColumns,
                "_id=?", new String[]{id}, null, null, null);
        cursor.moveToFirst();


        ObjectBalance balanceItem = null;
        // The loop keeps the last row it reads, so if several rows share the id the last one wins;
        // no match leaves null.
        while (!cursor.isAfterLast()) {
            balanceItem = cursorToBalance(cursor);
            cursor.moveToNext();
        }
        cursor.close();
        return balanceItem;
    }

}
