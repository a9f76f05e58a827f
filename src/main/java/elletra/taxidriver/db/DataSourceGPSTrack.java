/*
 * Persists taxi order tracks in the "track" table of the database that DBHelperTrack opens,
 * turning each ObjectGPSTrack into one row and back. A caller builds the object, calls open() so
 * the database field is set before any other method, and calls close() when finished. createTrack,
 * updateTrack, setSendedTrack and inc_counter write rows, and every read rebuilds objects through
 * cursorToGPSTrack, which reads columns by position. The sended column decides what is picked:
 * getUnsended takes rows with 0, getLastTrack rows with 2, getLastSumTrack rows with 3, and two of
 * the delete methods select rows by that column.
 */
package elletra.taxidriver.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import elletra.taxidriver.main.VarApplication;
import elletra.taxidriver.objects.ObjectGPSTrack;

import java.util.ArrayList;
import java.util.List;

public class DataSourceGPSTrack {

    // Database fields
    private SQLiteDatabase database;
    private DBHelperTrack dbHelper;
    /**
     * The order is binding: cursorToGPSTrack reads indexes 0 to 32 in exactly this sequence.
     * Adding or moving a column means changing it here, there, and in both createTrack and
     * updateTrack.
     */
    private String[] allColumns = {
            "_id",
            "system_track_id",
            "track_status",
            "order_id",
            "car_id",
            "driver_id",
            "order_status",
            "start_time",
            "end_time",
            "speed_avg",
            "max_speed",
            "road_time",
            "wait_time",
            "all_time",
            "distance",
            "cost",
            "start_cost",
            "add_cost",
            "add_btn_cost",
            "back_cost",
            "wait_cost",
            "road_cost",
            "tarif_id",
            "tarif_cost_id",
            "geometry",
            "sended",
            "counter",
            "cost_tax",
            "cost_bn",
            "cost_action",
            "distance_gorod",
            "distance_zagorod",
            "zones_cost"
    };

    /**
     * Only the helper is created here; database stays null until open() runs.
     */
    public DataSourceGPSTrack(Context context) {
        dbHelper = new DBHelperTrack(context);
    }

    /**
     * getWritableDatabase lets the helper create or upgrade the database file before the handle is
     * returned. Call it before any query or write.
     */
    public void open() throws SQLException {
        database = dbHelper.getWritableDatabase();
    }

    /**
     * The database field still refers to the closed handle afterwards, so open() must run again
     * before further use.
     */
    public void close() {
        dbHelper.close();
    }

    /**
     * Every column except _id is written, then the row is read back by the rowid returned from
     * insert so the result carries the generated _id. If insert fails it returns -1, no row
     * matches, and reading from the empty cursor throws.
     */
    public ObjectGPSTrack createTrack(ObjectGPSTrack track) {
        ContentValues values = new ContentValues();
        values.put("system_track_id", track.getSystem_track_id());
        values.put("track_status", track.getTrack_status());
        values.put("order_id", track.getOrder_id());
        values.put("car_id", track.getCar_id());
        values.put("driver_id", track.getDriver_id());
        values.put("order_status", track.getOrder_status());
        values.put("start_time", track.getStart_time());
        values.put("end_time", track.getEnd_time());
        values.put("speed_avg", track.getSpeed_avg());
        values.put("max_speed", track.getMax_speed());
        values.put("road_time", track.getRoad_time());
        values.put("wait_time", track.getWait_time());
        values.put("all_time", track.getAll_time());
        values.put("distance", track.getDistance());
        values.put("cost", track.getCost());
        values.put("start_cost", track.getStart_cost());
        values.put("add_cost", track.getAdd_cost());
        values.put("add_btn_cost", track.getAdd_btn_cost());
        values.put("back_cost", track.getBack_cost());
        values.put("wait_cost", track.getWait_cost());
        values.put("road_cost", track.getRoad_cost());
        values.put("tarif_id", track.getTarif_id());
        values.put("tarif_cost_id", track.getTarif_cost_id());
        values.put("geometry", track.getGeometry());
        values.put("sended", track.getSended());
        values.put("counter", track.getCounter());
        values.put("cost_tax", track.getCost_tax());
        // The column names differ from the getters here: cost_bn takes getBn_cost and cost_action
        // takes getAction_cost. cursorToGPSTrack follows the same pairing at indexes 28 and 29.
        values.put("cost_bn", track.getBn_cost());
        values.put("cost_action", track.getAction_cost());
        values.put("distance_gorod", track.getDistance_gorod());
        values.put("distance_zagorod", track.getDistance_zagorod());
        values.put("zones_cost", track.getZones_cost());
        long insertId = database.insert("track", null, values);

        Cursor cursor = database.query("track", allColumns, "_id = " + insertId, null, null, null, null);
        cursor.moveToFirst();
        ObjectGPSTrack newTrack = cursorToGPSTrack(cursor);
        cursor.close();
        return newTrack;
    }

    /**
     * Deletes by primary key. An id with no row deletes nothing and raises no error.
     */
    public void deleteTrack(long trackid) {
        VarApplication.log("Track deleted with id: " + trackid);
        database.delete("track", "_id = " + trackid, null);
    }

    /**
     * Removes every row whose sended is not 0. Rows still at 0, which getUnsended offers, are
     * kept, while rows at 1, 2 or 3 are all removed.
     */
    public void deleteAllTracks(){
        VarApplication.log("Tracks and points deleted");
        database.delete("track", "sended!=0", null);
    }

    /**
     * Only rows with sended=1 go, so the rows at 2 and 3 read by getLastTrack and getLastSumTrack
     * stay.
     */
    public void deleteSendedTracks(){
        VarApplication.log("Sended tracks delete");
        database.delete("track", "sended=1", null);
    }

    /**
     * The count stays 0 if the cursor has no first row.
     */
    public int count() {
        int count = 0;
        Cursor cursor = database.rawQuery("SELECT COUNT(*) FROM track", null);
        if (cursor.moveToFirst()) count = cursor.getInt(0);
        cursor.close();
        return count;
    }


    /**
     * The loop keeps the last matching row and returns null when no row has this _id.
     */
    public ObjectGPSTrack getTrack(String id) {
        ObjectGPSTrack track = null;
        Cursor cursor = database.query("track", allColumns, "_id=?", new String[]{id}, null, null, null);
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            track = cursorToGPSTrack(cursor);
            cursor.moveToNext();
        }
        // make sure to close the cursor
        cursor.close();
        return track;
    }

    /**
     * SELECT * makes cursorToGPSTrack depend on the table's own column order matching allColumns.
     * When several rows have sended=2, the last one the cursor yields wins; there is no ORDER BY.
     * The result is null when none exist.
     */
    public ObjectGPSTrack getLastTrack() {
        ObjectGPSTrack track = null;
        Cursor cursor = database.rawQuery("SELECT * FROM track WHERE sended=2", null);
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            track = cursorToGPSTrack(cursor);
            cursor.moveToNext();
        }
        // make sure to close the cursor
        cursor.close();
        return track;
    }

    /**
     * Works like getLastTrack but for sended=3, with the same last-row-wins loop and null result.
     */
    public ObjectGPSTrack getLastSumTrack() {
        ObjectGPSTrack track = null;
        Cursor cursor = database.rawQuery("SELECT * FROM track WHERE sended=3", null);
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            track = cursorToGPSTrack(cursor);
            cursor.moveToNext();
        }
        // make sure to close the cursor
        cursor.close();
        return track;
    }

    /**
     * Reads purely by index on the current cursor row, so the cursor must already be on a valid
     * row. Times and ids are read with getInt, while distances and costs are read with getFloat.
     * For example, index 25 fills sended and index 26 fills counter.
     */
    private ObjectGPSTrack cursorToGPSTrack(Cursor cursor) {
        ObjectGPSTrack gpsTrack = new ObjectGPSTrack();
        gpsTrack.setId(cursor.getInt(0));
        gpsTrack.setSystem_track_id(cursor.getString(1));
        gpsTrack.setTrack_status(cursor.getInt(2));
        gpsTrack.setOrder_id(cursor.getInt(3));
        gpsTrack.setCar_id(cursor.getInt(4));
        gpsTrack.setDriver_id(cursor.getInt(5));
        gpsTrack.setOrder_status(cursor.getInt(6));
        gpsTrack.setStart_time(cursor.getInt(7));
        gpsTrack.setEnd_time(cursor.getInt(8));
        gpsTrack.setSpeed_avg(cursor.getInt(9));
        gpsTrack.setMax_speed(cursor.getInt(10));
        gpsTrack.setRoad_time(cursor.getInt(11));
        gpsTrack.setWait_time(cursor.getInt(12));
        gpsTrack.setAll_time(cursor.getInt(13));
        gpsTrack.setDistance(cursor.getFloat(14));
        gpsTrack.setCost(cursor.getFloat(15));
        gpsTrack.setStart_cost(cursor.getFloat(16));
        gpsTrack.setAdd_cost(cursor.getFloat(17));
        gpsTrack.setAdd_btn_cost(cursor.getFloat(18));
        gpsTrack.setBack_cost(cursor.getFloat(19));
        gpsTrack.setWait_cost(cursor.getFloat(20));
        gpsTrack.setRoad_cost(cursor.getFloat(21));
        gpsTrack.setTarif_id(cursor.getInt(22));
        gpsTrack.setTarif_cost_id(cursor.getInt(23));
        gpsTrack.setGeometry(cursor.getString(24));
        gpsTrack.setSended(cursor.getInt(25));
        gpsTrack.setCounter(cursor.getInt(26));
        gpsTrack.setCost_tax(cursor.getFloat(27));
        gpsTrack.setBn_cost(cursor.getFloat(28));
        gpsTrack.setAction_cost(cursor.getFloat(29));
        gpsTrack.setDistance_gorod(cursor.getFloat(30));
        gpsTrack.setDistance_zagorod(cursor.getFloat(31));
        gpsTrack.setZones_cost(cursor.getFloat(32));
        return gpsTrack;
    }


    /**
     * Rewrites every column of the row whose _id equals track.getId() and returns false when no
     * row matched. sended and counter are written too, so an object read before setSendedTrack or
     * inc_counter will put the old values back.
     */
    public boolean updateTrack(ObjectGPSTrack track) {
        ContentValues values = new ContentValues();
        String id = String.valueOf(track.getId());
        values.put("system_track_id", track.getSystem_track_id());
        values.put("track_status", track.getTrack_status());
        values.put("order_id", track.getOrder_id());
        values.put("car_id", track.getCar_id());
        values.put("driver_id", track.getDriver_id());
        values.put("order_status", track.getOrder_status());
        values.put("start_time", track.getStart_time());
        values.put("end_time", track.getEnd_time());
        values.put("speed_avg", track.getSpeed_avg());
        values.put("max_speed", track.getMax_speed());
        values.put("road_time", track.getRoad_time());
        values.put("wait_time", track.getWait_time());
        values.put("all_time", track.getAll_time());
        values.put("distance", track.getDistance());
        values.put("cost", track.getCost());
        values.put("start_cost", track.getStart_cost());
        values.put("add_cost", track.getAdd_cost());
        values.put("add_btn_cost", track.getAdd_btn_cost());
        values.put("back_cost", track.getBack_cost());
        values.put("wait_cost", track.getWait_cost());
        values.put("road_cost", track.getRoad_cost());
        values.put("tarif_id", track.getTarif_id());
        values.put("tarif_cost_id", track.getTarif_cost_id());
        values.put("geometry", track.getGeometry());
        values.put("sended", track.getSended());
        values.put("counter", track.getCounter());
        values.put("cost_tax", track.getCost_tax());
        values.put("cost_bn", track.getBn_cost());
        values.put("cost_action", track.getAction_cost());
        values.put("distance_gorod", track.getDistance_gorod());
        values.put("distance_zagorod", track.getDistance_zagorod());
        values.put("zones_cost", track.getZones_cost());
        int result = database.update("track", values, "_id=?", new String[]{id});
        if (result == 0) {
            VarApplication.debug_tax("Трек сохранен");
            VarApplication.log("TRACK_ID = "+id+" Status: " + track.getTrack_status()+" Update ERROR");
            return false;
        }
        VarApplication.log("TRACK_ID = "+id+" Status: " + track.getTrack_status() + " Sended: "+track.getSended()+" Update OK");
        return true;
    }

    /**
     * Tracks come back newest first by _id DESC. The list is empty when the table is empty.
     */
    public ArrayList<ObjectGPSTrack> getAllTracks() {
        ArrayList<ObjectGPSTrack> gpsTracks = new ArrayList<>();
        Cursor cursor = database.query("track", allColumns, null, null, null, null, "_id DESC");
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            ObjectGPSTrack track = cursorToGPSTrack(cursor);
            gpsTracks.add(track);
            cursor.moveToNext();
        }
        // Make sure to close the cursor
        cursor.close();
        return gpsTracks;
    }

    /**
     * Changes only sended, setting it to 1. A missing id is just logged as an error and no
     * exception is raised.
     */
    public void setSendedTrack(String id) {
        ContentValues values = new ContentValues();
        values.put("sended", 1);
        int result = database.update("track", values, "_id=?", new String[]{String.valueOf(id)});
        if (result == 0) {
            VarApplication.log("SENDED TRACK_ID = "+id+" Update ERROR");
        } else {
            VarApplication.log("SENDED TRACK_ID = "+id+" Update OK");
        }
    }

    /**
     * The increment happens inside one SQL statement, so there is no separate read. Once counter
     * reaches 5, getUnsended no longer returns the track.
     */
    public void inc_counter(String id) {
        // counter + 1 cannot be expressed with ContentValues, so a compiled statement is used
        SQLiteStatement statement = database.compileStatement("UPDATE track SET counter = counter + 1 WHERE _id = ?");
        statement.bindString(1, String.valueOf(id));
        int result = statement.executeUpdateDelete();
        statement.close();
        if (result == 0) {
            VarApplication.log("INC COUNTER TRACK_ID = "+id+" Update ERROR");
        } else {
            VarApplication.log("INC COUNTER TRACK_ID = "+id+" Update OK");
        }
    }

    /**
     * Returns at most five rows with sended=0 and counter below 5, in no set order. For example, a
     * track with counter 4 is still returned, but after one inc_counter it reaches 5 and drops
     * out. Further rows appear on later calls as earlier ones change.
     */
    public List<ObjectGPSTrack> getUnsended() {
        List<ObjectGPSTrack> toSend = new ArrayList<ObjectGPSTrack>();
        String selectQuery = "SELECT * FROM track WHERE sended=0 AND counter < 5 LIMIT 5";
        Cursor cursor = database.rawQuery(selectQuery, null);

        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            ObjectGPSTrack gpsTrack = cursorToGPSTrack(cursor);
            toSend.add(gpsTrack);
            cursor.moveToNext();
        }

        cursor.close();

        return toSend;
    }
}
