/*
 * Keeps history statistics as one JSON object and reads its keys back as strings or floats. The
 * object is created empty by the first set_data or replaced whole by add_data. get_json returns
 * the text captured at the last add_data, so values written later with set_data don't appear in
 * it.
 */
package elletra.taxidriver.objects;

import elletra.taxidriver.main.VarApplication;

import org.json.JSONException;
import org.json.JSONObject;

public class ObjectHistoryStatistics {

    public String content = "";

    /**
     * Snapshot taken only in add_data; it stays null until add_data receives a non-null object.
     */
    String json_string = null;
    JSONObject json_data = null;

    /**
     * Stores the value, logs it and returns it as read back from the object; if the JSON call
     * fails, the result is an empty string.
     */
    public String set_data(String key, String value) {
        String tmp = "";

        if (json_data == null)
            json_data = new JSONObject();

        try {
            json_data.put(key, value);
            VarApplication.log("set_data "+key+"=" +json_data.getString(key));
            tmp = json_data.getString(key);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return tmp;
    }


    public String get_data(String key) {
        String tmp = "";
        if (json_data == null) {
            return tmp;
        }
        try {
            if (json_data.has(key))
                tmp = json_data.getString(key);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return tmp;
    }

    /**
     * defaultValue is used only when there is no data or no such key; a key that is present
     * returns its stored string.
     */
    public String get_data(String key, String defaultValue) {
        String tmp = "";
        if (json_data == null) {
            return defaultValue;
        }
        try {
            if (json_data.has(key))
                tmp = json_data.getString(key);
            else
                return defaultValue;
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return tmp;
    }


    /**
     * The stored number is read as a double and narrowed to float; missing data or a missing key
     * gives defaultValue.
     */
    public float get_data(String key, float defaultValue) {
        float tmp = 0;
        if (json_data == null) {
            return defaultValue;
        }
        try {
            if (json_data.has(key))
                tmp = (float) json_data.getDouble(key);
            else
                return defaultValue;
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return tmp;
    }

    public String get_json() {
        return json_string;
    }

    /**
     * A null argument is ignored and the current data is kept; otherwise the object is adopted as
     * is and its text is snapshotted.
     */
    public void add_data(JSONObject o) {
        if (o == null)
            return;
        VarApplication.log("add_data "+o.toString());
        json_string = o.toString();
        json_data = o;
    }
}
