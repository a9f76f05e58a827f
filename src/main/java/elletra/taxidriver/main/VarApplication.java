/*
 * Holds the driver app's process-wide state in static fields, together with the logic that changes
 * it: order tables, tariffs and cost rows, parks and zones, GPS tracks, chat lists and a sound
 * queue. onCreate builds and opens every data source, then reloads settings, parks, tracks,
 * tariffs, the last order and queued orders, so most static methods assume it has run and that
 * ds_main_settings is open. Incoming orders enter through sortOrder, which routes them by status
 * into the online, ontime or queue tables or into addOrder, and deleteOrder removes them. Both
 * play sounds and broadcast through BaseActivity. Tariff cost rows are chosen from gps_park_id and
 * ignore_gorod, using park_id -1 for intercity, 0 for the city default and a park's own id for
 * that park. Queued sounds play one at a time, chained by the MediaPlayer completion listener,
 * while the looping order alert starts at once.
 */
package elletra.taxidriver.main;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Vibrator;
import android.speech.tts.TextToSpeech;
import android.telephony.TelephonyManager;
import android.text.format.Time;
import android.util.Log;
import android.view.Gravity;
import android.widget.Toast;

import elletra.taxidriver.db.DataSourceBalance;
import elletra.taxidriver.db.DataSourceGPSPoints;
import elletra.taxidriver.db.DataSourceGPSTrack;
import elletra.taxidriver.db.DataSourceList;
import elletra.taxidriver.db.DataSourceMainSettings;
import elletra.taxidriver.db.DataSourceObject;
import elletra.taxidriver.db.DataSourceParks;
import elletra.taxidriver.db.DataSourceTariffAdd;
import elletra.taxidriver.db.DataSourceTariffCost;
import elletra.taxidriver.db.DataSourceTariffList;
import elletra.taxidriver.db.DataSourceZones;
import elletra.taxidriver.maps.Point;
import elletra.taxidriver.maps.Polygon;
import elletra.taxidriver.network.NotificationService;
import elletra.taxidriver.objects.ObjectCar;
import elletra.taxidriver.objects.ObjectChannel;
import elletra.taxidriver.objects.ObjectGPSTrack;
import elletra.taxidriver.objects.ObjectHistoryStatistics;
import elletra.taxidriver.objects.ObjectModel;
import elletra.taxidriver.objects.ObjectOption;
import elletra.taxidriver.objects.ObjectPark;
import elletra.taxidriver.objects.ObjectTarif;
import elletra.taxidriver.objects.ObjectTarifAdd;
import elletra.taxidriver.objects.ObjectTarifCost;
import elletra.taxidriver.objects.ObjectZone;
import elletra.taxidriver.viewer.ActivityMain;
import elletra.taxipr.viewer.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;
import java.util.Timer;

import org.acra.ACRA;
import org.acra.ReportField;
import org.acra.ReportingInteractionMode;
import org.acra.annotation.ReportsCrashes;
import org.json.JSONArray;
import org.json.JSONException;
import org.osmdroid.util.GeoPoint;

/**
 * Configures ACRA crash reporting: reports go over HTTP to the form URI with basic authentication,
 * the user sees a toast built from the crash_toast_text string, and only the listed fields are
 * sent, among them the stack trace, device data and shared preferences.
 */
@ReportsCrashes(
        formUri = "https://crash.example/submit.php",
        mode = ReportingInteractionMode.TOAST,
        resToastText = R.string.crash_toast_text,
        customReportContent = {ReportField.APP_VERSION_CODE, ReportField.APP_VERSION_NAME, ReportField.ANDROID_VERSION,
                ReportField.PACKAGE_NAME, ReportField.REPORT_ID, ReportField.BUILD, ReportField.DEVICE_ID, ReportField.PHONE_MODEL,
                ReportField.USER_IP, ReportField.USER_APP_START_DATE, ReportField.USER_CRASH_DATE, ReportField.USER_EMAIL,
                ReportField.DISPLAY, ReportField.SHARED_PREFERENCES, ReportField.STACK_TRACE},
        formUriBasicAuthLogin = "YOUR_LOGIN",
        formUriBasicAuthPassword = "YOUR_PASSWORD"
)

public class VarApplication extends Application {

    // State codes for the MENU, SERVER and NAVI fields further down, which all start at 0; MENU
    // also has a third value, MENU_ORDER, besides offline and online.
    public static final int MENU_OFFLINE = 0;
    public static final int MENU_ONLINE = 1;
    public static final int MENU_ORDER = 2;
    public static final int SERVER_OFFLINE = 0;
    public static final int SERVER_ONLINE = 1;
    public static final int NAVI_OFF = 0;
    public static final int NAVI_ON = 1;

    public static String appPackageName;

    public static Hashtable<String, String> conf = new Hashtable<>();
    public static String api_host = "api.example";
    public static String api_id;
    public static String api_key;
    public static String call_to;

    public static boolean show_tarif = false;
    public static boolean show_gps = false;

    public static final String LOG_TAG = "taxidev";
    public static final String LOG_TAR_TAG = "taxitar";

    // addOrder reads this once to skip the change sound when an order comes in again with an
    // unchanged status above 3, clearing it as it does; deleteOrder also clears it whenever it
    // drops lastOrder.
    public static boolean order_on_disconnect = false;

    public static String debug = "";
    public static ArrayList<ObjectModel> array_cars = new ArrayList<>();
    public static int perf_sound_taxo_gps_off = 1;

    public static int perf_online_dialog_time = 7000;
    public static int perf_chat_dialog_time = 5000;

    // Order tables keyed by order id, so a second put with the same id replaces the earlier entry.
    // Online and ontime receive status 0 or 1 orders, split by the pr field. The queue receives
    // status 3 orders, which are also persisted under the "orders_queue" object name and reloaded
    // in onCreate.
    public static Hashtable<Integer, ObjectModel> orders_online = new Hashtable<>();
    public static Hashtable<Integer, ObjectModel> orders_ontime = new Hashtable<>();
    public static Hashtable<Integer, ObjectModel> orders_queue = new Hashtable<>();

    // Context used for broadcasts, toasts, MediaPlayer creation and the vibrator service; several
    // methods, such as toast_long, addOrderQueue and changeTarifCost, skip their UI work while it
    // is null.
    public static Context context;
    // lastOrder is the order being worked, persisted as the "last_order" object with its id in the
    // "last_order_id" setting. selectedOrder holds a different order for this car that arrives
    // while lastOrder is still set. deleteOrder compares its id with sendSelectedOrderId to decide
    // whether the selection dialog must be closed.
    public static ObjectModel lastOrder;
    public static ObjectModel selectedOrder;
    public static int sendSelectedOrderId = 0;
    public static int dialogOrderId;
    // Zones entered during the current ride, keyed 0, 1, 2 and so on. This class adds to it only
    // with put(size(), zone) and removes only with clear(), so the keys stay a dense range, and
    // the index loop in getMyZone relies on that.
    public static Hashtable<Integer, ObjectZone> order_zones = new Hashtable<>();
    // The single active player, shared by PlayQueue, PlayOrderSound and StopSound; while it is
    // non-null, PlayQueue starts nothing new.
    public static MediaPlayer mPlayer;
    // Sound queue state. sound_queue and sound_queue_loop are parallel lists: index i holds a raw
    // resource id and whether it loops. say_queue holds texts, spoken one per finished sound.
    // sound_queue_timestamp marks when a looping sound started, and PlayQueue checks it against
    // sound_queue_timeout seconds (60 s, compared as 60000 ms).
    private static long sound_queue_timestamp;
    private static ArrayList<String> say_queue = new ArrayList<>();
    private static ArrayList<Integer> sound_queue = new ArrayList<>();
    private static ArrayList<Boolean> sound_queue_loop = new ArrayList<>();
    private static int sound_queue_timeout = 60;
    public static Vibrator vibrator;
    public static ArrayList<GeoPoint> location_points = new ArrayList<>();
    public static ArrayList<GeoPoint> location_track = new ArrayList<>();

    // TAXO
    public static Bitmap car_green;
    public static Bitmap car_red;
    public static Bitmap car_blue;
    public static Bitmap car_yellow;
    public static ObjectGPSTrack track_edit;

    public static ArrayList<ObjectModel> cities = new ArrayList<>();

    public static ObjectGPSTrack check_track;
    public static ObjectModel check_order;
    public static ArrayList<ObjectModel> array_logs = new ArrayList<>();

    public static ArrayList<ObjectModel> actionsList = new ArrayList<>();
    public static ArrayList<ObjectModel> penaltyList = new ArrayList<>();
    public static ArrayList<ObjectModel> causeList = new ArrayList<>();
    public static ArrayList<ObjectCar> carList = new ArrayList<>();
    public static ArrayList<ObjectChannel> chList = new ArrayList<>();
    public static ArrayList<ObjectOption> options = new ArrayList<>();
    public static ArrayList<ObjectModel> chatGroups = new ArrayList<>();
    public static ArrayList<ObjectModel> chat_groups = new ArrayList<>();
    public static ArrayList<ObjectModel> chatClients = new ArrayList<>();
    public static ArrayList<ObjectModel> chatMessages = new ArrayList<>();

    public static ArrayList<ObjectModel> chatFixedMessages = new ArrayList<>();
    public static ArrayList<ObjectModel> chat_messages = new ArrayList<>();
    public static ArrayList<ObjectModel> showHistory = new ArrayList<>();
    public static ArrayList<ObjectHistoryStatistics> showHistoryStatistics = new ArrayList<>();
    public static ArrayList<ObjectTarif> my_tariffs = new ArrayList<>();
    public static ArrayList<ObjectOption> my_options = new ArrayList<>();
    public static String showHistoryText = "";

    public static boolean chat_get = false;
    // A value of 0 makes the tariff code fall back to intercity cost rows (park_id -1); onCreate
    // restores it from the "gps_park_id" setting.
    public static int gps_park_id = 0; // Текущий парк (в котором находится машина)
    // City of the last matched park, saved to the "gps_city_id" setting by getMyPark and restored
    // in onCreate; 0 means unknown, and getMyPark skips its first pass while it is 0.
    public static int gps_city_id = 0;
    public static ObjectPark last_park;
    public static int last_city_id = 0;
    public static int wait_timeout = 0;
    public static boolean greeting = true;

    // inQueueID drives getYourPosition: negative, 0, 1 and above 1 each select a different text,
    // and for values above 1 the number shown is inQueue, not inQueueID.
    public static int inQueue = 0;
    public static int inQueueID = 0;
    public static int inStatus = 0;
    public static int last_position = 0;
    public static int inQueueT = 0;

    public static String whoonline_count = "0";
    public static int new_message_count = 0;
    public static boolean play_order_sound = false;

    public static String MainVer = "";
    public static String MainNumber = "";
    public static String MainOperator = "";
    public static String MainIMEI = "";

    public static String MainBRAND = "";
    public static String MainMANUFACTURER = "";
    public static String MainMODEL = "";
    public static String MainPRODUCT = "";
    public static String MainDISPLAY = "";
    public static String MainDEVICE = "";

    public static boolean NEED_UPDATE = false;
    public static String NEED_UPDATE_VER;
    public static String NEED_UPDATE_URL;

    public static int MENU = MENU_OFFLINE;
    public static int SERVER = SERVER_OFFLINE;
    public static int NAVI = NAVI_OFF;
    public static boolean first_connect = true;
    public static boolean app_working = true;
    public static int sock_connect_count = 0;
    public static int sock_rx = 0;
    public static int sock_tx = 0;
    public static int cmd_count_tx = 0;
    public static int cmd_count_rx = 0;
    public static long cmd_last_rx = 0;
    public static int url_count = 0;
    public static int url_errors = 0;

    // Cached tracks, loaded lazily by getSummaryTrack and getCurrentTrack; onCreate, free_ride and
    // changeTarifCost treat a track_status of 0 as idle and branch on the other values.
    public static ObjectGPSTrack summary_track;
    public static ObjectGPSTrack current_track;
    public static DataSourceMainSettings ds_main_settings;
    public static DataSourceList ds_list;
    public static DataSourceParks ds_parks;
    public static DataSourceZones ds_zones;
    public static DataSourceGPSTrack ds_track;
    public static DataSourceGPSPoints ds_tracker;

    // Tariff state. all_tariffs and add_tariffs are loaded by initMyTariffs. my_tariffs is the
    // subset whose ids appear in my_tariffs_ids, the "my_tariffs_ids" setting split on "-".
    // my_tariff and my_tariff_cost are the driver's chosen tariff. current_tariff and
    // current_tariff_cost are the pair that setTariffCost and changeTarifCost work on.
    public static ArrayList<ObjectTarif> all_tariffs;
    public static ArrayList<ObjectTarifAdd> add_tariffs;
    public static ObjectTarifCost current_tariff_cost;
    public static ObjectTarif current_tariff;
    public static ObjectTarifAdd current_tariff_add;
    public static ObjectTarifCost my_tariff_cost;
    public static ObjectTarif my_tariff;
    public static String[] my_tariffs_ids;
    public static String[] my_options_ids;
    public static ObjectPark temp_park;

    // current_zone and current_park are the zone and park that contain the last GPS fix, and are
    // null when none does. all_parks and all_zones are the lists that getMyPark and getMyZone
    // search, and getMyZone narrows all_zones to the matched zone's city.
    public static ObjectZone current_zone;
    public static ArrayList<ObjectPark> current_parks;
    public static ArrayList<ObjectPark> all_parks;
    public static ArrayList<ObjectZone> all_zones;

    public static DataSourceTariffAdd ds_tarif_add;
    public static DataSourceTariffCost ds_tarif_cost;
    public static DataSourceTariffList ds_tarif;
    public static DataSourceBalance ds_balance;
    public static DataSourceObject ds_objects;

    // Read from resources by initResources; getIcon branches on it, so it must be set before
    // getIcon is called.
    public static String action_prefix;

    public static boolean inHome = true;
    public static boolean inBusy = false;

    public static String last_geometry = "";
    // Button visibility flags set by addOrder: status 4 sets the arrive button, and status 5 hides
    // both robo buttons and the no-client button. The _by_time variants are cleared only when the
    // matching setting is 1.
    public static boolean show_btn_arrive = true;
    public static boolean show_btn_arrive_by_time = false;

    public static boolean show_btn_robo1 = false;
    public static boolean show_btn_robo1_by_time = false;

    public static boolean show_btn_robo2 = false;
    public static boolean show_btn_robo2_by_time = false;

    public static boolean show_btn_no_client = false;
    public static boolean show_btn_no_client_by_time = false;

    // When true, setTariffCost and update_tarif_list use intercity cost rows even inside a park.
    // addOrder sets it on status 4 from the order's zagorod field and clears it on status 7.
    // setTariffCost can turn it on from the "ignore_gorod_auto" setting.
    public static boolean ignore_gorod = false;

    public static String update_msg = "";
    public static boolean update_now = false;

    public static ObjectPark current_park;
    public static int penalty_id = 0;
    public static int penalty_cause_id = 0;

    public static Timer main_timer;

    public static void log(String text)
    {
        Log.d(LOG_TAG, text);
    }

    public static void log_tar(String text)
    {
        Log.d(LOG_TAR_TAG, text);
    }

    // Shows a diagnostic line only when the "debug_screen" setting is 1. It prepends a
    // minutes:seconds entry to array_logs, posts the text as a system chat message to group 0 (the
    // taxometer debug group that initChatGroups creates) and broadcasts a log refresh. It reads
    // ds_main_settings, so it cannot run before onCreate opens it.
    public static void debug_tax(String text)
    {
        if (ds_main_settings.getConf("debug_screen", 0) == 1) {
            Time now = new Time(Time.getCurrentTimezone());
            now.setToNow();
            ObjectModel array_item = new ObjectModel();
            array_item.set_data("time", now.format("%M:%S"));
            array_item.set_data("text", text);
            // Inserting at index 0 keeps array_logs newest first.
            array_logs.add(0, array_item);
            ObjectModel obj = new ObjectModel();
            // Math.round of a value in [0, 1) is 0 or 1, so rnd is always "0" or "1".
            String rnd = String.valueOf(Math.round(Math.random()));
            try {
                obj.set_data("datetime", Utils.getDateTime());
                obj.set_data("client_id", "0");
                obj.set_data("name", "Система");
                obj.set_data("group_id", 0);
                obj.set_data("message", "" + text);
                obj.set_data("payload", "");
                obj.set_data("rnd", rnd);
                obj.set_data("payload_type", "debug");
                // A failure while building or posting the chat message is only printed, so the
                // array_logs entry above and the broadcast below still happen.
                NotificationService.addChatMassage(obj, false);
            } catch (Exception e) {
                e.printStackTrace();
            }
            BaseActivity.sendUpdateLogs(context);
        }
    }

    // Same steps as debug_tax, but the chat message goes to group -2, the GPS debug group from
    // initChatGroups.
    public static void debug_gps(String text)
    {
        if (ds_main_settings.getConf("debug_screen", 0) == 1) {
            Time now = new Time(Time.getCurrentTimezone());
            now.setToNow();
            ObjectModel array_item = new ObjectModel();
            array_item.set_data("time", now.format("%M:%S"));
            array_item.set_data("text", text);
            array_logs.add(0, array_item);

            ObjectModel obj = new ObjectModel();
            String rnd = String.valueOf(Math.round(Math.random()));
            try {
                obj.set_data("datetime", Utils.getDateTime());
                obj.set_data("client_id", "0");
                obj.set_data("name", "Система");
                obj.set_data("group_id", -2);
                obj.set_data("message", "" + text);
                obj.set_data("payload", "");
                obj.set_data("rnd", rnd);
                obj.set_data("payload_type", "debug");
                NotificationService.addChatMassage(obj, false);
            } catch (Exception e) {
                e.printStackTrace();
            }
            BaseActivity.sendUpdateLogs(context);
        }
    }

    // Same steps as debug_tax, but the chat message goes to group -1, the connection debug group
    // from initChatGroups.
    public static void debug_sio(String text)
    {
        if (ds_main_settings.getConf("debug_screen", 0) == 1) {
            Time now = new Time(Time.getCurrentTimezone());
            now.setToNow();
            ObjectModel array_item = new ObjectModel();
            array_item.set_data("time", now.format("%M:%S"));
            array_item.set_data("text", text);
            array_logs.add(0, array_item);

            ObjectModel obj = new ObjectModel();
            String rnd = String.valueOf(Math.round(Math.random()));
            try {
                obj.set_data("datetime", Utils.getDateTime());
                obj.set_data("client_id", "0");
                obj.set_data("name", "Система");
                obj.set_data("group_id", -1);
                obj.set_data("message", "" + text);
                obj.set_data("payload", "");
                obj.set_data("rnd", rnd);
                obj.set_data("payload_type", "debug");
                NotificationService.addChatMassage(obj, false);
            } catch (Exception e) {
                e.printStackTrace();
            }
            BaseActivity.sendUpdateLogs(context);
        }
    }

    // Keeps one fixed message per group: the first entry whose group_id string equals the new one
    // is removed, then the new message is appended, so a replaced group moves to the end. Example:
    // [A(group 1), B(group 2)] plus C(group 1) gives [B, C]. Only the first match is removed, so
    // the one-per-group rule holds only if every add goes through here.
    public static void addFixedMessage(ObjectModel obj)
    {
        // Если есть сгенерированое ранее - удаляем
        for (int i = 0; i < VarApplication.chatFixedMessages.size(); i++) {
            ObjectModel p = VarApplication.chatFixedMessages.get(i);
            if (p.get_data("group_id", "").equals(obj.get_data("group_id", ""))) {
                VarApplication.chatFixedMessages.remove(i);
                break;
            }
        }
        VarApplication.chatFixedMessages.add(obj);
    }

    // Linear search comparing get_data(key, "") with val by string equality; invert scans from the
    // end, so the last match is returned instead of the first. Returns null when nothing matches.
    // A model without the key reads as "", so a val of "" matches such models.
    public static ObjectModel getModelBy(ArrayList<ObjectModel> array, String key, String val, boolean invert)
    {
        if (invert) {
            for (int i = array.size() - 1; i >= 0; i--) {
                if (array.get(i).get_data(key, "").equals(val)) {
                    return array.get(i);
                }
            }
        } else {
            for (int i = 0; i < array.size(); i++) {
                if (array.get(i).get_data(key, "").equals(val)) {
                    return array.get(i);
                }
            }
        }
        return null;
    }

    // Replaces the first model whose key equals val, in place, and returns true. With no match the
    // list is left untouched and false is returned, so the caller has to append if needed.
    public static boolean setModelBy(ArrayList<ObjectModel> array, String key, String val, ObjectModel obj)
    {
        for (int i = 0; i < array.size(); i++) {
            if (array.get(i).get_data(key, "").equals(val)) {
                array.set(i, obj);
                return true;
            }
        }
        return false;
    }

    // Same matching as getModelBy, but it collects every match into a new list, in reverse list
    // order when invert is true; no match gives an empty list, never null.
    public static ArrayList<ObjectModel> getModelsBy(ArrayList<ObjectModel> array, String key, String val, boolean invert)
    {
        ArrayList<ObjectModel> array_back = new ArrayList<>();
        if (invert) {
            for (int i = array.size() - 1; i >= 0; i--) {
                if (array.get(i).get_data(key, "").equals(val)) {
                    array_back.add(array.get(i));
                }
            }
        } else {
            for (int i = 0; i < array.size(); i++) {
                if (array.get(i).get_data(key, "").equals(val)) {
                    array_back.add(array.get(i));
                }
            }
        }
        return array_back;
    }

    // Deletes depth-first, children before their directory, because File.delete fails on a
    // non-empty directory; the first failure returns false at once and leaves the rest of the tree
    // in place.
    public static boolean deleteDir(File dir)
    {
        if (dir.isDirectory()) {
            String[] children = dir.list();
            for (int i = 0; i < children.length; i++) {
                boolean success = deleteDir(new File(dir, children[i]));
                if (!success) {
                    return false;
                }
            }
        }
        return dir.delete();
    }

    // Appends a line "HH:mm:ss text" to a per-day file named by the MM-dd pattern under
    // files/taxidriver/debug, but only while the "debug_driver" setting is non-zero. When it is 0,
    // the whole debug directory is deleted along with earlier logs. Example: a call at 14:05:09
    // with "fix" appends "14:05:09 fix" to that day's file. The name has no year, so the same day
    // in another year appends to the same file.
    public static void gps_log(String text)
    {
        // Before context is set there is no files directory to write to, so the call is dropped.
        if (context == null) {
            return;
        }
        File debugDir = new File(context.getFilesDir().getAbsolutePath() + "/taxidriver/debug/");
        if (!debugDir.exists()) {
            // The directory is created before the setting check, so with logging off it is made
            // and then removed in the same call.
            debugDir.mkdirs();
        }
        if (ds_main_settings.getConf("debug_driver", 0) == 0) {
            if (debugDir.exists()) { // Вырубили, но папка есть
                deleteDir(debugDir);
            }
            return;
        }
        Calendar cal = Calendar.getInstance();
        SimpleDateFormat sdf = new SimpleDateFormat("MM-dd");
        SimpleDateFormat sdfh = new SimpleDateFormat("HH:mm:ss");
        String fn = sdf.format(cal.getTime());
        String timeNow = sdfh.format(cal.getTime());

        File file = new File(debugDir.getAbsolutePath() + "/" + fn + ".txt");
        String s = timeNow + " " + text + "\n";
        writeToFile(file, s);
    }

    // Opens the file in append mode, creating it if absent, so every call adds to the end. Text is
    // encoded with the platform default charset. An IOException is only logged, and that line is
    // lost.
    private static void writeToFile(File file, String str){
        try {
            // если файл не существует, то создаем его
            FileOutputStream fos = new FileOutputStream(file, true);
            try {
                fos.write(str.getBytes());
            } finally {
                // Closing in finally releases the stream even when write throws.
                fos.close();
            }
        } catch(IOException ex) {
            Log.e("Exception", "File write failed: " + ex.toString());
        }
    }

    // Builds a short toast through Boast and shows it at the bottom of the screen, raised by
    // TOAST_MARGIN dp converted to pixels with LibHelper.dpToPx.
    public static void toast_short(String text)
    {
        VarApplication.log("toast_short: " + text);
        Boast toast = Boast.makeText(context, text, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.BOTTOM, 0, LibHelper.dpToPx(VarApplication.context, BaseActivity.TOAST_MARGIN));
        toast.show();
    }

    // Same placement as toast_short but with the long duration. When context is null the text is
    // only logged, and any exception from building or showing the toast is printed and dropped.
    public static void toast_long(String text)
    {
        try {
            if (context != null) {
                VarApplication.log("toast_long: " + text);
                Boast toast = Boast.makeText(context, text, Toast.LENGTH_LONG);
                toast.setGravity(Gravity.BOTTOM, 0, LibHelper.dpToPx(VarApplication.context, BaseActivity.TOAST_MARGIN));
                toast.show();
            } else {
                VarApplication.log("DISABLE toast_long: " + text);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Loads action_prefix and the API id and key from string resources; onCreate calls it before
    // any data source is opened, and getIcon depends on action_prefix being set here.
    public static void initResources(Context context)
    {
        action_prefix = context.getResources().getString(R.string.action_prefix);
        api_id = context.getResources().getString(R.string.api_id);
        api_key = context.getResources().getString(R.string.api_key);
    }

    // Chooses the icon drawable from action_prefix by exact string match; a prefix not in the list
    // falls back to the same drawable as the first case.
    public static int getIcon()
    {
        if (action_prefix.equals("SVOE_")) {
            return R.drawable.iconsvoe;
        }
        if (action_prefix.equals("UATAXI_")) {
            return R.drawable.iconuataxi;
        }
        if (action_prefix.equals("ECONOM_L_")) {
            return R.drawable.iconeconoml;
        }
        if (action_prefix.equals("ECONOM_K_")) {
            return R.drawable.iconeconomk;
        }
        if (action_prefix.equals("MAXIM_")) {
            return R.drawable.iconmaxim;
        }
        if (action_prefix.equals("TAXIPR_")) {
            return R.drawable.icontaxipr;
        }
        if (action_prefix.equals("EL_")) {
            return R.drawable.iconelit;
        }
        return R.drawable.iconsvoe;
    }

    // Finds the action with the given numeric id in actionsList; an id of 0 or below returns null
    // without scanning. getPenalty and getCause below do the same over penaltyList and causeList.
    public static ObjectModel getAction(int id)
    {
        if (id > 0) {
            for (int i = 0; i < actionsList.size(); i++) {
                if (actionsList.get(i).get_data("id", 0) == id) {
                    return actionsList.get(i);
                }
            }
        }
        return null;
    }

    public static ObjectModel getPenalty(int id)
    {
        if (id > 0) {
            for (int i = 0; i < penaltyList.size(); i++) {
                if (penaltyList.get(i).get_data("id", 0) == id) {
                    return penaltyList.get(i);
                }
            }
        }
        return null;
    }

    public static ObjectModel getCause(int id)
    {
        if (id > 0) {
            for (int i = 0; i < causeList.size(); i++) {
                if (causeList.get(i).get_data("id", 0) == id) {
                    return causeList.get(i);
                }
            }
        }
        return null;
    }

    // Rebuilds my_options from options, keeping those whose id, turned into a string, is in
    // my_options_ids. Example: my_options_ids ["3", "7"] with option ids 3, 5 and 7 gives options
    // 3 and 7, in the order they have in options. While my_options_ids is still null the list is
    // just cleared.
    public static void set_my_options()
    {
        if (my_options != null) {
            my_options.clear();
        }
        if (options != null && VarApplication.my_options_ids != null) {
            if (options.size() > 0) {
                for (int i = 0; i < VarApplication.options.size(); i++) {
                    if (Arrays.asList(VarApplication.my_options_ids).contains(String.valueOf(VarApplication.options.get(i).getId()))) {
                        VarApplication.debug_tax("Добавляем опцию: " + VarApplication.options.get(i).getName());
                        VarApplication.my_options.add(VarApplication.options.get(i));
                    }
                }
            }
        }
    }

    // Returns the color of the channel whose code equals ch, parsed from the stored hex digits
    // with "#" prepended, so a stored "FF0000" gives red. An unknown channel gives white. A
    // malformed stored value makes Color.parseColor throw IllegalArgumentException.
    public static int get_ch_color(String ch)
    {
        for (int i = 0; i < chList.size(); i++) {
            if (chList.get(i).getCh().equals(ch)) {
                return Color.parseColor("#" + chList.get(i).getColor());
            }
        }
        return Color.WHITE;
    }

    // Resets the chat lists. When "debug_screen" is 1 it first adds three fixed debug groups with
    // ids 0, -1 and -2, the group ids that debug_tax, debug_sio and debug_gps post to. Each
    // group's last_message_time is the current time in milliseconds, as a string.
    public static void initChatGroups()
    {
        VarApplication.chatGroups.clear();
        if (ds_main_settings.getConf("debug_screen", 0) == 1) {

            // debug_tax
            {
                ObjectModel chatObject = new ObjectModel();
                chatObject.set_data("last_message_time", String.valueOf(new Date().getTime()));
                chatObject.set_data("id", 0);
                chatObject.set_data("who_id_create", 0);
                chatObject.set_data("default_group", 0);
                chatObject.set_data("fixed", 1);
                chatObject.set_data("name", "Отладка таксометра");
                chatObject.set_data("type", "debug");
                VarApplication.chatGroups.add(chatObject);
            }

            // debug_sio
            {
                ObjectModel chatObject = new ObjectModel();
                chatObject.set_data("last_message_time", String.valueOf(new Date().getTime()));
                chatObject.set_data("id", -1);
                chatObject.set_data("who_id_create", 0);
                chatObject.set_data("default_group", 0);
                chatObject.set_data("fixed", 1);
                chatObject.set_data("name", "Отладка соединения");
                chatObject.set_data("type", "debug");
                VarApplication.chatGroups.add(chatObject);
            }

            // debug_gps
            {
                ObjectModel chatObject = new ObjectModel();
                chatObject.set_data("last_message_time", String.valueOf(new Date().getTime()));
                chatObject.set_data("id", -2);
                chatObject.set_data("who_id_create", 0);
                chatObject.set_data("default_group", 0);
                chatObject.set_data("fixed", 1);
                chatObject.set_data("name", "Отладка GPS");
                chatObject.set_data("type", "debug");
                VarApplication.chatGroups.add(chatObject);
            }
        }
        VarApplication.chatClients.clear();
        VarApplication.chatMessages.clear();
    }

    // Rebuilds chat_messages from chatMessages, keeping only messages whose group_id string equals
    // group_id; reverse copies them in reverse list order. The list is cleared first, so an
    // unknown group gives an empty view.
    public static void refreshChatMessages(String group_id, boolean reverse)
    {
        VarApplication.chat_messages.clear();
        if (reverse) {
            for (int i = VarApplication.chatMessages.size() - 1; i >= 0; i--) {
                ObjectModel p = VarApplication.chatMessages.get(i);
                if (p.get_data("group_id", "").equals(group_id)) {
                    VarApplication.chat_messages.add(p);
                }
            }
        } else {
            for (int i = 0; i < VarApplication.chatMessages.size(); i++) {
                ObjectModel p = VarApplication.chatMessages.get(i);
                if (p.get_data("group_id", "").equals(group_id)) {
                    VarApplication.chat_messages.add(p);
                }
            }
        }
    }

    // Runs once per process, before any activity, service or receiver is created. The steps are
    // ordered so that settings are open before anything reads them, parks are loaded before the
    // park lookup, and gps_park_id is known before tariffs are chosen.
    @Override
    public void onCreate()
    {
        Time now = new Time(Time.getCurrentTimezone());
        now.setToNow();
        ObjectModel array_item = new ObjectModel();
        array_item.set_data("time", now.format("%M:%S"));
        array_item.set_data("text", "Init...");
        array_logs.add(array_item);

        VarApplication.log("onCreate VarApplication");
        super.onCreate();

        VarApplication.log("VarApplication init ACRA");
        // ACRA is initialised right after super.onCreate, so crashes in the rest of startup are
        // reported.
        ACRA.init(this);

        VarApplication.log("VarApplication init Resources");
        initResources(this);
        VarApplication.log("api_id=" + api_id);

        VarApplication.log("VarApplication init DataSources");
        // Each data source is built with this Application as its context and then opened. Every
        // later step, and most static methods, read ds_main_settings, so it must be open before
        // anything below.
        ds_main_settings = new DataSourceMainSettings(this);
        ds_list = new DataSourceList(this);
        ds_parks = new DataSourceParks(this);
        ds_zones = new DataSourceZones(this);
        ds_track = new DataSourceGPSTrack(this);
        ds_tracker = new DataSourceGPSPoints(this);
        ds_tarif_cost = new DataSourceTariffCost(this);
        ds_tarif_add = new DataSourceTariffAdd(this);
        ds_tarif = new DataSourceTariffList(this);
        ds_balance = new DataSourceBalance(this);
        ds_objects = new DataSourceObject(this);

        VarApplication.log("VarApplication open DataSources");

        ds_main_settings.open();
        ds_list.open();
        ds_parks.open();
        ds_zones.open();
        ds_track.open();
        ds_tracker.open();
        ds_tarif_add.open();
        ds_tarif_cost.open();
        ds_tarif.open();
        ds_balance.open();
        ds_objects.open();

        VarApplication.log("VarApplication Read Configuration");
        // Stored settings are loaded, then a few are overwritten with fixed values on every start.
        // With "last_order_status_id" reset to 0, the first addOrder after a restart treats any
        // non-zero status as new and plays its sound.
        ds_main_settings.loadAll();
        ds_main_settings.saveStr("socket_io", "true");
        ds_main_settings.saveStr("gps_coefficient", "1");
        ds_main_settings.saveStr("error_type", "0");

        // The same 0-or-1 value as in the debug methods, saved as "start_random".
        String rnd = String.valueOf(Math.round(Math.random()));
        ds_main_settings.saveStr("start_random", rnd);
        ds_main_settings.saveStr("last_order_status_id", "0");

        // Runs after loadAll so that it sees the stored "debug_screen" flag.
        initChatGroups();

        show_tarif = ds_main_settings.getConf("show_tarif", false);
        show_gps = ds_main_settings.getConf("show_gps", false);
        NAVI = NAVI_OFF;

        // Loaded before the city step because getCityParks and getMyPark both iterate all_parks.
        all_parks = VarApplication.ds_parks.getAllParks(); // Для распознавания парка

        // Получаем последние заданные парк и город согласно последним координатам
        gps_city_id = ds_main_settings.getConf("gps_city_id", 0);
        // With a stored city, current_parks is filtered to that city. Otherwise getMyPark tries
        // the last GPS fix, and it returns null at once when there is no fix yet.
        if (gps_city_id > 0) {
            VarApplication.current_parks = getCityParks(gps_city_id);
        } else {
            getMyPark();
        }
        // Read before initMyTariffs, whose choice of cost row depends on it.
        gps_park_id = ds_main_settings.getConf("gps_park_id", 0);

        initMyTariffs();

        // ---- TAXO ----
        VarApplication.log(ds_track.getAllTracks().toString());

        // getCurrentTrack creates and stores a new track when the database has none, so
        // current_track is non-null after this; summary_track can still be null.
        current_track = getCurrentTrack();
        summary_track = getSummaryTrack();

        // A non-zero status means the loaded track has an unfinished trip, and its tariff is
        // reloaded by id. setTariffCost then picks the cost row for the current park, which
        // replaces the row just loaded by tariff id.
        if (current_track.getTrack_status() != 0) {
            current_tariff = VarApplication.ds_tarif.getTarif(VarApplication.current_track.getTarif_id());
            if (current_tariff != null) {
                VarApplication.current_tariff_cost = VarApplication.ds_tarif_cost.getTarif(String.valueOf(current_tariff.getId()));
                // Even when no cost row is found by tariff id, setTariffCost still runs and may
                // pick one by park.
                if (VarApplication.current_tariff_cost == null) {
                    debug_tax("Не удалось загрузить тариф");
                    setTariffCost("onCreate");
                } else {
                    VarApplication.current_track.setTarif_cost(VarApplication.current_tariff_cost);
                    setTariffCost("onCreate");
                }
                debug_tax("Устанавливаем тариф из незавершенной поездки");
            }
        }

        // Re-read here with default "", so when the settings are missing each array is [""] rather
        // than the ["0"] that initMyTariffs produces.
        VarApplication.my_tariffs_ids = ds_main_settings.getConf("my_tariffs_ids", "").split("-");
        VarApplication.my_options_ids = ds_main_settings.getConf("my_options_ids", "").split("-");

        VarApplication.ds_track.deleteSendedTracks();

        // The last order is restored only when a positive id was saved; addOrder and deleteOrder
        // keep this setting in step with lastOrder.
        if (ds_main_settings.getConf("last_order_id", 0) > 0) {
            lastOrder = ds_objects.getObjects("last_order", ds_main_settings.getConf("last_order_id", "0"));
        }

        // Queued orders go through addOrderQueue, the same path as live ones. It fills
        // orders_queue, calls addObject again for each order and broadcasts only when context is
        // set.
        List<ObjectModel> value_orders_queue = VarApplication.ds_objects.getAllObjects("orders_queue");
        for (int i = 0; i < value_orders_queue.size(); i++) {
            VarApplication.addOrderQueue(value_orders_queue.get(i));
        }

        // Device details: MainNumber starts as the stored "prefix" (default "+"), the operator
        // name comes from the SIM, MainIMEI is left empty, and the rest come from Build.
        TelephonyManager manager = (TelephonyManager)this.getSystemService(Context.TELEPHONY_SERVICE);
        MainNumber = VarApplication.ds_main_settings.getConf("prefix", "+");
        MainOperator = manager.getSimOperatorName();
        MainIMEI = "";
        MainBRAND = Build.BRAND;
        MainMANUFACTURER = Build.MANUFACTURER;
        MainMODEL = Build.MODEL;
        MainPRODUCT = Build.PRODUCT;
        MainDEVICE = Build.DEVICE;
        MainDISPLAY = Build.DISPLAY;

        // When the installed version name differs from the stored "main_ver", the new name is
        // saved and "need_update" is reset to 0. If the package cannot be found, the version reads
        // "0.00".
        try {
            MainVer = this.getPackageManager().getPackageInfo(this.getPackageName(), 0).versionName;
            if (!ds_main_settings.getConf("main_ver", "").equals(MainVer)) {
                ds_main_settings.saveStr("main_ver", MainVer);
                ds_main_settings.saveStr("need_update", 0);
            }
        } catch (PackageManager.NameNotFoundException e) {
            MainVer = "0.00";
            e.printStackTrace();
        }
    }

    // Filters all_parks by city id, keeping list order; all_parks must already be loaded, and a
    // city with no parks gives an empty list.
    public static ArrayList<ObjectPark> getCityParks(int city_id)
    {
        ArrayList<ObjectPark> array = new ArrayList<>();
        for (int i = 0; i < all_parks.size(); i++) {
            if (all_parks.get(i).getCity_id() == city_id) {
                array.add(all_parks.get(i));
            }
        }
        return array;
    }

    // Returns the cached track, loading the last one from ds_track on first use. When none exists,
    // it builds one with car and driver ids from settings, a system id from get_system_track_id
    // and a start time in Unix seconds. It keeps the object that createTrack returns, then calls
    // NotificationService.SaveCurrentTrackToDatabase(2).
    public static ObjectGPSTrack getCurrentTrack()
    {
        if (current_track == null) {
            current_track = ds_track.getLastTrack();

            // Не нашли - создаем новый, с последним id пользователя
            if (current_track == null) {
                current_track = new ObjectGPSTrack();
                current_track.setCar_id(ds_main_settings.getConf("car_id", 0));
                current_track.setDriver_id(ds_main_settings.getConf("driver_id", 0));
                current_track.setSystem_track_id(get_system_track_id());
                current_track.setStart_time(System.currentTimeMillis() / 1000L);

                current_track = ds_track.createTrack(current_track);
                NotificationService.SaveCurrentTrackToDatabase(2);
                VarApplication.log("getCurrentTrack() CREATED current_track id = " + current_track.getId() + " sys_id = " + current_track.getSystem_track_id());
            } else {
                VarApplication.log("getCurrentTrack() LOADED current_track id = " + current_track.getId() + " sys_id = " + current_track.getSystem_track_id());
            }
        }
        return current_track;
    }

    // Returns the cached summary track, loading the last one from ds_track on first use; unlike
    // getCurrentTrack it creates nothing, so callers must handle null.
    public static ObjectGPSTrack getSummaryTrack()
    {
        if (summary_track == null) {
            summary_track = ds_track.getLastSumTrack();
            if (summary_track == null) {
                VarApplication.log("getSummaryTrack() NOT FOUND ");
            } else {
                VarApplication.log("getSummaryTrack() LOADED summary_track id = " + summary_track.getId() + " sys_id = " + summary_track.getSystem_track_id());
            }
        }
        return summary_track;
    }

    // Finds the park whose area contains the last GPS fix, testing all_parks in order with
    // isInside, so the first containing park wins. The first pass runs only when a city is known
    // and keeps that city. The second pass also sets gps_city_id from the park, saves it and
    // reloads current_parks. With no fix it returns null without touching current_park; with no
    // containing park, current_park becomes null. gps_park_id is not changed here.
    public static ObjectPark getMyPark()
    {
        if (NotificationService.gpsLastLocation == null) {
            return null;
        }
        if (all_parks != null && gps_city_id > 0) {
            if (all_parks.size() > 0) {
                for (int i = 0; i < all_parks.size(); i++) {
                    // The Point is built as (latitude, longitude), so park areas must store their
                    // vertices in the same order.
                    if (isInside(all_parks.get(i).getArea(), new Point(NotificationService.gpsLastLocation.getLatitude(), NotificationService.gpsLastLocation.getLongitude()))) {
                        // When the matched park is already current, the cached object is returned;
                        // otherwise current_park is switched to the new one.
                        if (VarApplication.current_park != null) {
                            if (VarApplication.current_park.getId() != all_parks.get(i).getId()) {
                                VarApplication.current_park = all_parks.get(i);
                            } else {
                                return VarApplication.current_park;
                            }
                        } else {
                            VarApplication.current_park = all_parks.get(i);
                        }
                        return all_parks.get(i);
                    }
                }
            }
        }
        // Если не нашли - ищем в полном списке
        if (all_parks != null) {
            if (all_parks.size() > 0) {
                for (int i = 0; i < all_parks.size(); i++) {
                    if (isInside(all_parks.get(i).getArea(), new Point(NotificationService.gpsLastLocation.getLatitude(), NotificationService.gpsLastLocation.getLongitude()))) {
                        gps_city_id = all_parks.get(i).getCity_id();
                        ds_main_settings.saveStr("gps_city_id", String.valueOf(gps_city_id));

                        current_parks = VarApplication.getCityParks(gps_city_id);
                        VarApplication.current_park = all_parks.get(i);
                        return all_parks.get(i);
                    }
                }
            }
        }
        // Logs the intercity message only on the change from a park to none, because current_park
        // is cleared right after.
        if (VarApplication.current_park != null) {
            VarApplication.debug_tax("Межгород");
        }
        VarApplication.current_park = null;
        return null;
    }

    // Finds the first zone in all_zones that contains the last GPS fix, makes it current_zone and
    // narrows all_zones to that zone's city. The zone joins order_zones only if no listed zone has
    // the same park id. During a free ride the list is cleared first, so it keeps only the newest
    // zone; in other states zones add up. Example: riding from a park-3 zone into a park-5 zone
    // gives {0: park-3 zone, 1: park-5 zone}. Leaving every zone during a free ride clears the
    // list.
    public static ObjectZone getMyZone()
    {
        if (NotificationService.gpsLastLocation == null) {
            return null;
        }
        if (all_zones != null) {
            if (all_zones.size() > 0) {
                for (int i = 0; i < all_zones.size(); i++) {
                    if (isInside(all_zones.get(i).getArea(), new Point(NotificationService.gpsLastLocation.getLatitude(), NotificationService.gpsLastLocation.getLongitude()))) {
                        current_zone = all_zones.get(i);
                        all_zones = ds_zones.getCityZones(current_zone.getCity_id());
                        boolean found = false;
                        // Looking up keys 0..size-1 works because entries are only ever added
                        // under the current size.
                        for (int j = 0; j < order_zones.size(); j++) {
                            try {
                                if (order_zones.get(j).getPark_id() == current_zone.getPark_id()) {
                                    found = true;
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        if (!found) {
                            if (NotificationService.TAXO_STATE == NotificationService.TAXO_FREERIDE) {
                                order_zones.clear();
                                VarApplication.debug_tax("Смена зоны");
                            }
                            // Keyed by the current size so the keys stay dense; the summary
                            // track's zone cost is then recomputed through getZonesSumm.
                            order_zones.put(order_zones.size(), current_zone);
                            if (VarApplication.summary_track != null) {
                                VarApplication.summary_track.setZones_cost(VarApplication.summary_track.getZonesSumm());
                            }
                            VarApplication.debug_tax("Заезд в зону: " + current_zone.getName() + " +" + current_zone.getAdd_summ() + " " + VarApplication.ds_main_settings.getConf("currency", ""));
                            BaseActivity.sendUpdateZones(context);
                        }
                        return current_zone;
                    }
                }
                if (NotificationService.TAXO_STATE == NotificationService.TAXO_FREERIDE) {
                    if (order_zones.size() > 0) {
                        order_zones.clear();
                        VarApplication.debug_tax("Выезд из зоны");
                        BaseActivity.sendUpdateZones(context);
                    }
                }
            }
        }
        // Reached when there are no zones or none contains the point, so current_zone ends up
        // null.
        current_zone = null;
        return null;
    }

    // Copies the boarding, per-km, free-km, free-waiting and waiting costs from cost rows onto
    // each tariff in my_tariffs. Inside a park (gps_park_id non-zero and ignore_gorod false), both
    // the park's own row and park-0 rows match, and each match overwrites the last. The final
    // values therefore come from whichever matching row is last in getAllCostByTarif order: rows
    // [park 5, park 0] at park 5 end with the park-0 prices. Otherwise only park -1 rows apply. A
    // tariff with no matching row keeps its previous values.
    public static void update_tarif_list()
    {
        VarApplication.log_tar("update_tarif_list()");

        if (VarApplication.my_tariffs != null && VarApplication.my_tariffs.size() > 0) {
            for (int j = 0; j < VarApplication.my_tariffs.size(); j++) {
                List<ObjectTarifCost> temp_costs = ds_tarif_cost.getAllCostByTarif((int) VarApplication.my_tariffs.get(j).getId());
                for (int i = 0; i < temp_costs.size(); i++) {
                    if (gps_park_id != 0 && !ignore_gorod) { // Парк
                        if (temp_costs.get(i).getPark_id() == gps_park_id) {
                            VarApplication.my_tariffs.get(j).setPosadka_cost(temp_costs.get(i).getPosadka_cost());
                            VarApplication.my_tariffs.get(j).setKm_cost(temp_costs.get(i).getKm_cost());
                            VarApplication.my_tariffs.get(j).setFree_km(temp_costs.get(i).getFree_km());
                            VarApplication.my_tariffs.get(j).setFree_wait_time(temp_costs.get(i).getFree_wait_time());
                            VarApplication.my_tariffs.get(j).setWait_time_cost(temp_costs.get(i).getWait_time_cost());
                        } else {
                            if (temp_costs.get(i).getPark_id() == 0) {
                                VarApplication.my_tariffs.get(j).setPosadka_cost(temp_costs.get(i).getPosadka_cost());
                                VarApplication.my_tariffs.get(j).setKm_cost(temp_costs.get(i).getKm_cost());
                                VarApplication.my_tariffs.get(j).setFree_km(temp_costs.get(i).getFree_km());
                                VarApplication.my_tariffs.get(j).setFree_wait_time(temp_costs.get(i).getFree_wait_time());
                                VarApplication.my_tariffs.get(j).setWait_time_cost(temp_costs.get(i).getWait_time_cost());
                            }
                        }
                    } else { // Межгород
                        if (temp_costs.get(i).getPark_id() == -1) {
                            VarApplication.my_tariffs.get(j).setPosadka_cost(temp_costs.get(i).getPosadka_cost());
                            VarApplication.my_tariffs.get(j).setKm_cost(temp_costs.get(i).getKm_cost());
                            VarApplication.my_tariffs.get(j).setFree_km(temp_costs.get(i).getFree_km());
                            VarApplication.my_tariffs.get(j).setFree_wait_time(temp_costs.get(i).getFree_wait_time());
                            VarApplication.my_tariffs.get(j).setWait_time_cost(temp_costs.get(i).getWait_time_cost());
                        }
                    }
                }
            }
        }
    }

    // Rebuilds my_tariffs and my_tariff_cost from settings. "my_tariffs_ids" is read with default
    // "0" and split on "-". When its first id is "0", a placeholder tariff and a cost with def 1
    // and minimum speed 3 are set and the method returns, leaving my_tariffs and current_tariff
    // untouched. Otherwise my_tariffs becomes the listed subset of all tariffs, and my_tariff
    // comes from the "my_tariff" setting.
    public static void initMyTariffs()
    {
        log_tar("initMyTariffs --> Загружаем мои тарифы");
        VarApplication.my_tariffs_ids = ds_main_settings.getConf("my_tariffs_ids", "0").split("-");
        if (VarApplication.my_tariffs_ids[0].equals("0")) {
            VarApplication.debug_tax("Тарифы для Вас не выбраны!");
            my_tariff = new ObjectTarif();
            my_tariff.setName("Тариф не загружен");
            my_tariff_cost = new ObjectTarifCost();
            my_tariff_cost.setDef(1);
            my_tariff_cost.setMin_speed(3);
            return;
        }
        if (VarApplication.my_tariffs == null) {
            VarApplication.my_tariffs = new ArrayList<>();
        } else {
            VarApplication.my_tariffs.clear();
        }

        add_tariffs = ds_tarif_add.getAllAddTarif();
        all_tariffs = VarApplication.ds_tarif.getAllTarif();
        if (all_tariffs != null && all_tariffs.size() > 0) {
            for (int i = 0; i < all_tariffs.size(); i++) {
                // Ids are compared as strings, so a stored "07" would not match tariff id 7.
                if (Arrays.asList(VarApplication.my_tariffs_ids).contains(String.valueOf(all_tariffs.get(i).getId()))) {
                    VarApplication.debug_tax("Добавляем тариф: " + all_tariffs.get(i).getName());
                    VarApplication.my_tariffs.add(all_tariffs.get(i));
                }
            }
        }
        my_tariff = VarApplication.ds_tarif.getTarif(ds_main_settings.getConf("my_tariff", 0));
        if (my_tariff != null) {
            // Same row matching as update_tarif_list: without a park only -1 rows match, inside
            // one the park's own row or any 0 row, and the last match in list order wins. With no
            // match, my_tariff_cost keeps its earlier value.
            List<ObjectTarifCost> costs = ds_tarif_cost.getAllCostByTarif(ds_main_settings.getConf("my_tariff", 0));
            for (int i = 0; i < costs.size(); i++) {
                if (gps_park_id == 0) { // Межгород
                    if (costs.get(i).getPark_id() == -1) {
                        my_tariff_cost = costs.get(i);
                    }
                } else {
                    if (costs.get(i).getPark_id() == gps_park_id) {
                        my_tariff_cost = costs.get(i);
                    } else {
                        if (costs.get(i).getPark_id() == 0) {
                            my_tariff_cost = costs.get(i);
                        }
                    }
                }
            }
            // The chosen tariff becomes current only while TAXO_STATE is TAXO_FREERIDE. In any
            // other state current_tariff stays as it was, for example the tariff onCreate restored
            // from an unfinished track.
            if (NotificationService.TAXO_STATE == NotificationService.TAXO_FREERIDE) {
                current_tariff = my_tariff;
                current_tariff_cost = my_tariff_cost;
                if (my_tariff != null && my_tariff_cost != null) {
                    VarApplication.debug_tax("Выбран мой тариф " + my_tariff.getName() + " " + my_tariff_cost.getPosadka_cost());
                    setTariffCost("initMyTariffs");
                } else {
                    debug_tax("Не удалось загрузить тариф ***");
                }
            }
            if (current_tariff_cost == null) {
                VarApplication.debug_tax("Не удалось загрузить тариф " + my_tariff.getName());
            }
        }
    }

    // Chooses and applies the cost row of current_tariff for the current place. Without a park, or
    // with ignore_gorod set, the first park -1 row is applied and the method returns. Inside a
    // park, the first row for gps_park_id is applied and the method returns, and any park-0 row
    // met earlier is applied too, so a later exact row still overrides it. Example: rows [park 0,
    // park 5] at park 5 call changeTarifCost twice and end on park 5. No matching row clears
    // current_tariff_cost; a null current_tariff changes nothing.
    public static void setTariffCost(String from)
    {
        log_tar("setTariffCost() :: call from " + from);
        if (VarApplication.current_tariff == null) {
            log_tar("setTariffCost current_tariff is NULL");
            return;
        }
        VarApplication.debug_tax("Устанавливаем тариф " + VarApplication.current_tariff.getName() + (ignore_gorod ? " -> игнор секторов" : ""));
        ObjectTarifCost selected = null;
        List<ObjectTarifCost> allTariffs = VarApplication.ds_tarif_cost.getAllCostByTarif((int) VarApplication.current_tariff.getId());
        for (int i = 0; i < allTariffs.size(); i++) {
            if (gps_park_id == 0 || ignore_gorod) { // Межгород
                // With "ignore_gorod_auto" set to 1, any pass through the intercity branch turns
                // ignore_gorod on, so later calls keep using intercity rows until addOrder clears
                // the flag.
                if (ds_main_settings.getConf("ignore_gorod_auto", 0) == 1) {
                    ignore_gorod = true;
                }
                if (allTariffs.get(i).getPark_id() == -1) {
                    selected = allTariffs.get(i);
                    VarApplication.debug_tax("Межгород " + selected.getPosadka_cost() + " " + VarApplication.ds_main_settings.getConf("currency", "") + " " + selected.getKm_cost() + " " + VarApplication.ds_main_settings.getConf("currency", "") + "/км");
                    changeTarifCost(selected);
                    return;
                }
            } else { // В городе

                if (allTariffs.get(i).getPark_id() == gps_park_id) {
                    selected = allTariffs.get(i);
                    VarApplication.debug_tax("Стоянка " + selected.getPosadka_cost() + " " + VarApplication.ds_main_settings.getConf("currency", "") + " " + selected.getKm_cost() + " " + VarApplication.ds_main_settings.getConf("currency", "") + "/км");
                    changeTarifCost(selected);
                    return;
                } else if (allTariffs.get(i).getPark_id() == 0) {
                    selected = allTariffs.get(i);
                    changeTarifCost(selected);
                }
            }
        }

        // selected is non-null here only when park-0 rows were applied without an exact park row,
        // so the final log reports the city default.
        if (selected == null) {
            current_tariff_cost = null;
            VarApplication.debug_tax("Тарификация не установлена!");
        } else {
            VarApplication.debug_tax("Город посадка " + selected.getPosadka_cost() + " " + VarApplication.ds_main_settings.getConf("currency", "") + " " + selected.getKm_cost() + " " + VarApplication.ds_main_settings.getConf("currency", "") + "/км");
        }
    }

    // Makes the given row current_tariff_cost, passes its minimum speed to
    // NotificationService.minSpeed and saves its id as "selectedTar". With a context, it also
    // adjusts start costs. At track status 1 with "parking_change_cost" set to 1, the summary
    // start cost is raised to the new boarding cost but never lowered: 100 becomes 120, but 100
    // does not become 80. At track status 0, the current track's start cost is set to the new
    // boarding cost. Finally it refreshes my_tariffs prices and broadcasts the change.
    private static void changeTarifCost(ObjectTarifCost my_tariff_cost_new)
    {
        if (my_tariff_cost_new == null) {
            log_tar("changeTarifCost() :: current_tariff_cost == NULL");
        }

        long old_cost = 0;
        if (current_tariff_cost != null) {
            old_cost = current_tariff_cost.getId();
        }

        current_tariff_cost = my_tariff_cost_new;
        NotificationService.minSpeed = current_tariff_cost.getMin_speed();
        ds_main_settings.saveStr("selectedTar", "" + my_tariff_cost_new.getId());
        log_tar("changeTarifCost() :: PARK ID: " + current_tariff_cost.getPark_id());

        if (VarApplication.context != null) {
            log_tar("changeTarifCost() :: Обновляем информацию о тарифе на таксометре");

            if (VarApplication.current_track != null) {
                if (VarApplication.current_track.getTrack_status() == 1) {
                    if (summary_track != null) {
                        if (ds_main_settings.getConf("parking_change_cost", 0) == 1 && VarApplication.current_tariff_cost.getPosadka_cost() > summary_track.getStart_cost()) {
                            VarApplication.debug_tax("Изменение посадки, стоимость увеличена!");
                            VarApplication.summary_track.setStart_cost(VarApplication.current_tariff_cost.getPosadka_cost());
                        }
                    }
                }
                if (VarApplication.current_track.getTrack_status() == 0) {
                    VarApplication.current_track.setStart_cost(VarApplication.current_tariff_cost.getPosadka_cost());
                }
            }
        }

        // update_tarif_list reads gps_park_id and ignore_gorod, not the row just set, to price
        // my_tariffs.
        update_tarif_list();

        if (VarApplication.context != null) {
            BaseActivity.sendTarifChangeAction(VarApplication.context);
            BaseActivity.sendInfoTaxometer(VarApplication.context);
        }
    }

    // Polygon contain check
    public static boolean isInside(String area, Point point)
    {
        // Parses area as a JSON array of rings and builds a polygon from the first ring only. Each
        // vertex is an [a, b] pair passed to Point in that order. Callers pass Point(latitude,
        // longitude), so stored pairs must be latitude first. Example:
        // "[[[0,0],[0,10],[10,10],[10,0]]]" builds a square with those four corners. An empty area
        // or malformed JSON returns false.
        if (area.equals("")) {
            return false;
        }
        try {
            Polygon.Builder builder = new Polygon.Builder();

            JSONArray rings = new JSONArray(area);
            JSONArray ring = new JSONArray(rings.get(0).toString());
            for (int i = 0; i < ring.length(); i++) {
                JSONArray vertex = new JSONArray(ring.get(i).toString());
                builder.addVertex(new Point(vertex.getDouble(0), vertex.getDouble(1)));
            }
            Polygon polygon = builder.build();

            return polygon.contains(point);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return false;
    }

    // Looks up a city name by numeric id in cities and returns "" when the id is not listed.
    public static String getCityName(int id)
    {
        for (int j = 0; j < cities.size(); j++) {
            if (cities.get(j).get_data("id", 0) == id) {
                return cities.get(j).get_data("name", "");
            }
        }
        return "";
    }

    // Updates the counter, stock and flag of the first park whose park_id (not its row id) equals
    // park. The string arguments go through Integer.parseInt, so a non-numeric park, counter or
    // flag throws NumberFormatException to the caller.
    public static void updateParkCounter(String park, String counter, String stock, String flag)
    {
        if (VarApplication.all_parks != null) {
            if (VarApplication.all_parks.size() > 0) {
                for (int i = 0; i < VarApplication.all_parks.size(); i++) {
                    if (VarApplication.all_parks.get(i).getPark_id() == Integer.parseInt(park)) {
                        VarApplication.all_parks.get(i).setCounter(Integer.parseInt(counter));
                        VarApplication.all_parks.get(i).setStock(stock);
                        VarApplication.all_parks.get(i).setFlag(Integer.parseInt(flag));
                        break;
                    }
                }
            }
        }
    }

    // Empties the stock text of every loaded park and leaves counters and flags as they are.
    public static void clearStock()
    {
        if (VarApplication.all_parks != null) {
            if (VarApplication.all_parks.size() > 0) {
                for (int i = 0; i < VarApplication.all_parks.size(); i++) {
                    VarApplication.all_parks.get(i).setStock("");
                }
            }
        }
    }

    // Marks each additional tariff active or inactive for the current local time, using its start
    // and end "HH:mm" strings. The first active one that belongs to current_tariff goes into
    // current_tariff_add, which is null otherwise. The scan stops at that match, so later entries
    // keep their earlier active flags. An entry whose times fail to parse is skipped. The method
    // ends by refreshing ActivityMain.holderTaxometer, which must already exist.
    public static void checkAddTariff()
    {
        log_tar("checkAddTariff()");
        if (current_tariff == null) {
            return;
        }
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");
        String currentDateandTime = sdf.format(new Date());
        String[] my_time = currentDateandTime.split(":");
        // Hour, minute and second of local time as ints; only the hour and minute take part in the
        // window checks.
        int[] now_time = {Integer.parseInt(my_time[0]), Integer.parseInt(my_time[1]), Integer.parseInt(my_time[2])};
        log(now_time.toString());
        current_tariff_add = null;
        if (VarApplication.add_tariffs != null) {
            if (VarApplication.add_tariffs.size() > 0) {
                for (int i = 0; i < VarApplication.add_tariffs.size(); i++) {
                    try {
                        String[] start = VarApplication.add_tariffs.get(i).getStart_time().split(":");
                        int[] start_time = {Integer.parseInt(start[0]), Integer.parseInt(start[1])};

                        String[] stop = VarApplication.add_tariffs.get(i).getEnd_time().split(":");
                        int[] stop_time = {Integer.parseInt(stop[0]), Integer.parseInt(stop[1])};

                        boolean ok = false;
                        // Same-day window: active from the start hour up to the hour before the
                        // end hour, or in the end hour before its minute. Example: 08:00-10:15 is
                        // active at 09:59 and 10:14 but not at 10:15 or 07:59.
                        if (start_time[0] <= stop_time[0]) {
                            if (now_time[0] >= start_time[0] && now_time[0] < stop_time[0]) {
                                ok = true;
                            } else {
                                if (now_time[0] == stop_time[0] && now_time[1] < stop_time[1]) {
                                    ok = true;
                                }
                            }
                        } else {
                            // Window across midnight (start hour after end hour): any hour after
                            // the start hour is active, the start hour from its minute on, and an
                            // earlier hour only before the end time. Example: 22:00-06:00 is
                            // active at 22:30, 23:10 and 03:00 but not at 12:00.
                            if (now_time[0] <= start_time[0]) {
                                if (now_time[0] == start_time[0]) {
                                    if (now_time[1] >= start_time[1]) {
                                        ok = true;
                                    }
                                } else {
                                    if (now_time[0] < stop_time[0]) {
                                        ok = true;
                                    } else {
                                        if (now_time[0] == stop_time[0] && now_time[1] < stop_time[1]) {
                                            ok = true;
                                        }
                                    }
                                }
                            } else {
                                ok = true;
                            }
                        }
                        if (ok) {
                            VarApplication.add_tariffs.get(i).setActive(true);
                            if (VarApplication.add_tariffs.get(i).getTariff_id() == current_tariff.getId()) {
                                current_tariff_add = VarApplication.add_tariffs.get(i);
                                break;
                            }
                        } else {
                            VarApplication.add_tariffs.get(i).setActive(false);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        ActivityMain.holderTaxometer.update_add();
    }

    // Removes an order from every place it is held. If it is lastOrder and the status is 6, 10, or
    // above 11 except 14, this happens: the stored order and saved id are cleared, the order sound
    // stops if play_order_sound is set, the status sound plays, a track for this order is ended
    // with free_ride, and a message shows the cause. Any other status keeps lastOrder, so status
    // 14 keeps it and 13 removes it. A matching selectedOrder is dropped, and its dialog is closed
    // unless its id equals sendSelectedOrderId. The id also leaves the three tables.
    public static void deleteOrder(int id_order, int status_id)
    {
        try {
            log("Try Delete Order " + id_order);

            if (lastOrder != null) {
                if (lastOrder.get_data("id", 0) == id_order) {
                    if (status_id == 6 || status_id == 10 || (status_id > 11 && status_id != 14)) {
                        log("---------------!!!--------------- Delete lastOrder old status_id="+lastOrder.get_data("status_id", "0") + " / new status_id=" + status_id);
                        ds_objects.deleteObject("last_order", lastOrder);
                        if (play_order_sound) {
                            StopSound("deleteOrder status_id=" + status_id);
                        }
                        PlayStatus(status_id);
                        if (current_track != null && current_track.getOrder_id() == id_order) {
                            free_ride();
                        }
                        NotificationService.show_message("Заказ " + lastOrder.get_data("adres", "" + lastOrder.get_data("id", 0)), getStatusCause(status_id), true);
                        ds_main_settings.saveStr("last_order_id", 0);
                        lastOrder = null;
                        order_on_disconnect = false;
                    } else if (status_id == 15) {
                        ds_objects.deleteObject("last_order", lastOrder);
                        if (play_order_sound) {
                            StopSound("deleteOrder status_id=" + status_id);
                        }
                        PlayStatus(status_id);
                        if (current_track != null) {
                            if (current_track.getOrder_id() == id_order) {
                                free_ride();
                            }
                        }
                        NotificationService.show_message("Заказ " + lastOrder.get_data("adres", "" + lastOrder.get_data("id", 0)), getStatusCause(status_id), true);
                        ds_main_settings.saveStr("last_order_id", 0);
                        lastOrder = null;
                        order_on_disconnect = false;
                    }
                    // Broadcast whenever lastOrder had this id, even when the status kept the
                    // order.
                    BaseActivity.sendOrderStatusAction(context);
                }
            }
            if (selectedOrder != null) {
                if (selectedOrder.get_data("id", 0) == id_order) {
                    if (selectedOrder.get_data("id", 0) != sendSelectedOrderId) {
                        if (context != null) {
                            BaseActivity.sendCloseSelectedOrderAction(context);
                        }
                        log("*** --- *** Delete Selected Order Dialog");
                    } else {
                        log("*** --- *** Delete Selected Order");
                    }
                    if (play_order_sound) {
                        StopSound("deleteOrder status_id=" + status_id);
                    }
                    selectedOrder = null;
                    BaseActivity.sendOrderStatusAction(context);
                }
            }
            if (VarApplication.orders_online.containsKey(id_order)) {
                log("*** --- *** Delete Online Order " + id_order);
                VarApplication.orders_online.remove(id_order);
                if (context != null) {
                    BaseActivity.sendUpdateOnlineOrders(context, String.valueOf(VarApplication.orders_online.size()));
                }
            }
            if (VarApplication.orders_ontime.containsKey(id_order)) {
                log("*** --- *** Delete Ontime Order " + id_order);
                VarApplication.orders_ontime.remove(id_order);
                if (context != null) {
                    BaseActivity.sendUpdateOnlineOrders(context, String.valueOf(VarApplication.orders_online.size()));
                }
            }
            if (VarApplication.orders_queue.containsKey(id_order)) {
                log("*** --- *** Delete Queue Order " + id_order);
                // The stored copy is deleted through the table entry before that entry is removed
                // from the table.
                ds_objects.deleteObject("orders_queue", VarApplication.orders_queue.get(id_order));
                VarApplication.orders_queue.remove(id_order);
                if (context != null) {
                    BaseActivity.sendUpdateOrdersQueueAction(context);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Routes an incoming order by status: 0 or 1 go to the online table when pr is 0 and to the
    // ontime table otherwise, 3 goes to the queue, and every other status goes to addOrder.
    // Example: status 1 with pr 2 ends up in orders_ontime.
    public static void sortOrder(ObjectModel order)
    {
        switch (order.get_data("status_id", 0)) {
            case 0:
            case 1:
                if (order.get_data("pr", 0) == 0) {
                    log("------------------------- SORT ONLINE");
                    VarApplication.addOrderOnline(order);
                } else {
                    log("------------------------- SORT ONLINE");
                    VarApplication.addOrderOntime(order);
                }
                return;
            case 3:
                VarApplication.addOrderQueue(order);
                return;
            default:
                log("------------------------- SORT ORDER");
                VarApplication.addOrder(order);
        }
    }

    // Applies a status update for the driver's own order. The previous status is read from
    // "last_order_status_id" before it is overwritten. An order with a new id while lastOrder is
    // set only rings the order sound, and becomes selectedOrder if its car_id equals ours. An
    // update for the same id replaces lastOrder. The status handling below runs only while
    // selectedOrder is null. Null input returns false; every other path returns true.
    public static boolean addOrder(ObjectModel order)
    {
        if (order == null) {
            return false;
        }
        int last_status_id = ds_main_settings.getConf("last_order_status_id", 0);
        if (lastOrder != null) {
            if (lastOrder.get_data("id", 0) != order.get_data("id", 0)) {
                log("addOrder Play(\"switch_sound_order\")");
                Play("switch_sound_order");
                if (ds_main_settings.getConf("car_id", 0) == order.get_data("car_id", 0)) {
                    selectedOrder = order;
                } else {
                    log("add online ***");
                }
            } else {
                // The tx_ and rx_ flags come from the stored copy, not the incoming order, so
                // flags set here on earlier updates survive the replacement.
                order.set_data("tx_arrive", lastOrder.get_data("tx_arrive", 0));
                order.set_data("rx_arrive", lastOrder.get_data("rx_arrive", 0));
                order.set_data("tx_ride", lastOrder.get_data("tx_ride", 0));
                order.set_data("rx_ride", lastOrder.get_data("rx_ride", 0));
                order.set_data("tx_complite", lastOrder.get_data("tx_complite", 0));

                lastOrder = order;
                ds_main_settings.saveStr("last_order_id", order.get_data("id", "0"));
            }
        } else {
            lastOrder = order;
            ds_main_settings.saveStr("last_order_id", order.get_data("id", "0"));
        }

        if (selectedOrder == null) {

            ds_objects.addObject("last_order", order);
            int status_id = order.get_data("status_id", 0);

            // A looping order alert is stopped before any status sound is queued, so it cannot
            // keep mPlayer busy and block PlayQueue.
            if (play_order_sound) {
                StopSound("addOrder");
            }

            // Saved before the comparison below, so the next update compares against this status.
            ds_main_settings.saveStr("last_order_status_id", status_id);
            // A changed status resets "action_say" and plays its status sound. A repeated status
            // above 3 plays the change sound, unless order_on_disconnect is set; in that case the
            // flag is consumed with no sound. A repeated status of 3 or less replays the status
            // sound. Example: 4 then 4 gives the change sound, and 4 then 5 gives the arrive
            // sound.
            if (last_status_id != status_id) {
                VarApplication.ds_main_settings.saveStr("action_say", 0);
                PlayStatus(status_id);
            } else {
                if (last_status_id > 3) {
                    if (order_on_disconnect) {
                        order_on_disconnect = false;
                    } else {
                        Play("switch_sound_order_change");
                    }
                } else {
                    PlayStatus(status_id);
                }
            }
            // Statuses 0 to 3 change nothing more, and 4, 5 and 11 update flags and the stored
            // order. Status 7 ends the order without a message. Every other status ends it with a
            // message and frees a running track for it.
            switch (status_id) {
                case 0:
                case 1:
                case 2:
                case 3:   // Принят в очереди
                    break;
                case 4: // Принят
                    if (ds_main_settings.getConf("hide_btn_arrive", 0) == 1) {
                        show_btn_arrive = false;
                        show_btn_arrive_by_time = false;
                        log("-> show_btn_arrive = false (accept)");
                    } else {
                        show_btn_arrive = true;
                        log("-> show_btn_arrive = true (accept)");
                    }
                    // ignore_gorod is turned on only when the "ignore_gorod" setting is 1 and the
                    // order is marked zagorod; otherwise it is cleared for the new order.
                    if (VarApplication.ds_main_settings.getConf("ignore_gorod", 0) == 1 && order.get_data("zagorod", 0) == 1) {
                        ignore_gorod = true;
                    } else {
                        ignore_gorod = false;
                    }
                    break;
                case 5: // Приехал
                    if (ds_main_settings.getConf("btn_start_robo", 0) == 1) {
                        show_btn_robo1 = false;
                        show_btn_robo1_by_time = false;
                        log("-> btn_start_robo = false (arrive)");
                    } else {
                        show_btn_robo1 = false;
                        log("-> btn_start_robo = false (arrive)");
                    }
                    if (ds_main_settings.getConf("btn_start_robo2", 0) == 1) {
                        show_btn_robo2 = false;
                        show_btn_robo2_by_time = false;
                        log("-> btn_start_robo2 = false (arrive)");
                    } else {
                        show_btn_robo2 = false;
                        log("-> btn_start_robo2 = false (arrive)");
                    }
                    if (ds_main_settings.getConf("btn_no_client", 0) == 1) {
                        show_btn_no_client = false;
                        show_btn_no_client_by_time = false;
                        log("-> btn_no_client = false (arrive)");
                    } else {
                        show_btn_no_client = false;
                        log("-> btn_no_client = false (arrive)");
                    }

                    // The rx flags are set to "1" on the stored copy, so later updates for this id
                    // carry them over through the flag copy above.
                    order.set_data("rx_arrive", "1");
                    ds_objects.updateObject("last_order", order);
                    break;
                case 7: // Выполнен
                    // Completion clears the saved id, the stored object, lastOrder and
                    // ignore_gorod; apart from the status sound above, it plays nothing and shows
                    // no message.
                    ds_main_settings.saveStr("last_order_id", 0);
                    ds_objects.deleteObject("last_order", order);
                    ignore_gorod = false;
                    lastOrder = null;
                    break;
                case 11: // Начало поездки
                    order.set_data("rx_ride", "1");
                    ds_objects.updateObject("last_order", order);
                    break;
                default: // Отмены и остальные статусы
                    // PlayStatus may already have run above for this status; PlaySound ignores a
                    // resource that is still waiting in sound_queue, so this second call then adds
                    // nothing.
                    PlayStatus(status_id);
                    if (current_track != null && current_track.getOrder_id() == order.get_data("id", 0)) {
                        free_ride();
                    }
                    NotificationService.show_message("Заказ " + order.get_data("adres", "" + order.get_data("id", 0)), getStatusCause(order.get_data("status_id", 0)), true);
                    ds_main_settings.saveStr("last_order_id", 0);
                    lastOrder = null;
                    ds_objects.deleteObject("last_order", order);
                    break;
            }
        }

        if (context != null) {
            BaseActivity.sendOrderStatusAction(context);
        }
        return true;
    }

    // Ends the current trip. When the track status is non-zero, it stops the taximeter for
    // statuses 1 and 2 and then starts a new track with NotificationService.newTrack(0). Any
    // exception, including one from a null current_track, is printed and ignored.
    public static void free_ride()
    {
        try {
            if (VarApplication.current_track.getTrack_status() != 0) {
                if (current_track.getTrack_status() == 1 || VarApplication.current_track.getTrack_status() == 2) {
                    NotificationService.TAXO_Stop();
                }
                NotificationService.newTrack(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Queues text for speech after replacing each "/" with a space. Nothing is spoken here;
    // PlayQueue's completion listener speaks one queued text each time a queued sound finishes.
    public static void Say(String text)
    {
        VarApplication.log("SAY: " + text);
        text=text.replaceAll("\\/"," ");
        say_queue.add(text);
    }

    // Adds an online order while "switch_online" is on (default true). The status is forced to
    // "1", the order is stored by id and the online sound plays; the address is spoken if
    // "switch_say_online" is on. The count, the order and a notification are then sent out.
    // Returns false when switched off or on any exception.
    public static boolean addOrderOnline(ObjectModel order)
    {
        if (ds_main_settings.getConf("switch_online", true)) {
            try {
                order.set_data("status_id", "1");
                orders_online.put(order.get_data("id", 0), order);
                Play("switch_sound_online");
                if (VarApplication.ds_main_settings.getConf("switch_say_online", false)) {
                    Say(order.get_data("adres", ""));
                }
                BaseActivity.sendUpdateOnlineOrders(context, String.valueOf(orders_online.size()));
                BaseActivity.sendOnlineAction(context, order);
                NotificationService.sendOnline(context, order);
                return true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            debug_tax("Онлайн выключен");
        }
        return false;
    }

    // Same steps as addOrderOnline but for the ontime table and sound, with no "switch_online"
    // check.
    public static boolean addOrderOntime(ObjectModel order)
    {
        try {
            order.set_data("status_id", "1");
            orders_ontime.put(order.get_data("id", 0), order);
            Play("switch_sound_ontime");
            if (VarApplication.ds_main_settings.getConf("switch_say_online", false)) {
                Say(order.get_data("adres", ""));
            }
            BaseActivity.sendUpdateOnlineOrders(context, String.valueOf(orders_online.size()));
            BaseActivity.sendOnlineAction(context, order);
            NotificationService.sendOnline(context, order);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    // Stores the order in orders_queue by id, replacing any entry with that id, persists it under
    // "orders_queue" and broadcasts a queue refresh when context is set; any exception returns
    // false.
    public static boolean addOrderQueue(ObjectModel order)
    {
        log("addOrderQueue order.id=" + order.get_data("id", "0"));
        try {
            orders_queue.put(order.get_data("id", 0), order);
            ds_objects.addObject("orders_queue", order);
            if (context != null) {
                BaseActivity.sendUpdateOrdersQueueAction(context);
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    // Plays the event sound mapped from the status. A status with no mapping gives "", which
    // matches no case in Play, so nothing plays.
    public static void PlayStatus(int status_id)
    {
        Play(getStatusSound(status_id));
    }

    // Maps an event name to a raw sound. Each event is gated by a boolean setting named after it
    // (default true), except the driver-cancel event, which always plays. The "switch_sound"
    // setting (default true) chooses between the g_ resources and the other set. The order event
    // goes to PlayOrderSound, which loops at once; every other event is queued, not looping,
    // through PlaySound. Unknown names do nothing.
    public static void Play(String type)
    {
        VarApplication.log("*** Var App Play: " + type);
        switch (type) {
            case "switch_sound_connect":
                if (ds_main_settings.getConf(type, true)) {
                    if (ds_main_settings.getConf("switch_sound", true)) {
                        PlaySound(R.raw.g_1, false, "Play");
                    } else {
                        PlaySound(R.raw.s_1, false, "Play");
                    }
                }
                return;
            case "switch_sound_disconnect":
                if (ds_main_settings.getConf(type, true)) {
                    if (ds_main_settings.getConf("switch_sound", true)) {
                        PlaySound(R.raw.g_48, false, "Play");
                    } else {
                        PlaySound(R.raw.s_2, false, "Play");
                    }
                }
                return;
            case "switch_sound_first":
                if (ds_main_settings.getConf(type, true)) {
                    if (ds_main_settings.getConf("switch_sound", true)) {
                        PlaySound(R.raw.g_3, false, "Play");
                    } else {
                        PlaySound(R.raw.s_3, false, "Play");
                    }
                }
                break;
            case "switch_sound_second":
                if (ds_main_settings.getConf(type, true)) {
                    if (ds_main_settings.getConf("switch_sound", true)) {
                        PlaySound(R.raw.g_4, false, "Play");
                    } else {
                        PlaySound(R.raw.s_4, false, "Play");
                    }
                }
                return;
            case "switch_sound_order":
                if (ds_main_settings.getConf(type, true)) {
                    if (ds_main_settings.getConf("switch_sound", true)) {
                        PlayOrderSound(R.raw.g_8);
                    } else {
                        PlayOrderSound(R.raw.s_8);
                    }
                }
                return;
            case "switch_sound_order_accept":
                if (ds_main_settings.getConf(type, true)) {
                    if (ds_main_settings.getConf("switch_sound", true)) {
                        PlaySound(R.raw.g_9, false, "Play");
                    } else {
                        PlaySound(R.raw.zp, false, "Play");
                    }
                }
                return;
            case "switch_sound_order_cancel_client":
                if (ds_main_settings.getConf(type, true)) {
                    if (ds_main_settings.getConf("switch_sound", true)) {
                        PlaySound(R.raw.g_21, false, "Play");
                    } else {
                        PlaySound(R.raw.a5, false, "Play");
                    }
                }
                return;
            case "switch_sound_order_cancel_driver":
                if (ds_main_settings.getConf("switch_sound", true)) {
                    PlaySound(R.raw.g_20, false, "Play");
                } else {
                    PlaySound(R.raw.a5, false, "Play");
                }
                return;
            case "switch_sound_order_change":
                if (ds_main_settings.getConf(type, true)) {
                    if (ds_main_settings.getConf("switch_sound", true)) {
                        PlaySound(R.raw.g_46, false, "Play");
                    } else {
                        PlaySound(R.raw.zp, false, "Play");
                    }
                }
                return;
            case "switch_sound_order_cancel_operator":
                if (ds_main_settings.getConf(type, true)) {
                    if (ds_main_settings.getConf("switch_sound", true)) {
                        PlaySound(R.raw.g_22, false, "Play");
                    } else {
                        PlaySound(R.raw.a5, false, "Play");
                    }
                }
                return;
            case "switch_sound_order_cancel":
                if (ds_main_settings.getConf(type, true)) {
                    if (ds_main_settings.getConf("switch_sound", true)) {
                        PlaySound(R.raw.g_22, false, "Play");
                    } else {
                        PlaySound(R.raw.a5, false, "Play");
                    }
                }
                return;
            case "switch_sound_order_ride":
                if (ds_main_settings.getConf(type, true)) {
                    if (ds_main_settings.getConf("switch_sound", true)) {
                        PlaySound(R.raw.g_15, false, "Play");
                    } else {
                        PlaySound(R.raw.zp, false, "Play");
                    }
                }
                return;
            case "switch_sound_order_arrive":
                if (ds_main_settings.getConf(type, true)) {
                    if (ds_main_settings.getConf("switch_sound", true)) {
                        PlaySound(R.raw.g_10, false, "Play");
                    } else {
                        PlaySound(R.raw.zp, false, "Play");
                    }
                }
                return;
            case "switch_sound_order_complete":
                if (ds_main_settings.getConf(type, true)) {
                    if (ds_main_settings.getConf("switch_sound", true)) {
                        PlaySound(R.raw.g_39, false, "Play");
                    } else {
                        PlaySound(R.raw.zp, false, "Play");
                    }
                }
                return;
            case "switch_sound_online":
                if (ds_main_settings.getConf(type, true)) {
                    if (ds_main_settings.getConf("switch_sound", true)) {
                        PlaySound(R.raw.g_7, false, "Play");
                    } else {
                        PlaySound(R.raw.s_7, false, "Play");
                    }
                }
                return;
            case "switch_sound_ontime":
                if (ds_main_settings.getConf(type, true)) {
                    if (ds_main_settings.getConf("switch_sound", true)) {
                        PlaySound(R.raw.g_47, false, "Play");
                    } else {
                        PlaySound(R.raw.s_7, false, "Play");
                    }
                }
                return;
            case "switch_sound_robo":
                if (ds_main_settings.getConf(type, true)) {
                    if (ds_main_settings.getConf("switch_sound", true)) {
                        PlaySound(R.raw.g_13, false, "Play");
                    } else {
                        PlaySound(R.raw.s_7, false, "Play");
                    }
                }
                return;
            case "switch_sound_robo_ok":
                if (ds_main_settings.getConf(type, true)) {
                    if (ds_main_settings.getConf("switch_sound", true)) {
                        PlaySound(R.raw.g_14, false, "Play");
                    } else {
                        PlaySound(R.raw.s_7, false, "Play");
                    }
                }
                return;
        }
    }

    // Plays the head of sound_queue when no player is active and chains the rest. The completion
    // listener speaks one queued text, releases the player, clears mPlayer and calls PlayQueue
    // again. A looping entry never completes, so later entries wait until StopSound clears
    // mPlayer. play_order_sound is first cleared once more than sound_queue_timeout seconds have
    // passed since the last looping start: a start at 0 ms seen at 61000 ms gives 61000 > 60000.
    public static void PlayQueue()
    {
        if ((new Date().getTime() - sound_queue_timestamp) > (sound_queue_timeout * 1000)) {
            play_order_sound = false;
        }
        if (sound_queue.size() > 0) {
            try {
                if (mPlayer != null) {
                    return;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            StopSound("PlayQueue");
            VarApplication.log("*** Var App PlayQueue: ");
            try {
                vibrate(200);
                mPlayer = MediaPlayer.create(context, sound_queue.get(0));

                // A looping entry records its start time and sets play_order_sound, so the timeout
                // check above can clear the flag later.
                if (sound_queue_loop.size() > 0) {
                    if (sound_queue_loop.get(0)) {
                        sound_queue_timestamp = new Date().getTime();
                        play_order_sound = true;
                        mPlayer.setLooping(true);
                    } else {
                        mPlayer.setLooping(false);
                    }
                } else {
                    mPlayer.setLooping(false);
                }
                mPlayer.setOnCompletionListener(mp -> {
                    if (say_queue.size() > 0) {
                        NotificationService.mTTS.speak(say_queue.get(0), TextToSpeech.QUEUE_ADD, null);
                        say_queue.remove(0);

                    }
                    try {
                        mPlayer.release();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    mPlayer = null;
                    PlayQueue();
                });
                mPlayer.start();
                // The head entries are removed only after start() returns, keeping sound_queue and
                // sound_queue_loop aligned index by index.
                if (sound_queue.size() > 0) {
                    sound_queue.remove(0);
                }
                if (sound_queue_loop.size() > 0) {
                    sound_queue_loop.remove(0);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    // Queues a raw resource unless the same id is already waiting, and stores can_delete as its
    // loop flag, so true makes PlayQueue loop it. Example: with [g_1] queued, another g_1 is
    // dropped while g_4 is appended. It only queues the sound; playback starts when PlayQueue
    // runs. from is used only in the log.
    public static void PlaySound(int sound, boolean can_delete, String from)
    {
        VarApplication.log("*** Var App PlaySound: " + sound + " From: " + from);
        boolean ok = false;
        for (int i = 0; i < sound_queue.size(); i++) {
            // The Integer from the list is unboxed here, so ids are compared by value.
            if (sound_queue.get(i) == sound) {
                ok = true;
            }
        }
        if (!ok) {
            sound_queue.add(sound);
            sound_queue_loop.add(can_delete);
        }
    }

    // Plays the order alert at once, outside the queue: the current sound is stopped and the new
    // player loops. play_order_sound and the timestamp are set, so addOrder and deleteOrder can
    // stop it later through StopSound. While it holds mPlayer, PlayQueue starts nothing.
    public static void PlayOrderSound(int sound)
    {
        StopSound("PlayOrderSound");
        sound_queue_timestamp = new Date().getTime();
        play_order_sound = true;
        try {
            vibrate(200);
            mPlayer = MediaPlayer.create(context, sound);

            mPlayer.setLooping(true);
            mPlayer.start();

            VarApplication.log("*** Var App PlayOrderSound started: " + sound);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Stops the active player if it is playing, releases it and clears mPlayer; a failure in
    // release alone still clears mPlayer. play_order_sound is cleared only when a player existed,
    // because a null player returns early.
    public static void StopSound(String from)
    {
        VarApplication.log("*** StopSound from " + from);
        if (mPlayer == null) {
            return;
        }
        try {
            if (mPlayer.isPlaying()) {
                mPlayer.stop();
            }
            try {
                mPlayer.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
            mPlayer = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
        play_order_sound = false;
    }

    // Vibrates for duration milliseconds only when "switch_vibrate" is on (default false). The
    // Vibrator service is fetched from context once and cached. Any exception is logged and
    // ignored.
    public static void vibrate(long duration)
    {
        try {
            if (ds_main_settings.getConf("switch_vibrate", false)) {
                if (vibrator == null) {
                    vibrator = (Vibrator)VarApplication.context.getSystemService(Context.VIBRATOR_SERVICE);
                }
                vibrator.vibrate(duration);
            }
        } catch (Exception exc) {
            VarApplication.log("Vibrator Exception");
            exc.printStackTrace();
        }
    }

    // Builds a track id by appending the current Unix time in seconds to the stored client_id with
    // no separator, so client "42" gives "42" followed by the seconds digits; two calls within the
    // same second return the same id.
    public static String get_system_track_id()
    {
        long time = System.currentTimeMillis() / 1000L;
        return VarApplication.ds_main_settings.getConf("client_id", "0") + time;
    }

    // Status text for the driver's queue place. Negative inQueueID, 0, 1 with and without a
    // selectedOrder, and values above 1 each return their own text. Above 1 the number shown is
    // inQueue: inQueueID 2 with inQueue 4 shows 4. Any other case returns "".
    public static CharSequence getYourPosition()
    {
        if (inQueueID < 0) {
            return "Вы оштрафованы!";
        } else if (inQueueID == 0) {
            return "Вы дома";
        } else if (inQueueID == 1 && selectedOrder != null) {
            return "Вы на заказе";
        } else if (inQueueID == 1) {
            return "Вы свободны";
        } else if (inQueueID > 1) {
            return "Вы " + inQueue + "-й ";
        }
        return "";
    }

    // Message text shown for an ended order, keyed by status; 6 and 14 share one text, and any
    // unlisted status gets the default.
    private static String getStatusCause(int status)
    {
        switch (status) {
            case 10:
                return "Будет отправлена другая машина";
            case 6:
                return "Отменен диспетчером";
            case 12:
                return "Вы отказались от заказа";
            case 13:
                return "Отменил клиент";
            case 14:
                return "Отменен диспетчером";
            case 17:
                return "Запрос на принятие заказа...";
            case 31:
                return "Вы не приняли заказ";
            case 32:
                return "Заказ отменил клиент 32";
            case 15:
                return "Разрыв связи! Заказ не принят!!!";
            default:
                return "Отменен";
        }
    }

    // Maps an order status to an event name for Play. 3 and 4 share the accept sound, 10 and 14
    // the cancel sound, 6 and 33 the operator sound, and 12, 31 and 32 the driver sound. Any other
    // status gives "", which plays nothing.
    private static String getStatusSound(int status)
    {
        switch (status) {
            case 20:
                return "switch_sound_robo";
            case 1:
            case 0:
                return "switch_sound_online";
            case 2:
                return "switch_sound_order";
            case 3:
                return "switch_sound_order_accept";
            case 4:
                return "switch_sound_order_accept";
            case 5:
                return "switch_sound_order_arrive";
            case 7:
                return "switch_sound_order_complete";
            case 21:
                return "switch_sound_robo_ok";
            case 14:
                return "switch_sound_order_cancel";
            case 10:
                return "switch_sound_order_cancel";
            case 6:
                return "switch_sound_order_cancel_operator";
            case 33:
                return "switch_sound_order_cancel_operator";
            case 32:
                return "switch_sound_order_cancel_driver";
            case 31:
                return "switch_sound_order_cancel_driver";
            case 12:
                return "switch_sound_order_cancel_driver";
            case 13:
                return "switch_sound_order_cancel_client";
            case 11:
                return "switch_sound_order_ride";
            case 47:
                return "switch_sound_ontime";

            default:
                return "";
        }
    }

}
