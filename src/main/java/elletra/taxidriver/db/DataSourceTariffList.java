/*
 * Stores the tariff list in tarif_list, one row per ObjectTarif holding its name, prices and free
 * allowances. Rows are inserted one at a time, cleared together, and read back as a whole list or
 * by id. open must be called first, because database is null until then.
 */
package elletra.taxidriver.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import elletra.taxidriver.objects.ObjectTarif;

import java.util.ArrayList;

public class DataSourceTariffList {

    private SQLiteDatabase database;
    private DBHelperTariffList dbHelper;
    // _id holds the server's tariff id. Order must match the indices in cursorToTarif.
    private String[] allColumns = { "_id", "name", "freekm", "freewaittime", "kmcost", "posadkacost", "waittimecost" };

    public DataSourceTariffList(Context context) {
        dbHelper = new DBHelperTariffList(context);
    }

    public void open() throws SQLException {
        database = dbHelper.getWritableDatabase();
    }

    public void createTarif(ObjectTarif tarif) {
        ContentValues values = new ContentValues();
        values.put("_id", tarif.getId());
        values.put("name", tarif.getName());
        values.put("freekm", tarif.getFree_km());
        values.put("freewaittime", tarif.getFree_wait_time());
        values.put("kmcost", tarif.getKm_cost());
        values.put("posadkacost", tarif.getPosadka_cost());
        values.put("waittimecost", tarif.getWait_time_cost());
        // The row id returned by insert is not checked.
        database.insert("tarif_list", null, values);
    }

    public void deleteAllTarifs() {
        // Clears all tariffs at once.
        database.delete("tarif_list", null, null);
    }

    public ArrayList<ObjectTarif> getAllTarif() {
        ArrayList<ObjectTarif> tarifs = new ArrayList<ObjectTarif>();
        // There is no ORDER BY, so rows come in SQLite's own order.
        Cursor cursor = database.query("tarif_list", allColumns, null, null, null, null, null);
        // An empty table gives an empty list, because isAfterLast is true right after moveToFirst.
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            tarifs.add(cursorToTarif(cursor));
            cursor.moveToNext();
        }
        cursor.close();
        return tarifs;
    }

    /**
     * Null when no tariff has that id.
     */
    public ObjectTarif getTarif(int id) {
        ObjectTarif tarif = null;
        // The int id is bound as text, and only the first matching row is read.
        Cursor cursor = database.query("tarif_list", allColumns, "_id=?", new String[]{String.valueOf(id)}, null, null, null);
        if (cursor.moveToFirst()) {
            tarif = cursorToTarif(cursor);
        }
        cursor.close();
        return tarif;
    }

    private ObjectTarif cursorToTarif(Cursor cursor) {
        ObjectTarif tarif = new ObjectTarif();
        // Reads by position in allColumns order: the id as a long, prices and free km as doubles,
        // free wait time as an int.
        tarif.setId(cursor.getLong(0));
        tarif.setName(cursor.getString(1));
        tarif.setFree_km(cursor.getDouble(2));
        tarif.setFree_wait_time(cursor.getInt(3));
        tarif.setKm_cost(cursor.getDouble(4));
        tarif.setPosadka_cost(cursor.getDouble(5));
        tarif.setWait_time_cost(cursor.getDouble(6));
        return tarif;
    }
}
