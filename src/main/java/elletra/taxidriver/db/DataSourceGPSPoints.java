/*
 * Records GPS fixes in the SQLite "tracker" table and answers questions about them under two
 * groupings: a numeric track_id used by the live-track analysis functions, and a string
 * system_track_id used by the replay functions. createPoint turns an Android Location, plus the
 * current satellite count from NotificationService, into one row with rounded altitude, speed in
 * km/h and bearing, stamped in Unix seconds. The other methods count points, average and take the
 * maximum of speeds, list coordinates as osmdroid GeoPoints, or delete by either id. open() must
 * run first, because every method uses the database field it sets.
 */
package elletra.taxidriver.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;

import elletra.taxidriver.main.VarApplication;
import elletra.taxidriver.network.NotificationService;
import elletra.taxidriver.objects.ObjectGPSPoint;

import java.util.ArrayList;

import org.osmdroid.util.GeoPoint;

public class DataSourceGPSPoints {

    private SQLiteDatabase database;
    private DBHelperGPSPoints dbHelper;
    /**
     * Positional: cursorToGPSPoint reads index 0 as _id through index 9 as datetime, so the order
     * here must match.
     */
    private String[] allColumns = {
            "_id",
            "track_id",
            "la",

            "lo",
            "alt",
            "speed",

            "sat",
            "angle",
            "system_track_id",
            "datetime",
    };

    public DataSourceGPSPoints(Context context) {
        dbHelper = new DBHelperGPSPoints(context);
    }

    public void open() throws SQLException {
        database = dbHelper.getWritableDatabase();
    }

    public void close() {
        dbHelper.close();
    }

    public ObjectGPSPoint createPoint(int track_id, String system_track_id, Location location ){

        ContentValues values = new ContentValues();
        values.put("track_id", track_id);
        values.put("la", location.getLatitude());
        values.put("lo", location.getLongitude());

        // Altitude in metres and bearing in degrees are rounded to whole numbers, so 152.6 m is
        // stored as 153. Speed gets the same rounding after conversion: 10.2 m/s × 3.6 = 36.72,
        // stored as 37.
        values.put("alt", Math.round( location.getAltitude()  ));
        // m/s -> km/h
        values.put("speed", Math.round( location.getSpeed()*3.6  ));

        // The satellite count comes from a static field on NotificationService, not from the
        // Location, so it holds whatever that service last set when the point is written.
        values.put("sat", NotificationService.gpsSatellitesFix);
        values.put("angle", Math.round( location.getBearing()  ));

        values.put("system_track_id", system_track_id);

        // Seconds since the epoch, taken from the device clock at insert time rather than from the
        // fix's own timestamp.
        values.put("datetime", System.currentTimeMillis() / 1000L);

        long insertId = database.insert("tracker", null, values);

        // Looked up by the returned rowid. A failed insert returns -1, the lookup finds no row,
        // and the else branch returns null.
        Cursor cursor = database.query("tracker", allColumns, "_id = " + insertId, null, null, null, null);

        if (cursor.getCount()>0) {
            cursor.moveToFirst();
            ObjectGPSPoint point = cursorToGPSPoint(cursor);
            cursor.close();
            return point;
        } else {
            VarApplication.log("GPS Point created. track_id: "+track_id);
            cursor.close();
            return null;
        }
    }


    private ObjectGPSPoint cursorToGPSPoint(Cursor cursor) {
        ObjectGPSPoint point = new ObjectGPSPoint();

        point.setId(cursor.getLong(0));
        point.setTrack_id(cursor.getInt(1));
        point.setLa(cursor.getDouble(2));

        point.setLo(cursor.getDouble(3));
        point.setAlt(cursor.getInt(4));
        point.setSpeed(cursor.getInt(5));

        point.setSat(cursor.getInt(6));
        point.setAngle(cursor.getInt(7));
        // system_track_id is read back with getInt, so the object holds it as a number.
        point.setSystem_track_id(cursor.getInt(8));

        point.setDatetime(cursor.getLong(9));

        return point;
    }



    public String getTrackerInfo(long trackId) {

        // Returns the point count as text, or "0" when the cursor has no row; the long trackId is
        // concatenated into the SQL.
        String query = "SELECT count(*) FROM tracker WHERE track_id="+trackId;
        String result = "0";

        Cursor cursor = database.rawQuery(query, null);
        if (cursor.moveToFirst()) {
            result = "" + cursor.getInt(0);
        }
        cursor.close();

        return result;
    }

    /**
     * Counts every row in the table regardless of track; getPointCount gives the same number and
     * also logs it.
     */
    public int count(){
        String count =  "SELECT COUNT(*) FROM tracker";
        Cursor mcursor = database.rawQuery(count, null);
        int icount = 0;
        if (mcursor.moveToFirst()) icount = mcursor.getInt(0);
        mcursor.close();
        return icount;
    }

    public void deleteTracker(long trackId) {
        VarApplication.log("Tracker points deleted with track_id: " + trackId);
        database.delete("tracker", "track_id = " + trackId, null);
    }

    public void deleteAllTracker() {
        VarApplication.log("ALL Tracker points deleted");
        // Only rows with track_id above 0 are removed, so points stored with a track_id of 0 or
        // below stay.
        database.delete("tracker", "track_id > 0 ", null);
    }



    public void deleteTrack(String system_track_id) {
        VarApplication.log("Track deleted with system_track_id: " + system_track_id);
        // String.valueOf on a String returns it unchanged, or the text "null" for a null
        // reference, and that text is what gets bound as the argument.
        database.delete("tracker", "system_track_id = ?", new String[]{String.valueOf(system_track_id)});
    }





    //
    //  Функции для системы анализа активного трека
    //




    public ArrayList<GeoPoint> getPoints(long row_id) {

        ArrayList<GeoPoint> points = new ArrayList<GeoPoint>();

        // There is no ORDER BY, so points come back in whatever order SQLite scans them.
        String query = "SELECT la,lo FROM tracker WHERE track_id=" + row_id;
        Cursor cursor = database.rawQuery(query,null);
        cursor.moveToFirst();

        while (!cursor.isAfterLast()) {
            points.add( new GeoPoint(cursor.getDouble(0), cursor.getDouble(1)));
            cursor.moveToNext();
        }

        VarApplication.log("track size: "+points.size());
        cursor.close();
        return points;
    }


    public int getSpeedAvg(long track_id) {

        int result = 0;

        // AVG gives a real, ROUND keeps it real, and getInt reads it as a whole number. For
        // example, speeds 30 and 41 average 35.5, round to 36.0, and 36 is returned. With no
        // points for the track, AVG is NULL.
        String query = "SELECT ROUND(avg(speed)) FROM tracker WHERE track_id=" + track_id;
        Cursor cursor = database.rawQuery(query,null);
        if (cursor.moveToFirst()) result = cursor.getInt(0);
        cursor.close();

        VarApplication.log("Tracker getSpeedAvg track_id: "+track_id+" result: "+result);

        return result;
    }


    public int getMaxSpeed(long track_id) {

        int result = 0;

        // MAX over the stored integer speeds in km/h; for a track with no points SQL yields NULL.
        String query = "SELECT MAX(speed) FROM tracker WHERE track_id=" + track_id;
        Cursor cursor = database.rawQuery(query,null);
        if (cursor.moveToFirst()) result = cursor.getInt(0);
        cursor.close();

        VarApplication.log("Tracker getMaxSpeed track_id: "+track_id+" result: "+result);

        return result;

    }





    //
    //  Функции для системы воспроизведения активного трека
    //





    public int getTrackSpeedAvg(String system_track_id) {

        int result = 0;

        // Same average as getSpeedAvg, but grouped by the string id, which is bound as a
        // parameter.
        String query = "SELECT ROUND(avg(speed)) FROM tracker WHERE system_track_id=?";
        Cursor cursor = database.rawQuery(query,new String[]{String.valueOf(system_track_id)});
        if (cursor.moveToFirst()) result = cursor.getInt(0);
        cursor.close();

        VarApplication.log("Tracker getTrackSpeedAvg track_id: "+system_track_id+" result: "+result);

        return result;
    }


    public int getTrackMaxSpeed(String system_track_id) {

        int result = 0;

        String query = "SELECT MAX(speed) FROM tracker WHERE system_track_id=?";
        Cursor cursor = database.rawQuery(query,new String[]{String.valueOf(system_track_id)});
        if (cursor.moveToFirst()) result = cursor.getInt(0);
        cursor.close();

        VarApplication.log("Tracker getTrackMaxSpeed track_id: "+system_track_id+" result: "+result);

        return result;

    }

    public ArrayList<GeoPoint> getTrackPoints(String system_track_id) {

        ArrayList<GeoPoint> points = new ArrayList<GeoPoint>();

        // Replay counterpart of getPoints that selects by system_track_id, also without an ORDER
        // BY.
        String query = "SELECT la,lo FROM tracker WHERE system_track_id=?";
        Cursor cursor = database.rawQuery(query,new String[]{String.valueOf(system_track_id)});
        cursor.moveToFirst();

        while (!cursor.isAfterLast()) {
            points.add( new GeoPoint(cursor.getDouble(0), cursor.getDouble(1)));
            cursor.moveToNext();
        }

        cursor.close();
        return points;
    }


    public int getPointCount() {

        int result = 0;
        String count =  "SELECT COUNT(*) FROM tracker";

        Cursor cursor = database.rawQuery(count, null);
        if (cursor.moveToFirst()) result = cursor.getInt(0);
        cursor.close();


        VarApplication.log("Tracker getPointCount "+result);
        return result;
    }












}
