/*
 * Sends one signed POST per api call and applies the reply by method name. api signs the request,
 * posts the form pairs synchronously on the calling thread, and hands the reply line to
 * parse_json. parse_json checks "error". On 0 it rewrites local state for login, channels_get,
 * parkings_get, zones_get, tarifs_get, option_list or driver_get, and ignores other methods.
 * Server and JSON errors become debug_sio entries and sendInfoMsg broadcasts tagged with the
 * method.
 */
package elletra.taxidriver.network;

import android.os.StrictMode;

import elletra.taxidriver.main.BaseActivity;
import elletra.taxidriver.main.Utils;
import elletra.taxidriver.main.VarApplication;
import elletra.taxidriver.objects.ObjectCar;
import elletra.taxidriver.objects.ObjectChannel;
import elletra.taxidriver.objects.ObjectModel;
import elletra.taxidriver.objects.ObjectOption;
import elletra.taxidriver.objects.ObjectPark;
import elletra.taxidriver.objects.ObjectTarif;
import elletra.taxidriver.objects.ObjectTarifAdd;
import elletra.taxidriver.objects.ObjectTarifCost;
import elletra.taxidriver.objects.ObjectZone;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.HTTP;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Signed calls to the city server (S:host, S:port) found by NetworkDCU. Results go to settings,
 * VarApplication, the databases and broadcasts, never back to the caller.
 */
public class NetworkDCC {

	/**
	 * Blocks the calling thread for the whole exchange. nameValuePairs may be null, which sends a
	 * POST with no body.
	 */
	public static void api(String method_send, List<NameValuePair> nameValuePairs) {

		// Защита от "android.os.NetworkOnMainThreadException"
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
		// The policy stays set on the calling thread after this call returns.
		StrictMode.setThreadPolicy(policy);

		// The nonce is 0..999999 as text. It is both signed and sent in the URL, so each call gets
		// a fresh sig.
		String random = "" + new SecureRandom().nextInt(1000000);
		String client_key = VarApplication.ds_main_settings.getConf("client_key", "");
		// Uses the same scheme as AsyncUpload. For method "login" and random "42", the hashed text
		// is "client_key=" + client_key + "method=loginrandom=42", followed by the key setting.
		String sig = Utils.md5("client_key=" + client_key + "method=" + method_send + "random=" + random + VarApplication.ds_main_settings.getConf("key", ""));

		// Plain HTTP to host:port, with the port defaulting to "80"; the method name also appears
		// in the path.
		String api_url = "http://" + VarApplication.ds_main_settings.getConf("host", "") + ":" + VarApplication.ds_main_settings.getConf("port", "80")
				+ "/api/client_key/" + client_key + "/method/" + method_send + "/random/" + random + "/sig/" + sig;
		VarApplication.log("DCC API: " + api_url);

		HttpClient client = new DefaultHttpClient();
		try {
			// Counted before the request, so calls that fail are counted too.
			VarApplication.url_count++;

			HttpPost request = new HttpPost(api_url);
			// Form values are URL-encoded as UTF-8.
			if (nameValuePairs != null) request.setEntity(new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8));

			HttpResponse httpResponse = client.execute(request);
			BufferedReader in = new BufferedReader(new InputStreamReader(httpResponse.getEntity().getContent(), HTTP.UTF_8));

			// Only the first line of the body is parsed, as in NetworkDCU.
			String line = in.readLine();
			in.close();
			// An empty body leaves only the status code to report.
			if (line != null) {
				parse_json(line, method_send);
			}
			else {
				BaseActivity.sendInfoMsg(VarApplication.context, "Ошибка StatusCode: " + httpResponse.getStatusLine().getStatusCode(), method_send);
			}
		}
		catch (Exception e) {
			// Network and I/O failures are only printed; no broadcast or counter marks them.
			e.printStackTrace();
		}
		finally {
			// Runs on every path and releases the client's connections.
			client.getConnectionManager().shutdown();
		}
	}

	private static void parse_json(String parse_str, String method_get) {
		try {
			VarApplication.log("---method: " + method_get + " parse_json: " + parse_str);

			JSONObject json_parse = new JSONObject(parse_str);
			// A reply without an integer "error" throws here and ends in the JSON error branch
			// below.
			int code_error = json_parse.getInt("error");

			if (code_error == 0) {

				JSONObject objectResponse = json_parse.getJSONObject("response");

				// Methods outside these cases succeed with no effect.
				switch (method_get) {
					case "login":
						// The plain fields of the response land in settings before the registered
						// and authorized flags are set and the two broadcasts go out.
						save_conf(objectResponse);
						VarApplication.ds_main_settings.saveStr("registered", "1");
						VarApplication.ds_main_settings.saveStr("authorized", "1");
						BaseActivity.sendAutorizedAction(VarApplication.context, objectResponse.toString());
						BaseActivity.sendNeedLogin(VarApplication.context);
						break;

					case "channels_get": {
						JSONArray items = objectResponse.getJSONArray("channels");
						// The channel list is replaced, not merged.
						VarApplication.chList.clear();
						for (int i = 0; i < items.length(); i++) {
							JSONObject c = items.getJSONObject(i);
							VarApplication.chList.add(new ObjectChannel(c.getString("ch"), c.getString("color")));
						}
						break;
					}

					case "parkings_get": {
						JSONArray items = objectResponse.getJSONArray("parks");
						// Old parks are deleted before the new ones are written. counter, stock
						// and flag are not read from the reply.
						VarApplication.ds_parks.deleteParks();
						for (int i = 0; i < items.length(); i++) {
							JSONObject c = items.getJSONObject(i);
							ObjectPark park = new ObjectPark();
							park.setPark_id(c.getInt("park_id"));
							park.setName(c.getString("name"));
							park.setColor(c.getString("color"));
							park.setArea(c.getString("area_sektor"));
							park.setCity_id(c.getInt("city_id"));
							park.setGpscheck(c.optInt("gpscheck", 0));
							park.setPosition(c.optInt("position", 0));
							VarApplication.ds_parks.createPark(park);
						}
						// all_parks is reloaded from the database, so it comes sorted by position.
						// current_parks is then derived from it by getCityParks for gps_city_id.
						VarApplication.all_parks = VarApplication.ds_parks.getAllParks();
						VarApplication.current_parks = VarApplication.getCityParks(VarApplication.gps_city_id);
						VarApplication.cities.clear();
						add_models(objectResponse.getJSONArray("cities"), VarApplication.cities);
						break;
					}

					case "zones_get": {
						JSONArray items = objectResponse.getJSONArray("zones");
						// Follows the same replace pattern as parks. position, counter, stock,
						// flag and gpscheck are optional; the other fields are required.
						VarApplication.ds_zones.deleteZones();
						for (int i = 0; i < items.length(); i++) {
							JSONObject c = items.getJSONObject(i);
							ObjectZone zone = new ObjectZone();
							zone.setPark_id(c.getInt("park_id"));
							zone.setOwner_id(c.getInt("owner_id"));
							zone.setName(c.getString("name"));
							zone.setAdd_summ(c.getString("add_summ"));
							zone.setArea(c.getString("area_sektor"));
							zone.setCity_id(c.getInt("city_id"));
							zone.setColor(c.getString("color"));
							zone.setPosition(c.optInt("position", 0));
							zone.setCounter(c.optInt("counter", 0));
							zone.setStock(c.optString("stock", ""));
							zone.setFlag(c.optInt("flag", 0));
							zone.setGpscheck(c.optInt("gpscheck", 0));
							VarApplication.ds_zones.createZone(zone);
						}
						VarApplication.all_zones = VarApplication.ds_zones.getAllZones();
						break;
					}

					case "tarifs_get": {
						// All three tariff tables are emptied first, so a reply that fails partway
						// leaves only the rows inserted before the failure.
						VarApplication.ds_tarif.deleteAllTarifs();
						VarApplication.ds_tarif_cost.deleteAllTarifs();
						VarApplication.ds_tarif_add.deleteAllAddTarifs();
						JSONArray items = objectResponse.getJSONArray("tarifs");
						for (int i = 0; i < items.length(); i++) {
							JSONObject c = items.getJSONObject(i);
							ObjectTarif tarif = new ObjectTarif();
							tarif.setId(c.getLong("id"));
							tarif.setName(c.getString("name"));
							tarif.setPosadka_cost(c.getDouble("posadkacost"));
							tarif.setKm_cost(c.getDouble("kmcost"));
							tarif.setFree_km(c.getDouble("freekm"));
							tarif.setFree_wait_time(c.getInt("freewaittime"));
							tarif.setWait_time_cost(c.getDouble("waittimecost"));
							VarApplication.ds_tarif.createTarif(tarif);
						}
						// Cost rows use the key tariff_id, while the addition rows below use
						// tarif_id.
						items = objectResponse.getJSONArray("costs");
						for (int i = 0; i < items.length(); i++) {
							JSONObject c = items.getJSONObject(i);
							ObjectTarifCost cost = new ObjectTarifCost();
							cost.setId(c.getInt("id"));
							cost.setTariff_id(c.getInt("tariff_id"));
							cost.setPark_id(c.getInt("park_id"));
							cost.setPosadka_cost(c.getDouble("posadkacost"));
							cost.setKm_cost(c.getDouble("kmcost"));
							cost.setFree_km(c.getDouble("freekm"));
							cost.setFree_wait_time(c.getInt("freewaittime"));
							cost.setWait_time_cost(c.getDouble("waittimecost"));
							cost.setMin_speed(c.getInt("minSpeed"));
							cost.setWait_timeout(c.getInt("waittimeout"));
							// def is optional and defaults to 0; every other cost field must be
							// present.
							cost.setDef(c.optInt("def", 0));
							VarApplication.ds_tarif_cost.createTarifCost(cost);
						}
						items = objectResponse.getJSONArray("adds");
						for (int i = 0; i < items.length(); i++) {
							JSONObject c = items.getJSONObject(i);
							ObjectTarifAdd add = new ObjectTarifAdd();
							add.setName(c.getString("name"));
							add.setTariff_id(c.getInt("tarif_id"));
							add.setStart_time(c.getString("start_time"));
							add.setEnd_time(c.getString("end_time"));
							add.setCost(c.getDouble("cost"));
							add.setPercent(c.getInt("percent"));
							VarApplication.ds_tarif_add.createAddTarif(add);
						}
						// Runs after all three tables are filled; the load broadcast follows.
						VarApplication.initMyTariffs();
						BaseActivity.sendTarifLoadAction(VarApplication.context);
						break;
					}

					case "option_list": {
						JSONArray items = objectResponse.getJSONArray("options");
						VarApplication.options.clear();
						for (int i = 0; i < items.length(); i++) {
							JSONObject c = items.getJSONObject(i);
							VarApplication.options.add(new ObjectOption(c.getInt("id"), c.getString("name"), c.getString("cost")));
						}
						// The ids may have come with login or driver_get since start-up.
						VarApplication.my_options_ids = VarApplication.ds_main_settings.getConf("my_options_ids", "").split("-");
						// An empty setting splits into one empty string, and "3-7" splits into "3"
						// and "7".
						VarApplication.set_my_options();
						break;
					}

					case "driver_get": {
						// Plain driver fields go to settings; the lists inside are handled below.
						save_conf(objectResponse);
						JSONArray items = objectResponse.getJSONArray("cars");
						VarApplication.carList.clear();
						for (int i = 0; i < items.length(); i++) {
							JSONObject c = items.getJSONObject(i);
							// Each car also receives the whole response object.
							VarApplication.carList.add(new ObjectCar(c.getString("id"), c.getString("ch"), c.getString("poz"), c.getString("carnr"), c.getString("mark"), c.getString("model"),
									c.getString("color"), c.getString("status"), c.getString("cause"), c.getString("tariff"), c.getString("jtariff"), c.getString("options"), objectResponse));
						}
						// Penalties, causes and actions are each cleared and refilled from their
						// arrays before the broadcast.
						VarApplication.penaltyList.clear();
						add_models(objectResponse.getJSONArray("penalties"), VarApplication.penaltyList);
						VarApplication.causeList.clear();
						add_models(objectResponse.getJSONArray("causes"), VarApplication.causeList);
						VarApplication.actionsList.clear();
						add_models(objectResponse.getJSONArray("actions"), VarApplication.actionsList);
						BaseActivity.sendDriverGetAction(VarApplication.context);
						break;
					}
				}
			}
			else {
				// A missing error_msg throws on the next line. The error is then counted but
				// reported through the JSON error path instead.
				VarApplication.url_errors++;
				VarApplication.debug_sio("Ошибка DCC " + code_error + " " + json_parse.getString("error_msg"));
				BaseActivity.sendInfoMsg(VarApplication.context, "Ошибка " + code_error + " " + json_parse.getString("error_msg"), method_get);
			}
		}
		catch (Exception e) {
			e.printStackTrace();
			// Any JSON failure, including a missing required field, reports the raw reply text.
			VarApplication.debug_sio("Ошибка DCC разбора JSON: " + parse_str);
			BaseActivity.sendInfoMsg(VarApplication.context, "Ошибка JSON: " + parse_str, method_get);
		}
	}

	/**
	 * Every plain value of the reply is saved under its own key; lists and objects are skipped.
	 */
	private static void save_conf(JSONObject o) throws Exception {
		Iterator<String> keys = o.keys();
		while (keys.hasNext()) {
			String key = keys.next();
			// Numbers and booleans are saved as text through getString, so 5 becomes "5".
			if (!(o.get(key) instanceof JSONArray) && !(o.get(key) instanceof JSONObject)) {
				VarApplication.ds_main_settings.saveStr(key, o.getString(key));
			}
		}
		// The URL is also copied into VarApplication.NEED_UPDATE_URL, which DownloadNewVersion
		// reads.
		if (o.has("need_update_url")) VarApplication.NEED_UPDATE_URL = o.getString("need_update_url");
	}

	/**
	 * Appends one ObjectModel per array element. Each element must be an object; otherwise
	 * getJSONObject throws and the whole reply takes the JSON error path.
	 */
	private static void add_models(JSONArray items, ArrayList<ObjectModel> list) throws Exception {
		for (int i = 0; i < items.length(); i++) {
			ObjectModel model = new ObjectModel();
			model.add_json(items.getJSONObject(i));
			list.add(model);
		}
	}
}
