/*
 * Keeps key/value settings in the "mainsettings" table and mirrors them in the shared map
 * VarApplication.conf. loadAll() clears that map and refills it from the table, so it should run
 * after open() and before any getConf, because the getConf readers look only at the map. Each
 * getConf overload returns the stored text parsed to the type of its default, and a missing key
 * writes the default through saveStr. Each saveStr overload updates the row for its key, inserts
 * one when none matched, and then updates the map.
 */
package elletra.taxidriver.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import elletra.taxidriver.main.VarApplication;
import elletra.taxidriver.objects.ObjectSetting;

public class DataSourceMainSettings {

    // Database fields
    private SQLiteDatabase database;
    private DBHelperMainSettings dbHelper;


    public DataSourceMainSettings(Context context) {
        dbHelper = new DBHelperMainSettings(context);
    }

    public void open() throws SQLException {
        database = dbHelper.getWritableDatabase();
    }

    public void close() {
        dbHelper.close();
    }

    /**
     * The stored text is returned as is. For a missing key, the default is saved to the table and
     * the map first, so the next call finds it.
     */
    public String getConf(String key, String def) {
        if (VarApplication.conf.containsKey(key)) {
            return VarApplication.conf.get(key);
        } else {
            this.saveStr(key, def);
            VarApplication.log("Not found key in config: " + key);
            return def;
        }
    }

    /**
     * For example, stored "30" returns 30. A missing key and a value that fails to parse, such as
     * "12a", both reach the log line and return def. Only the missing key causes def to be saved;
     * the unparsable value stays stored.
     */
    public int getConf(String key, int def) {
        if (VarApplication.conf.containsKey(key)) {
            try {
                return Integer.parseInt(VarApplication.conf.get(key));
            } catch (Exception econv) {
                econv.printStackTrace();
            }
        } else {
            this.saveStr(key, def);
        }
        VarApplication.log("Not found key in config: " + key);
        return def;
    }

    /**
     * Follows the same rules as the int overload, but parses with Double.parseDouble and saves def
     * as Double.toString text.
     */
    public double getConf(String key, double def) {
        if (VarApplication.conf.containsKey(key)) {
            try {
                return Double.parseDouble(VarApplication.conf.get(key));
            } catch (Exception econv) {
                econv.printStackTrace();
            }
        } else {
            this.saveStr(key, def);
        }
        VarApplication.log("Not found key in config: " + key);
        return def;
    }

    /**
     * Follows the same rules as the int overload, using Float.parseFloat. A missing key saves def
     * through the double saveStr overload, because no float overload exists.
     */
    public float getConf(String key, float def) {
        if (VarApplication.conf.containsKey(key)) {
            try {
                return Float.parseFloat(VarApplication.conf.get(key));
            } catch (Exception econv) {
                econv.printStackTrace();
            }
        } else {
            this.saveStr(key, def);
        }
        VarApplication.log("Not found key in config: " + key);
        return def;
    }

    /**
     * Boolean.parseBoolean does not throw. Any stored text except "true", in any letter case,
     * returns false, such as "yes" giving false, so def is returned only when the key is missing.
     */
    public boolean getConf(String key, boolean def) {
        if (VarApplication.conf.containsKey(key)) {
            try {
                return Boolean.parseBoolean(VarApplication.conf.get(key));
            } catch (Exception econv) {
                econv.printStackTrace();
            }
        } else {

            this.saveStr(key, def);
        }
        VarApplication.log("Not found key in config: " + key);
        return def;
    }

    /**
     * Updates only the in-memory map, not the table, and always returns true.
     */
    public boolean setConfValue(String key, String value) {
        if (VarApplication.conf.containsKey(key)) {
            VarApplication.conf.put(key, value);
        } else {
            VarApplication.conf.put(key, value);
        }

        return true;
    }

    /**
     * Performs an update and falls back to an insert. The first save of a key matches no row and
     * inserts one with _key, while later saves update the existing row. The map is refreshed
     * either way.
     */
    public void saveStr(String key, String value) {
        ContentValues args = new ContentValues();
        args.put("value", value);
        int result = database.update("mainsettings", args, "_key=?", new String[]{key});
        if (result == 0) {
            args.put("_key", key);
            database.insert("mainsettings", null, args);
        }
        setConfValue(key, value);
    }

    /**
     * Stores the text "true" or "false", which getConf(boolean) reads back.
     */
    public void saveStr(String key, Boolean value) {

        ContentValues args = new ContentValues();
        args.put("value", Boolean.toString(value));

        int result = database.update("mainsettings", args, "_key=?", new String[]{key});
        if (result == 0) {
            args.put("_key", key);
            database.insert("mainsettings", null, args);
        }
        setConfValue(key, Boolean.toString(value));
    }

    public void saveStr(String key, double value) {

        ContentValues args = new ContentValues();
        args.put("value", Double.toString(value));

        int result = database.update("mainsettings", args, "_key=?", new String[]{key});
        if (result == 0) {
            args.put("_key", key);
            database.insert("mainsettings", null, args);
        }
        setConfValue(key, Double.toString(value));
    }

    /**
     * The value is stored as decimal text, which getConf(int) parses back.
     */
    public void saveStr(String key, int value) {

        ContentValues args = new ContentValues();
        args.put("value", Integer.toString(value));

        int result = database.update("mainsettings", args, "_key=?", new String[]{key});
        if (result == 0) {
            args.put("_key", key);
            database.insert("mainsettings", null, args);
        }
        setConfValue(key, Integer.toString(value));
    }

    /**
     * After clearing the map, refills it from every row. It returns a text dump with one "_id. key
     * = value" line per row, separated by CRLF. Columns 0 to 2 are read by position from SELECT *,
     * so the table order must be _id, key, value. Values set only through setConfValue are lost by
     * the clear.
     */
    public String loadAll() {
        VarApplication.log("DataSourceMainSettings: loadAll()");
        VarApplication.conf.clear();
        String ret="";
        Cursor cursor = database.rawQuery("select * from mainsettings", null);
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            ObjectSetting objectSetting = cursorToSetting(cursor);
            VarApplication.conf.put(objectSetting.getKey(), objectSetting.getValue());
            ret+=cursor.getString(0)+". "+ cursor.getString(1) +" = "+cursor.getString(2)+"\r\n";
            cursor.moveToNext();
        }
        cursor.close();
        return ret;
    }


    /**
     * Only the key and the value are taken, at columns 1 and 2; the row's _id is not kept.
     */
    private ObjectSetting cursorToSetting(Cursor cursor) {
        ObjectSetting setting = new ObjectSetting("","");
        setting.setKey(cursor.getString(1));
        setting.setValue(cursor.getString(2));
        return setting;
    }

    /**
     * Only the table rows are removed. VarApplication.conf keeps its values until the next loadAll
     * or saveStr.
     */
    public void deleteAll() { //Удаляем все настройки
        VarApplication.log("--- DELETE ALL SETS");
        try{
            database.execSQL("DELETE FROM mainsettings");
        }catch(Exception e){
            e.printStackTrace();
        }

    }

}
