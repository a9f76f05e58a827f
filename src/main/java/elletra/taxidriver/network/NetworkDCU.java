/*
 * Sends a signed POST request to the API host kept in VarApplication and hands the first line of
 * the reply to a JSON handler. api builds the URL from the method name, a random number and a
 * signature, posts optional form pairs as UTF-8 and passes the reply to parse_json. parse_json
 * checks the "error" field. On zero it saves settings for "ping"/"pong" or
 * "detect_server_by_driver_code", and the latter then starts a "login" call through NetworkDCC.
 * Otherwise it counts the error and sends an info message. The counters, settings store and
 * context it shares all live in VarApplication.
 */
package elletra.taxidriver.network;

import android.os.StrictMode;

import elletra.taxidriver.main.BaseActivity;
import elletra.taxidriver.main.Utils;
import elletra.taxidriver.main.VarApplication;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.security.SecureRandom;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.json.JSONArray;
import org.json.JSONObject;

public class NetworkDCU {

	/**
	 * Blocks the calling thread and returns nothing; results reach the app only through saved
	 * settings and BaseActivity messages. nameValuePairs may be null.
	 */
	public static void api(String method_send, List<NameValuePair> nameValuePairs) {
		
		// Защита от "android.os.NetworkOnMainThreadException"
    	StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
    	// The policy is replaced for the calling thread so the blocking request below is allowed
    	// even on the main thread, and it stays in force for that thread after this method
    	// returns.
    	StrictMode.setThreadPolicy(policy);			
		
    	// Decimal text from 0 to 999999; the same string must go into both the signature input and
    	// the URL.
    	String random = "" + new SecureRandom().nextInt(1000000);

    	// Fields are joined with no separators, e.g. api_id 5, method ping, random 42 give
    	// "api_id=5method=pingrandom=42" followed by the key, so sig changes if this order or text
    	// changes.
    	String sig = Utils.md5("api_id=" + VarApplication.api_id + "method=" + method_send + "random=" + random + VarApplication.api_key);
    	
    	// The key itself is not sent; only api_id, random and sig go in the path.
    	String api_url = "https://" + VarApplication.api_host + "/api/method/" + method_send + "/api_id/" + VarApplication.api_id + "/random/" + random + "/sig/" + sig;
    	VarApplication.log("DCU API: " + api_url);
    	if (nameValuePairs != null) VarApplication.log(nameValuePairs.toString());
    	
        BufferedReader in = null;
        StatusLine statusLine = null;
        HttpClient client = new DefaultHttpClient();
        
        try	{
        	
        	// Counted before the request runs, so failed requests are counted too.
        	VarApplication.url_count++;
        	
        	HttpPost request = new HttpPost(api_url);
        	
        	// Without pairs the POST carries no body.
        	if (nameValuePairs != null) request.setEntity(new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8));
        	
            HttpResponse httpResponse = client.execute(request);
            statusLine = httpResponse.getStatusLine();
            in = new BufferedReader(new InputStreamReader(httpResponse.getEntity().getContent(), HTTP.UTF_8));

            // Only the first line of the body is read, so a JSON reply spread over several lines
            // reaches parse_json incomplete and fails there.
            String line = in.readLine();
            in.close();
            if (line != null) {
                parse_json(line, method_send);
            }
            else {
            	// An empty body is reported with the HTTP status code and the method name.
            	int statusCode = statusLine.getStatusCode();
                BaseActivity.sendInfoMsg(VarApplication.context, "Ошибка StatusCode: " + String.valueOf(statusCode), method_send);
            }
        }
        catch(Exception e)	{
        	// Network and I/O failures are only printed; the caller gets no signal and url_errors
        	// is not increased.
        	e.printStackTrace();
        }
        finally {
        	// Runs after success and after exceptions alike, releasing the client's connections.
        	client.getConnectionManager().shutdown();
        }
	}
    
	private static void parse_json(String parse_str, String method_get) {
		try {
			
			VarApplication.log("---method: " + method_get + " parse_json: " + parse_str);
			
			JSONObject json_parse = new JSONObject(parse_str);
				
			// getInt throws if "error" is missing or not numeric, which lands in the catch below
			// as a JSON error.
			int code_error = json_parse.getInt("error");
			
			VarApplication.log("DCU GET REMOTE CODE: " + code_error);
			
			if (code_error == 0) {
				
				// "response" must be an object even for methods the switch does not handle, or the
				// catch reports a JSON error.
				JSONObject objectResponse = json_parse.getJSONObject("response");
			
				// Methods not listed here do nothing after a successful reply.
				switch (method_get) { 					
		            case "ping": 
		            case "pong":
		            	//После успешного пинга, закидываем в настройки переменную api_ping
		            	VarApplication.ds_main_settings.saveStr("api_ping", "1");
		            	BaseActivity.sendPingAction(VarApplication.context, "OK");
		                break; 
		                
		            case "detect_server_by_driver_code":
		            	//После успешного получения параметров подключения к API, закидываем данные в настройки
		            	JSONArray server = objectResponse.getJSONArray("server");
		            	// Every entry writes the same keys, so with several servers only the last
		            	// one's values remain, and login is sent once per entry.
		            	for (int i = 0; i < server.length(); i++) {
		            	    JSONObject c = server.getJSONObject(i);
        	    
			            	VarApplication.ds_main_settings.saveStr("city_id", c.getString("city_id"));
			            	VarApplication.ds_main_settings.saveStr("city_name", c.getString("city_name"));
			            	VarApplication.ds_main_settings.saveStr("currency", c.getString("currency"));
			            	VarApplication.ds_main_settings.saveStr("host", c.getString("host"));
			            	VarApplication.ds_main_settings.saveStr("port", c.getString("port"));
			            	VarApplication.ds_main_settings.saveStr("mob_port", c.getString("mob_port"));
			            	VarApplication.ds_main_settings.saveStr("key", c.getString("key"));
			            	VarApplication.ds_main_settings.saveStr("driver_client_key", c.getString("driver_client_key"));
			            	// client_key is stored with the same value as driver_client_key.
			            	VarApplication.ds_main_settings.saveStr("client_key", c.getString("driver_client_key"));
			            	VarApplication.ds_main_settings.saveStr("city_la", c.getString("la"));
			            	VarApplication.ds_main_settings.saveStr("city_lo", c.getString("lo"));
			            	VarApplication.ds_main_settings.saveStr("city_zoom", c.getString("zoom"));
			            	VarApplication.ds_main_settings.saveStr("taxi_name", c.getString("taxi_name"));
			            	VarApplication.ds_main_settings.saveStr("prefix", c.getString("phone_prefix"));
			            	VarApplication.ds_main_settings.saveStr("tile_server", c.getString("tile_server"));
			            	
			            	VarApplication.ds_main_settings.saveStr("car", "1");
			            	
			            	VarApplication.ds_main_settings.saveStr("account_title", c.getString("taxi_name"));
			            	
			            	// The capacity of 2 is only a starting size; three pairs are added.
			            	List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
		        			nameValuePairs.add(new BasicNameValuePair("client_key", VarApplication.ds_main_settings.getConf("driver_client_key", "")));

		        			nameValuePairs.add(new BasicNameValuePair("city_id", VarApplication.ds_main_settings.getConf("city_id", "")));
		        			// token is not part of this reply; it is read from earlier settings,
		        			// with an empty default.
		        			nameValuePairs.add(new BasicNameValuePair("token", VarApplication.ds_main_settings.getConf("token", "")));

		        			// Login uses the values just saved by this loop.
		        			NetworkDCC.api("login", nameValuePairs);
		            	}
		                break; 
		                
				}

			}
			else {
				
				// Counts only replies with a nonzero error, not exceptions.
				VarApplication.url_errors++;
				
				// error_msg must be present; if it is missing, getString throws and the catch
				// reports a JSON error instead.
				VarApplication.debug_sio("Ошибка DCU " + json_parse.getInt("error") + " " + json_parse.getString("error_msg"));
				BaseActivity.sendInfoMsg(VarApplication.context, "Ошибка " + json_parse.getInt("error") + " " + json_parse.getString("error_msg"), method_get);
			}
        }
        catch (Exception e) {
        	e.printStackTrace();
        	
        	// The whole raw reply is logged and shown to the user.
        	VarApplication.debug_sio("Ошибка DCU разбора JSON: " + parse_str);
        	BaseActivity.sendInfoMsg(VarApplication.context, "Ошибка JSON: " + parse_str, method_get);
        }
	}
}
