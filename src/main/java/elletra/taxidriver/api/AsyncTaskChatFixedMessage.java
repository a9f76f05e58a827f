package elletra.taxidriver.api;

import android.os.AsyncTask;

import elletra.taxidriver.main.BaseActivity;
import elletra.taxidriver.main.VarApplication;
import elletra.taxidriver.objects.ObjectModel;

import java.io.BufferedReader;
import java.io.InputStreamReader;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.json.JSONObject;

/**
 * Fetches the fixed message of one chat group with a GET to the chat API on the configured host
 * and udp_port, stores it through VarApplication.addFixedMessage and asks BaseActivity to refresh
 * the chat. The group id is set at construction and used only in the URL. Unlike the other
 * requests in this package, every failure is only printed and no error broadcast is sent.
 */
public class AsyncTaskChatFixedMessage extends AsyncTask<Void, Void, Void> {

    /**
     * Appended as the last path segment of the request URL.
     */
    private int group_id = 0;

    public AsyncTaskChatFixedMessage(int chat_group_id) {
        group_id = chat_group_id;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        VarApplication.log("AsyncTaskChatFixedMessage onPreExecute");
    }

    @Override
    protected Void doInBackground(Void... params) {
        HttpResponse response;
        HttpClient httpclient;
        HttpGet httpget;
        int timeoutConnection = 5*1000;

        String url = "";
        try{
            BasicHttpParams httpParameters = new BasicHttpParams();
            HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
            httpclient = new DefaultHttpClient(httpParameters);

            // The port comes from the udp_port setting and falls back to 9096 when that setting is
            // absent.
            url = "https://" + VarApplication.ds_main_settings.getConf("host", "") + ":" + VarApplication.ds_main_settings.getConf("udp_port", "9096") + "/api/chat/groups/get_fixed_message/" + group_id;
            httpget = new HttpGet(url);
            VarApplication.log(url);

            try {
                VarApplication.log("Pre HttpResponse AsyncTaskChatFixedMessage");

                response = httpclient.execute(httpget);
                BufferedReader rd = new BufferedReader(new InputStreamReader(response.getEntity().getContent(), "UTF-8"));
                String line = rd.readLine();
                rd.close();
                // An empty body makes readLine return null, and then only the HTTP status code is
                // logged.
                if(line != null)
                    parse_json(line);
                else
                    VarApplication.log("Ошибка StatusCode " + response.getStatusLine().getStatusCode());
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Shuts the client down whether the request, the read or the parse succeeded or
                // not.
                httpclient.getConnectionManager().shutdown();
            }
        } catch(Exception e){
            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        super.onPostExecute(result);
        VarApplication.log("AsyncTaskChatFixedMessage onPostExecute");
    }



    /**
     * Acts only when the reply's error field is 0, and stores the model and refreshes the chat
     * only if get_data reports an id above 0; otherwise the reply is dropped silently.
     */
    private static void parse_json(String res) {
        try {
            VarApplication.log("--- parse_json: " + res);
            JSONObject json = new JSONObject(res);

            // If the reply lacks an integer error field, getInt throws and the catch below only
            // prints the trace.
            VarApplication.log("GET REMOTE CODE: " + json.getInt("error"));

            if(json.getInt("error") == 0) {
                ObjectModel model = new ObjectModel();
                model.add_json(json.getJSONObject("response"));

                if(model.get_data("id", 0) > 0){
                    VarApplication.addFixedMessage(model);
                    BaseActivity.sendUpdateChat(VarApplication.context, false);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
