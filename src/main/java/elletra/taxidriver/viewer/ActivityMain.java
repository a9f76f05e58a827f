/*
 * The taxi driver's main screen. At creation it picks a layout for the orientation, builds one
 * static holder object per panel over the window's decor view, and wires the buttons. It then
 * reads the stored registration and authorization flags to choose between a DCU ping and starting
 * NotificationService. After that, the ABR_* broadcast handlers refresh panels and keep
 * connection, order and error state in ds_main_settings and VarApplication. A one-second Timer,
 * created once per process, runs Timer_Tick on the UI thread of the newest instance. Each tick
 * advances the GPS and socket watchdogs, resends unsent track points and refreshes whichever
 * panels are showing.
 */
package elletra.taxidriver.viewer;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.os.StrictMode;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;

import elletra.taxidriver.api.AsyncTaskChatGroupsClient;
import elletra.taxidriver.main.BaseActivity;
import elletra.taxidriver.main.Exit;
import elletra.taxidriver.main.Utils;
import elletra.taxidriver.main.VarApplication;
import elletra.taxidriver.network.DownloadNewVersion;
import elletra.taxidriver.network.NetworkDCC;
import elletra.taxidriver.network.NetworkDCU;
import elletra.taxidriver.network.NotificationService;
import elletra.taxidriver.objects.ObjectGPSTrack;

import java.io.File;
import java.net.InetAddress;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.osmdroid.config.Configuration;
import org.osmdroid.config.IConfigurationProvider;

/**
 * Holders and INSTANCE are static, so broadcast handlers and other classes reach the current
 * screen through ActivityMain.holderX or getInstance(). Each new instance overwrites them in
 * onCreate and initViews. The shared-preference listener is registered in onStart and removed in
 * onStop, so it only runs while the screen is started.
 */
public class ActivityMain extends BaseActivity implements SharedPreferences.OnSharedPreferenceChangeListener {

    // Constants
    private static final int PERMISSION_AUDIO_CODE = 1014;
    private static final int PERMISSION_CALL_CODE = 1017;
    private static final int PERMISSION_CAMERA_CODE = 1020;
    /**
     * Base for the request codes built by offset: +1 gives 1011 (foreground service), +2 gives
     * 1012 (shortcut), +3 gives 1013 (system settings), +5 gives 1015 (SMS), +6 gives 1016 (phone
     * state), +8 gives 1018 (accounts) and +9 gives 1019 (storage). The offsets +4 and +7 are
     * skipped because they would equal the audio code 1014 and the call code 1017.
     */
    private static final int PERMISSION_LOCATION_CODE = 1010;
    private static final int PERMISSION_BACKGROUND_LOCATION_CODE = 1021;
    /**
     * Request code used by requestLocPermissions for a fine-location-only request. A denial sends
     * the login panel back to step 1.
     */
    private static final int REQUEST_PERMISSIONS_REQUEST_CODE = 34;
    /**
     * onActivityResult checks for this code, together with RESULT_OK, to store the photo returned
     * by ActivityCamera.
     */
    private static final int TAKE_PICTURE_REQUEST_B = 100;

    /**
     * Wall-clock time in milliseconds of the last Back press that was not consumed by a panel.
     * onKeyDown compares it with a 2000 ms window for the double-press. ABR_Disconnect also stamps
     * it before finishing.
     */
    private static long back_pressed;
    /**
     * Set to the newest instance in every onCreate. The shared timer task calls
     * INSTANCE.TimerMethod, so ticks always go to the most recently created screen, not to the one
     * that created the timer.
     */
    private static ActivityMain INSTANCE;

    // User interface views
    public static HolderMap holderMap;
    /**
     * Every holder is recreated in initViews. Any code that touches these fields, including the
     * static hideViews, must run only after initViews; before that they are null.
     */
    public static HolderParks holderParks;
    public static HolderTrack holderTrack;
    public static HolderBalance holderBalance;
    public static HolderCars holderCars;
    public static HolderCheck holderCheck;
    public static HolderDebug holderDebug;
    public static HolderDebugQueue holderDebugQueue;
    public static HolderError holderError;
    public static HolderButtons holderButtons;
    public static HolderChat holderChat;
    public static HolderChatMsg holderChatMsg;
    public static HolderHistory holderHistory;
    public static HolderHistoryStatistics holderHistoryStatistics;
    public static HolderLogs holderLogs;
    public static HolderLogin holderLogin;
    public static HolderMapMenu holderMapMenu;
    public static HolderMenu holderMenu;
    public static HolderOrdersOnline holderOrdersOnline;
    public static HolderOrdersQueue holderOrdersQueue;
    public static HolderOrder holderOrder;
    public static HolderPark holderPark;
    public static HolderProfile holderProfile;
    public static HolderSettings holderSettings;
    public static HolderTaxometer holderTaxometer;
    public static HolderWeb holderWeb;
    public static HolderZones holderZones;
    public static HolderSock holderSock;
    public static HolderTarifs holderTarifs;
    public static HolderGps holderGps;
    /**
     * initViews assigns the same object as holderTarifs here, so calls made through either name
     * act on one panel.
     */
    public static HolderTarifs holderTariffs;
    public static HolderTechView holderTechView;

    /**
     * Set true in onResume and false in onPause, onStop and onDestroy. Handlers check it before
     * redrawing, and use its false value to decide whether to pop up separate activities instead.
     */
    public static boolean isVisible;
    public Button btn_close_error;
    public ImageView btn_dtp;
    public ImageView btn_map_message;
    public ImageView btn_map_parkings;
    public TextView btn_map_parkings_t;
    public ImageView btn_map_zones;
    public TextView btn_map_zones_t;
    public ImageView btn_menu;
    public ImageView btn_navi;
    public ImageView btn_night_mode;
    public ImageView btn_sos;
    public Button btn_tech;
    public RelativeLayout lay_tech;
    public TextView t_night_mode;
    public TextView textNeedUpdate;
    public TextView text_tech;
    protected AlertDialog subItemsAlertDialog;
    protected AlertDialog.Builder subItemsDialogBuilder;
    private ImageView image_exit;

    /**
     * Returns the instance stored by the latest onCreate, or null if none has been created in this
     * process yet.
     */
    public static ActivityMain getInstance() {
        return INSTANCE;
    }

    /**
     * The steps are order-dependent. The theme is set before super.onCreate. The layout must exist
     * before changeView looks up views. The holders must exist before hideAll and the startup
     * branch, which may call holderLogin.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setTheme(R.style.Theme_Night);
        super.onCreate(savedInstanceState);
        System.setProperty("javax.net.debug","ssl");

        // Process-level first-run setup. It runs when no instance exists yet, or when the shared
        // application context was lost. Later re-creations, such as after rotation, skip the start
        // sound, the token fetch and the screen-size measurement.
        if (INSTANCE == null || VarApplication.context == null) {
            VarApplication.context = getApplicationContext();
            VarApplication.appPackageName = getPackageName();

            if (VarApplication.ds_main_settings.getConf("switch_sound_start", false)) {
                VarApplication.PlaySound(R.raw.s_start, false, "onCreate");
            }

            getToken();
            getScreenSize();
        }
        // Assigned only after the check above, so that check can still see whether an earlier
        // instance existed.
        INSTANCE = this;

        VarApplication.gps_log("\n\n--> START <--");
        // если предыдущий запуск не завершился штатно - записать в лог
        if (VarApplication.ds_main_settings.getConf("normal_exit", 0) == 1) {
            // terminate() writes 1 on an orderly shutdown. Resetting it to 0 here means that if
            // the process dies without terminate, the next start finds 0 and logs the
            // abnormal-exit message instead.
            VarApplication.ds_main_settings.saveStr("normal_exit", 0);
        } else {
            VarApplication.gps_log("--> ActivityMain :: Запуск после аварийного завершения программы");
            VarApplication.debug_tax("--> ActivityMain :: Запуск после аварийного завершения программы");
        }
        VarApplication.gps_log("--> ActivityMain :: onCreate");
        VarApplication.log("--> ActivityMain :: onCreate");

        // настройка OSM
        IConfigurationProvider osmConf = Configuration.getInstance();
        File basePath = new File(getCacheDir().getAbsolutePath(), "osmdroid");
        osmConf.setOsmdroidBasePath(basePath);
        File tileCache = new File(osmConf.getOsmdroidBasePath().getAbsolutePath(), "tile");
        osmConf.setOsmdroidTileCache(tileCache);

        // setContentView happens in here. Without it, the later findViewById calls and holder
        // constructors find no views.
        changeViewLand();
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.custom_title);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // changeView builds the holders and listeners. hideAll then also hides the order panel,
        // which hideViews leaves alone.
        changeView();
        hideAll();

        // The four pin bitmaps are decoded once per creation into VarApplication, where the map
        // drawing code can reach them without its own resources.
        VarApplication.car_red = BitmapFactory.decodeResource(ActivityMain.context.getResources(), R.drawable.red_car_pin);
        VarApplication.car_blue = BitmapFactory.decodeResource(ActivityMain.context.getResources(), R.drawable.blue_cap_pin);
        VarApplication.car_yellow = BitmapFactory.decodeResource(ActivityMain.context.getResources(), R.drawable.yellow_cap_pin);
        VarApplication.car_green = BitmapFactory.decodeResource(ActivityMain.context.getResources(), R.drawable.green_cap_pin);

        // Startup decision chain, checked in this order: not registered, then not authorized, then
        // socket not authorized, then everything set. Example: registered=1, authorized=1,
        // sock_authorized=0 and an empty client_key. The code writes authorized "0" and login_step
        // "4", then pings DCU. With a non-empty key it starts the service directly instead.
        if (VarApplication.ds_main_settings.getConf("registered", 0) == 0) {
            VarApplication.log("--> ActivityMain :: нет регистрации -> DCU ping");
            VarApplication.gps_log("--> ActivityMain :: нет регистрации -> DCU ping");
            NetworkDCU.api("ping", null);
        } else if (VarApplication.ds_main_settings.getConf("authorized", 0) == 0) {
            VarApplication.log("--> ActivityMain :: нет авторизации -> DCU ping");
            VarApplication.gps_log("--> ActivityMain :: нет авторизации -> DCU ping");
            NetworkDCU.api("ping", null);
        } else if (VarApplication.ds_main_settings.getConf("sock_authorized", 0) == 0) {
            if (!VarApplication.ds_main_settings.getConf("client_key", "").equals("")) {
                VarApplication.log("--> ActivityMain :: сокет = 0, ключ есть -> startService");
                VarApplication.gps_log("--> ActivityMain :: сокет = 0, ключ есть -> startService");
                startService();
            } else {
                VarApplication.ds_main_settings.saveStr("authorized", "0");
                VarApplication.ds_main_settings.saveStr("login_step", "4");
                VarApplication.log("--> ActivityMain :: сокет = 0, ключа нет -> DCU ping");
                VarApplication.gps_log("--> ActivityMain :: сокет = 0, ключа нет -> DCU ping");
                NetworkDCU.api("ping", null);
            }
        } else {
            VarApplication.log("--> ActivityMain :: сокет = 1 -> startService");
            VarApplication.gps_log("--> ActivityMain :: сокет = 1 -> startService");
            startService();
        }

        // Created once per process, guarded by VarApplication.main_timer. Ticks start at once and
        // repeat every 1000 ms at a fixed rate on the Timer's own thread, which is why TimerMethod
        // hops to the UI thread. terminate() cancels it.
        if (VarApplication.main_timer == null) {
            VarApplication.main_timer = new Timer();
            VarApplication.main_timer.scheduleAtFixedRate(new TimerTask() {
                @Override
                public void run() {
                    INSTANCE.TimerMethod();
                }

            }, 0, 1000);
        }

        // Once per creation, not in onStart: returning from the settings screen starts the screen again.
        check_battery();
    }

    /**
     * getRealSize includes the system bars. Where that method is missing at run time, the
     * NoSuchMethodError falls back to getSize, which excludes them. The pixel values are stored as
     * screen_x and screen_y.
     */
    public void getScreenSize() {
        Display display = getWindowManager().getDefaultDisplay();
        Point resolution = new Point();
        try {
            display.getRealSize(resolution);
        } catch (NoSuchMethodError ignored) {
            display.getSize(resolution);
        }
        VarApplication.ds_main_settings.saveStr("screen_x", resolution.x);
        VarApplication.ds_main_settings.saveStr("screen_y", resolution.y);
    }

    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected() && activeNetworkInfo.isAvailable();
    }

    /**
     * Scans every network by type name and returns true as soon as one WIFI or MOBILE entry is
     * connected. Other types, such as Ethernet, do not count. An empty array gives false.
     */
    public boolean haveNetworkConnection() {
        boolean haveConnectedWifi = false;
        boolean haveConnectedMobile = false;

        final ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        final NetworkInfo[] netInfo = cm.getAllNetworkInfo();
        for (NetworkInfo ni : netInfo) {
            if (ni.getTypeName().equalsIgnoreCase("WIFI"))
                if (ni.isConnected())
                    haveConnectedWifi = true;
            if (ni.getTypeName().equalsIgnoreCase("MOBILE"))
                if (ni.isConnected())
                    haveConnectedMobile = true;
        }
        return haveConnectedWifi || haveConnectedMobile;
    }

    /**
     * Resolves the configured host, defaulting to google.com. Any lookup failure throws and ends
     * in false. The lookup blocks the calling thread, which may be the main thread, as in
     * NetworkDCC.api.
     */
    public boolean isInternetAvailable() {
        // permitAll stops StrictMode from throwing for the DNS lookup on the main thread. The
        // policy stays in force on the calling thread after this method returns.
        StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().permitAll().build());
        try {
            String host = VarApplication.ds_main_settings.getConf("host", "google.com");
            InetAddress ipAddr = InetAddress.getByName(host);
            return !ipAddr.equals("");

        } catch (Exception e) {
            return false;
        }

    }

    /**
     * Works only while the screen is visible. It refreshes the online list on its last tab, then
     * may auto-open it. That needs switch_show_online (default on), no active order, and none of
     * the twelve listed panels showing, so it never covers a panel the driver has open.
     */
    @Override
    public void ABR_Update_Orders_Online(Context context, Intent intent) {
        VarApplication.log("ABR_Update_Orders_Online ++++++++++++++");
        if (isVisible) {
            holderOrdersOnline.update(holderOrdersOnline.last_tab);
            updateView();
            if (VarApplication.ds_main_settings.getConf("switch_show_online", true)) { // если в настройках авто открывать онлайн

                if (VarApplication.lastOrder == null) {     // и нет активного заказа
                    if (!holderMenu.isShow()
                            && !holderSettings.isShow()
                            && !holderDebug.isShow()
                            && !holderDebugQueue.isShow()
                            && !holderHistory.isShow()
                            && !holderHistoryStatistics.isShow()
                            && !holderBalance.isShow()
                            && !holderChat.isShow()
                            && !holderLogs.isShow()
                            && !holderOrder.isShow()
                            && !holderOrdersQueue.isShow()
                            && !holderOrdersOnline.isShow()
                    ) {
                        holderOrdersOnline.show();    // открыть онлайн
                    }
                }
            }
        }
    }

    /**
     * Starts the DownloadNewVersion task. The download does not run in this handler.
     */
    @Override
    public void ABR_Update(Context context, Intent intent) {
        VarApplication.log("ABR_Update");
        new DownloadNewVersion().execute();
    }

    @Override
    public void ABR_UpdateZones(Context context, Intent intent) {
        VarApplication.log("ABR_UpdateZones");
        holderZones.update();
    }

    @Override
    public void ABR_HideAll(Context context, Intent intent) {
        VarApplication.log("ABR_HideAll");
        hideViews();
    }

    /**
     * The queue and online lists are refreshed even in the background, so they are current on
     * return. Only the button and navi icons wait for visibility.
     */
    @Override
    public void ABR_Update_Orders_Queue(Context context, Intent intent) {
        holderOrdersQueue.update();
        holderOrdersOnline.update(holderOrdersOnline.last_tab);
        if (isVisible) {
            updateView();
        }
    }

    /**
     * Refreshes the history and also opens it, even if another panel is showing.
     */
    @Override
    public void ABR_HistoryChange(Context context, Intent intent) {
        holderHistory.update();
        holderHistory.show();
    }

    @Override
    public void ABR_HistoryStatisticsChange(Context context, Intent intent) {
        holderHistoryStatistics.update();
    }

    /**
     * Item index maps to marker lifetime in minutes: 0 gives 10, 1 gives 20, 2 gives 30 and 3
     * gives 60. Item 4 is the close entry and does nothing. The GPS fix is checked again because
     * it can be lost between opening the menu and choosing. Example: choosing item 3 calls
     * showMarkerDialog("60").
     */
    protected DialogInterface.OnClickListener timeClickListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int item) {
            System.out.println("markerClickListener" + item);
            switch (item) {
                case 0:
                    if (NotificationService.gpsLastLocation != null)
                        showMarkerDialog("10");
                    else
                        VarApplication.toast_long("GPS координаты не определены");
                    break;
                case 1:
                    if (NotificationService.gpsLastLocation != null)
                        showMarkerDialog("20");
                    else
                        VarApplication.toast_long("GPS координаты не определены");
                    break;
                case 2:
                    if (NotificationService.gpsLastLocation != null)
                        showMarkerDialog("30");
                    else
                        VarApplication.toast_long("GPS координаты не определены");
                    break;
                case 3:
                    if (NotificationService.gpsLastLocation != null)
                        showMarkerDialog("60");
                    else
                        VarApplication.toast_long("GPS координаты не определены");
                    break;
                case 4:
                    break;
            }
        }
    };

    /**
     * Portrait loads main and landscape loads main_land. Any other orientation value sets no
     * content, so the view lookups in initViews would return null.
     */
    public void changeViewLand() {
        int orientation = getResources().getConfiguration().orientation;
        switch (orientation) {
            case android.content.res.Configuration.ORIENTATION_PORTRAIT:
                setContentView(R.layout.main);
                break;
            case android.content.res.Configuration.ORIENTATION_LANDSCAPE:
                setContentView(R.layout.main_land);
                break;
        }
    }

    /**
     * Order matters. getPrefs and the theme come first, then initViews creates every holder and
     * button, and hideViews closes all panels. Only then are listeners attached, because they need
     * the button fields. The taxometer and zones auto-open only when open_taxometer is 1 and the
     * taxometer is not already showing.
     */
    public void changeView() {
        VarApplication.log("--> ActivityMain :: changeView");
        getPrefs("changeView()");
        Utils.onActivityCreateSetTheme(this);
        initViews();
        hideViews();

        // Если не открыт счетчик
        if (!holderTaxometer.isShow()) {
            if (VarApplication.ds_main_settings.getConf("open_taxometer", 0) == 1) {
                holderTaxometer.show();
                holderZones.show();
            }
        }

        image_exit.setOnClickListener(v -> exit());

        // Without a GPS fix the time menu is not opened; a toast is shown instead.
        btn_map_message.setOnClickListener(arg0 -> {
            if (NotificationService.gpsLastLocation != null)
                clickTimeMenu();
            else
                VarApplication.toast_long("GPS координаты не определены");
        });

        // Toggle: the current value is read with default true and its negation is saved, then the
        // new value is read back. Example: an unset key reads true, so false is saved, the
        // parkings are cleared and the label returns to the parkings text. initViews reads the
        // unset key as false, so the first label and the first tap agree.
        btn_map_parkings.setOnClickListener(arg0 -> {
            VarApplication.ds_main_settings.saveStr("show_map_parkings", !VarApplication.ds_main_settings.getConf("show_map_parkings", true));
            if (VarApplication.ds_main_settings.getConf("show_map_parkings", false)) {
                holderMap.drawMapParkings();
                btn_map_parkings_t.setText(R.string.hide2);
            } else {
                holderMap.clearMapParkings();
                btn_map_parkings_t.setText(R.string.parkings);
            }
        });

        // Same toggle scheme as the parkings button, applied to the show_map_zones key and the
        // zone overlay.
        btn_map_zones.setOnClickListener(arg0 -> {
            VarApplication.ds_main_settings.saveStr("show_map_zones", !VarApplication.ds_main_settings.getConf("show_map_zones", true));
            if (VarApplication.ds_main_settings.getConf("show_map_zones", false)) {
                holderMap.drawMapZones();
                btn_map_zones_t.setText(R.string.hide2);
            } else {
                holderMap.clearMapZones();
                btn_map_zones_t.setText(R.string.zones);
            }
        });

        // night_mode is stored as the string "0" or "1" and flipped on each tap, and the label and
        // icon are swapped with it. setup_tiles then reloads the tiles for the stored map type so
        // the tiles follow the new value.
        btn_night_mode.setOnClickListener(arg0 -> {
            if (VarApplication.ds_main_settings.getConf("night_mode", "0").equals("1")) {
                t_night_mode.setText("Ночь");
                btn_night_mode.setImageResource(R.drawable.btn_moon);
                VarApplication.ds_main_settings.saveStr("night_mode", "0");
            } else {
                t_night_mode.setText("День");
                btn_night_mode.setImageResource(R.drawable.btn_sun);
                VarApplication.ds_main_settings.saveStr("night_mode", "1");
            }
            holderMap.setup_tiles(VarApplication.ds_main_settings.getConf("map", 0));
        });

        // Sends a fixed accident point of interest with type 1 and a timeout of 60. Text markers
        // from showMarkerDialog use type 0.
        btn_dtp.setOnClickListener(arg0 -> {
            if (NotificationService.gpsLastLocation != null) {
                VarApplication.toast_long("GPS координаты отправлены");
                NotificationService.emit_new_poi("{title:\"Осторожно ДТП\",type:1,timeout:60}");
            } else
                VarApplication.toast_long("GPS координаты не определены");
        });

        // SOS only goes out from the positive button, with the last stored latitude and longitude.
        // The neutral button just closes the dialog.
        btn_sos.setOnClickListener(arg0 -> {
            if (NotificationService.gpsLastLocation != null) {
                // диалоговое окно
                AlertDialog alertDialog = new AlertDialog.Builder(activity).create();
                alertDialog.setTitle("Внимание");
                alertDialog.setMessage("Вы уверены что хотите отправить сигнал SOS?");
                alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "Да",
                        (dialog, which) -> NotificationService.emit_sos(NotificationService.gpsLastLocationLa, NotificationService.gpsLastLocationLo));
                alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, "Нет",
                        (dialog, which) -> {
                        });
                alertDialog.show();
            } else
                VarApplication.toast_long("GPS координаты не определены");
        });

        // tech_step is reset to 1 before the photo-report view opens, and the banner is hidden so
        // it does not sit over the view.
        btn_tech.setOnClickListener(arg0 -> {
            VarApplication.ds_main_settings.saveStr("tech_step", 1);
            holderTechView.show();
            lay_tech.setVisibility(View.GONE);
        });

        // Resetting error_type to 0 keeps updateView from bringing the closed error back on the
        // next refresh.
        btn_close_error.setOnClickListener(arg0 -> {
            holderError.hide();
            VarApplication.ds_main_settings.saveStr("error_type", 0);
        });

        // An empty host setting means no server is configured yet, so the login panel opens
        // instead of the menu.
        btn_menu.setOnClickListener(arg0 -> {
            if (VarApplication.ds_main_settings.getConf("host", "").equals(""))
                holderLogin.show("btn_menu");
            else
                holderMenu.show();
        });

        // With an empty queue the map menu opens. Otherwise the online list is opened if needed
        // and switched to tab 2.
        btn_navi.setOnClickListener(arg0 -> {
            if (VarApplication.orders_queue.isEmpty()) {
                holderMapMenu.show();
            } else {
                if (!holderOrdersOnline.isShow()) holderOrdersOnline.show();
                holderOrdersOnline.update(2);
            }
        });

        // The title and GPS icons may be missing from a layout, hence the null checks. They open
        // the socket panel and the GPS panel.
        ImageView imageTitle = findViewById(R.id.imageTitle);
        if (imageTitle != null) {
            imageTitle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    holderSock.show();
                }
            });
        }

        ImageView imageGps = findViewById(R.id.imageGPS);
        if (imageGps != null) {
            imageGps.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    holderGps.show();
                }
            });

        }
    }

    /**
     * With no active order the app finishes at once. With an order, android_exit_order must be 1
     * to allow it; otherwise the driver is told to finish the order first.
     */
    public void exit() {
        if (VarApplication.lastOrder == null) {
            sendFinishAction(VarApplication.context);     // Завершить приложение
        } else {
            if (VarApplication.ds_main_settings.getConf("android_exit_order", 0) == 1) {
                sendFinishAction(VarApplication.context);     // Завершить приложение
            } else {
                VarApplication.toast_long("Сначала завершите заказ!");
            }
        }
    }

    /**
     * Requires setContentView to have run. Each holder wraps the decor view, and creating them
     * replaces the static holders left by any earlier instance. After that the buttons are looked
     * up, the map and zone labels are set from stored flags, the map is set up by load_settings
     * and the taxometer reads its configuration.
     */
    private void initViews() {
        View view = getWindow().getDecorView();
        holderZones = new HolderZones(view);
        holderTaxometer = new HolderTaxometer(view);
        holderMap = new HolderMap(view);
        holderOrder = new HolderOrder(view);
        holderCheck = new HolderCheck(view);
        holderButtons = new HolderButtons(view);
        holderSettings = new HolderSettings(view);
        holderProfile = new HolderProfile(view);
        holderTarifs = new HolderTarifs(view);
        holderSock = new HolderSock(view);
        holderChat = new HolderChat(view);
        holderDebug = new HolderDebug(view);
        holderDebugQueue = new HolderDebugQueue(view);
        holderBalance = new HolderBalance(view);
        holderCars = new HolderCars(view);
        holderError = new HolderError(view);
        holderLogs = new HolderLogs(view);
        holderWeb = new HolderWeb(view);
        holderChatMsg = new HolderChatMsg(view);
        holderTechView = new HolderTechView(view);
        holderGps = new HolderGps(view);
        holderHistory = new HolderHistory(view);
        holderHistoryStatistics = new HolderHistoryStatistics(view);
        holderLogin = new HolderLogin(view);
        holderMenu = new HolderMenu(view);
        holderMapMenu = new HolderMapMenu(view);
        holderOrdersOnline = new HolderOrdersOnline(view);
        holderOrdersQueue = new HolderOrdersQueue(view);
        holderPark = new HolderPark(view);
        holderParks = new HolderParks(view);
        holderTariffs = holderTarifs;
        holderTrack = new HolderTrack(view);

        image_exit = findViewById(R.id.image_exit);
        btn_map_message = findViewById(R.id.btn_map_message);
        btn_map_parkings = findViewById(R.id.btn_map_parkings);
        btn_map_parkings_t = findViewById(R.id.btn_map_parkings_t);
        if (VarApplication.ds_main_settings.getConf("show_map_parkings", false))
            btn_map_parkings_t.setText(R.string.hide2);
        else
            btn_map_parkings_t.setText(R.string.parkings);

        btn_map_zones = findViewById(R.id.btn_map_zones);
        btn_map_zones_t = findViewById(R.id.btn_map_zones_t);
        if (VarApplication.ds_main_settings.getConf("show_map_zones", false))
            btn_map_zones_t.setText(R.string.hide2);
        else
            btn_map_zones_t.setText(R.string.zones);

        btn_night_mode = findViewById(R.id.btn_night_mode);
        t_night_mode = findViewById(R.id.t_night_mode);
        btn_dtp = findViewById(R.id.btn_dtp);
        btn_sos = findViewById(R.id.btn_sos);

        textNeedUpdate = findViewById(R.id.textNeedUpdate);
        lay_tech = findViewById(R.id.lay_tech);
        text_tech = findViewById(R.id.textTech);
        btn_tech = findViewById(R.id.btnTech);

        btn_close_error = findViewById(R.id.btn_close_error);
        btn_menu = findViewById(R.id.btn_menu);
        btn_navi = findViewById(R.id.btn_navi);

        load_settings();
        holderTaxometer.config_change();
    }

    /**
     * The navi icon has three states. A non-empty queue gives the queue icon and hides the speed.
     * Otherwise NAVI_OFF gives the off icon with the speed hidden, and anything else gives the
     * running icon with the speed shown. A stored error_type of 1 brings the error panel back on
     * each refresh.
     */
    public void updateView() {
        if (VarApplication.orders_queue.isEmpty()) {
            if (VarApplication.NAVI == VarApplication.NAVI_OFF) {
                btn_navi.setImageResource(R.drawable.driver_navi);        // Navi OFF
                holderMap.hideSpeed();
            } else {
                btn_navi.setImageResource(R.drawable.driver_navi_run);     // Navi ON
                holderMap.showSpeed();
            }
        } else {
            holderMap.hideSpeed();
            btn_navi.setImageResource(R.drawable.driver_navi_queue);     // Queue
        }

        holderMenu.update();
        holderButtons.show(false);
        holderButtons.set_online_counters();

        if (VarApplication.ds_main_settings.getConf("error_type", 0) == 1)
            holderError.startError(
                    VarApplication.ds_main_settings.getConf("error_title", "Ошибка"),
                    VarApplication.ds_main_settings.getConf("error_msg", ""),
                    1);
    }

    public void hideAll() {
        hideViews();
        hideOrder();
    }

    public void hideOrder() {
        holderOrder.hide();
    }

    /**
     * A non-null btn_menu shows that initViews has run, and initViews also set btn_navi and
     * holderMap.
     */
    public void hideMenuButtons() {
        if (btn_menu != null) {
            btn_menu.setVisibility(View.GONE);
            btn_navi.setVisibility(View.GONE);
            holderMap.hideSpeed();
        }
    }


    /**
     * switch_map defaults to true here, so with no stored value the map is set up, given tiles for
     * the stored map type (default 0) and shown.
     */
    private void load_settings() {
        if (VarApplication.ds_main_settings.getConf("switch_map", true)) {
            holderMap.setup_map();
            holderMap.setup_tiles(VarApplication.ds_main_settings.getConf("map", 0));
            holderMap.show();
        } else {
            holderMap.hide(false);
        }
    }

    @Override
    public void ABR_Ping(Context context, Intent intent) {
        holderLogin.show("ABR_Ping");
    }

    private void showMenuButtons() {
        btn_menu.setVisibility(View.VISIBLE);
        btn_navi.setVisibility(View.VISIBLE);
    }

    /**
     * Shutdown order. The bye is emitted first, and its exceptions are caught so shutdown
     * continues. Then the timer is cancelled and app_working is cleared, so a later ABR_Disconnect
     * finishes the screen instead of showing an error. The socket flag is cleared, the service
     * stopped and both normal-exit flags set to 1. The process is killed 3000 ms later on this
     * thread's Handler.
     */
    public void terminate() {
        try {
            NotificationService.emit_bye();        // Socket emit
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (VarApplication.main_timer != null)
            VarApplication.main_timer.cancel();

        VarApplication.app_working = false;
        VarApplication.ds_main_settings.saveStr("sock_authorized", "0");
        stopService();
        VarApplication.log("terminate");
        VarApplication.ds_main_settings.saveStr("normal_exit", 1);
        VarApplication.ds_main_settings.saveStr("normal_service_exit", 1);

        new Handler().postDelayed(() -> Exit.killApp(true), 3000);
    }

    /**
     * The dialog cannot be cancelled. The driver must either exit the app or open the system
     * location settings, and the GPS panel is first switched to its off state.
     */
    public void showGPSDisabledAlertToUser() {
        holderGps.gps_off();
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setMessage(getString(R.string.main_gps_require)).setCancelable(false)
                .setNeutralButton(getString(R.string.main_gps_exit),
                        (dialog, id) -> {
                            dialog.cancel();
                            sendFinishAction(ActivityMain.context);

                        }).setPositiveButton(getString(R.string.main_gps_settings), (dialog, id) -> {
            Intent callGPSSettingIntent = new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
            startActivity(callGPSSettingIntent);
            dialog.cancel();
        });
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    /**
     * Skipped in debug-screen mode. Otherwise the mock is reported to the server and a dialog
     * whose only button exits the app is shown.
     */
    public void showGPSMockAlertToUser() {
        if (VarApplication.ds_main_settings.getConf("debug_screen", 0) == 1)
            return;

        NotificationService.emit_gps_mock();
        holderGps.gps_off();
        final Dialog dialog = new Dialog(ActivityMain.getInstance());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_mock);

        final Button dialog_exit = dialog.findViewById(R.id.dialog_exit);
        dialog_exit.setOnClickListener(v -> {
            dialog.dismiss();
            sendFinishAction(ActivityMain.context);
        });

        dialog.show();
    }

    /**
     * Request code 1223 makes onActivityResult call requestMultiplePermissions when the driver
     * returns from the app details screen.
     */
    public void openApplicationSettings() {
        Intent appSettingsIntent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.parse("package:" + getPackageName()));
        startActivityForResult(appSettingsIntent, 1223);
    }

    /**
     * Does nothing unless econom_settings is non-zero. The battery-optimization API only exists
     * from Android 6.0 (M). Exceptions, such as no activity to handle the intent, are printed and
     * ignored. Code 1224 makes onActivityResult report the resulting state in a toast.
     */
    public void check_battery() {
        if (VarApplication.ds_main_settings.getConf("econom_settings", 0) == 0)
            return;

        try {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) return;

            Intent intent = new Intent();
            String packageName = context.getPackageName();
            PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            if (powerManager.isIgnoringBatteryOptimizations(packageName)) {
                intent.setAction(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
                intent.setData(Uri.parse("package:" + packageName));
            } else {
                intent.setAction(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS);
            }

            startActivityForResult(intent, 1224);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * On Android 9 (P) and up, fine location is required first. If it is denied and no rationale
     * is due, the system dialog is asked again; if a rationale is due, the app details page opens
     * instead. Once fine is granted, on Android 10 (Q) and up background location is checked. If
     * granted, login moves to step 4. If not, it is requested when a rationale is due, else app
     * details open. Below P, or on P without Q, the fine-plus-coarse request is used.
     */
    public void requestLocationPermissions2() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            if (checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION)
                    == PackageManager.PERMISSION_GRANTED) {

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {

                    if (checkSelfPermission(Manifest.permission.ACCESS_BACKGROUND_LOCATION)
                            == PackageManager.PERMISSION_GRANTED) {
                        VarApplication.ds_main_settings.saveStr("login_step", 4);
                        holderLogin.show("requestLocationPermissions2 OK");
                    } else {
                        if (shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_BACKGROUND_LOCATION)) {
                            requestPermissions(
                                    new String[]{Manifest.permission.ACCESS_BACKGROUND_LOCATION},
                                    PERMISSION_BACKGROUND_LOCATION_CODE);

                        } else {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                                Intent intent = new Intent().setAction(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                Uri uri = Uri.fromParts("package", ActivityMain.getInstance().getPackageName(), null);
                                intent.setData(uri);
                                startActivity(intent);
                            }
                        }
                    }
                } else {
                    requestLocationPermissions();
                }
            } else {
                if (!shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION)) {
                    requestPermissions(
                            new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                            PERMISSION_LOCATION_CODE);
                } else {
                    Intent intent = new Intent().setAction(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    Uri uri = Uri.fromParts("package", ActivityMain.getInstance().getPackageName(), null);
                    intent.setData(uri);
                    startActivity(intent);
                }
            }
        } else {
            requestLocationPermissions();
        }
    }

    /**
     * Requests fine and coarse together under code 1010. GPS starts only when both come back
     * granted.
     */
    public void requestLocationPermissions() {
        VarApplication.log("!!! ----- requestLocationPermissions");
        ActivityCompat.requestPermissions(activity,
                new String[]{Manifest.permission.ACCESS_FINE_LOCATION,
                                Manifest.permission.ACCESS_COARSE_LOCATION},
                PERMISSION_LOCATION_CODE);
    }

    /**
     * On Android 9 and up it only requests FOREGROUND_SERVICE under 1011, and a denial sends login
     * to step 1. Below that, while the service is not ready, an unauthorized driver is sent to
     * login step 2. An authorized driver who wants location updates but lacks fine location gets
     * requestLocPermissions.
     */
    public void requestForegroundPermissions() {
        VarApplication.log("!!! ----- requestForegroundPermissions");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            ActivityCompat.requestPermissions(this, new String[]{
                            Manifest.permission.FOREGROUND_SERVICE},
                    PERMISSION_LOCATION_CODE + 1);
        } else {
            if (!NotificationService.ready) {
                VarApplication.log("!!! *** Запускаем сервис...");
                if (VarApplication.ds_main_settings.getConf("authorized", 0) == 1) {
                    if (Utils.requestingLocationUpdates(this)) {
                        if (!checkLocPermissions()) {
                            requestLocPermissions();
                        }
                    }
                } else {
                    VarApplication.ds_main_settings.saveStr("login_step", 2);
                    holderLogin.show("requestForegroundPermissions");
                }
            }
        }
    }

    /**
     * Code 1012 has no case in onRequestPermissionsResult, so the result only reaches super.
     */
    public void requestShortcutPermissions() {
        VarApplication.log("!!! ----- requestShortcutPermissions");
        ActivityCompat.requestPermissions(this, new String[]{
                        "com.android.launcher.permission.INSTALL_SHORTCUT"},
                PERMISSION_LOCATION_CODE + 2);
    }

    public void requestSystemPermissions() {
        VarApplication.log("!!! ----- requestSystemPermissions");
        // The result for code 1013 is decided by the write-settings grant, not by WRITE_SETTINGS
        // (index 3) of this array.
        ActivityCompat.requestPermissions(this, new String[]{
                        Manifest.permission.WAKE_LOCK,
                        Manifest.permission.SYSTEM_ALERT_WINDOW,
                        Manifest.permission.VIBRATE,
                        Manifest.permission.WRITE_SETTINGS},
                PERMISSION_LOCATION_CODE + 3);
    }

    /**
     * Code 1014 leads to holderChat.startRec on grant and notRec otherwise.
     */
    public void requestAudioPermissions() {
        VarApplication.log("!!! ----- requestAudioPermissions");
        ActivityCompat.requestPermissions(this, new String[]{
                        Manifest.permission.RECORD_AUDIO},
                PERMISSION_AUDIO_CODE);
    }

    /**
     * Code 1015 has no case in onRequestPermissionsResult; the result only reaches super.
     */
    public void requestSMSPermissions() {
        VarApplication.log("!!! ----- requestSMSPermissions");
        ActivityCompat.requestPermissions(this, new String[]{
                        Manifest.permission.READ_SMS},
                PERMISSION_LOCATION_CODE + 5);
    }

    /**
     * Code 1016 has no case in onRequestPermissionsResult; the result only reaches super.
     */
    public void requestRXCALLPermissions() {
        VarApplication.log("!!! ----- requestRXCALLPermissions");
        ActivityCompat.requestPermissions(this, new String[]{
                        Manifest.permission.READ_PHONE_STATE},
                PERMISSION_LOCATION_CODE + 6);
    }

    /**
     * Code 1017 places the call through make_call on grant. A denial sends login to step 3.
     */
    public void requestCALLPermissions() {
        VarApplication.log("!!! ----- requestCALLPermissions");
        ActivityCompat.requestPermissions(this, new String[]{
                        Manifest.permission.CALL_PHONE},
                PERMISSION_CALL_CODE);
    }

    /**
     * Code 1018 has no case in onRequestPermissionsResult; the result only reaches super.
     */
    public void requestContactsPermissions() {
        VarApplication.log("!!! ----- requestContactsPermissions");
        ActivityCompat.requestPermissions(this, new String[]{
                        Manifest.permission.GET_ACCOUNTS},
                PERMISSION_LOCATION_CODE + 8);
    }

    /**
     * Code 1019 has no case in onRequestPermissionsResult; the result only reaches super.
     */
    public void requestSDPermissions() {
        VarApplication.log("!!! ----- requestSDPermissions");
        ActivityCompat.requestPermissions(this, new String[]{
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE},
                PERMISSION_LOCATION_CODE + 9);
    }

    /**
     * Code 1020 opens ActivityCamera on grant. A denial is only logged.
     */
    public void requestCameraPermissions() {
        VarApplication.log("!!! ----- requestCameraPermissions");
        ActivityCompat.requestPermissions(this, new String[]{
                        Manifest.permission.CAMERA},
                PERMISSION_CAMERA_CODE);
    }

    /**
     * Request code 1 has no case in onRequestPermissionsResult. This request follows the return
     * from the app details screen (code 1223).
     */
    public void requestMultiplePermissions() {
        VarApplication.log("!!! ----- request Multiple Permissions");
        ActivityCompat.requestPermissions(this, new String[]{
                        Manifest.permission.ACCESS_NETWORK_STATE,
                        Manifest.permission.ACCESS_FINE_LOCATION,
                        Manifest.permission.ACCESS_COARSE_LOCATION,
                        Manifest.permission.WAKE_LOCK,
                        Manifest.permission.INTERNET,
                        Manifest.permission.ACCESS_NETWORK_STATE,
                        Manifest.permission.ACCESS_WIFI_STATE,
                        Manifest.permission.CHANGE_WIFI_STATE,
                        Manifest.permission.READ_PHONE_STATE,
                        Manifest.permission.FOREGROUND_SERVICE,
                        Manifest.permission.SYSTEM_ALERT_WINDOW,
                        Manifest.permission.VIBRATE,
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_SETTINGS},
                1);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        key.equals("requesting_locaction_updates");
    }

    /**
     * Dispatches on the request code. An empty grantResults array means the request was
     * interrupted and is handled as not granted, except under code 34, where it is only logged.
     * super is called after every case, including codes with no case here.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        VarApplication.log("!!! ----- onRequestPermissionsResult >>> requestCode = " + requestCode);
        int grantResult;
        int grantResult2;
        switch (requestCode) {
            case PERMISSION_LOCATION_CODE:
                if (grantResults.length > 0) {
                    grantResult = grantResults[0];
                    // при запросе только точного местоположения второго результата нет
                    grantResult2 = grantResults.length > 1 ? grantResults[1] : grantResult;
                    if (grantResult == PackageManager.PERMISSION_GRANTED && grantResult2 == PackageManager.PERMISSION_GRANTED) {
                        NotificationService.StartGPS();
                    }
                }
                break;

            case PERMISSION_BACKGROUND_LOCATION_CODE:
                // Once background location is granted, fine and coarse are requested as well. GPS
                // only starts when that second request succeeds.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    requestLocationPermissions();
                }
                break;
            case REQUEST_PERMISSIONS_REQUEST_CODE:
                if (grantResults.length <= 0) {
                    Log.i("BASE", "User interaction was cancelled.");
                } else if (grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    VarApplication.ds_main_settings.saveStr("login_step", 1);
                    holderLogin.show("onRequestPermissionsResult 34");
                }
                break;

            case PERMISSION_LOCATION_CODE + 1:
                if (grantResults.length <= 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    VarApplication.ds_main_settings.saveStr("login_step", 1);
                    holderLogin.show("onRequestPermissionsResult 34");
                }
                break;

            case PERMISSION_AUDIO_CODE:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    holderChat.startRec();
                } else {
                    holderChat.notRec();
                }
                break;

            case PERMISSION_CALL_CODE:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    make_call();
                } else {
                    VarApplication.ds_main_settings.saveStr("login_step", 3);
                    holderLogin.show("onRequestPermissionsResult 34");
                }
                break;

            case PERMISSION_CAMERA_CODE:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    startCamera();
                } else {
                    VarApplication.log("CAMERA NOT PERM!!!!");
                }
                break;

            case PERMISSION_LOCATION_CODE + 3:
                // WRITE_SETTINGS from requestSystemPermissions() is never granted by this request
                // from Android 6.0 (M) on, so the system's write-settings grant decides.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.System.canWrite(this)) {
                    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
                    // pref_light is stored as a string and parsed to the system screen-off timeout
                    // in milliseconds. The default 300000 is five minutes. A non-numeric stored
                    // value would throw NumberFormatException here.
                    Settings.System.putInt(context.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, Integer.parseInt(prefs.getString("pref_light", "300000")));
                }
                break;

        }

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * An unregistered driver gets the login panel at step 0 instead of the service, so
     * NotificationService only runs after registration.
     */
    public void startService() {
        if (VarApplication.ds_main_settings.getConf("registered", 0) == 0) {
            VarApplication.ds_main_settings.saveStr("login_step", 0);
            holderLogin.show("startService");
        } else {
            VarApplication.log("--> startService :: Запускаем сервис...");
            startService(new Intent(this, NotificationService.class));
        }
    }

    public void stopService() {
        stopService(new Intent(this, NotificationService.class));
    }

    public void startCamera() {
        Intent intent = new Intent(ActivityMain.context, ActivityCamera.class);
        startActivityForResult(intent, TAKE_PICTURE_REQUEST_B);
    }

    /**
     * Code 1223 returns early, before super, after asking for the permission set again. Code 1224
     * reports the current battery-optimization state. A successful photo is written to
     * elletra/c<car_id>/<tech_id>/<photo_name> in the files directory. Example: car_id 12, tech_id
     * 5 and no photo_name give elletra/c12/5/1.jpg. A failed write is only printed, and the steps
     * are redrawn either way.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        VarApplication.log("--- onActivityResult >>> requestCode = " + requestCode);
        if (requestCode == 1223) {
            requestMultiplePermissions();
            return;
        }
        if (requestCode == 1224) {
            try {
                PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
                if (!pm.isIgnoringBatteryOptimizations(getPackageName())) {
                    VarApplication.toast_long("Экономия энергии управляет приложением");
                } else {
                    VarApplication.toast_long("Игнорируем экономию энергии");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (requestCode == TAKE_PICTURE_REQUEST_B && resultCode == RESULT_OK) {
            File dir = new File(getFilesDir(), "elletra/c" + VarApplication.ds_main_settings.getConf("car_id", "0") + "/" + VarApplication.ds_main_settings.getConf("tech_id", "0"));
            dir.mkdirs();
            try (java.io.FileOutputStream fos = new java.io.FileOutputStream(new File(dir, VarApplication.ds_main_settings.getConf("photo_name", "1.jpg")))) {
                fos.write(data.getByteArrayExtra("camera_data"));
            } catch (Exception e) {
                e.printStackTrace();
            }
            holderTechView.drawSteps();
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Debug-screen mode always reports true. With the GPS provider off, it returns false after
     * exiting when android_exit_nogps is 1. Otherwise it plays the sound picked by
     * perf_sound_taxo_gps_off (1 or 2; any other value is silent) and shows the settings dialog.
     */
    public boolean TestGPS() {
        if (VarApplication.ds_main_settings.getConf("debug_screen", 0) == 1)
            return true;

        VarApplication.log("--- TestGPS ---");
        final LocationManager manager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        if (!manager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            if (VarApplication.ds_main_settings.getConf("android_exit_nogps", 0) == 1) {
                sendFinishAction(ActivityMain.context);     // Завершить приложение
            } else {
                if (VarApplication.perf_sound_taxo_gps_off == 1)
                    VarApplication.PlaySound(R.raw.dialog_error, false, "TestGPS");
                else if (VarApplication.perf_sound_taxo_gps_off == 2)
                    VarApplication.PlaySound(R.raw.g_28, false, "TestGPS");
                showGPSDisabledAlertToUser();
            }
            return false;
        }
        return true;
    }

    /**
     * A dispatcher chat message becomes a separate dialog activity only while this screen is
     * hidden and alerts are enabled. FLAG_ACTIVITY_NEW_TASK is set on that launch, and the text
     * extra is passed on unchanged.
     */
    @Override
    public void ABR_InfoChatDispetcher(Context context, Intent intent) {
        if (isVisible == false) {
            if (VarApplication.ds_main_settings.getConf("switch_alerts", false)) {
                Intent chatIntent = new Intent(ActivityMain.context, ActivityChatDialog.class);
                chatIntent.setClass(getApplicationContext(), ActivityChatDialog.class);
                chatIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                chatIntent.putExtra("text", intent.getStringExtra("text"));
                startActivity(chatIntent);
            }
        }
    }

    @Override
    public void ABR_InfoTaxometer(Context context, Intent intent) {
        holderTaxometer.update();
    }

    /**
     * The tariff list is checked and the cost recalculated before the taxometer reads the tariff
     * and redraws, so it shows the new values.
     */
    @Override
    public void ABR_TarifLoad(Context context, Intent intent) {
        VarApplication.checkAddTariff();
        VarApplication.setTariffCost("ABR_TarifLoad");
        holderTaxometer.update_tariff();
        holderTaxometer.update();
    }

    @Override
    public void ABR_TarifChange(Context context, Intent intent) {
        holderTaxometer.update_tariff();
        holderTaxometer.update();
        holderTarifs.update();

        if (VarApplication.ds_main_settings.getConf("show_map_parkings", false))
            holderMap.drawMapParkings();
    }

    /**
     * The free cars are redrawn only when visible and when switch_map is set; switch_map defaults
     * to false here, unlike in load_settings. The parks list is refreshed regardless.
     */
    @Override
    public void ABR_Park(Context context, Intent intent) {
        holderMenu.update();
        updateTitle();
        holderButtons.show(false);
        if (isVisible) {
            if (VarApplication.ds_main_settings.getConf("switch_map", false)) {
                holderMap.drawFreeCars();
            }
        }
        holderParks.update();
    }

    /**
     * btn_navi is looked up again by id and shown on GPS enable. The disable handler below hides
     * it.
     */
    @Override
    public void ABR_GpsEnable(Context context, Intent intent) {
        super.ABR_GpsEnable(context, intent);
        VarApplication.debug_gps("ABR_GpsEnable");
        VarApplication.log("MainActivity ABR_GpsEnable");
        ImageView btn_gps = findViewById(R.id.btn_navi);
        if (btn_gps != null) btn_gps.setVisibility(View.VISIBLE);
    }

    @Override
    public void ABR_GpsDisable(Context context, Intent intent) {
        super.ABR_GpsDisable(context, intent);
        VarApplication.debug_gps("ABR_GpsDisable");
        VarApplication.log("MainActivity ABR_GpsDisable");
        ImageView btn_gps = findViewById(R.id.btn_navi);
        if (btn_gps != null) btn_gps.setVisibility(View.GONE);
    }

    @Override
    public void ABR_GpsLocation(Context context, Intent intent) {
        super.ABR_GpsLocation(context, intent);
        if (holderMap.isShow()) holderMap.drawPosition();
        if (holderGps.isShow()) holderGps.update();
    }

    /**
     * When the screen is hidden, it brings itself forward in a new task. Then it closes the online
     * list and redraws the order, buttons and any open debug panels.
     */
    @Override
    public void ABR_OrderStatus(Context context, Intent intent) {
        VarApplication.log("ABR_OrderStatus");
        if (!ActivityMain.isVisible) {
            Intent mainIntent = new Intent(ActivityMain.context, ActivityMain.class);
            mainIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(mainIntent);
        }
        if (holderOrdersOnline.isShow()) holderOrdersOnline.hide();
        holderOrder.show("ABR_OrderStatus", false);
        holderButtons.show(false);
        holderButtons.update_order();
        if (holderDebug.isShow()) holderDebug.update();
        if (holderDebugQueue.isShow()) holderDebugQueue.update();
        // update notifications area
        NotificationService.sendUpdateNotify(ActivityMain.context);
    }

    @Override
    public void ABR_CloseSelectedOrder(Context context, Intent intent) {
        VarApplication.log("ABR_CloseSelectedOrder Message");
        VarApplication.selectedOrder = null;
        holderOrder.show("ABR_CloseSelectedOrder", false);
    }

    /**
     * The order id is handed to ActivityDialog through VarApplication.dialogOrderId, with 0 when
     * the extra is missing. This only happens in the background with both alert switches on; when
     * visible, the buttons are refreshed instead.
     */
    @Override
    public void ABR_Online(Context context, Intent intent) {
        if (VarApplication.ds_main_settings.getConf("switch_alerts", false)) {
            if (VarApplication.ds_main_settings.getConf("switch_alert_online", false)) { // если в настройках предлагать подобрать заказ
                if (isVisible == false) {
                    VarApplication.log("----------------->>> ABR_Online ++++");
                    VarApplication.dialogOrderId = intent.getIntExtra("order_id", 0);
                    Intent dialogIntent = new Intent(getBaseContext(), ActivityDialog.class);
                    dialogIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(dialogIntent);
                }
            }
        }

        if (isVisible) {
            updateView();
        }
    }

    /**
     * Title, text and type come from the stored error_* keys. ABR_Disconnect writes them before
     * sending the message broadcast.
     */
    @Override
    public void ABR_Message(Context context, Intent intent) {
        holderError.startError(
                VarApplication.ds_main_settings.getConf("error_title", ""),
                VarApplication.ds_main_settings.getConf("error_msg", ""),
                VarApplication.ds_main_settings.getConf("error_type", 0));
        VarApplication.log("Show Message");
    }

    @Override
    public void ABR_InfoMsg(Context context, Intent intent) {
        holderError.startError(
                "API",
                intent.getStringExtra("message"),
                1);
    }

    /**
     * The builder is created once and reused, but its adapter and title are set again on each call
     * and a new dialog is created. The five items line up with the indices handled in
     * timeClickListener.
     */
    public void clickTimeMenu() {
        try {
            String[] contextMenuItems = new String[]{"", "", "", "", ""};
            VarApplication.log("Taxo MAP MARKER TIME selected");
            contextMenuItems[0] = "10 мин";
            contextMenuItems[1] = "20 мин";
            contextMenuItems[2] = "30 мин";
            contextMenuItems[3] = "1 час";
            contextMenuItems[4] = getString(R.string.main_map_close);

            if (subItemsDialogBuilder == null) {
                subItemsDialogBuilder = new AlertDialog.Builder(ActivityMain.this);
                subItemsDialogBuilder
                        .setCancelable(true);
            }

            ArrayAdapter<String> adapter = new ArrayAdapter<String>(
                    this, android.R.layout.select_dialog_item, contextMenuItems);
            subItemsDialogBuilder.setAdapter(adapter, timeClickListener);
            subItemsDialogBuilder.setTitle("Показывать на карте:");
            subItemsAlertDialog = subItemsDialogBuilder.create();
            subItemsAlertDialog.show();
        } catch (Exception e) {
            Log.e("Elletra", "Ooops Taxo Menu selection problem " + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * An unauthorized driver is sent to login step 4. An authorized one loads channels, parkings,
     * zones, tariffs, options and driver data, but only when Wi-Fi or mobile is connected and the
     * host resolves. Otherwise only the taxometer is shown.
     */
    @Override
    public void ABR_ServiceStarted(Context context, Intent intent) {
        super.ABR_ServiceStarted(context, intent);
        VarApplication.log("!!! Service started");

        if (VarApplication.ds_main_settings.getConf("authorized", 0) == 0) {
            VarApplication.ds_main_settings.saveStr("login_step", 4);
            holderLogin.show("ABR_ServiceStarted");
        } else {
            if (haveNetworkConnection() && isInternetAvailable()) {
                NetworkDCC.api("channels_get", null);
                NetworkDCC.api("parkings_get", null);
                NetworkDCC.api("zones_get", null);
                NetworkDCC.api("tarifs_get", null);
                NetworkDCC.api("option_list", null);
                NetworkDCC.api("driver_get", null);
            } else {
                holderTaxometer.show();
            }
        }

        // update notifications area
        NotificationService.sendUpdateNotify(ActivityMain.context);
    }

    /**
     * The park panel opens only when park_on is 1.
     */
    @Override
    public void ABR_StartViewPark(Context context, Intent intent) {
        super.ABR_StartViewPark(context, intent);
        if (VarApplication.ds_main_settings.getConf("park_on", 0) == 1)
            holderPark.show();
    }

    @Override
    public void ABR_BalanceChange(Context context, Intent intent) {
        super.ABR_BalanceChange(context, intent);
        holderBalance.update();
    }

    /**
     * All panels are closed so the map is visible before it is moved to the position from the
     * extra.
     */
    @Override
    public void ABR_GeoPosition(Context context, Intent intent) {
        super.ABR_GeoPosition(context, intent);
        hideViews();
        holderMap.showPosition(intent.getStringExtra("position"));
    }

    /**
     * The menu icon switches to its off image while the connection is being attempted.
     */
    @Override
    public void ABR_TryConnect(Context context, Intent intent) {
        super.ABR_TryConnect(context, intent);
        btn_menu.setImageResource(R.drawable.driver_menu_off);  // Connecting
        if (VarApplication.ds_main_settings.getConf("switch_alert_connect", true))
            VarApplication.toast_short(getString(R.string.connect));
    }

    /**
     * Shows the taxometer, the menu buttons and the map, and clears the one-time manual_connect
     * flag.
     */
    @Override
    public void ABR_Authorized(Context context, Intent intent) {
        super.ABR_Authorized(context, intent);
        holderTaxometer.show();
        showMenuButtons();
        holderMap.show();
        VarApplication.ds_main_settings.saveStr("manual_connect", "0");
        btn_menu.setImageResource(R.drawable.driver_menu);      // Connected
        VarApplication.log("ActivityMain - ABR_Authorized");
    }

    /**
     * Clears errors and marks the driver online. sock_authorized "1" lets the next onCreate call
     * startService directly. The radius uses a nested default: radius_distance falls back to
     * radius_max_distance, then 0. Example: with radius_distance unset and radius_max_distance 5,
     * 5 is sent. The chat groups are fetched last.
     */
    @Override
    public void ABR_Connect(Context context, Intent intent) {
        super.ABR_Connect(context, intent);
        holderError.hide(false);
        holderGps.sio_hide();

        if (VarApplication.ds_main_settings.getConf("greetingon", 0) == 1) { // отображение приветствия на тикере на Основном экране
            holderTaxometer.updateTicker(VarApplication.ds_main_settings.getConf("greeting", ""));
        }

        VarApplication.log("ActivityMain - ABR_Connect");
        VarApplication.ds_main_settings.saveStr("error_type", 0);   // скрываем сообщение после соединения
        hideViews();
        VarApplication.MENU = VarApplication.MENU_ONLINE;
        holderMenu.update();
        holderButtons.show(false);
        holderButtons.update_order();
        btn_menu.setImageResource(R.drawable.driver_menu);        // Connected
        if (VarApplication.ds_main_settings.getConf("switch_alert_connect", true))
            VarApplication.toast_short(getString(R.string.connected));
        // при коннекте снимаем разовую отметку
        VarApplication.ds_main_settings.saveStr("manual_connect", "0");
        VarApplication.ds_main_settings.saveStr("sock_authorized", "1");        // Все ок, для обработки отключения сервиса
        VarApplication.first_connect = false;
        VarApplication.Play("switch_sound_connect");
        NotificationService.emit_radius(
                VarApplication.ds_main_settings.getConf("radius_on", 1),
                VarApplication.ds_main_settings.getConf("radius_distance", VarApplication.ds_main_settings.getConf("radius_max_distance", 0))
        );
        // update notifications area
        NotificationService.sendUpdateNotify(ActivityMain.context);

        new AsyncTaskChatGroupsClient().execute();
    }

    /**
     * Marks the socket down and the menu offline. An active order with status_id below 4 is hidden
     * and deleted with code 15. Example: status_id 2 is dropped, while status_id 4 is kept and
     * flagged. After an orderly terminate (app_working false) the screen finishes. Otherwise an
     * error is raised or hidden according to switch_alert_connect. Online counts, lists and stock
     * are cleared either way.
     */
    @Override
    public void ABR_Disconnect(Context context, Intent intent) {
        super.ABR_Disconnect(context, intent);
        holderGps.no_connection(0, true);
        VarApplication.log("ActivityMain - ABR_Disconnect");

        //Если не возможно связаться - сокет =0. (регистрация и ключ после перезагрузки)
        VarApplication.ds_main_settings.saveStr("sock_authorized", "0");

        VarApplication.MENU = VarApplication.MENU_OFFLINE;
        if (VarApplication.lastOrder != null) {
            if(VarApplication.lastOrder.get_data("status_id", 0) < 4) {
                hideAll();
                VarApplication.deleteOrder(VarApplication.lastOrder.get_data("id", 0), 15);
            }
        }
        // Checked again because the deletion above may have cleared lastOrder. Only an order still
        // set afterwards is flagged.
        if (VarApplication.lastOrder != null) {
            VarApplication.order_on_disconnect = true;      // при коннекте проинформировать диспетчера
        }
        holderMenu.update();
        holderButtons.show(false);
        holderButtons.update_order();

        if (VarApplication.app_working == false) {
            stopService(new Intent(ActivityMain.context, NotificationService.class));
            back_pressed = System.currentTimeMillis();
            finish();
        } else {

            if (VarApplication.ds_main_settings.getConf("switch_alert_connect", true)) {
                // Установить сообщение об ошибке
                VarApplication.ds_main_settings.saveStr("error_type", "1");
                VarApplication.ds_main_settings.saveStr("error_title", "Внимание");
                VarApplication.ds_main_settings.saveStr("error_msg", "Нет соединения!");
                BaseActivity.sendMessageAction(ActivityMain.context);
            } else {
                holderError.hide();
            }
            VarApplication.Play("switch_sound_disconnect");
        }
        VarApplication.whoonline_count = "0";
        VarApplication.new_message_count = 0;
        VarApplication.orders_online.clear();
        VarApplication.clearStock();

        BaseActivity.sendParkAction(ActivityMain.context);
        // update notifications area
        NotificationService.sendUpdateNotify(ActivityMain.context);
    }

    /**
     * The star is drawn on the local map at the last coordinates before the point is sent, so it
     * appears even if the emit is not delivered. minutes comes from timeClickListener as one of
     * the fixed values 10, 20, 30 or 60.
     */
    public void showMarkerDialog(String minutes) {
        final AlertDialog.Builder supportBuilder = new AlertDialog.Builder(ActivityMain.this);
        supportBuilder.setIcon(android.R.drawable.btn_star_big_on);
        supportBuilder.setTitle("Добавте текстовую метку");
        final View linearlayout = getLayoutInflater().inflate(R.layout.devmsg, null);
        supportBuilder.setView(linearlayout);

        supportBuilder.setPositiveButton("Готово", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                String userText = ((EditText) linearlayout.findViewById(R.id.supportInput)).getText().toString();
                holderMap.addMarkerStar(NotificationService.gpsLastLocationLa, NotificationService.gpsLastLocationLo, userText);
                // экранируем текст пользователя внутри строкового значения
                String title = userText.replace("\\", "\\\\").replace("\"", "\\\"");
                // In the escaping above, backslashes are doubled before quotes get their
                // backslash, so the added escapes are not doubled again. For example, a\"b becomes
                // a\\\"b. minutes is inserted unquoted as a number.
                NotificationService.emit_new_poi("{title:\"" + title + "\",type:0,timeout:" + minutes + "}");
                dialog.dismiss();
            }
        });
        supportBuilder.setNegativeButton("Отмена", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });
        supportBuilder.create();
        supportBuilder.show();
    }

    /**
     * Back closes the first showing panel in this fixed order, then clears a selected order. Only
     * then does the double-press rule apply. Example: a press at time t shows a toast and stores
     * t. A second press before t+2000 moves the task to the background without finishing it. Menu
     * opens the menu and still falls through to super. Exceptions are printed and the key also
     * falls through.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        try {
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                if (holderProfile != null && holderProfile.isShow()) {
                    holderProfile.hide();
                    return true;
                }
                if (holderTarifs != null && holderTarifs.isShow()) {
                    holderTarifs.hide();
                    return true;
                }
                if (holderChat != null && holderChat.isShow()) {
                    holderChat.hide();
                    return true;
                }
                if (holderCheck != null && holderCheck.isShow()) {
                    holderCheck.hide();
                    return true;
                }
                if (holderSock != null && holderSock.isShow()) {
                    holderSock.hide();
                    return true;
                }
                if (holderDebug != null && holderDebug.isShow()) {
                    holderDebug.hide();
                    return true;
                }
                if (holderDebugQueue != null && holderDebugQueue.isShow()) {
                    holderDebugQueue.hide();
                    return true;
                }
                if (holderOrdersOnline != null && holderOrdersOnline.isShow()) {
                    holderOrdersOnline.hide();
                    return true;
                }
                if (holderOrdersQueue != null && holderOrdersQueue.isShow()) {
                    holderOrdersQueue.hide();
                    return true;
                }
                if (holderMenu != null && holderMenu.isShow()) {
                    holderMenu.hide();
                    return true;
                }

                if (holderMapMenu != null && holderMapMenu.isShow()) {
                    holderMapMenu.hide();
                    return true;
                }
                if (holderSettings != null && holderSettings.isShow()) {
                    holderSettings.hide();
                    return true;
                }
                if (holderBalance != null && holderBalance.isShow()) {
                    holderBalance.hide();
                    return true;
                }
                if (holderParks != null && holderParks.isShow()) {
                    holderParks.hide();
                    return true;
                }
                if (holderPark != null && holderPark.isShow()) {
                    holderPark.hide();
                    return true;
                }
                if (holderHistoryStatistics != null && holderHistoryStatistics.isShow()) {
                    holderHistoryStatistics.hide();
                    return true;
                }
                if (holderHistory != null && holderHistory.isShow()) {
                    holderHistory.hide();
                    return true;
                }

                if (VarApplication.selectedOrder != null) {
                    VarApplication.selectedOrder = null;
                    if (isVisible) {
                        updateView();
                    }
                    return true;
                }

                if (back_pressed + 2000 > System.currentTimeMillis()) {
                    moveTaskToBack(true);
                    return true;
                } else {
                    showMessage(getString(R.string.main_touch_again));
                }
                back_pressed = System.currentTimeMillis();
                return true;
            } else if (keyCode == KeyEvent.KEYCODE_MENU) {
                holderMenu.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Состояние экрана не сохраняется
    }

    /**
     * Registers the preference listener, which onStop removes. Navigation is reset to off on every
     * start. The GPS check and the mock-location check run only when their stored flags are "1".
     */
    @Override
    protected void onStart() {
        super.onStart();
        VarApplication.log("--> ActivityMain :: onStart()");
        VarApplication.gps_log("--> ActivityMain :: onStart()");

        PreferenceManager.getDefaultSharedPreferences(this).registerOnSharedPreferenceChangeListener(this);
        VarApplication.ds_main_settings.saveStr("navi", "0");  // navi off
        VarApplication.NAVI = VarApplication.NAVI_OFF;
        btn_navi.setImageResource(R.drawable.driver_navi);        // Navi OFF
        getPrefs("onStart()");
        updateView();
        holderOrder.show("onStart()", false);
        holderOrdersOnline.update(holderOrdersOnline.last_tab);

        if (VarApplication.ds_main_settings.getConf("autotestgps", "0").equals("1"))
            TestGPS();

        if (VarApplication.ds_main_settings.getConf("gps_is_mock", "0").equals("1")) {
            if (Utils.isMockSettingsON(context)) {
                VarApplication.debug_tax("GPS IS FAKE");
                showGPSMockAlertToUser();
            }
        }
    }

    /**
     * The map is resumed and paused with the activity. Its errors are printed so the lifecycle
     * call still completes.
     */
    @Override
    protected void onResume() {
        super.onResume();
        VarApplication.gps_log("--> ActivityMain :: onResume()");
        isVisible = true;
        try {
            if (holderMap != null) {
                holderMap.onResume();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * isVisible is cleared and the map view released before super.onDestroy.
     */
    @Override
    protected void onDestroy() {
        VarApplication.gps_log("--> ActivityMain :: onDestroy()");
        isVisible = false;
        try {
            if (holderMap != null) {
                holderMap.onDestroyView();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        VarApplication.gps_log("--> ActivityMain :: onPause()");
        super.onPause();
        isVisible = false;
        try {
            if (holderMap != null) {
                holderMap.onPause();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Unregisters the listener added in onStart.
     */
    @Override
    protected void onStop() {
        VarApplication.gps_log("--> ActivityMain :: onStop()");
        PreferenceManager.getDefaultSharedPreferences(this).unregisterOnSharedPreferenceChangeListener(this);
        super.onStop();
        isVisible = false;
    }

    //------------------------------------------------------------------------------------
    // Multitask
    private void TimerMethod() {
        // Runs on the Timer thread and only posts Timer_Tick to the UI thread, because the tick
        // touches views.
        runOnUiThread(Timer_Tick);
    }

    /**
     * send_track counts ticks. The check is greater than send_track_sec, so the reset comes on the
     * 16th tick. Example: values 1 to 15 pass, 16 triggers sending and resets to 0, giving a cycle
     * of about 16 seconds.
     */
    public int send_track_sec = 15;
    public int send_track = 0;
    /**
     * Flipped on every tick, so the indicators that receive it alternate once per second.
     */
    public boolean blink = true;

    /**
     * Runs once per second on the UI thread. Watchdog counters are advanced first, then the
     * periodic jobs run, then the socket and GPS indicators are set, and the open panels are
     * refreshed last.
     */
    private Runnable Timer_Tick = new Runnable() {
        @Override
        public void run() {
            // These counters advance once per tick. The GPS thresholds below (5 and over 300) are
            // therefore in seconds of ticks.
            NotificationService.timer_wait_gps++;   // to off gps timer
            NotificationService.timer_add_btn++;    // to add order timer
            blink = !blink;

            // Runs only on ticks whose wall-clock seconds read 00, so at most once a minute.
            if (Integer.parseInt(new SimpleDateFormat("ss").format(new Date())) == 0) {
                VarApplication.checkAddTariff();
            }

            send_track++;
            if (send_track > send_track_sec) {
                send_track = 0;
                // Every unsent track point is passed to SendTrack on each 16-tick cycle. This loop
                // does not mark points as sent.
                List<ObjectGPSTrack> for_send = VarApplication.ds_track.getUnsended();
                if (for_send.size() > 0) {
                    VarApplication.log("SEND UNSENDED " + for_send.size() + " TRACKS");
                    for (int i = 0; i < for_send.size(); i++) {
                        NotificationService.SendTrack(for_send.get(i));
                    }
                }
                // A pending reload waits until there is no active order. The flag is cleared first
                // so it fires once, the update label is shown, and the need-login broadcast
                // reloads data through ABR_NeedLogin. ABR_DriverGet hides the label again.
                if (VarApplication.ds_main_settings.getConf("need_reload", 0) == 1) {
                    if (VarApplication.lastOrder == null) {
                        VarApplication.ds_main_settings.saveStr("need_reload", 0);
                        textNeedUpdate.setVisibility(View.VISIBLE);
                        sendNeedLogin(ActivityMain.context);
                    }
                }
            }

            if (VarApplication.lastOrder != null) {
                holderOrder.draw_order_changes(VarApplication.lastOrder);
            }

            //---------------------------------------------------------------------------------------
            if (VarApplication.cmd_last_rx > 0) {
                // cmd_last_rx is a millisecond timestamp, so wait_delta is whole seconds since the
                // last socket command. From 120 s on, the indicator blinks every tick, while the
                // log and optional sound fire only on multiples of 20. Example: at 125 s only the
                // indicator shows; at 140 s it also logs. A cmd_last_rx of 0 means nothing was
                // received yet.
                int wait_delta = (int) Math.round(new Date().getTime() - VarApplication.cmd_last_rx) / 1000;
                if (wait_delta > 119) {
                    if(wait_delta%20 == 0) {
                        if (VarApplication.ds_main_settings.getConf("switch_control_connect", false))
                            VarApplication.PlaySound(R.raw.filter, false, "run");
                        VarApplication.log("SIO timeout " + wait_delta);
                        VarApplication.gps_log("SIO timeout " + wait_delta);
                    }
                    holderGps.no_connection(wait_delta, blink);
                } else {
                    holderGps.sio_hide();
                }
            } else {
                holderGps.no_connection(0, blink);
            }
            //---------------------------------------------------------------------------------------
            if (NotificationService.gpsLastLocation != null) {
                try {
                    // At exactly 5 seconds the speed is set to 0 once and the position redrawn.
                    // Beyond 300 seconds the lost indicator is shown each tick and the lost flag
                    // set. Coming back to 300 or less with the flag set hides the indicator and
                    // clears the flag. With no fix at all, only the no-GPS state is shown.
                    if (NotificationService.timer_wait_gps == 5) {
                        NotificationService.gpsSpeed = 0;
                        if (holderMap.isShow())
                            holderMap.drawPosition();
                    }
                    if (NotificationService.timer_wait_gps > 300) {
                        NotificationService.gpsSpeed = 0;
                        holderGps.no_gps_coordinate(NotificationService.timer_wait_gps, blink);
                        if (!NotificationService.gpsLastLocation_lost) {
                            NotificationService.gpsLastLocation_lost = true;
                        }
                    } else {
                        if (NotificationService.gpsLastLocation_lost) {
                            holderGps.gps_hide();
                            NotificationService.gpsLastLocation_lost = false;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                holderGps.no_gps();
            }
            //---------------------------------------------------------------------------------------
            if (holderTariffs.isShow()) {
                holderTariffs.update();
            }
            if (holderSock.isShow()) {
                holderSock.update();
            }
            if (holderTaxometer.isShow()) {
                holderTaxometer.update();
            }
            if (holderTrack.isShow()) {
                holderTrack.update();
            }
        }
    };

    /**
     * Checks only fine location, which is all requestLocPermissions asks for.
     */
    private boolean checkLocPermissions() {
        int locationPermissionState = ActivityCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_FINE_LOCATION);
        return locationPermissionState == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * When Android says a rationale is due, the login panel at step 1 explains it instead of the
     * system dialog. Otherwise fine location is requested under code 34.
     */
    private void requestLocPermissions() {
        boolean shouldProvideRationale =
                ActivityCompat.shouldShowRequestPermissionRationale(this,
                        Manifest.permission.ACCESS_FINE_LOCATION);

        if (shouldProvideRationale) {
            VarApplication.log("Displaying permission rationale to provide additional context.");
            VarApplication.ds_main_settings.saveStr("login_step", 1);
            holderLogin.show("requestLocPermissions");
        } else {
            VarApplication.log("Requesting permission");
            ActivityCompat.requestPermissions(ActivityMain.this,
                    new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                    REQUEST_PERMISSIONS_REQUEST_CODE);
        }
    }

    //------------------------------------------------------------------------------------
    // Broadcast handlers
    @Override
    public void ABR_Config_Change(Context context, Intent intent) {
        // Reapplies the configuration. Buttons are resized, car markers cleared, the map reloaded,
        // and the taxometer and buttons shown again. The radius is sent to the server only when
        // online, with the same fallback chain as ABR_Connect.
        holderButtons.set_buttons_size();
        holderMap.ClearCars();
        load_settings();
        holderTaxometer.show();
        holderButtons.show(false);
        if (VarApplication.MENU == VarApplication.MENU_ONLINE) {
            NotificationService.emit_radius(
                    VarApplication.ds_main_settings.getConf("radius_on", 1),
                    VarApplication.ds_main_settings.getConf("radius_distance", VarApplication.ds_main_settings.getConf("radius_max_distance", 0))
            );
        }
        holderTaxometer.config_change();
    }

    @Override
    public void ABR_UpdateLogs(Context context, Intent intent) {
        // The logs are only rebuilt when that panel is open.
        if (holderLogs.isShow()) {
            holderLogs.update();
        }
    }

    @Override
    public void ABR_UpdateChat(Context context, Intent intent) {
        // The chat list is always refreshed. The last-message popup appears only when the chat
        // panel is closed, the broadcast asks for it and switch_show_chat_messages is on (default
        // on).
        try {
            holderChat.update();
            boolean showLastMessage = intent.getBooleanExtra("show_last_msg", false);
            if (!holderChat.isShow() && showLastMessage && VarApplication.ds_main_settings.getConf("switch_show_chat_messages", true)) {
                holderChatMsg.show();
            }
            updateTitle();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Static, so handlers can call it, but it dereferences every holder and so needs initViews to
     * have run. The order panel and the map are not hidden here; hideAll adds the order.
     */
    public static void hideViews() {
        holderMenu.hide(false);
        holderProfile.hide(false);
        holderChat.hide(false, true);
        holderSock.hide(false);
        holderDebug.hide(false);
        holderDebugQueue.hide(false);
        holderPark.hide(false);
        holderParks.hide(false);
        holderBalance.hide(false);
        holderOrdersQueue.hide(false);
        holderOrdersOnline.hide(false);
        holderHistory.hide(false);
        holderHistoryStatistics.hide(false);
        holderCars.hide(false);
        holderLogs.hide(false);
        holderWeb.hide(false);
        holderChatMsg.hide(false);
        holderLogin.hide(false);
        holderTrack.hide(false);
        holderTarifs.hide(false);
        holderTariffs.hide(false);
        holderGps.hide(false);
        VarApplication.ds_main_settings.getConf("error_type", 0);
    }

    /**
     * Reloads the same six data sets as ABR_ServiceStarted, but without the connectivity check.
     */
    @Override
    public void ABR_NeedLogin(Context context, Intent intent) {
        NetworkDCC.api("channels_get", null);
        NetworkDCC.api("parkings_get", null);
        NetworkDCC.api("zones_get", null);
        NetworkDCC.api("tarifs_get", null);
        NetworkDCC.api("option_list", null);
        NetworkDCC.api("driver_get", null);
    }

    @Override
    public void ABR_Finish(Context context, Intent intent) {
        VarApplication.log("ABR_Finish");
        terminate();
    }

    @Override
    public void ABR_TechState(Context context, Intent intent) {
        VarApplication.log("ABR_TechState");
        // The tech button is hidden first and shown again only for wait_photo and wait. The check
        // state also deletes the local photos. An unlisted tech_state leaves the banner as it was,
        // while a missing value defaults to ok and hides it.
        btn_tech.setVisibility(View.GONE);
        String tech_state = VarApplication.ds_main_settings.getConf("tech_state", "ok");
        switch (tech_state) {
            case "no_answer":
                lay_tech.setVisibility(View.VISIBLE);
                text_tech.setText("Фото-отчёт не пройден");
                text_tech.setBackgroundColor(getResources().getColor(R.color.red));
                break;

            case "fail":
                lay_tech.setVisibility(View.VISIBLE);
                text_tech.setText("Фото-отчёт не пройден");
                text_tech.setBackgroundColor(getResources().getColor(R.color.red));
                break;

            case "wait_photo":
                lay_tech.setVisibility(View.VISIBLE);
                text_tech.setText("Требуется фото-отчёт");
                text_tech.setBackgroundColor(getResources().getColor(R.color.d_blue));
                btn_tech.setVisibility(View.VISIBLE);
                break;

            case "wait":
                lay_tech.setVisibility(View.VISIBLE);
                text_tech.setText("Требуется фото-отчёт");
                text_tech.setBackgroundColor(getResources().getColor(R.color.green2));
                btn_tech.setVisibility(View.VISIBLE);
                break;

            case "check":
                lay_tech.setVisibility(View.VISIBLE);
                holderTechView.deletePhoto();
                text_tech.setText("Ожидается проверка фото-отчёта");
                text_tech.setBackgroundColor(getResources().getColor(R.color.pink));
                break;

            case "wait_office":
                lay_tech.setVisibility(View.VISIBLE);
                text_tech.setText("Ждём на офисе");
                text_tech.setBackgroundColor(getResources().getColor(R.color.orange));
                break;

            case "ok":
                lay_tech.setVisibility(View.GONE);
                holderTechView.hide();
                break;
        }
    }

    @Override
    public void ABR_NeedCarSelect(Context context, Intent intent) {
        // Takes the driver offline: the queue position is reset, the online and queue orders and
        // the stock are cleared, and the car list opens. The park broadcast then refreshes the
        // parking views.
        VarApplication.inQueueID = 0;
        VarApplication.MENU = VarApplication.MENU_OFFLINE;
        btn_menu.setImageResource(R.drawable.driver_menu_off);

        VarApplication.orders_online.clear();
        VarApplication.orders_queue.clear();
        VarApplication.clearStock();

        holderCars.show();
        BaseActivity.sendParkAction(ActivityMain.context);
    }

    @Override
    public void ABR_DriverGet(Context context, Intent intent) {
        // When not already online, loading driver data starts the service and the socket.
        VarApplication.log("!!! ABR_DriverGet");
        holderCars.update();
        holderTaxometer.update_currency();
        holderTaxometer.show();
        showMenuButtons();
        textNeedUpdate.setVisibility(View.GONE);

        if (VarApplication.MENU != VarApplication.MENU_ONLINE) {
            startService();
            NotificationService.StartSIO();
        }
    }

    @Override
    public void ABR_InfoMytarif(Context context, Intent intent) {
        // Both values are stored from the broadcast. My tariffs are rebuilt only when the list is
        // still empty.
        VarApplication.ds_main_settings.saveStr("my_tariffs_ids", intent.getStringExtra("jtarif"));
        VarApplication.ds_main_settings.saveStr("my_tariff", intent.getStringExtra("tariff"));
        if (VarApplication.my_tariffs.size() == 0) VarApplication.initMyTariffs();
    }

    /**
     * Fetched only when no token is stored. The result arrives asynchronously. A failure is logged
     * and the token stays empty, so the next first-run onCreate tries again.
     */
    public void getToken() {
        if (VarApplication.ds_main_settings.getConf("token", "").length() == 0) {
            FirebaseMessaging.getInstance().getToken()
                    .addOnCompleteListener(new OnCompleteListener<String>() {
                        @Override
                        public void onComplete(Task<String> task) {
                            if (!task.isSuccessful()) {
                                Log.w("BASE", "Fetching FCM registration token failed", task.getException());
                                return;
                            }

                            // Get new FCM registration token
                            String token = task.getResult();
                            VarApplication.ds_main_settings.saveStr("token", token);
                            VarApplication.log("TOKEN: " + token);
                        }
                    });
        }
    }

    /**
     * ACTION_CALL dials at once and needs CALL_PHONE, which is why onRequestPermissionsResult
     * calls this after code 1017 is granted. VarApplication.call_to must already hold the full
     * call URI.
     */
    public void make_call() {
        Intent callIntent = new Intent(Intent.ACTION_CALL);
        callIntent.setData(Uri.parse(VarApplication.call_to));
        callIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(callIntent);
    }

}
