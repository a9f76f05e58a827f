/*
 * Registers a car with the server on a background thread by POSTing an empty request to a signed
 * add_car URL that carries the client key and a random number. Host, client_key and the signing
 * key come from VarApplication.ds_main_settings. The outcome goes to BaseActivity: the raw reply
 * line on success, or an error text when the server reports an error, the reply is unreadable or
 * the connection fails.
 */
package elletra.taxidriver.api;

import android.os.AsyncTask;

import elletra.taxidriver.main.BaseActivity;
import elletra.taxidriver.main.Utils;
import elletra.taxidriver.main.VarApplication;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.security.SecureRandom;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.json.JSONObject;

public class AsyncTaskAddCar extends AsyncTask<Void, Void, Void> {

    /**
     * Shared by all instances; supplies the random value that goes into both the URL and the
     * signature.
     */
    private static final SecureRandom RANDOM = new SecureRandom();

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        System.out.println("AsyncTaskAddCar onPreExecute");
    }

    @Override
    protected Void doInBackground(Void... params) {
        HttpResponse response;
        HttpClient httpclient;
        HttpPost httppost;
        int timeoutConnection = 10*1000;
        // Masking with Long.MAX_VALUE clears the sign bit so the value lies in 0..2^63-1 and
        // prints without a minus, e.g. -5 becomes 9223372036854775803.
        String url = "",
            rand_key = Long.toString(RANDOM.nextLong() & Long.MAX_VALUE),
            client_key = VarApplication.ds_main_settings.getConf("client_key", "");
        // Signs the name=value pairs in alphabetical order, joined with no separators, followed by
        // the key setting; the URL below carries the same client_key and rand_key.
        String sig = Utils.md5("client_key=" + client_key + "method=add_car"+"random="+rand_key+VarApplication.ds_main_settings.getConf("key", ""));

        try{
            BasicHttpParams httpParameters = new BasicHttpParams();
            HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);

            httpclient = new DefaultHttpClient(httpParameters);
            url = "https://" + VarApplication.ds_main_settings.getConf("host", "") + "/api/client_key/" +
                        client_key + "/method/add_car" + "/random/" + rand_key + "/sig/" + sig;
            httppost = new HttpPost(url);
            System.out.println("POST URL: " + url);
        } catch(Exception e){
            e.printStackTrace();
            // If building the client or URL fails, the task ends without notifying BaseActivity.
            return null;
        }

        try {
            //*Склеиваем ответ сервера
            System.out.println("Pre HttpResponse");

            response = httpclient.execute(httppost);

            try {
                BufferedReader rd = new BufferedReader(new InputStreamReader(response.getEntity().getContent(), "UTF-8"));
                // Only the first body line is read; a null or non-JSON line throws and is reported
                // as a server error by the catch below.
                String line = rd.readLine();
                rd.close();
                JSONObject json = new JSONObject(line);

                if(json.getInt("error") == 0)
                    BaseActivity.sendAddCarAction(VarApplication.context, line);
                else
                    BaseActivity.sendConnectionErrorAction(VarApplication.context, json.getString("error_msg"));
            } catch (Exception e) {
                e.printStackTrace();
                BaseActivity.sendConnectionErrorAction(VarApplication.context, "Ошибка сервера! Сообщение не обработано!");
            }
        } catch(Exception e){
            // Any failure of execute lands here; the broadcast is wrapped again so an exception
            // from it cannot escape doInBackground.
            try{
                BaseActivity.sendConnectionErrorAction(VarApplication.context, "Нет соединения!");
            } catch (Exception ee){
                ee.printStackTrace();
            }
        } finally {
            // Runs on every path once the client exists, releasing its connections.
            httpclient.getConnectionManager().shutdown();
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        super.onPostExecute(result);
        System.out.println("AsyncTaskAddCar onPostExecute");
    }
}
