/*
 * Wraps a JSONObject as a key–value model with typed getters that return a default when there is
 * no data or no key. Data arrives through add_json, add_json_str or set_data, and set_data creates
 * the object on its first write. get_json serializes the current object on each call, so it
 * reflects later set_data changes. toString shows the "adres" value and get_list renders every key
 * for display.
 */
package elletra.taxidriver.objects;

import elletra.taxidriver.main.VarApplication;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class ObjectModel {

    /**
     * Last text given to or produced by this model; get_json refreshes it from json_data whenever
     * json_data exists.
     */
    private String json_string = null;
    private JSONObject json_data = null;


    /**
     * Returns the value as read back from the object; on a JSONException it logs the key and
     * returns an empty string.
     */
    public String set_data(String key, String value) {
        String tmp = "";

        if (json_data == null)
            json_data = new JSONObject();

        try {
            json_data.put(key, value);
            tmp = json_data.getString(key);
        } catch (JSONException e) {
            VarApplication.log("ObjectModel :: set_data ERROR! key = " + key);
        }

        return tmp;
    }

    /**
     * Same as the string form; it returns 0 when the JSON call fails.
     */
    public int set_data(String key, int value) {
        int tmp = 0;

        if (json_data == null)
            json_data = new JSONObject();

        try {
            json_data.put(key, value);
            tmp = json_data.getInt(key);
        } catch (JSONException e) {
            VarApplication.log("ObjectModel :: set_data ERROR! key = " + key);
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
     * A missing key or a JSONException, such as a value that isn't numeric, returns defaultValue.
     */
    public int get_data(String key, int defaultValue) {
        int tmp = 0;
        if (json_data == null) {
            return defaultValue;
        }
        try {
            if (json_data.has(key))
                tmp = json_data.getInt(key);
            else
                return defaultValue;
        } catch (JSONException e) {
            e.printStackTrace();
            return defaultValue;
        }
        return tmp;
    }

    /**
     * The value is read as a string and a comma decimal separator is accepted: "12,5" becomes
     * "12.5" and then 12.5.
     */
    public double get_data(String key, double defaultValue) {
        double tmp = 0.0;
        if (json_data == null) {
            return defaultValue;
        }
        try {
            if (json_data.has(key)) {
                String tmp2 = json_data.getString(key).replace(",", ".");
                tmp = Double.parseDouble(tmp2);
            } else return defaultValue;
        } catch (JSONException e) {
            e.printStackTrace();
            return defaultValue;
        }
        return tmp;
    }


    /**
     * Same comma handling as the double getter, parsed to float instead.
     */
    public float get_data(String key, float defaultValue) {
        float tmp = 0;
        if (json_data == null) {
            return defaultValue;
        }
        try {
            if (json_data.has(key)) {
                String tmp2 = json_data.getString(key).replace(",", ".");
                tmp = Float.parseFloat(tmp2);
            } else return defaultValue;
        } catch (JSONException e) {
            e.printStackTrace();
            return defaultValue;
        }
        return tmp;
    }


    /**
     * A value that can't be read as a boolean raises a JSONException, and defaultValue is
     * returned.
     */
    public boolean get_data(String key, boolean defaultValue) {
        boolean tmp = false;
        if (json_data == null) {
            return defaultValue;
        }
        try {
            if (json_data.has(key))
                tmp = json_data.getBoolean(key);
            else
                return defaultValue;
        } catch (JSONException e) {
            e.printStackTrace();
            return defaultValue;
        }
        return tmp;
    }

    /**
     * Returns null when no data was ever added or set.
     */
    public String get_json() {
        if (json_data != null)
            json_string = json_data.toString();

        return json_string;
    }

    /**
     * o must not be null, since its toString is called before it is stored.
     */
    public void add_json(JSONObject o) {
        json_string = o.toString();
        json_data = o;
    }

    /**
     * Returns true only when the text parses. For null it returns false and json_data is
     * unchanged. On a parse failure json_data keeps its previous object, while json_string holds
     * the rejected text until the next get_json rewrites it from that object.
     */
    public boolean add_json_str(String json_str) {
        json_string = json_str;
        try {
            VarApplication.log("ObjectModel :: add_json: " + json_str);
            if (json_str == null) {
                return false;
            }

            json_string = json_str;
            json_data = new JSONObject(json_str);

            return true;
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * Gives the "adres" value, or an empty string when it is missing.
     */
    @Override
    public String toString() {
        return get_data("adres");
    }

    /**
     * Produces one "key = value" line per key. If there is no data, the exception is caught and an
     * empty string is returned; if a value fails to read, the lines built so far are returned.
     */
    public String get_list() {
        VarApplication.log("DataSourceMainSettings: get_list()");
        String ret = "";
        try {
            Iterator keys = json_data.keys();
            while (keys.hasNext()) {
                String key = (String) keys.next();
                ret = ret + key + " = " + json_data.getString(key) + "\n";
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return ret;
    }


}
