package elletra.taxidriver.api;

import android.os.AsyncTask;

import elletra.taxidriver.main.BaseActivity;
import elletra.taxidriver.main.Utils;
import elletra.taxidriver.main.VarApplication;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.json.JSONObject;

/**
 * Calls the detect_servers method on VarApplication.api_host, POSTing a latitude and longitude as
 * form fields to a signed URL. Callers set la and lo through setLa and setLo before execute();
 * otherwise both stay "0.0". The request is signed with VarApplication.api_id and api_key rather
 * than the per-client settings. On success the raw reply line goes to
 * BaseActivity.sendDetectAction; on a server error or failure an error text goes to
 * sendConnectionErrorAction.
 */
public class AsyncTaskDetect extends AsyncTask<Void, Void, Void> {

    private static final SecureRandom RANDOM = new SecureRandom();

    /**
     * Sent unchanged as the la form field; it stays "0.0" unless setLa runs before the task
     * executes.
     */
    String la = "0.0";
    String lo = "0.0";

    public void setLa(String lat) {
        la = lat;
    }

    public void setLo(String lon) {
        lo = lon;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        System.out.println("AsyncTaskDetect onPreExecute");
    }

    @Override
    protected Void doInBackground(Void... params) {
        HttpResponse response;
        HttpClient httpclient;
        HttpPost httppost;
        // Only connection setup is limited, to 15 s, longer than the 10 s and 5 s used by the
        // other requests.
        int timeoutConnection = 15*1000;
        String url = "",
                rand_key = Long.toString(RANDOM.nextLong() & Long.MAX_VALUE);
        // Signature input is the api_id, method and random pairs in alphabetical order with no
        // separators, then api_key; the URL below repeats the same api_id and rand_key.
        String sig = Utils.md5("api_id=" + VarApplication.api_id + "method=detect_servers"+"random="+rand_key+VarApplication.api_key);

        try{
            BasicHttpParams httpParameters = new BasicHttpParams();
            HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);

            httpclient = new DefaultHttpClient(httpParameters);
            url = "https://" + VarApplication.api_host + "/api/method/detect_servers" + "/api_id/" + VarApplication.api_id + "/random/" + rand_key + "/sig/" + sig;
            httppost = new HttpPost(url);
            System.out.println("POST URL: " + url);
        } catch(Exception e){
            e.printStackTrace();
            return null;
        }

        try {
            //*Добавляем данные
            List<NameValuePair> nameValuePairs = new ArrayList<>(2);
            nameValuePairs.add(new BasicNameValuePair("la", la));
            nameValuePairs.add(new BasicNameValuePair("lo", lo));
            // Form-encodes the pairs as UTF-8, e.g. la=55.75&lo=37.61; an encoding failure here
            // falls into the outer catch and is reported as a lost connection.
            httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));

            //*Склеиваем ответ сервера
            System.out.println("Pre HttpResponse");

            response = httpclient.execute(httppost);

            try {
                BufferedReader rd = new BufferedReader(new InputStreamReader(response.getEntity().getContent(), "UTF-8"));
                String line = rd.readLine();
                rd.close();
                // Only the first body line is parsed; a null or malformed line throws and is
                // reported as a server error.
                JSONObject json = new JSONObject(line);

                System.out.println("DETECT: " + la + ", " + lo);

                if(json.getInt("error") == 0)
                    BaseActivity.sendDetectAction(VarApplication.context, line);
                else
                    BaseActivity.sendConnectionErrorAction(VarApplication.context, json.getString("error_msg"));
            } catch (Exception e) {
                e.printStackTrace();
                BaseActivity.sendConnectionErrorAction(VarApplication.context, "Ошибка сервера! Сообщение не обработано!");
            }
        } catch(Exception e){
            try{
                BaseActivity.sendConnectionErrorAction(VarApplication.context, "Нет соединения!");
            } catch (Exception ee){
                ee.printStackTrace();
            }
        } finally {
            // Runs on every path once the client exists, whether the request succeeded or not.
            httpclient.getConnectionManager().shutdown();
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        super.onPostExecute(result);
        System.out.println("AsyncTaskDetect onPostExecute");
    }
}
