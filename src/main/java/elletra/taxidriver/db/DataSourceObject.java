/*
 * Caches ObjectModel instances in the "objects" table, grouped by the _list string and identified
 * inside a list by the model's "id" data value. Each model's JSON text is UTF-8 encoded, Base64
 * wrapped and stored in _json, together with object_id and a changedate from Utils.now().
 * addObject first checks getObjects, then either inserts or hands over to updateObject, so
 * repeated adds of one id update the row rather than adding another. cursorToModel rebuilds a
 * model only from the decoded _json.
 */
package elletra.taxidriver.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Base64;

import elletra.taxidriver.main.Utils;
import elletra.taxidriver.main.VarApplication;
import elletra.taxidriver.objects.ObjectModel;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

public class DataSourceObject {

    // Database fields
    private SQLiteDatabase database;
    private DBHelperObject dbHelper;
    /**
     * cursorToModel reads index 3 as _json, so the order here must stay.
     */
    private String[] allColumns = {
            "_id",
            "object_id",
            "_list",
            "_json",
            "changedate"
    };


    public DataSourceObject(Context context) {
        dbHelper = new DBHelperObject(context);
    }

    public void open() throws SQLException {
        database = dbHelper.getWritableDatabase();
    }

    public void close() {
        dbHelper.close();
    }

    /**
     * The lookup uses the id as text with default "0", while storage uses it as an int with
     * default 0. Models without an "id" therefore all map to object_id 0, and a second such add
     * overwrites the first. On insert the result is rebuilt from the stored row; on update it is
     * the same object that was passed in.
     */
    public ObjectModel addObject(String list, ObjectModel object) {
        ObjectModel objectModel = this.getObjects(list, object.get_data("id", "0"));
        if (objectModel == null) {
            ContentValues values = new ContentValues();

            String outStr = object.get_json();
            byte[] data = new byte[0];

            // UTF-8 is supported on every Java platform, so the catch is not reached in practice;
            // if it were, data would stay empty.
            try {
                data = outStr.getBytes("UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            // Base64.DEFAULT wraps lines with newlines. cursorToModel decodes with the same flag,
            // which accepts them.
            String base64 = Base64.encodeToString(data, Base64.DEFAULT);

            values.put("object_id", object.get_data("id", 0));
            values.put("_json", base64);
            values.put("_list", list);
            values.put("changedate", Utils.now());
            long insertId = database.insert("objects", null,
                    values);

            Cursor cursor = database.query("objects",
                    allColumns, "_id = " + insertId, null,
                    null, null, null);
            cursor.moveToFirst();
            ObjectModel newModel = cursorToModel(cursor);
            cursor.close();
            return newModel;
        } else {
            this.updateObject(list, object);
            return object;
        }
    }

    /**
     * Deletes rows in this list whose object_id matches the model's "id", defaulting to 0. Other
     * lists holding the same id are untouched.
     */
    public void deleteObject(String list, ObjectModel objectModel) {
        int oid = objectModel.get_data("id", 0);
        VarApplication.log("DB DELETE objects " + oid + " from: " + list);
        database.delete("objects", "_list = ? AND object_id = " + oid, new String[]{String.valueOf(list)});
    }

    /**
     * Removes every row of one list only; other lists remain.
     */
    public void deleteAll(String list) {
        VarApplication.log("DB DELETE All objects from: " + list);
        database.delete("objects", "_list = ?", new String[]{String.valueOf(list)});
    }

    /**
     * Re-encodes the model the same way addObject does and rewrites the row matched by object_id
     * and _list. When no row matches, the failure is only logged and nothing is inserted, so new
     * objects must go through addObject.
     */
    public void updateObject(String list, ObjectModel object) {
        ContentValues values = new ContentValues();
        String outStr = object.get_json();
        byte[] data = new byte[0];

        try {
            data = outStr.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        String base64 = Base64.encodeToString(data, Base64.DEFAULT);


        values.put("object_id", object.get_data("id", 0));
        values.put("_json", base64);
        values.put("_list", list);
        values.put("changedate", Utils.now());
        int result = database.update("objects", values, "object_id=? AND _list = ?", new String[]{object.get_data("id", "0"), list});

        if (result == 0) {
            // "Ошибка обновления объекта"
            VarApplication.log("DB UPDATE List =  " + list + ". Object = " + object.get_data("id", 0) + " ERROR");
        } else {
            VarApplication.log("DB UDPDATE List =  " + list + ". Object = " + object.get_data("id", 0) + " OK");
        }
    }

    /**
     * Returns every model of one list in no set order. The list is empty when no row matches.
     */
    public List<ObjectModel> getAllObjects(String list) {
        List<ObjectModel> objectModels = new ArrayList<ObjectModel>();

        Cursor cursor = database.query("objects",
                allColumns, "_list=?",
                new String[]{list}, null, null, null);
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            ObjectModel model = cursorToModel(cursor);
            objectModels.add(model);
            cursor.moveToNext();
        }
        // Make sure to close the cursor
        cursor.close();

        return objectModels;
    }

    /**
     * The loop returns on its first pass, so it acts as an if: the first matching row's model is
     * returned, or null when no row matches.
     */
    public ObjectModel getObjects(String list, String object_id) {
        Cursor cursor = database.query("objects",
                allColumns, "_list=? AND object_id=?",
                new String[]{list, object_id}, null, null, null);
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            ObjectModel model = cursorToModel(cursor);
            cursor.close();
            return model;
        }
        // Make sure to close the cursor
        cursor.close();

        return null; //Если ничего не нашли.
    }

    /**
     * Counts rows across all lists; countList limits the count to one list.
     */
    public int count() {
        int count = 0;

        Cursor cursor = database.rawQuery("SELECT COUNT(*) FROM objects", null);

        if (cursor.moveToFirst()) count = cursor.getInt(0);
        cursor.close();

        return count;
    }

    public int countList(String list) {
        int count = 0;

        Cursor cursor = database.rawQuery("SELECT COUNT(*) FROM objects WHERE _list = ?", new String[]{String.valueOf(list)});

        if (cursor.moveToFirst()) count = cursor.getInt(0);
        cursor.close();

        return count;
    }

    /**
     * Only _json is decoded. object_id and changedate are not copied onto the model, so the
     * model's id comes from inside the stored JSON.
     */
    private ObjectModel cursorToModel(Cursor cursor) {
        ObjectModel model = new ObjectModel();
        try {
            model.add_json_str(new String(Base64.decode(cursor.getString(3), Base64.DEFAULT), "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        return model;
    }
}
