/*
 * Stores tariff prices in the tarif table, each row tied to a tariff and a park and keyed by the
 * server's cost id in _id. NetworkDCC's tarifs_get clears the table and inserts each cost. Readers
 * get all costs of one tariff, or a single cost by its id. open must run first, because database
 * is null until then.
 */
package elletra.taxidriver.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import elletra.taxidriver.objects.ObjectTarifCost;

import java.util.ArrayList;

public class DataSourceTariffCost {

    private SQLiteDatabase database;
    private DBHelperTariffCost dbHelper;
    // _id holds the server's cost row id. Order must match the indices in cursorToCost.
    private String[] allColumns = { "_id", "tariff_id", "freekm", "freewaittime", "kmcost", "minSpeed", "posadkacost", "waittimecost", "park_id", "waittimeout", "def" };

    public DataSourceTariffCost(Context context) {
        dbHelper = new DBHelperTariffCost(context);
    }

    /**
     * Opens for reading and writing; call this before any other method.
     */
    public void open() throws SQLException {
        database = dbHelper.getWritableDatabase();
    }

    public void createTarifCost(ObjectTarifCost cost) {
        ContentValues values = new ContentValues();
        // The server id is written into _id explicitly, so getTarif can find a row by that id.
        values.put("_id", cost.getId());
        values.put("tariff_id", cost.getTariff_id());
        values.put("freekm", cost.getFree_km());
        values.put("freewaittime", cost.getFree_wait_time());
        values.put("kmcost", cost.getKm_cost());
        values.put("minSpeed", cost.getMin_speed());
        values.put("posadkacost", cost.getPosadka_cost());
        values.put("waittimecost", cost.getWait_time_cost());
        // park_id ties this price row to one park.
        values.put("park_id", cost.getPark_id());
        values.put("waittimeout", cost.getWait_timeout());
        values.put("def", cost.getDef());
        // One insert per call; the row id that insert returns is discarded.
        database.insert("tarif", null, values);
    }

    public void deleteAllTarifs() {
        // Removes the rows of every tariff at once.
        database.delete("tarif", null, null);
    }

    public ArrayList<ObjectTarifCost> getAllCostByTarif(int tariff_id) {
        ArrayList<ObjectTarifCost> costs = new ArrayList<ObjectTarifCost>();
        // The int id is bound as text, so tariff_id 5 selects the rows where tariff_id=5, in no
        // set order.
        Cursor cursor = database.query("tarif", allColumns, "tariff_id=?", new String[]{String.valueOf(tariff_id)}, null, null, null);
        // With no match, the loop never runs and an empty list is returned.
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            costs.add(cursorToCost(cursor));
            cursor.moveToNext();
        }
        cursor.close();
        return costs;
    }

    /**
     * Looked up by the cost row's own id; null when none matches.
     */
    public ObjectTarifCost getTarif(String id) {
        ObjectTarifCost cost = null;
        // Only the first matching row is read.
        Cursor cursor = database.query("tarif", allColumns, "_id=?", new String[]{id}, null, null, null);
        if (cursor.moveToFirst()) {
            cost = cursorToCost(cursor);
        }
        cursor.close();
        return cost;
    }

    private ObjectTarifCost cursorToCost(Cursor cursor) {
        ObjectTarifCost cost = new ObjectTarifCost();
        // Indices follow allColumns: prices and free kilometres are read as doubles; times, speed,
        // park and def as ints.
        cost.setId(cursor.getInt(0));
        cost.setTariff_id(cursor.getInt(1));
        cost.setFree_km(cursor.getDouble(2));
        cost.setFree_wait_time(cursor.getInt(3));
        cost.setKm_cost(cursor.getDouble(4));
        cost.setMin_speed(cursor.getInt(5));
        cost.setPosadka_cost(cursor.getDouble(6));
        cost.setWait_time_cost(cursor.getDouble(7));
        cost.setPark_id(cursor.getInt(8));
        cost.setWait_timeout(cursor.getInt(9));
        cost.setDef(cursor.getInt(10));
        return cost;
    }
}
