/*
 * Stores time-bound tariff additions in the tarif_add table. Rows are inserted one per
 * ObjectTarifAdd, cleared all together, and read back as a full list in SQLite's own order with no
 * sorting. open must run first, because database is null until then.
 */
package elletra.taxidriver.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import elletra.taxidriver.objects.ObjectTarifAdd;

import java.util.ArrayList;

public class DataSourceTariffAdd {

    private SQLiteDatabase database;
    private DBHelperTariffAdd dbHelper;
    // Order must match the indices in cursorToAdd.
    private String[] allColumns = { "_name", "tarif_id", "start_time", "end_time", "cost", "percent" };

    public DataSourceTariffAdd(Context context) {
        dbHelper = new DBHelperTariffAdd(context);
    }

    /**
     * Must run before any other call.
     */
    public void open() throws SQLException {
        database = dbHelper.getWritableDatabase();
    }

    /**
     * start_time and end_time are stored as the strings given, unparsed.
     */
    public void createAddTarif(ObjectTarifAdd add) {
        ContentValues values = new ContentValues();
        values.put("_name", add.getName());
        values.put("tarif_id", add.getTariff_id());
        values.put("start_time", add.getStart_time());
        values.put("end_time", add.getEnd_time());
        values.put("cost", add.getCost());
        values.put("percent", add.getPercent());
        database.insert("tarif_add", null, values);
    }

    public void deleteAllAddTarifs() {
        // Deletes every row; nothing filters by tarif_id.
        database.delete("tarif_add", null, null);
    }

    public ArrayList<ObjectTarifAdd> getAllAddTarif() {
        ArrayList<ObjectTarifAdd> adds = new ArrayList<ObjectTarifAdd>();
        Cursor cursor = database.query("tarif_add", allColumns, null, null, null, null, null);
        // An empty table yields an empty list, because isAfterLast is true at once.
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            adds.add(cursorToAdd(cursor));
            cursor.moveToNext();
        }
        cursor.close();
        return adds;
    }

    /**
     * Reads columns by position in allColumns order: cost as a double, percent as an int.
     */
    private ObjectTarifAdd cursorToAdd(Cursor cursor) {
        ObjectTarifAdd add = new ObjectTarifAdd();
        add.setName(cursor.getString(0));
        add.setTariff_id(cursor.getInt(1));
        add.setStart_time(cursor.getString(2));
        add.setEnd_time(cursor.getString(3));
        add.setCost(cursor.getDouble(4));
        add.setPercent(cursor.getInt(5));
        return add;
    }
}
