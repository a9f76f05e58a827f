/*
 * Stores and reads taxi zones in the local SQLite table "zones", converting between table rows and
 * ObjectZone objects. The helper supplies the database, and open() must run before any other
 * method because the database field stays null until then. Every query reads the columns listed in
 * allColumns, and cursorToZone turns each row back into an object by column position. Results are
 * ordered by the position column, and close() releases the helper's connection.
 */
package elletra.taxidriver.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import elletra.taxidriver.objects.ObjectZone;

import java.util.ArrayList;

public class DataSourceZones {


    // Database fields
    private SQLiteDatabase database;
    private DBHelperZones dbHelper;
    /**
     * cursorToZone reads these columns by index 0 to 12, so any change to this order or length
     * must be made there as well.
     */
    private String[] allColumns = { "_id", "park_id", "owner_id", "name", "counter", "stock", "flag", "position", "gpscheck", "area_sektor", "city_id", "add_summ", "color" };

    public DataSourceZones(Context context) {
        dbHelper = new DBHelperZones(context);
    }

    public void open() throws SQLException {
        database = dbHelper.getWritableDatabase();
    }

    public void close() {
        dbHelper.close();
    }

    /**
     * Writes every field except the id, so SQLite assigns the new _id. It then reads the row back,
     * so the returned object carries that generated id instead of the caller's object.
     */
    public ObjectZone createZone(ObjectZone newZone) {
        ContentValues values = new ContentValues();
        values.put("park_id", newZone.getPark_id());
        values.put("owner_id", newZone.getOwner_id());
        values.put("name", newZone.getName());
        values.put("counter", newZone.getCounter());
        values.put("stock", newZone.getStock());
        values.put("flag", newZone.getFlag());
        values.put("position", newZone.getPosition());
        values.put("gpscheck", newZone.getGpscheck());
        values.put("area_sektor", newZone.getArea());
        values.put("city_id", newZone.getCity_id());
        values.put("add_summ", newZone.getAdd_summ());
        values.put("color", newZone.getColor());

        long insertId = database.insert("zones", null, values);
        Cursor cursor = database.query("zones", allColumns,
                "_id = " + insertId, null, null, null, null);
        cursor.moveToFirst();
        ObjectZone zone = cursorToZone(cursor);
        cursor.close();
        return zone;
    }

    /**
     * With a null where clause, every row in the table is removed, not just one city or owner.
     */
    public void deleteZones() {
        Log.i("DB_ZONES", "Parks deleted");
        database.delete("zones", null, null);
    }

    /**
     * Overwrites all stored fields of the row whose _id equals zone.getId(); this method never
     * inserts a row.
     */
    public void updateZone(ObjectZone zone) {

        ContentValues args = new ContentValues();
        String id = String.valueOf(zone.getId());
        args.put("park_id", zone.getPark_id());
        args.put("owner_id", zone.getOwner_id());
        args.put("name", zone.getName());
        args.put("counter", zone.getCounter());
        args.put("stock", zone.getStock());
        args.put("flag", zone.getFlag());
        args.put("position", zone.getPosition());
        args.put("gpscheck", zone.getGpscheck());
        args.put("area_sektor", zone.getArea());
        args.put("city_id", zone.getCity_id());
        args.put("add_summ", zone.getAdd_summ());
        args.put("color", zone.getColor());

        String selection = "_id=?";
        String arg[] = { id };

        // update returns the number of rows changed, so 0 means no row had that _id and nothing
        // was written.
        int cnt = database.update("zones", args, selection, arg);
        if (cnt == 0){
            Log.i("DB_ZONES", "PARK_ID = " + id + " Update ERROR");
        } else {
            Log.i("DB_ZONES", "PARK_ID = " + id + " Update OK");
        }
    }

    public ArrayList<ObjectZone> getAllZones() {
        ArrayList<ObjectZone> zones = new ArrayList<ObjectZone>();

        // Only rows whose owner_id is 0 are returned, giving the same result as
        // getZonesSectors(0).
        Cursor cursor = database.query("zones", allColumns, "owner_id=0", null, null, null, "position");

        // On an empty result the cursor is already after the last row once moveToFirst runs, so
        // the loop is skipped and an empty list is returned.
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            ObjectZone zone = cursorToZone(cursor);
            zones.add(zone);
            cursor.moveToNext();
        }
        // Не забываем закрыть курсор
        cursor.close();
        return zones;
    }

    /**
     * If several rows share the park_id, the loop keeps overwriting zone, so the last row wins; if
     * none match, null is returned.
     */
    public ObjectZone getZone(String park_id){
        ObjectZone zone = null;

        // park_id is passed as a bound argument, while the other filters in this class join
        // numbers into the SQL text.
        Cursor cursor = database.query("zones", allColumns, "park_id=?", new String[]{park_id}, null, null, null);
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            zone = cursorToZone(cursor);
            cursor.moveToNext();
        }

        cursor.close();
        return zone;
    }
    /**
     * Reads the row at the cursor's current position and does not move the cursor. Callers must
     * position it on a valid row first.
     */
    private ObjectZone cursorToZone(Cursor cursor) {
        ObjectZone zone = new ObjectZone();
        zone.setId(cursor.getLong(0));
        zone.setPark_id(cursor.getInt(1));
        zone.setOwner_id(cursor.getInt(2));
        zone.setName(cursor.getString(3));
        zone.setCounter(cursor.getInt(4));
        zone.setStock(cursor.getString(5));
        zone.setFlag(cursor.getInt(6));
        zone.setPosition(cursor.getInt(7));
        zone.setGpscheck(cursor.getInt(8));
        zone.setArea(cursor.getString(9));
        zone.setCity_id(cursor.getInt(10));
        zone.setAdd_summ(cursor.getString(11));
        zone.setColor(cursor.getString(12));
        return zone;
    }

    /**
     * Returns every row whose owner_id equals the argument, in position order, or an empty list if
     * none match.
     */
    public ArrayList<ObjectZone> getZonesSectors(int owner_id){
        ArrayList<ObjectZone> zones = new ArrayList<ObjectZone>();

        Cursor cursor = database.query("zones", allColumns, "owner_id="+owner_id, null, null, null, "position");

        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            ObjectZone zone = cursorToZone(cursor);
            zones.add(zone);
            cursor.moveToNext();
        }
        // Не забываем закрыть курсор
        cursor.close();
        return zones;
    }
    /**
     * Same loop as getZonesSectors, but it filters on city_id, so it returns zones of every owner
     * in that city.
     */
    public ArrayList<ObjectZone> getCityZones(int city_id){
        ArrayList<ObjectZone> zones = new ArrayList<ObjectZone>();

        Cursor cursor = database.query("zones", allColumns, "city_id="+city_id, null, null, null, "position");

        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            ObjectZone zone = cursorToZone(cursor);
            zones.add(zone);
            cursor.moveToNext();
        }
        // Не забываем закрыть курсор
        cursor.close();
        return zones;
    }
}
