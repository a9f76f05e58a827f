/*
 * Wraps the SQLite "accounts" table for account records. open() must run before any other method,
 * because they all use the database field it sets; close() releases it through the helper. Every
 * read maps rows to ObjectAccount through allColumns and cursorToAccount, which pair columns by
 * position. Writes either insert a bare row, overwrite every stored field of an existing row by
 * id, or move the single default flag from one row to another.
 */
package elletra.taxidriver.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import elletra.taxidriver.objects.ObjectAccount;

import java.util.ArrayList;
import java.util.List;

public class DataSourceAccounts {

    /**
     * Null until open() runs, and every query and write below goes through it.
     */
    private SQLiteDatabase database;
    private DBHelperAccounts dbHelper;
    /**
     * Order matters: cursorToAccount reads by position, so index 9 must stay def and 15 must stay
     * port. A new column has to be added here and read at the matching index.
     */
    private String[] allColumns = {"_id",
            "title",
            "name",

            "phone",
            "email",
            "valuta",

            "login",
            "password",
            "city",

            "def",
            "tarifgroup",
            "tarif",

            "balance",
            "rating",
            "ip",

            "port",

            "lastlogin",

            "driver",
            "carid",
            "country"
    };

    public DataSourceAccounts(Context context) {
        dbHelper = new DBHelperAccounts(context);
    }

    public void open() throws SQLException {
        database = dbHelper.getWritableDatabase();
    }

    public void close() {
        dbHelper.close();
    }


    /**
     * Inserts a row holding only _id and title, then reads it back so the caller gets every
     * column, with the rest still null. Returns null when the insert fails (e.g. the _id is taken).
     */
    public ObjectAccount createAccount(String ac_id, String ac_name) {

        ContentValues values = new ContentValues();

        values.put("_id", ac_id);
        values.put("title", ac_name);


        long insertId = database.insert("accounts", null, values);

        // insert returns the new rowid, or -1 on failure, and the row is looked up by comparing
        // _id with that value, so the read-back depends on _id holding the rowid.
        Cursor cursor = database.query("accounts", allColumns, "_id = " + insertId, null, null, null, null);

        cursor.moveToFirst();
        ObjectAccount newAC = cursor.isAfterLast() ? null : cursorToAccount(cursor);
        cursor.close();
        return newAC;
    }


    public void deleteAccount(ObjectAccount AC) {
        long id = AC.getId();
        Log.i("DB_ACCOUNT", "Account deleted with id: " + id);
        // Removes by the object's id alone; the other fields of AC are not checked, and an id with
        // no row deletes nothing.
        database.delete("accounts", "_id = " + id, null);
    }

    public void deleteAllAccounts() {
        Log.i("DB_ACCOUNT", "All Account deleted");
        database.delete("accounts", null, null);
    }


    /**
     * Overwrites every column except _id from the object, so a field left null on ac clears the
     * stored value. The id is bound as an argument; a missing row changes nothing and is only
     * logged, with no insert.
     */
    public void updateAccount (ObjectAccount ac) {

        ContentValues values = new ContentValues();
        String ac_id=String.valueOf(ac.getId());

        values.put("title", ac.getTitle());
        values.put("name", ac.getName());
        values.put("phone", ac.getPhone());
        values.put("email", ac.getEmail());
        values.put("valuta", ac.getValuta());

        values.put("login", ac.getLogin());
        values.put("password", ac.getPassword());
        values.put("city", ac.getCity());

        values.put("def", ac.getDef());
        values.put("tarifgroup", ac.getTarifgroup());
        values.put("tarif", ac.getTarif());

        values.put("balance", ac.getBalance());
        values.put("rating", ac.getRating());
        values.put("ip", ac.getIp());

        values.put("port", ac.getPort());

        values.put("lastlogin", ac.getLastlogin());

        values.put("driver", ac.getDriver());
        values.put("carid", ac.getCarId());
        values.put("country", ac.getCountry());



        int rowsAffected  = database.update("accounts", values, "_id=?", new String[]{ac_id});

        if (rowsAffected==0) Log.i("DB_ACCOUNT", "AC_ID = "+ac_id+" Update ERROR");
        else Log.i("DB_ACCOUNT", "AC_ID = "+ac_id+" Update OK");

    }

    public void setDefault(ObjectAccount ac) {

        ContentValues values = new ContentValues();
        String ac_id = String.valueOf(ac.getId());

        values.put("def", "0");
        // Clearing def on every row first leaves at most one row with def 1 after the second
        // update. For example, with rows 5 and 7 and row 5 the default, setDefault(7) sets both to
        // 0 and then sets row 7 to 1. If the id has no row, every account ends up with def 0.
        database.update("accounts", values, null, null);

        values.clear();
        values.put("def", "1");

        int rowsAffected  = database.update("accounts", values, "_id=?", new String[]{ac_id});

        if (rowsAffected==0) Log.i("DB_ACCOUNT", "AC_ID = "+ac_id+" setDefault ERROR");
        else Log.i("DB_ACCOUNT", "AC_ID = "+ac_id+" setDefault OK");
    }

    public List<ObjectAccount> getAllAccounts() {
        List<ObjectAccount> accounts = new ArrayList<ObjectAccount>();

        Cursor cursor = database.query("accounts", allColumns, null, null, null, null, null);

        cursor.moveToFirst();

        // moveToFirst on an empty result leaves the cursor after the last row, so the loop body
        // never runs and an empty list is returned.
        while (!cursor.isAfterLast()) {
            ObjectAccount newAC= cursorToAccount(cursor);
            accounts.add(newAC);
            cursor.moveToNext();
        }
        // make sure to close the cursor
        cursor.close();
        return accounts;
    }



    public ObjectAccount getDefAccounts() {


        // Returns the first row the query yields with def '1'. setDefault keeps that to one row,
        // and when no row matches the result is null.
        Cursor cursor = database.query("accounts", allColumns,
                "def='1'", null, null, null, null);

        cursor.moveToFirst();
        if (!cursor.isAfterLast()) {
            ObjectAccount newAC= cursorToAccount(cursor);
            // make sure to close the cursor
            cursor.close();
            return newAC;
        } else {
            cursor.close();
            return null;
        }
    }

    /**
     * Reads by index rather than by name, matching allColumns. def and port come back as int, _id
     * as long, and every other field as text.
     */
    private ObjectAccount cursorToAccount(Cursor cursor) {
        ObjectAccount ac = new ObjectAccount();

        ac.setId(cursor.getLong(0));
        ac.setTitle(cursor.getString(1));
        ac.setName(cursor.getString(2));

        ac.setPhone(cursor.getString(3));
        ac.setEmail(cursor.getString(4));
        ac.setValuta(cursor.getString(5));

        ac.setLogin(cursor.getString(6));
        ac.setPassword(cursor.getString(7));
        ac.setCity(cursor.getString(8));

        ac.setDef(cursor.getInt(9));
        ac.setTarifgroup(cursor.getString(10));
        ac.setTarif(cursor.getString(11));

        ac.setBalance(cursor.getString(12));
        ac.setRating(cursor.getString(13));
        ac.setIp(cursor.getString(14));

        ac.setPort(cursor.getInt(15));
        ac.setLastlogin(cursor.getString(16));
        ac.setDriver(cursor.getString(17));
        ac.setCarId(cursor.getString(18));
        ac.setCountry(cursor.getString(19));
        return ac;
    }
}
