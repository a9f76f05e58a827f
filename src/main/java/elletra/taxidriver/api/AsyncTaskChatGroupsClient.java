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
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Loads the chat groups of the current client, with their members and messages, from the chat API
 * and fills VarApplication's chat collections from the reply. doInBackground builds a GET URL from
 * the host, udp_port and client_id settings, reads the one-line JSON reply and hands it to
 * parse_json, which fills chatClients, chatMessages and chatGroups and then triggers one chat
 * refresh through BaseActivity. A failed connection or unreadable body is reported through
 * sendConnectionErrorAction, while errors inside parse_json are only printed.
 */
public class AsyncTaskChatGroupsClient extends AsyncTask<Void, Void, Void> {

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        VarApplication.log("AsyncTaskChatGroupsClient onPreExecute");
    }

    @Override
    protected Void doInBackground(Void... params) {
        HttpResponse response;
        HttpClient httpclient;
        HttpGet httpget;
        int timeoutConnection = 5*1000;

        String url = "";
        try{
            //*Тайм аут
            BasicHttpParams httpParameters = new BasicHttpParams();
            HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);

            httpclient = new DefaultHttpClient(httpParameters);

            // Sets include_clients and include_messages; parse_json then requires each group to
            // carry clients and messages arrays. client_id falls back to "0" when unset.
            url = "https://" + VarApplication.ds_main_settings.getConf("host", "") + ":" + VarApplication.ds_main_settings.getConf("udp_port", "9096") + "/api/chat/groups/client" +
                    "?client_id=" + VarApplication.ds_main_settings.getConf("client_id", "0") + "&include_clients=1&include_messages=1";
            httpget = new HttpGet(url);
            VarApplication.log(url);
        } catch(Exception e){
            e.printStackTrace();
            // A setup failure ends the task without any broadcast, before a connection is
            // attempted.
            return null;
        }

        try {
            VarApplication.log("Pre HttpResponse AsyncTaskChatGroupsClient");

            response = httpclient.execute(httpget);

            try {
                BufferedReader rd = new BufferedReader(new InputStreamReader(response.getEntity().getContent(), "UTF-8"));
                String line = rd.readLine();
                rd.close();
                // An empty body gives a null line, and only the status code is logged.
                if(line != null)
                    parse_json(line);
                else
                    VarApplication.log("Ошибка StatusCode " + response.getStatusLine().getStatusCode());
            } catch (Exception e) {
                e.printStackTrace();
                // Reached only by read failures, since parse_json catches its own exceptions.
                BaseActivity.sendConnectionErrorAction(VarApplication.context, "Ошибка сервера! Сообщение не обработано!");
            }
        } catch(Exception e){
            try{
                // Wrapped so a failing broadcast cannot throw out of doInBackground.
                BaseActivity.sendConnectionErrorAction(VarApplication.context, "Нет соединения!");
            } catch (Exception ee){
                ee.printStackTrace();
            }
        } finally {
            httpclient.getConnectionManager().shutdown();
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        super.onPostExecute(result);
        System.out.println("AsyncTaskChatGroupsClient onPostExecute");
    }



    /**
     * Does nothing unless the error field is 0. For each group it appends the group's clients and
     * messages to the flat chatClients and chatMessages lists, so they are not kept per chat, then
     * stores the group itself in chatGroups. A group missing either array makes getJSONArray
     * throw, which stops the loop with earlier groups already added and skips the chat update.
     */
    private static void parse_json(String res) {
        try {
            VarApplication.log("--- parse_json: " + res);
            JSONObject json = new JSONObject(res);

            VarApplication.log("GET REMOTE CODE: " + json.getInt("error"));

            if(json.getInt("error") == 0) {
                // Called once, before the loop adds anything to the chat collections.
                VarApplication.initChatGroups();

                JSONArray jsonResponse = json.getJSONArray("response");
                for (int i = 0; i < jsonResponse.length(); i++) {
                    JSONObject tmp_json = jsonResponse.getJSONObject(i);

                    // clients
                    JSONArray jsonClients = tmp_json.getJSONArray("clients");
                    for (int j = 0; j < jsonClients.length(); j++) {
                        ObjectModel model = new ObjectModel();
                        model.add_json(jsonClients.getJSONObject(j));
                        VarApplication.chatClients.add(model);
                    }
                    // messages
                    JSONArray jsonMessages = tmp_json.getJSONArray("messages");
                    for (int j = 0; j < jsonMessages.length(); j++) {
                        ObjectModel model = new ObjectModel();
                        model.add_json(jsonMessages.getJSONObject(j));
                        VarApplication.chatMessages.add(model);
                    }

                    // The arrays are removed so the group's model holds only its own fields, not
                    // the members and messages already stored above.
                    tmp_json.remove("clients");
                    tmp_json.remove("messages");
                    ObjectModel model = new ObjectModel();
                    model.add_json(tmp_json);
                    // A base group created by this client gets the fixed dispatch-room title and
                    // fixed=1; both ids compare as strings, e.g. who_id_create "42" matches
                    // client_id "42".
                    if(model.get_data("type", "").equals("base") && model.get_data("who_id_create", "").equals(VarApplication.ds_main_settings.getConf("client_id", ""))){
                        model.set_data("name", "Диспетчерская");
                        model.set_data("fixed", 1);
                    }
                    VarApplication.chatGroups.add(model);

                    VarApplication.log(model.get_data("name", "-"));
                }

                // Sent once after all groups are added, not per group.
                BaseActivity.sendUpdateChat(VarApplication.context, false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
