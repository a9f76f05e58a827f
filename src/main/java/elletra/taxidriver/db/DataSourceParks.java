/*
 * Keeps the parks table of a local SQLite database. Rows are written one at a time from
 * ObjectPark, removed all at once, and read back as a list or one by server park_id. open must be
 * called before any other method, because database stays null until then. cursorToPark maps each
 * row back by column position.
 */
package elletra.taxidriver.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import elletra.taxidriver.objects.ObjectPark;

import java.util.ArrayList;

public class DataSourceParks {

    private SQLiteDatabase database;
    private DBHelperParks dbHelper;
    // Order must match the indices in cursorToPark.
    private String[] allColumns = { "_id", "park_id", "name", "counter", "stock", "flag", "position", "gpscheck", "area_sektor", "city_id", "color" };

    /**
     * Only creates the helper; the database itself is opened by open.
     */
    public DataSourceParks(Context context) {
        dbHelper = new DBHelperParks(context);
    }

    public void open() throws SQLException {
        // Opens the database for reading and writing, and throws if it cannot be opened.
        database = dbHelper.getWritableDatabase();
    }

    public void createPark(ObjectPark park) {
        ContentValues values = new ContentValues();
        values.put("park_id", park.getPark_id());
        values.put("name", park.getName());
        values.put("counter", park.getCounter());
        values.put("stock", park.getStock());
        values.put("flag", park.getFlag());
        values.put("position", park.getPosition());
        values.put("gpscheck", park.getGpscheck());
        values.put("area_sektor", park.getArea());
        values.put("city_id", park.getCity_id());
        values.put("color", park.getColor());
        // Each call adds a new row, and the row id that insert returns is not used.
        database.insert("parks", null, values);
    }

    public void deleteParks() {
        // The null where clause removes every row.
        database.delete("parks", null, null);
    }

    public ArrayList<ObjectPark> getAllParks() {
        ArrayList<ObjectPark> parks = new ArrayList<ObjectPark>();
        // Rows come back sorted by position, ascending.
        Cursor cursor = database.query("parks", allColumns, null, null, null, null, "position");
        // On an empty table, isAfterLast is already true, so the list stays empty.
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            parks.add(cursorToPark(cursor));
            cursor.moveToNext();
        }
        cursor.close();
        return parks;
    }

    /**
     * Looked up by the server's park_id; null when none matches.
     */
    public ObjectPark getPark(String park_id) {
        ObjectPark park = null;
        // park_id is bound as a string argument; with several matches, only the first row is
        // returned.
        Cursor cursor = database.query("parks", allColumns, "park_id=?", new String[]{park_id}, null, null, null);
        if (cursor.moveToFirst()) {
            park = cursorToPark(cursor);
        }
        cursor.close();
        return park;
    }

    private ObjectPark cursorToPark(Cursor cursor) {
        ObjectPark park = new ObjectPark();
        // Indices follow allColumns: 0 is the local _id and 1 the server park_id.
        park.setId(cursor.getLong(0));
        park.setPark_id(cursor.getInt(1));
        park.setName(cursor.getString(2));
        park.setCounter(cursor.getInt(3));
        park.setStock(cursor.getString(4));
        park.setFlag(cursor.getInt(5));
        park.setPosition(cursor.getInt(6));
        park.setGpscheck(cursor.getInt(7));
        park.setArea(cursor.getString(8));
        park.setCity_id(cursor.getInt(9));
        park.setColor(cursor.getString(10));
        return park;
    }
}
