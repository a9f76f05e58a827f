/*
 * Runs a long-lived Android service that ties together a driver's taxi meter, GPS tracking, a
 * Socket.IO link to the dispatch server and floating overlay windows. Locations arrive through
 * onLocationChanged and go to onNewLocation, which adds distance and road cost to the shared
 * VarApplication tracks. Two one-second timers drive CalculateTaxTime (time, wait cost, periodic
 * saves) and CalculateTaxWaitTime (park detection and the driver_gps report). Other components
 * reach the service by broadcasting NOTIFY_* actions through the static send helpers, and the
 * receiver dispatches them to the ABR_* methods. Meter state lives in static fields and in
 * VarApplication, and newTrack is where the current track segment is closed and replaced.
 */
package elletra.taxidriver.network;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.graphics.Typeface;
import android.location.GnssStatus;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.PowerManager;
import android.speech.tts.TextToSpeech;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationCompat;

import elletra.taxidriver.flipdigit.lib.Flipmeter;
import elletra.taxidriver.flipdigit.lib.FlipmeterSpinner;
import elletra.taxidriver.main.BaseActivity;
import elletra.taxidriver.main.CompressString;
import elletra.taxidriver.main.ScreenUtils;
import elletra.taxidriver.main.Utils;
import elletra.taxidriver.main.VarApplication;
import elletra.taxidriver.objects.ObjectGPSTrack;
import elletra.taxidriver.objects.ObjectHistoryStatistics;
import elletra.taxidriver.objects.ObjectModel;
import elletra.taxidriver.objects.ObjectTarif;
import elletra.taxidriver.viewer.ActivityDialog;
import elletra.taxidriver.viewer.ActivityMain;
import elletra.taxipr.viewer.R;

import io.socket.client.IO;
import io.socket.client.Socket;
import io.socket.emitter.Emitter;
import io.socket.global.Global;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.osmdroid.bonuspack.utils.PolylineEncoder;
import org.osmdroid.util.GeoPoint;

import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;

/**
 * The service is its own TextToSpeech init listener, LocationManager listener and legacy GpsStatus
 * listener, which is why onCreate passes this to TextToSpeech and init_GPS and onDestroy pass this
 * to requestLocationUpdates and removeUpdates.
 */
public class NotificationService extends Service implements TextToSpeech.OnInitListener, LocationListener, GpsStatus.Listener {

    // GPS STATE
    public static final int GPS_OFF = 0;
    public static final int GPS_ON = 1;
    public static final int GPS_FIX = 2;
    public static final int GPS_NOFIX = 3;
    /**
     * Written here only by onProviderEnabled (GPS_ON) and onProviderDisabled (GPS_OFF), so it
     * stays GPS_OFF until the system reports a provider change after init_GPS has subscribed.
     */
    public static int GPS = GPS_OFF;

    // TAXO STATE
    public static final int TAXO_FREERIDE = 0;
    public static final int TAXO_STARTED = 1;
    public static final int TAXO_PAUSED = 2;
    public static final int TAXO_ACCEPT = 3;
    public static final int TAXO_ARRIVE = 4;
    public static final int TAXO_TAXOFF = 5;
    /**
     * Meter state shared across the app. newTrack, TAXO_Start, TAXO_Pause and init_GPS write it,
     * and every cost method (addCostRoad, addCostWait, addBtnCost, addBackPercent) refuses to
     * charge unless it equals TAXO_STARTED. The same numeric codes are stored as track statuses
     * and turned into server words by getTrackStatusEnum.
     */
    public static int TAXO_STATE = TAXO_FREERIDE;

    /**
     * Fixed id passed to startForeground, so each NOTIFY_ICON_UPDATE replaces the same ongoing
     * notification instead of adding another.
     */
    private static final int NOTIFICATION_ID = 77553311;
    /**
     * Stays true until onNewLocation handles its first location, which is then written as a
     * tracker point at once instead of waiting for the save interval.
     */
    public static boolean gpsFirstFix = true;
    /**
     * The timers are static and are replaced, not reused, by the start methods, because a
     * java.util.Timer that has been cancelled rejects any further schedule call.
     */
    private static Timer mTaxTimer = new Timer();
    private static Timer mTaxWaitTimer = new Timer();
    private static Timer mPlayTimer = new Timer();
    private static Timer mReconnectTimer = new Timer();
    private static PlayTimerTask mPlayTimerTask;
    private static TaxTimerTask mTaxTimerTask;
    private static TaxWaitTimerTask mTaxWaitTimerTask;
    private static ReconnectTimerTask mReconnectTimerTask;
    /**
     * Latest location handed to onNewLocation; getNotification turns it into the notification
     * text.
     */
    private static Location mLocation;
    public static TextToSpeech mTTS;
    /**
     * Set by onNewLocation when one step between consecutive locations exceeds 0.3 km and cleared
     * at the start of the next call; gpsLastLocationBad then holds the location the jump started
     * from.
     */
    public static boolean gpsLastLocation_bad = false;
    public static boolean gpsLastLocation_lost = true;
    /**
     * Previous location, used as the reference for the next distance step, as the source of the
     * coordinates sent by CalculateTaxWaitTime and as the position stored by the periodic save.
     */
    public static Location gpsLastLocation;
    public static Location gpsLastLocationBad;
    /**
     * Coordinates as strings formatted with Utils.formatgpssend and a dot decimal separator; they
     * stay "0.0" until CalculateTaxWaitTime has a previous location to format.
     */
    public static String gpsLastLocationLa = "0.0";
    public static String gpsLastLocationLo = "0.0";
    public static float gpsLastLocationAngel = 0;
    private final static long UPDATE_INTERVAL_IN_MILLISECONDS = 2 * 1000L;
    private final static long FASTEST_UPDATE_INTERVAL_IN_MILLISECONDS = 1 * 1000L;
    private static final String PACKAGE_NAME = "elletra.taxidriver.network";
    private static final String CHANNEL_ID = "channel_01";
    /**
     * Extra flag put on the service intent inside getNotification.
     */
    private static final String EXTRA_STARTED_FROM_NOTIFICATION = PACKAGE_NAME + ".started_from_notification";
    private static NotificationManager mNotificationManager;
    private static PowerManager.WakeLock mWakeLock;
    /**
     * True from the end of onCreate setup until onDestroy, so other code can tell whether the
     * service instance is alive.
     */
    public static boolean ready = false;
    static String action_prefix = "UA_";
    @SuppressLint("StaticFieldLeak")
    private static Socket mSocket;
    private LocationManager lmgr;
    private GnssStatus.Callback gnssCallback;
    private BroadcastReceiver receiver;
    /**
     * Wall-clock seconds of the previous CalculateTaxTime tick; 0 means there was none, so the
     * first tick after start, pause or reset counts 0 seconds instead of the whole gap.
     */
    public static long gpsLastTime = 0;
    /**
     * Seconds between the last two CalculateTaxTime ticks, normally 1 with the one-second timer;
     * it is the amount added to road, wait and total time.
     */
    private static long gpsTime = 0;
    /**
     * Wall-clock seconds of the last driver_gps report, used by CalculateTaxWaitTime to throttle
     * reports to the sendgpstimenobase interval.
     */
    private static long gpsTimeSendNoBase = 0;
    /**
     * Length in kilometres of the latest step between two locations, already scaled by
     * gps_coefficient; onNewLocation adds it to the track distances and prices it through
     * addCostRoad.
     */
    private static float gpsDistance = 0;
    /**
     * Seconds accumulated since the last periodic save in CalculateTaxTime, compared against
     * gpsProtectTimeout.
     */
    private static long gpsProtectTime = 0;
    private static long gpsProtectTimeout = 15;
    /**
     * Accuracy in metres rounded from the location, or 48 when the location carries none.
     */
    public static int gpsAccuracy = 0;
    public static int gpsMaxAcceptableAccuracy = 20;
    /**
     * Speed threshold in km/h: below it the car counts as standing (no distance, time goes to
     * waiting), at or above it as moving, and bearing is updated only above it.
     */
    public static int minSpeed = 3;
    /**
     * Speed in whole km/h converted from the location's m/s value, 0 when the location has none.
     */
    public static int gpsSpeed = 0;
    public static int gpsAltitude = 0;
    public static int gpsBearing = 0;
    public static int gpsLastBearing = 0;
    /**
     * Wall-clock seconds when onNewLocation last stored a tracker point, compared with the
     * sendgpstime and sendgpstimeroad intervals.
     */
    public static long gpsPointSaveTime = 0;
    /**
     * Satellite totals refreshed by the GNSS status callback: all reported satellites and those
     * used for the current position; gpsSatellitesFix is the count sent in driver_gps.
     */
    public static int gpsSatellites = 0;
    public static int gpsSatellitesFix = 0;
    public static int timer_add_btn = 0;
    /**
     * Reset to 0 on every location handled by onNewLocation.
     */
    public static int timer_wait_gps = 0;
    /**
     * Same position as gpsLastLocation as an osmdroid GeoPoint for map code.
     */
    public static GeoPoint currentLocation;
    /**
     * Single player for incoming audio chat messages; addChatMassage releases the previous one
     * before creating the next, and onDestroy releases it.
     */
    private static MediaPlayer mediaPlayer;

    // UI Overlay+
    WindowManager manager;
    /**
     * Window parameters for the three overlays (odometer widget, menu and check); init_Views fills
     * them and the touch listener changes params to drag the odometer.
     */
    WindowManager.LayoutParams params, params_menu, params_check;
    private TextView kmh, road, wait, distance, time_all, text_currency, text_thecity, text_zagorod, text_gorod, text_prepay, text_paid, text_cash, text_bn;
    private FlipmeterSpinner widget_flipmeter_spinner_1000k, widget_flipmeter_spinner_100k, widget_flipmeter_spinner_10k, widget_flipmeter_spinner_1k, widget_flipmeter_spinner_100, widget_flipmeter_spinner_10, widget_flipmeter_spinner_1;
    private LinearLayout view_kmh, view_distance, view_time_wait, view_time_road, view_time_all;
    private Button btn_online, btn_park_list, btn_park_ready, btn_park_coffe, btn_park_uncoffe, btn_park_home, btn_park_busy, btn_close_check, btn_back, btn_chat;
    private ImageView btn_taxo_start, btn_taxo_pause, btn_taxo_stop, btn_taxo_reset, btn_taxo_move;
    /**
     * Broadcast actions carry the "UA_" prefix from action_prefix; startReciver registers all ten
     * of them.
     */
    public static final String NOTIFY_SIO_ON = action_prefix + "NOTIFY_SIO_ON";
    public static final String NOTIFY_GPS_ON = action_prefix + "NOTIFY_GPS_ON";
    public static final String NOTIFY_UPDATE_BUT = action_prefix + "NOTIFY_UPDATE_BUT";
    public static final String NOTIFY_UPDATE = action_prefix + "NOTIFY_UPDATE";
    public static final String NOTIFY_ICON_UPDATE = action_prefix + "NOTIFY_ICON_UPDATE";
    public static final String NOTIFY_START = action_prefix + "NOTIFY_START";
    public static final String NOTIFY_STOP = action_prefix + "NOTIFY_STOP";
    public static final String NOTIFY_SHOW_WIDGET = action_prefix + "NOTIFY_SHOW_WIDGET";
    public static final String NOTIFY_HIDE_WIDGET = action_prefix + "NOTIFY_HIDE_WIDGET";
    public static final String NOTIFY_ONLINE = action_prefix + "NOTIFY_ONLINE";
    private Flipmeter odometer;
    RelativeLayout odometerView;
    RelativeLayout menuView;
    RelativeLayout checkView;
    private FrameLayout view_check;

    /**
     * Drag mode toggled by TAXO_Move: while true, touches on the odometer move the widget; while
     * false, a touch toggles the menu overlay.
     */
    boolean isMoving = false;
    /**
     * Whether the odometer overlay was requested through NOTIFY_SHOW_WIDGET or NOTIFY_HIDE_WIDGET;
     * showWidgetIfNeed combines it with the switch_widget setting.
     */
    boolean isShowWidget = false;

    /**
     * Each send helper only broadcasts its action, so nothing happens unless the service is
     * running with its receiver registered. This one and the next two return quietly on a null
     * context, while the later helpers do not check.
     */
    public static void sendTaxometerUpdateBut(Context c) {
        if (c == null) return;
        Intent intent = new Intent();
        intent.setAction(NOTIFY_UPDATE_BUT);
        c.sendBroadcast(intent);
    }

    /**
     * Asks the service to redraw the widget's sum, times and distance through ABR_TaxometerUpdate;
     * CalculateTaxTime sends it every second.
     */
    public static void sendTaxometerUpdate(Context c) {
        if (c == null) return;
        Intent intent = new Intent();
        intent.setAction(NOTIFY_UPDATE);
        c.sendBroadcast(intent);
    }

    /**
     * Makes the service rebuild and repost its foreground notification through ABR_NOTIFY_UPDATE.
     */
    public static void sendUpdateNotify(Context c) {
        if (c == null) return;
        Intent intent = new Intent();
        intent.setAction(NOTIFY_ICON_UPDATE);
        c.sendBroadcast(intent);
    }

    /**
     * Handled by ABR_SIO_ON, which creates and connects the socket inside the service instance.
     */
    public static void sendSIO_ON(Context c) {
        VarApplication.log("NotificationService sendSIO_ON");
        Intent intent = new Intent();
        intent.setAction(NOTIFY_SIO_ON);
        c.sendBroadcast(intent);
    }

    /**
     * Handled by ABR_GPS_ON, which subscribes to location updates once permissions are granted.
     */
    public static void sendGPS_ON(Context c) {
        VarApplication.log("NotificationService sendGPS_ON");
        Intent intent = new Intent();
        intent.setAction(NOTIFY_GPS_ON);
        c.sendBroadcast(intent);
    }

    /**
     * The receiving ABR_TaxometerStart only logs the event.
     */
    public static void sendTaxometerStart(Context context) {
        Intent intent = new Intent();
        intent.setAction(NOTIFY_START);
        context.sendBroadcast(intent);
    }

    /**
     * ABR_TaxometerStop shows the check overlay when the order is finished or absent.
     */
    public static void sendTaxometerStop(Context context) {
        Intent intent = new Intent();
        intent.setAction(NOTIFY_STOP);
        context.sendBroadcast(intent);
    }

    /**
     * Both widget helpers flip isShowWidget in the service and reapply visibility through
     * showWidgetIfNeed.
     */
    public static void sendShowWidget(Context context) {
        Intent intent = new Intent();
        intent.setAction(NOTIFY_SHOW_WIDGET);
        context.sendBroadcast(intent);
    }

    public static void sendHideWidget(Context context) {
        Intent intent = new Intent();
        intent.setAction(NOTIFY_HIDE_WIDGET);
        context.sendBroadcast(intent);
    }

    /**
     * Carries the order's id and its toString form as extras; the receiver passes the intent to
     * ABR_Online.
     */
    public static void sendOnline(Context context, ObjectModel model) {
        Intent intent = new Intent();
        intent.setAction(NOTIFY_ONLINE);
        intent.putExtra("order_id", model.get_data("id", "0"));
        intent.putExtra("order_text", model.toString());
        context.sendBroadcast(intent);
    }

    /**
     * Startup order matters: VarApplication.context is set before the receiver, overlays and
     * timers because they all call back through it, and the receiver is registered before
     * sendTaxometerUpdateBut is broadcast so the buttons get their first layout.
     */
    @Override
    public void onCreate() {
        VarApplication.log("--> Service :: onCreate");
        VarApplication.gps_log("--> Service :: onCreate()");
        // A normal_service_exit value of 1 is consumed and reset to 0; any other value means the
        // previous run ended without it being set, which is logged to the GPS and tax logs as a
        // start after an abnormal termination.
        if (VarApplication.ds_main_settings.getConf("normal_service_exit",0) == 1) {
            VarApplication.ds_main_settings.saveStr("normal_service_exit",0);
        } else {
            VarApplication.gps_log("--> Service ::  Запуск после аварийного завершения сервиса");
            VarApplication.debug_tax("--> Service ::  Запуск после аварийного завершения сервиса");
        }
        // Starts the service on itself so it counts as started and not only created.
        Intent notificationIntent = new Intent(getApplicationContext(), NotificationService.class);
        startService(notificationIntent);
        VarApplication.debug_gps("GPS: get from PlayServices");
        mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // Notification channels exist only from Android O; the channel must exist before
        // getNotification posts with CHANNEL_ID.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            CharSequence name = getString(org.osmdroid.library.R.string.app_name);
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            NotificationChannel mChannel = new NotificationChannel(CHANNEL_ID, name, importance);
            mNotificationManager.createNotificationChannel(mChannel);
        }
        ready = true;
        VarApplication.context = getApplicationContext();
        startReciver();
        init_Views();
        sendTaxometerUpdateBut(VarApplication.context);
        startPlayTimer();
        // Asks the main activity to request location permissions; init_GPS later returns without
        // subscribing if neither fine nor coarse location is granted.
        ActivityMain.getInstance().requestLocationPermissions();
        // The engine is usable only after onInit reports success; rate 1.7 and pitch 0.7 are
        // relative to the normal value of 1.0.
        mTTS = new TextToSpeech(VarApplication.context, this);
        mTTS.setSpeechRate((float) 1.7);
        mTTS.setPitch((float) 0.7);
        BaseActivity.sendServiceStarted(VarApplication.context);
    }

    /**
     * START_NOT_STICKY means that if the system kills the process the service is not recreated
     * until something starts it again.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        VarApplication.log("Service started");
        return START_NOT_STICKY;
    }

    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Binding is not supported; returning null leaves the service reachable only through
     * broadcasts and static methods.
     */
    public IBinder onBind(Intent intent) {
        VarApplication.gps_log("--> Service :: onBind()");
        VarApplication.log("in onBind()");
        return null;
    }

    /**
     * Tears down roughly in reverse of setup: marks the service not ready, drops the socket and
     * receiver, stops timers and location updates, then removes overlays and releases audio.
     * removeView is wrapped in try because WindowManager throws for views that were never added.
     */
    @Override
    public void onDestroy() {
        VarApplication.log("NotificationService Stopped.");
        VarApplication.gps_log("--> Service :: onDestroy()");
        ready = false;
        if (mSocket != null) mSocket.disconnect();
        if (receiver != null) {
            unregisterReceiver(receiver);
            receiver = null;
        }
        // The tax timer is stopped through stopTaxTimer; the wait timer is created statically, so
        // it can be cancelled without a null check.
        if (mPlayTimer != null)
            mPlayTimer.cancel();
        mTaxWaitTimer.cancel();
        stopTaxTimer();
        if (lmgr != null) {
            lmgr.removeUpdates(this);
            if (gnssCallback != null) lmgr.unregisterGnssStatusCallback(gnssCallback);
        }
        try {
            manager.removeView(odometerView);
            manager.removeView(menuView);
            manager.removeView(checkView);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        if (mTTS != null) {
            mTTS.stop();
            mTTS.shutdown();
        }
        super.onDestroy();
    }

    /**
     * Builds the ongoing notification: text from the last location, title from
     * Utils.getLocationTitle, and a content intent plus one action button that both open
     * ActivityMain.
     */
    private static Notification getNotification() {
        Intent intent = new Intent(VarApplication.context, NotificationService.class);
        String text = Utils.getLocationText(mLocation);
        intent.putExtra(EXTRA_STARTED_FROM_NOTIFICATION, true);
        PendingIntent activityPendingIntent;
        // From Android S a PendingIntent must declare its mutability, so FLAG_IMMUTABLE is used
        // there and no flags on older versions.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            activityPendingIntent = PendingIntent.getActivity(VarApplication.context, 0,
                    new Intent(VarApplication.context, ActivityMain.class), PendingIntent.FLAG_IMMUTABLE);
        } else {
            Intent intentAc = new Intent(VarApplication.context, ActivityMain.class);
            activityPendingIntent = PendingIntent.getActivity(VarApplication.context, 0,
                    intentAc, 0);
        }
        // setOngoing keeps the notification from being swiped away; the channel id is set again
        // for O and later.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(VarApplication.context, CHANNEL_ID)
                .addAction(R.drawable.dealcar, "Развернуть", activityPendingIntent)
                .setContentIntent(activityPendingIntent)
                .setContentText(text)
                .setContentTitle(Utils.getLocationTitle(VarApplication.context))
                .setOngoing(true)
                .setPriority(Notification.PRIORITY_HIGH)
                .setSmallIcon(R.drawable.dealcar)
                .setTicker(text)
                .setWhen(System.currentTimeMillis());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            builder.setChannelId(CHANNEL_ID);
        }
        return builder.build();
    }

    /**
     * Processes each new location under the class lock taken by onLocationChanged: refreshes speed
     * readings, works out the step distance from the previous location, adds it to the tracks and
     * road cost when moving, and stores tracker points at intervals that depend on whether the car
     * stands or moves.
     */
    private void onNewLocation(Location location) {
        timer_wait_gps = 0;
        mLocation = location;
        // Keeps a sliding window of the last 20 points: adding the 21st removes the oldest.
        VarApplication.location_points.add(new GeoPoint(location));
        if (VarApplication.location_points.size() > 20) {
            VarApplication.location_points.remove(0);
        }
        // The jump flag describes only the latest step, so it is cleared here and set again below
        // if this step is also too long.
        if (gpsLastLocation_bad) {
            gpsLastLocation_bad = false;
        }
        // Wall-clock seconds, the same unit as gpsPointSaveTime and the interval settings.
        long gpsTimeNow = System.currentTimeMillis() / 1000;
        if (location.hasAccuracy()) {
            gpsAccuracy = Math.round(location.getAccuracy());
        } else {
            gpsAccuracy = 48;
        }
        if (location.hasSpeed()) {
            // m/s times 36/10 gives km/h, e.g. 10 m/s becomes 36 km/h and 2.5 m/s becomes 9 km/h
            // after rounding.
            gpsSpeed = Math.round(location.getSpeed() * 36f / 10f);
        } else {
            gpsSpeed = 0;
        }
        if (location.hasAltitude()) {
            gpsAltitude = (int) (Math.round(location.getAltitude()));
        } else {
            gpsAltitude = 0;
        }
        // Bearing changes only when it is reported and speed exceeds minSpeed, so a standing car
        // keeps its last heading; the previous value moves to gpsLastBearing for logging.
        if (location.hasBearing() && gpsSpeed > minSpeed) {
            gpsLastBearing = gpsBearing;
            gpsBearing = Math.round(location.getBearing());
        }
        if (kmh != null) kmh.setText(getString(R.string.main_kmh, String.valueOf(gpsSpeed)));
        if (gpsLastLocation != null) {
            // Distance to the previous location in metres, divided by 1000 and scaled by
            // gps_coefficient; e.g. 25 m with coefficient 1.0 gives 0.025 km. On the very first
            // location there is no previous one, so gpsDistance keeps its prior value (0 at
            // start-up or after TAXO_Reset).
            gpsDistance = location.distanceTo(gpsLastLocation) / 1000 * VarApplication.ds_main_settings.getConf("gps_coefficient", 1.0F);
            // Steps longer than 0.3 km are logged and flagged through gpsLastLocation_bad and
            // gpsLastLocationBad; the value of gpsDistance is left as it is.
            if (gpsDistance > 0.3) {
                VarApplication.debug_gps("BAD gpsDistance: " + gpsDistance);
                VarApplication.gps_log("BAD gpsDistance: " + gpsDistance);
                VarApplication.log("BAD gpsDistance: " + gpsDistance);
                gpsLastLocationBad = gpsLastLocation;
                gpsLastLocation_bad = true;
            }

        }
        // While the order tied to the current track has status "arrive" and add_time_wait is 1,
        // movement is treated like standing. The check reads current_track, so it expects a
        // current track whenever lastOrder is set and the setting is on.
        boolean is_add_wait = false;
        if ((VarApplication.lastOrder != null) && (VarApplication.ds_main_settings.getConf("add_time_wait", 0) == 1) && (VarApplication.lastOrder.get_data("id", 0) == (VarApplication.current_track.getOrder_id()))) {
            if (VarApplication.lastOrder.get_data("status", "").equals("arrive")) {
                is_add_wait = true;
            }
        }
        // Standing or waiting adds no distance; the empty branch keeps the condition in the same
        // form as in CalculateTaxTime.
        if ((gpsSpeed < minSpeed) || is_add_wait) {
        } else {
            // The current segment always gets the step; the summary track gets it only while
            // started, split into city distance when a park is matched and out-of-town distance
            // otherwise.
            VarApplication.current_track.setDistance(VarApplication.current_track.getDistance() + gpsDistance);
            if (VarApplication.summary_track != null) {
                if ((VarApplication.summary_track.getTrack_status() == TAXO_STARTED)) {
                    VarApplication.summary_track.setDistance(VarApplication.summary_track.getDistance() + gpsDistance);
                    if (VarApplication.current_park != null) {
                        VarApplication.summary_track.setDistance_gorod(VarApplication.summary_track.getDistance_gorod() + gpsDistance);
                    } else {
                        VarApplication.summary_track.setDistance_zagorod(VarApplication.summary_track.getDistance_zagorod() + gpsDistance);
                    }
                }
            }
            // Shows the summary distance, or 0 km when there is no summary track.
            if ((distance != null) && (VarApplication.summary_track != null)) {
                distance.setText(getString(R.string.main_km, Utils.formatdist_short.format(VarApplication.summary_track.getDistance())));
            } else {
                distance.setText(getString(R.string.main_km, Utils.formatdist_short.format(0)));
            }
            // Prices the same step; addCostRoad checks the meter state and free kilometres itself.
            addCostRoad(gpsDistance);
        }
        if (gpsFirstFix) {
            // при первом фиксе ставим первую точку в базу!
            gpsFirstFix = false;
            VarApplication.gps_log("--> Service :: gpsFirstFix");
            VarApplication.ds_tracker.createPoint(VarApplication.current_track.getId(), VarApplication.current_track.getSystem_track_id(), location);
        }
        // Points are stored at most once per sendgpstime seconds (default 60) while standing and
        // once per sendgpstimeroad seconds (default 30) while moving. E.g. moving, last save at
        // 1000 s, now 1031 s: 30 < 31, so a point is written and the save time becomes 1031.
        if (gpsSpeed < minSpeed) {
            // Стоим
            if (VarApplication.ds_main_settings.getConf("sendgpstime", 60) < (gpsTimeNow - gpsPointSaveTime)) {
                gpsPointSaveTime = gpsTimeNow;
                VarApplication.gps_log("### GPS ### WAIT | deltaTime > " + VarApplication.ds_main_settings.getConf("sendgpstime", 60) + " gpsBearing=" + gpsBearing + " gpsLastBearing=" + gpsLastBearing);
                VarApplication.log("### GPS ### WAIT | deltaTime > " + VarApplication.ds_main_settings.getConf("sendgpstime", 60) + " gpsBearing=" + gpsBearing + " gpsLastBearing=" + gpsLastBearing);
                VarApplication.ds_tracker.createPoint(VarApplication.current_track.getId(), VarApplication.current_track.getSystem_track_id(), location);
            }
        } else {
            // Едем
            if (VarApplication.ds_main_settings.getConf("sendgpstimeroad", 30) < (gpsTimeNow - gpsPointSaveTime)) {
                gpsPointSaveTime = gpsTimeNow;
                VarApplication.gps_log("### GPS ### ROAD | deltaTime > " + VarApplication.ds_main_settings.getConf("sendgpstimeroad", 30) + " gpsBearing=" + gpsBearing + " gpsLastBearing=" + gpsLastBearing);
                VarApplication.log("### GPS ### ROAD | deltaTime > " + VarApplication.ds_main_settings.getConf("sendgpstimeroad", 30) + " gpsBearing=" + gpsBearing + " gpsLastBearing=" + gpsLastBearing);
                VarApplication.ds_tracker.createPoint(VarApplication.current_track.getId(), VarApplication.current_track.getSystem_track_id(), location);
            }
        }
        // Becomes the reference for the next step and for CalculateTaxWaitTime before listeners
        // are told through sendGpsLocationAction.
        gpsLastLocation = location;
        currentLocation = new GeoPoint(location.getLatitude(), location.getLongitude());
        BaseActivity.sendGpsLocationAction(VarApplication.context);
    }

    /**
     * Static entry points that only broadcast, so socket and GPS setup run inside the service
     * instance that owns the receiver, the listeners and the LocationManager.
     */
    public static void StartSIO() {
        VarApplication.log("!!! NS StartSIO");
        sendSIO_ON(VarApplication.context);
    }

    public static void StartGPS() {
        VarApplication.log("!!! NS StartGPS");
        sendGPS_ON(VarApplication.context);
    }

    /**
     * Creates the Socket.IO client only when udp_port is positive, with a 10 s timeout and
     * automatic reconnection every 5 s, then connects and registers handlers. A URISyntaxException
     * is ignored, leaving mSocket as it was.
     */
    private void init_SIO() {
        if (VarApplication.ds_main_settings.getConf("udp_port", 0) > 0) {
            try {
                mSocket = IO.socket("https://" + VarApplication.ds_main_settings.getConf("host", "127.0.0.1") + ":" + VarApplication.ds_main_settings.getConf("udp_port", "3000"));
            } catch (URISyntaxException ignored) {
            }
            mSocket.io().timeout(10000);
            mSocket.io().reconnection(true);
            mSocket.io().reconnectionDelay(5000);
            mSocket.connect();
            // Handlers are attached right after connect() is called; events are dispatched to them
            // by name as they arrive.
            mSocket.on("new message", onNewMessage);
            mSocket.on("get_chat_rooms", onChatRooms);
            mSocket.on("get_chat_room_messages", onChatRoomMessages);
            mSocket.on("chat_send_cb", onChatSendCB);
            mSocket.on("chat_send_message", onChatMessage);
            mSocket.on("chat_add_client_to_group", onChatAddClient);
            mSocket.on("balance", onBalance);
            mSocket.on("info", onInfo);
            mSocket.on("driver_tech_state", onTechState);
            mSocket.on("driver_call_robo", onCallRobo);
            mSocket.on("driver_info", onDriverInfo);
            mSocket.on("driver_error", onDriverInfo);
            mSocket.on("error", onError);
            mSocket.on("who", onWho);
            mSocket.on("connect", onConnect);
            mSocket.on("disconnect", onDisconnect);
            mSocket.on("disallowlogin", onDisallowLogin);
            mSocket.on("driver_joined", onJoined);
            mSocket.on("driver_jorder", onJorder);
            mSocket.on("driver_mytarif", onMytarif);
            // driver_jorder and driver_jorder_online share onJorder, just as driver_info and
            // driver_error share onDriverInfo.
            mSocket.on("driver_jorder_online", onJorder);
            mSocket.on("driver_order_cancel", onOrderCancel);
            mSocket.on("driver_order_delete", onOrderDelete);
            mSocket.on("driver_order_accept", onOrderAccept);
            mSocket.on("driver_order_arrive", onOrderArrive);
            mSocket.on("driver_order_ride", onOrderRide);
            mSocket.on("driver_order_complete", onOrderComplete);
            mSocket.on("jparks", onJparks);
            mSocket.on("driver_park_stock", onDriverParkStock);
            mSocket.on("driver_car_status", onCarStatus);
            mSocket.on("update_now", onUpdateNow);
            mSocket.on("need_update", onNeedUpdate);
            mSocket.on("need_upload_debug", onNeedUploadDebug);
            mSocket.on("need_car_select", onNeedCarSelect);
            mSocket.on("driver_need_config_reload", onNeedConfigReload);
            mSocket.on("already_connected", onAlreadyConnected);
            mSocket.on("driver_gps_tracker", onGpsTracker);
            // Every reload-type event from here on, like driver_need_config_reload, goes to
            // onNeedConfigReload, which only sets the need_reload flag.
            mSocket.on("driver_reload_channels", onNeedConfigReload);
            mSocket.on("driver_reload_parks", onNeedConfigReload);
            mSocket.on("driver_zones", onNeedConfigReload);
            mSocket.on("driver_dopuslugi", onNeedConfigReload);
            mSocket.on("driver_tarifs", onNeedConfigReload);
            mSocket.on("driver_cancel_causes", onNeedConfigReload);
            mSocket.on("driver_penalty_causes", onNeedConfigReload);
            mSocket.on("driver_penalties", onNeedConfigReload);
        }
    }


    /**
     * Subscribes to GPS-provider updates (1000 ms, 1 m) only when fine or coarse location
     * permission is granted, registers a GNSS status callback from Android N, restores the meter
     * state from a surviving current track, and starts the once-a-second wait timer.
     */
    private void init_GPS() {
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        lmgr = (LocationManager) getSystemService(LOCATION_SERVICE);
        lmgr.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 1, this);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
        // A previous callback is unregistered first so calling init_GPS twice does not leave two
        // callbacks counting satellites.
        if (gnssCallback != null) lmgr.unregisterGnssStatusCallback(gnssCallback);
        lmgr.registerGnssStatusCallback(gnssCallback = new GnssStatus.Callback() {
            @Override
            public void onStarted() {
                super.onStarted();
                VarApplication.log("GnssStatus onStarted");
            }

            @Override
            public void onStopped() {
                super.onStopped();
                VarApplication.log("GnssStatus onStopped");
            }

            @Override
            public void onFirstFix(int ttffMillis) {
                super.onFirstFix(ttffMillis);
                VarApplication.log("GnssStatus onFirstFix: " + ttffMillis);
            }

            @Override
            public void onSatelliteStatusChanged(GnssStatus status) {
                super.onSatelliteStatusChanged(status);
                // Recounts from zero on each status update: the number of satellites reported and
                // how many of them are used for the position.
                gpsSatellites = status.getSatelliteCount();
                gpsSatellitesFix = 0;
                for (int i = 0; i < gpsSatellites; i++) {
                    if (status.usedInFix(i))
                        gpsSatellitesFix++;
                }
            }
        });
        }
        // After a restart the meter resumes from the stored track status; any state other than
        // free ride restarts the tax timer with a cleared wait timeout.
        if (VarApplication.current_track != null) {
            TAXO_STATE = VarApplication.current_track.getTrack_status();
            if (TAXO_STATE != TAXO_FREERIDE) {
                VarApplication.wait_timeout = 0;
                startTaxTimer();
            }
        } else {
            TAXO_STATE = TAXO_FREERIDE;
        }
        // The wait timer runs in every state, because CalculateTaxWaitTime also drives park
        // detection and the driver_gps report.
        startTaxWaitTimer();
    }

    /**
     * Sets Russian speech once the engine has initialised; an unsupported or missing language, or
     * a failed initialisation, is only logged.
     */
    @Override
    public void onInit(int status) {

        if (status == TextToSpeech.SUCCESS) {
            Locale locale = new Locale("ru");
            int result = mTTS.setLanguage(locale);

            if (result == TextToSpeech.LANG_MISSING_DATA || result == TextToSpeech.LANG_NOT_SUPPORTED) {
                Log.e("TTS", "Извините, этот язык не поддерживается");
            }
        } else {
            Log.e("TTS", "Ошибка!");
        }
    }

    /**
     * Rebuilds the receiver for the NOTIFY_* actions plus connectivity changes, unregistering any
     * earlier one first so an action is never handled twice. Nothing is registered while
     * VarApplication.app_working is false.
     */
    private void startReciver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(NOTIFY_SIO_ON);
        intentFilter.addAction(NOTIFY_GPS_ON);
        intentFilter.addAction(NOTIFY_UPDATE_BUT);
        intentFilter.addAction(NOTIFY_UPDATE);
        intentFilter.addAction(NOTIFY_ICON_UPDATE);
        intentFilter.addAction(NOTIFY_ONLINE);
        intentFilter.addAction(NOTIFY_START);
        intentFilter.addAction(NOTIFY_STOP);
        intentFilter.addAction(NOTIFY_SHOW_WIDGET);
        intentFilter.addAction(NOTIFY_HIDE_WIDGET);
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        if (receiver != null) {
            unregisterReceiver(receiver);
            receiver = null;
        }
        if (VarApplication.app_working) {
            receiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    // Each branch compares the action separately; since the actions differ, one
                    // broadcast runs at most one handler.
                    if (intent.getAction().equals(NOTIFY_SIO_ON)) {
                        ABR_SIO_ON();
                    }
                    if (intent.getAction().equals(NOTIFY_GPS_ON)) {
                        ABR_GPS_ON();
                    }
                    if (intent.getAction().equals(NOTIFY_UPDATE_BUT)) {
                        ABR_TaxometerUpdateButtons();
                    }
                    if (intent.getAction().equals(NOTIFY_UPDATE)) {
                        ABR_TaxometerUpdate();
                    }
                    if (intent.getAction().equals(NOTIFY_ICON_UPDATE)) {
                        ABR_NOTIFY_UPDATE();
                    }
                    if (intent.getAction().equals(NOTIFY_ONLINE)) {
                        ABR_Online(intent);
                    }
                    if (intent.getAction().equals(NOTIFY_START)) {
                        ABR_TaxometerStart();
                    }
                    if (intent.getAction().equals(NOTIFY_STOP)) {
                        ABR_TaxometerStop();
                    }
                    if (intent.getAction().equals(NOTIFY_SHOW_WIDGET)) {
                        ABR_ShowWidget();
                    }
                    if (intent.getAction().equals(NOTIFY_HIDE_WIDGET)) {
                        ABR_HideWidget();
                    }
                }
            };
            try {
                // A failed registration is printed and the service keeps running without its
                // broadcast commands.
                registerReceiver(receiver, intentFilter);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Calling startForeground again with the same id replaces the notification with one built from
     * the current location.
     */
    private void ABR_NOTIFY_UPDATE() {
        startForeground(NOTIFICATION_ID, getNotification());
    }

    /**
     * With switch_widget off both overlays are hidden whatever isShowWidget says; with it on the
     * odometer follows isShowWidget after load_settings applies the display options. The menu is
     * only hidden here; it is shown by tapping the odometer.
     */
    private void showWidgetIfNeed() {
        if (!VarApplication.ds_main_settings.getConf("switch_widget", false)) {
            try {
                odometerView.setVisibility(View.GONE);
                menuView.setVisibility(View.GONE);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return;
        }
        try {
            if (isShowWidget) {
                load_settings();
                odometerView.setVisibility(View.VISIBLE);
            } else {
                odometerView.setVisibility(View.GONE);
                menuView.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens ActivityDialog for an online order only when switch_alerts and switch_alert_online are
     * both on and the main activity is not visible; FLAG_ACTIVITY_NEW_TASK is needed to start an
     * activity from a service context.
     */
    private void showOnlineIfNeed(Intent source) {
        if (!VarApplication.ds_main_settings.getConf("switch_alerts", false)) return;
        if (!VarApplication.ds_main_settings.getConf("switch_alert_online",false)) return;
        if (ActivityMain.isVisible) return;
        VarApplication.log("----------------->>> showOnlineIfNeed start++++");
        Intent intent = new Intent(VarApplication.context, ActivityDialog.class);
        intent.setClass(VarApplication.context, ActivityDialog.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("order_id", source.getIntExtra("order_id", 0));
        intent.putExtra("text", source.getStringExtra("order_text"));
        startActivity(intent);
        VarApplication.log("----------------->>> showOnlineIfNeed startActivity++++");
    }

    /**
     * Brings ActivityMain forward from the overlay's back button; from a service context this
     * needs FLAG_ACTIVITY_NEW_TASK.
     */
    private void back() {
        Intent intent = new Intent(VarApplication.context, ActivityMain.class); // открываем активити
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    /**
     * Applies the widget display options: each row is shown unless its switch is turned off (all
     * default to shown), then the digit size is recomputed.
     */
    private void load_settings() {
        if (VarApplication.ds_main_settings.getConf("switch_show_speed", true)) {
            view_kmh.setVisibility(View.VISIBLE);
        } else {
            view_kmh.setVisibility(View.GONE);
        }
        if (VarApplication.ds_main_settings.getConf("switch_show_distance", true)) {
            view_distance.setVisibility(View.VISIBLE);
        } else {
            view_distance.setVisibility(View.GONE);
        }
        if (VarApplication.ds_main_settings.getConf("switch_show_time_wait", true)) {
            view_time_wait.setVisibility(View.VISIBLE);
        } else {
            view_time_wait.setVisibility(View.GONE);
        }
        if (VarApplication.ds_main_settings.getConf("switch_show_time_road", true)) {
            view_time_road.setVisibility(View.VISIBLE);
        } else {
            view_time_road.setVisibility(View.GONE);
        }
        if (VarApplication.ds_main_settings.getConf("switch_show_time_all", true)) {
            view_time_all.setVisibility(View.VISIBLE);
        } else {
            view_time_all.setVisibility(View.GONE);
        }
        // размер цифр виджета по настройке 0..100
        float tax_size = VarApplication.ds_main_settings.getConf("tax_size", 30);
        // Utils.map turns the 0..100 setting (default 30) into pixel sizes within fixed ranges:
        // big digits 75..300 wide and 125..500 high, small digits 40..160 wide and 60..240 high.
        int big_width = Math.round(Utils.map(tax_size, 0f, 100f, 75f, 300f));
        int big_height = Math.round(Utils.map(tax_size, 0f, 100f, 125f, 500f));
        int small_width = Math.round(Utils.map(tax_size, 0f, 100f, 40f, 160f));
        int small_height = Math.round(Utils.map(tax_size, 0f, 100f, 60f, 240f));
        // The five leading spinners get the big size and the last two, spinner_10 and spinner_1,
        // the small one.
        widget_flipmeter_spinner_1000k.setLayoutParams(new LinearLayout.LayoutParams(big_width, big_height));
        widget_flipmeter_spinner_100k.setLayoutParams(new LinearLayout.LayoutParams(big_width, big_height));
        widget_flipmeter_spinner_10k.setLayoutParams(new LinearLayout.LayoutParams(big_width, big_height));
        widget_flipmeter_spinner_1k.setLayoutParams(new LinearLayout.LayoutParams(big_width, big_height));
        widget_flipmeter_spinner_100.setLayoutParams(new LinearLayout.LayoutParams(big_width, big_height));
        widget_flipmeter_spinner_10.setLayoutParams(new LinearLayout.LayoutParams(small_width, small_height));
        widget_flipmeter_spinner_1.setLayoutParams(new LinearLayout.LayoutParams(small_width, small_height));
    }

    /**
     * Redraws the button set by hiding everything and then showing what showButtons allows for the
     * current state; skipped while the widget is disabled.
     */
    public void ABR_TaxometerUpdateButtons() {
        if (VarApplication.ds_main_settings.getConf("switch_widget", false)) {
            hideButtons();
            showButtons();
        }
    }

    /**
     * Creates the socket, then calls VarApplication.StopSound with this handler's name.
     */
    public void ABR_SIO_ON() {
        VarApplication.log("NotificationService ABR_SIO_ON");
        init_SIO();
        VarApplication.StopSound("ABR_SIO_ON");
    }

    public void ABR_GPS_ON() {
        VarApplication.log("NotificationService ABR_GPS_ON");
        init_GPS();
    }

    /**
     * Prefers the summary track, which spans the whole trip, over the current segment; the sum is
     * passed to the flip meter multiplied by 100 and rounded, e.g. 123.456 becomes 12346. Errors
     * are printed and the refresh is skipped.
     */
    public void ABR_TaxometerUpdate() {
        if (VarApplication.ds_main_settings.getConf("switch_widget", false)) {
            try {
                if (VarApplication.summary_track != null) {
                    odometer.setValue((int) Math.round(VarApplication.summary_track.getSumTax() * 100), false);
                    kmh.setText(getString(R.string.main_kmh, String.valueOf(gpsSpeed)));
                    road.setText(Utils.formatSeconds(VarApplication.summary_track.getRoad_time()));
                    wait.setText(Utils.formatSeconds(VarApplication.summary_track.getWait_time()));
                    time_all.setText(Utils.formatSeconds(VarApplication.summary_track.getAll_time()));
                    distance.setText(getString(R.string.main_km, Utils.formatdist_short.format(VarApplication.summary_track.getDistance())));
                } else if (VarApplication.current_track != null) {
                    odometer.setValue((int) Math.round(VarApplication.current_track.getSumTax() * 100), false);
                    kmh.setText(getString(R.string.main_kmh, String.valueOf(gpsSpeed)));
                    road.setText(Utils.formatSeconds(VarApplication.current_track.getRoad_time()));
                    wait.setText(Utils.formatSeconds(VarApplication.current_track.getWait_time()));
                    time_all.setText(Utils.formatSeconds(VarApplication.current_track.getAll_time()));
                    distance.setText(getString(R.string.main_km, Utils.formatdist_short.format(VarApplication.current_track.getDistance())));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void ABR_TaxometerStart() {
        VarApplication.log("NotificationService ABR_TaxometerStart");
    }

    /**
     * Shows the check only when there is no check order or its status is "complite". The roll
     * animation on the inline check runs only while the widget is visible; the check overlay and
     * the main activity's check holder are shown either way.
     */
    public void ABR_TaxometerStop() {
        VarApplication.log("NotificationService ABR_TaxometerStop");
        if (VarApplication.check_order != null) {
            if (!VarApplication.check_order.get_data("status").equals("complite")) {
                return;
            }
        }
        if (isShowWidget) {
            view_check.setVisibility(View.VISIBLE);
            Animation animation = AnimationUtils.loadAnimation(this, R.anim.roll);
            view_check.startAnimation(animation);
        }
        checkView.setVisibility(View.VISIBLE);
        ActivityMain.holderCheck.show();
    }

    /**
     * Show and hide differ only in the flag they store before showWidgetIfNeed reapplies
     * visibility.
     */
    public void ABR_ShowWidget() {
        isShowWidget = true;
        showWidgetIfNeed();
    }

    public void ABR_HideWidget() {
        isShowWidget = false;
        showWidgetIfNeed();
    }

    /**
     * Only logs the event.
     */
    public void ABR_Online(Intent intent) {
        VarApplication.log("NotificationService ABR_Online");
    }

    /**
     * Logs the raw reading when debug_gps is 1, then handles it under the class lock.
     * CalculateTaxTime, CalculateTaxWaitTime and newTrack are static synchronized and lock the
     * same NotificationService.class monitor, so a location never updates the tracks halfway
     * through a timer tick or a segment switch.
     */
    @Override
    public void onLocationChanged(Location location) {
        if (VarApplication.ds_main_settings.getConf("debug_gps", 0) == 1) {
            VarApplication.debug_gps("GS: " + Utils.formatgpssend.format(location.getLatitude()) + ", " + Utils.formatgpssend.format(location.getLongitude()) + " ALT: " + Math.round(location.getAltitude()) + " SP: " + Math.round((location.getSpeed() * 36f / 10f)) + " km/h Bearing:" + Math.round(location.getBearing()) + " AC:" + location.getAccuracy());
        }
        synchronized (NotificationService.class) {
            onNewLocation(location);
        }
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
        VarApplication.log("onStatusChanged " + provider + " " + status);
    }

    /**
     * Provider callbacks only set the GPS field; onStatusChanged and onGpsStatusChanged just log.
     */
    @Override
    public void onProviderEnabled(String provider) {
        VarApplication.log("onProviderEnabled " + provider);
        GPS = GPS_ON;
    }

    @Override
    public void onProviderDisabled(String provider) {
        VarApplication.log("onProviderDisabled " + provider);
        GPS = GPS_OFF;
    }

    @Override
    public void onGpsStatusChanged(int event) {
        VarApplication.log("onGpsStatusChanged " + event);
    }

    /**
     * The server names a track id it has taken, and the local copy is deleted from ds_track.
     */
    private Emitter.Listener onGpsTracker = new Emitter.Listener() {
        public void call(final Object... args) {
            VarApplication.debug_sio("SIO: driver_gps_tracker");

            long id = Long.parseLong(args[0].toString());
            VarApplication.ds_track.deleteTrack(id);
        }
    };

    /**
     * Like most handlers here it bumps cmd_count_rx and stamps cmd_last_rx with the time in
     * milliseconds. It only logs username and message; a payload without them is ignored.
     */
    private Emitter.Listener onNewMessage = new Emitter.Listener() {
        @Override
        public void call(final Object... args) {
            VarApplication.cmd_count_rx++;
            VarApplication.cmd_last_rx = new Date().getTime();
            JSONObject data = (JSONObject) args[0];
            String username;
            String message;
            try {
                username = data.getString("username");
                message = data.getString("message");
                VarApplication.log(username + " " + message);
            } catch (JSONException ignored) {
            }
        }
    };

    /**
     * Stores the new balance string and plays the balance sound. When cost_order_minus_balance_msg
     * is "1" and the balance is at or below cost_order_minus_balance_min, a top-up error is stored
     * and broadcast; e.g. balance 50 with minimum 100 triggers it, 150 does not. Any parse error
     * is printed and skips the rest, including sendBalanceChange.
     */
    private Emitter.Listener onBalance = new Emitter.Listener() {
        @Override
        public void call(final Object... args) {
            VarApplication.debug_sio("SIO: balance");
            VarApplication.cmd_count_rx++;
            VarApplication.cmd_last_rx = new Date().getTime();
            JSONObject obj = null;
            String client_id;
            String pay;
            try {
                VarApplication.log("onBalance: " + args[0]);
                obj = (JSONObject) args[0];
                client_id = obj.getString("client_id");
                pay = obj.getString("balance");
                VarApplication.log(client_id + " balance: " + pay);
                VarApplication.ds_main_settings.saveStr("balance", pay);
                VarApplication.PlaySound(R.raw.balance, false, "Play");

                if (VarApplication.ds_main_settings.getConf("cost_order_minus_balance_msg", "0").equals("1")) {
                    double current = Double.parseDouble(pay);
                    double need_val = Double.parseDouble(VarApplication.ds_main_settings.getConf("cost_order_minus_balance_min", "0.0"));
                    if (current <= need_val) {
                        VarApplication.ds_main_settings.saveStr("error_type", "1");
                        VarApplication.ds_main_settings.saveStr("error_title", "Внимание!");
                        VarApplication.ds_main_settings.saveStr("error_msg", "На Вашем счету " + pay + " " + VarApplication.ds_main_settings.getConf("currency", "") + "\n" + "Пожалуйста, пополните свой счет");
                        BaseActivity.sendMessageAction(VarApplication.context);
                    }
                }
                BaseActivity.sendBalanceChange(VarApplication.context);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Incoming chat messages go through addChatMassage with notify true, so they may sound and be
     * spoken.
     */
    private Emitter.Listener onChatMessage = new Emitter.Listener() {
        @Override
        public void call(final Object... args) {
            VarApplication.debug_sio("SIO: chat_send_message");
            VarApplication.cmd_count_rx++;
            VarApplication.cmd_last_rx = new Date().getTime();
            ObjectModel model = new ObjectModel();
            model.add_json_str(args[0].toString());
            addChatMassage(model, true);
        }
    };

    /**
     * Adds the client to chatClients only when the chat setting is non-zero.
     */
    private Emitter.Listener onChatAddClient = new Emitter.Listener() {
        @Override
        public void call(final Object... args) {
            VarApplication.debug_sio("SIO: chat_add_client_to_group");
            VarApplication.cmd_count_rx++;
            VarApplication.cmd_last_rx = new Date().getTime();
            if (VarApplication.ds_main_settings.getConf("chat", 0) == 0) return;
            ObjectModel model = new ObjectModel();
            model.add_json_str(args[0].toString());
            VarApplication.chatClients.add(model);
        }
    };

    /**
     * Records an incoming chat message and notifies by group type: it always counts and stores the
     * message, updates the group's unread state, plays a sound for text from others, plays audio
     * or speaks text depending on settings, and broadcasts sendUpdateChat. Messages from others in
     * public or drivers groups return early when chat or switch_chat is off, which also skips
     * playback, speech and the broadcast.
     */
    public static void addChatMassage(ObjectModel model, Boolean notify) {
        VarApplication.new_message_count++;
        VarApplication.chatMessages.add(model);

        if (model.get_data("fixed", 0) == 1) {
            VarApplication.addFixedMessage(model);
        }

        boolean is_me = false;
        // The stored client_id defaults to -1 and the message's to 0, so a field missing on both
        // sides never counts as the driver's own message.
        if (model.get_data("client_id", 0) == VarApplication.ds_main_settings.getConf("client_id", -1))
            is_me = true;
        // Looked up by group_id; an unknown group skips every sound branch but still reaches audio
        // playback, speech and the broadcast.
        ObjectModel group = VarApplication.getModelBy(VarApplication.chatGroups, "id", model.get_data("group_id", "0"), false);
        if (group != null) {
            group.set_data("last_message_time", Utils.getTimeStamp());
            group.set_data("read", 0);
            group.set_data("unread", group.get_data("unread", 0) + 1);
            VarApplication.setModelBy(VarApplication.chatGroups, "id", model.get_data("group_id", "0"), group);
            if (((group.get_data("type", "").equals("public")) || (group.get_data("type", "").equals("drivers"))) && !is_me) {
                if (VarApplication.ds_main_settings.getConf("chat", 0) == 0) return;
                if (!VarApplication.ds_main_settings.getConf("switch_chat", false)) return;
                // In these nested ifs the else belongs to the innermost if: with switch_sound on
                // the g_ sound plays, with it off the s_ sound plays; audio payloads and notify
                // false play nothing. The same shape repeats for private and base groups.
                if (!model.get_data("payload_type", "").equals("audio"))
                    if (notify)
                        if (VarApplication.ds_main_settings.getConf("switch_chat", true))
                            if (VarApplication.ds_main_settings.getConf("switch_sound_chat", true))
                                if (VarApplication.ds_main_settings.getConf("switch_sound", true))
                                    VarApplication.PlaySound(R.raw.g_5, false, "addChatMassage");
                                else
                                    VarApplication.PlaySound(R.raw.s_5, false, "addChatMassage");
            } else if (group.get_data("type", "").equals("private")) {
                if (!is_me) {
                    if (!model.get_data("payload_type", "").equals("audio"))
                        if (notify)
                            if (VarApplication.ds_main_settings.getConf("switch_sound_chat", true))
                                if (VarApplication.ds_main_settings.getConf("switch_sound", true))
                                    VarApplication.PlaySound(R.raw.g_6, false, "addChatMassage");
                                else
                                    VarApplication.PlaySound(R.raw.s_6, false, "addChatMassage");
                }
            } else if (group.get_data("type", "").equals("base")) {
                if (!is_me) {
                    // Messages in the base group are also forwarded through sendInfoChatDispetcher
                    // before the sound.
                    BaseActivity.sendInfoChatDispetcher(VarApplication.context, model.get_data("message", ""));
                    if (!model.get_data("payload_type", "").equals("audio"))
                        if (notify)
                            if (VarApplication.ds_main_settings.getConf("switch_sound_chat", true))
                                if (VarApplication.ds_main_settings.getConf("switch_sound", true))
                                    VarApplication.PlaySound(R.raw.g_6, false, "addChatMassage");
                                else
                                    VarApplication.PlaySound(R.raw.s_6, false, "addChatMassage");
                }
            }
        }
        // Audio payloads from others are played with the payload string as data source when
        // switch_play_chat_messages is on; prepare() is synchronous, so the calling thread waits
        // until the source is ready. Text payloads from others are spoken via VarApplication.Say
        // when switch_say_chat is on.
        if (model.get_data("payload_type", "").equals("audio")) {
            if (!is_me) {
                if (VarApplication.ds_main_settings.getConf("switch_play_chat_messages", false)) {
                    if (mediaPlayer != null) mediaPlayer.release();
                    mediaPlayer = new MediaPlayer();
                    mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                    try {
                        mediaPlayer.setDataSource(model.get_data("payload", ""));
                        mediaPlayer.prepare();
                        mediaPlayer.start();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        } else if (model.get_data("payload_type", "").equals("text")) {
            if (VarApplication.ds_main_settings.getConf("switch_say_chat", true)) {
                if (!is_me) {
                    VarApplication.Say(model.get_data("message", ""));
                }
            }
        }
        // Tells the UI to refresh the chat, passing the notify flag on.
        BaseActivity.sendUpdateChat(VarApplication.context, notify);
    }

    /**
     * Logs the room payload and reads its name into a local; nothing else leaves this handler.
     */
    private Emitter.Listener onChatRooms = new Emitter.Listener() {
        @Override
        public void call(final Object... args) {
            VarApplication.debug_sio("SIO: get_chat_rooms");
            VarApplication.cmd_count_rx++;
            VarApplication.cmd_last_rx = new Date().getTime();
            
            VarApplication.log(args[0].toString());
            JSONObject json = null;
            try {
                json = new JSONObject(args[0].toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            try {
                String room_name = json.getString("name");
            } catch (JSONException ignored) {
            }
        }
    };

    /**
     * Logs the send acknowledgement and reads result and stamp into locals only.
     */
    private Emitter.Listener onChatSendCB = new Emitter.Listener() {
        @Override
        public void call(final Object... args) {
            VarApplication.debug_sio("SIO: chat_send_cb");
            VarApplication.cmd_count_rx++;
            VarApplication.cmd_last_rx = new Date().getTime();
            
            VarApplication.log(args[0].toString());
            JSONObject json = null;
            try {
                json = new JSONObject(args[0].toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            Boolean result;
            String stamp;
            try {
                result = json.getBoolean("result");
                if (result) {
                    stamp = json.getString("stamp");
                }
            } catch (JSONException ignored) {
            }
        }
    };

    /**
     * Logs the room messages payload and reads the room name into a local only.
     */
    private Emitter.Listener onChatRoomMessages = new Emitter.Listener() {
        @Override
        public void call(final Object... args) {
            VarApplication.debug_sio("SIO: get_chat_room_messages");
            VarApplication.cmd_count_rx++;
            VarApplication.cmd_last_rx = new Date().getTime();
            
            VarApplication.log(args[0].toString());
            JSONObject json = null;
            try {
                json = new JSONObject(args[0].toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            String room_name;
            try {
                room_name = json.getString("name");
            } catch (JSONException ignored) {
            }
        }
    };

    /**
     * Runs every second from TaxWaitTimerTask but works only when more than sendgpstimenobase
     * seconds (default 15) have passed, e.g. after a report at 100 s the next comes at 116 s. It
     * refreshes the coordinates, detects entering or leaving a park, updates tariff and segment,
     * and sends driver_gps. Nothing happens before the first location.
     */
    private static synchronized void CalculateTaxWaitTime() {
        if (gpsLastLocation == null) return;
        long gpsTimeNow = System.currentTimeMillis() / 1000;
        if (gpsTimeNow - gpsTimeSendNoBase > VarApplication.ds_main_settings.getConf("sendgpstimenobase", 15)) {
            // Commas are replaced so coordinates are always sent with a dot even when the
            // formatter's locale uses a comma.
            gpsLastLocationLa = Utils.formatgpssend.format(gpsLastLocation.getLatitude()).replace(",", ".");
            gpsLastLocationLo = Utils.formatgpssend.format(gpsLastLocation.getLongitude()).replace(",", ".");
            gpsLastLocationAngel = gpsLastLocation.getBearing();
            gpsTimeSendNoBase = gpsTimeNow;
            // getMyPark and getMyZone are called first so the park comparison below sees their
            // result.
            VarApplication.getMyPark();
            VarApplication.getMyZone();
            if (VarApplication.current_park != null) {
                // A park counts as entered when there was none before or its id differs. newTrack
                // is called with the unchanged state, so it splits the segment only when its own
                // checks find a difference such as another tariff cost; the park ids are then
                // saved and the tariff recomputed.
                if ((VarApplication.last_park == null)||(VarApplication.last_park.getId() != VarApplication.current_park.getId())) {
                    VarApplication.log("location city");
                    newTrack(TAXO_STATE);
                    VarApplication.last_park = VarApplication.current_park;
                    VarApplication.toast_long("По городу: " + VarApplication.current_park.getName());
                    VarApplication.gps_log("По городу: " + VarApplication.current_park.getName());
                    VarApplication.gps_park_id = VarApplication.current_park.getPark_id();
                    VarApplication.ds_main_settings.saveStr("gps_park_id", String.valueOf(VarApplication.gps_park_id));

                    VarApplication.gps_city_id = VarApplication.current_park.getCity_id();
                    // Moving into another city reloads that city's parks; staying in the same city
                    // keeps current_parks.
                    if (VarApplication.last_city_id != VarApplication.gps_city_id) {
                        VarApplication.ds_main_settings.saveStr("gps_city_id", String.valueOf(VarApplication.gps_city_id));
                        VarApplication.last_city_id = VarApplication.gps_city_id;
                        VarApplication.current_parks = VarApplication.getCityParks(VarApplication.gps_city_id);
                    }

                    // A tariff on the active order takes precedence; setTariffCost then picks the
                    // tariff cost, whose ids are stamped on the current track.
                    if (VarApplication.lastOrder != null) {
                        if (VarApplication.lastOrder.get_data("tariff", 0) > 0) {
                            VarApplication.current_tariff = VarApplication.ds_tarif.getTarif(VarApplication.lastOrder.get_data("tariff", 0));
                        }
                    }
                    VarApplication.setTariffCost("onLocationChanged");
                    if (VarApplication.current_track != null) {
                        if (VarApplication.current_tariff_cost != null) {
                            VarApplication.current_track.setTarif_id(VarApplication.current_tariff_cost.getTariff_id());
                            VarApplication.current_track.setTarif_cost_id(VarApplication.current_tariff_cost.getId());
                        }
                    }
                }
            } else {
                // Leaving all parks is handled once, while gps_park_id is still positive: the park
                // ids drop to 0, out-of-town mode is announced and the segment re-evaluated.
                // park_clear_on_zagorod (default true) also forgets the city and its parks, so
                // re-entering the same city reloads them.
                if (VarApplication.gps_park_id > 0) {
                    VarApplication.gps_park_id = 0;
                    VarApplication.last_park = null;
                    VarApplication.ds_main_settings.saveStr("gps_park_id", String.valueOf(VarApplication.gps_park_id));
                    VarApplication.gps_log("Переключаем на межгород");
                    VarApplication.toast_long("Переключаем на межгород");
                    VarApplication.log("location out of city");
                    newTrack(TAXO_STATE);
                    VarApplication.gps_city_id = 0;
                    if (VarApplication.ds_main_settings.getConf("park_clear_on_zagorod",true)) {
                        VarApplication.last_city_id = 0;
                        if (VarApplication.current_parks != null) VarApplication.current_parks.clear();
                    }
                    if (VarApplication.lastOrder != null) {
                        if (VarApplication.lastOrder.get_data("tariff", 0) > 0) {
                            VarApplication.current_tariff = VarApplication.ds_tarif.getTarif(VarApplication.lastOrder.get_data("tariff", 0));
                        }
                    }
                    if (VarApplication.current_tariff != null) {
                        VarApplication.setTariffCost("onLocationChanged");
                    } else {
                        VarApplication.debug_tax("Тариф не установлен *");
                    }
                    if (VarApplication.current_track != null) {
                        if (VarApplication.current_tariff_cost != null) {
                            VarApplication.current_track.setTarif_id(VarApplication.current_tariff_cost.getTariff_id());
                            VarApplication.current_track.setTarif_cost_id(VarApplication.current_tariff_cost.getId());
                        }
                    }
                }
            }
            // The report carries the summary track's sum and distance while a trip is open,
            // otherwise the current segment's cost and distance; the tariff ids always come from
            // the current track.
            if (VarApplication.summary_track != null) {
                emit_gps(gpsLastLocationLa, gpsLastLocationLo, gpsAltitude, gpsSpeed, gpsSatellitesFix, gpsBearing, TAXO_STATE, VarApplication.current_track.getTarif_id(), VarApplication.current_track.getTarif_cost_id(), Utils.formatmoney.format(VarApplication.summary_track.getSumCost()), Utils.formatdist.format(VarApplication.summary_track.getDistance()), VarApplication.gps_park_id);
            } else {
                if (VarApplication.current_track != null) {
                    emit_gps(gpsLastLocationLa, gpsLastLocationLo, gpsAltitude, gpsSpeed, gpsSatellitesFix, gpsBearing, TAXO_STATE, VarApplication.current_track.getTarif_id(), VarApplication.current_track.getTarif_cost_id(), Utils.formatmoney.format(VarApplication.current_track.getCost()), Utils.formatdist.format(VarApplication.current_track.getDistance()), VarApplication.gps_park_id);
                } else {
                    VarApplication.log("*** current_track == null ***");
                }
                VarApplication.log("*** summary_track == null ***");
            }
        }
    }


    /**
     * Runs every second while the tax timer is active: adds the elapsed seconds to road time when
     * moving, or to waiting after a free grace period when standing, adds total time while the
     * summary is started, and saves the tracks periodically, then asks the widget to refresh.
     */
    private static synchronized void CalculateTaxTime() {
        long currentTime = System.currentTimeMillis() / 1000;
        if (gpsLastTime > 0) {
            gpsTime = currentTime - gpsLastTime;
        } else {
            gpsTime = 0;
        }
        gpsLastTime = currentTime;
        boolean is_add_wait = false;
        // Same arrive-status rule as in onNewLocation, so time during arrive counts as waiting
        // even while moving.
        if ((VarApplication.lastOrder != null) && (VarApplication.ds_main_settings.getConf("add_time_wait", 0) == 1) && (VarApplication.lastOrder.get_data("id", 0) == (VarApplication.current_track.getOrder_id()))) {
            if (VarApplication.lastOrder.get_data("status", "").equals("arrive")) {
                is_add_wait = true;
            }
        }
        // Moving resets the grace counter, so the free period before paid waiting starts over
        // after each stop.
        if ((gpsSpeed >= minSpeed) && !is_add_wait) {
            VarApplication.wait_timeout = 0;
            if ((VarApplication.summary_track != null) && (VarApplication.summary_track.getTrack_status() == TAXO_STARTED)) {
                VarApplication.current_track.setRoad_time(VarApplication.current_track.getRoad_time() + gpsTime);
                VarApplication.summary_track.setRoad_time(VarApplication.summary_track.getRoad_time() + gpsTime);
            }
        } else {
            if ((VarApplication.summary_track != null) && (VarApplication.summary_track.getTrack_status() == TAXO_STARTED)) {
                // wait_timeout counts standing seconds until it exceeds the tariff's wait_timeout.
                // With a limit of 60, ticks 1 to 61 only count up from 0 to 61, and from tick 62
                // each second adds wait time and wait cost. Without a tariff cost the counter
                // keeps rising and nothing is charged.
                if ((VarApplication.current_tariff_cost != null) && (VarApplication.wait_timeout > VarApplication.current_tariff_cost.getWait_timeout())) {
                    VarApplication.current_track.setWait_time(VarApplication.current_track.getWait_time() + gpsTime);
                    VarApplication.summary_track.setWait_time(VarApplication.summary_track.getWait_time() + gpsTime);
                    addCostWait(gpsTime);
                } else {
                    VarApplication.log("wait timeout");
                    VarApplication.wait_timeout = VarApplication.wait_timeout + (int) gpsTime;
                }
            }
        }
        // Total time grows whether moving or standing, but only while the summary track is
        // started, so paused time is not added.
        if ((VarApplication.summary_track != null) && (VarApplication.summary_track.getTrack_status() == TAXO_STARTED)) {
            VarApplication.current_track.setAll_time(VarApplication.current_track.getAll_time() + gpsTime);
            VarApplication.summary_track.setAll_time(VarApplication.summary_track.getAll_time() + gpsTime);
        }
        // периодическое сохранение данных с защитой от потери ...
        gpsProtectTime = gpsProtectTime + gpsTime;
        // gpsProtectTimeout is 15, so with 1-second ticks the save runs when the counter reaches
        // 16: last coordinates, the current segment with code 2, and the summary with code 3 when
        // the meter is not in free ride, the summary is not marked 1 and it already has a stored
        // id.
        if (gpsProtectTime > gpsProtectTimeout) {
            gpsProtectTime = 0;
            if (gpsLastLocation != null) {
                VarApplication.ds_main_settings.saveStr("last_la", gpsLastLocation.getLatitude());
                VarApplication.ds_main_settings.saveStr("last_lo", gpsLastLocation.getLongitude());
            }
            SaveCurrentTrackToDatabase(2);
            if (VarApplication.summary_track != null) {
                if (VarApplication.current_track.getTrack_status() != TAXO_FREERIDE) {
                    if (VarApplication.summary_track.getSended() != 1) {
                        if (VarApplication.summary_track.getId() > 0) {
                            SaveSummaryTrackToDatabase(3);
                        }
                    }
                }
            }
        }
        // Broadcast every tick so the widget follows the running totals.
        sendTaxometerUpdate(VarApplication.context);
    }

    /**
     * Hides every state and park button; the move handle takes the menu overlay's visibility so it
     * appears only with the menu.
     */
    public void hideButtons() {

        btn_online.setVisibility(View.GONE);
        btn_park_list.setVisibility(View.GONE);
        btn_park_ready.setVisibility(View.GONE);
        btn_park_coffe.setVisibility(View.GONE);
        btn_park_uncoffe.setVisibility(View.GONE);
        btn_park_home.setVisibility(View.GONE);
        btn_park_busy.setVisibility(View.GONE);

        btn_taxo_start.setVisibility(View.GONE);
        btn_taxo_stop.setVisibility(View.GONE);
        btn_taxo_pause.setVisibility(View.GONE);
        btn_taxo_reset.setVisibility(View.GONE);

        btn_taxo_move.setVisibility(menuView.getVisibility());
    }

    /**
     * Free ride shows Start when an order exists, or without an order only when open_taxometer is
     * "1"; started shows Pause; paused shows Start to resume. Stop appears in those two states
     * only without an active order. Accept, arrive and taxoff show no meter buttons here.
     */
    public void showButtons() {
        switch (TAXO_STATE) {
            case TAXO_FREERIDE:
                if (VarApplication.lastOrder == null) {
                    if (VarApplication.ds_main_settings.getConf("open_taxometer", "0").equals("1")) {
                        btn_taxo_start.setVisibility(View.VISIBLE);
                    }
                } else {
                    btn_taxo_start.setVisibility(View.VISIBLE);
                }
                break;
            case TAXO_STARTED:
                if (VarApplication.lastOrder == null) {
                    btn_taxo_stop.setVisibility(View.VISIBLE);
                }
                btn_taxo_pause.setVisibility(View.VISIBLE);
                break;
            case TAXO_PAUSED:
                if (VarApplication.lastOrder == null) {
                    btn_taxo_stop.setVisibility(View.VISIBLE);
                }
                btn_taxo_start.setVisibility(View.VISIBLE);
                break;
        }
        // A negative inQueueID shows no park buttons. 0 shows Home, the park list when
        // show_parkings is 1, and Ready while gps_park_id is set. 1 gives the same set but only
        // without an active order. Above 1 shows online and list per settings, then Uncoffe and
        // Busy when inStatus is 2, else Busy and Coffe if park_queue_coffe is 1.
        if (VarApplication.inQueueID >= 0) {
            if (VarApplication.inQueueID == 0) {
                if (VarApplication.gps_park_id == 0) {
                    if (VarApplication.ds_main_settings.getConf("show_parkings", 0) == 1) {
                        btn_park_list.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (VarApplication.ds_main_settings.getConf("show_parkings", 0) == 1) {
                        btn_park_list.setVisibility(View.VISIBLE);
                    }
                    btn_park_ready.setVisibility(View.VISIBLE);
                }
                btn_park_home.setVisibility(View.VISIBLE);
            } else if (VarApplication.inQueueID == 1) {
                if (VarApplication.lastOrder == null) {
                    btn_park_home.setVisibility(View.VISIBLE);
                    if (VarApplication.gps_park_id == 0) {
                        if (VarApplication.ds_main_settings.getConf("show_parkings", 0) == 1) {
                            btn_park_list.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (VarApplication.ds_main_settings.getConf("show_parkings", 0) == 1) {
                            btn_park_list.setVisibility(View.VISIBLE);
                        }
                        btn_park_ready.setVisibility(View.VISIBLE);
                    }
                }
            } else if (VarApplication.inQueueID > 1) {
                if (VarApplication.ds_main_settings.getConf("show_online", 0) == 1) {
                    if (btn_online != null)
                        btn_online.setVisibility(View.VISIBLE);
                }
                if (VarApplication.ds_main_settings.getConf("show_parkings", 0) == 1) {
                    btn_park_list.setVisibility(View.VISIBLE);
                }
                if (VarApplication.inStatus == 2) {
                    btn_park_uncoffe.setVisibility(View.VISIBLE);
                    btn_park_busy.setVisibility(View.VISIBLE);
                } else {
                    if (VarApplication.ds_main_settings.getConf("park_queue_coffe", 0) == 1) {
                        btn_park_coffe.setVisibility(View.VISIBLE);
                    }
                    btn_park_busy.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * Builds the three overlay windows (odometer, menu, check), binds their views and click
     * handlers, sets the initial meter buttons from TAXO_STATE, restores saved positions and adds
     * the windows, then attaches the tap and drag handler and applies visibility.
     */
    private void init_Views() {
        manager = (WindowManager) getSystemService(WINDOW_SERVICE);
        Display disp = manager.getDefaultDisplay();
        int statusBarHeight = 0;
        // The status bar height comes from the platform dimen resource when present, otherwise 0,
        // and is subtracted so ScreenUtils.height covers the usable area.
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) statusBarHeight = getResources().getDimensionPixelSize(resourceId);
        ScreenUtils.width = disp.getWidth();
        ScreenUtils.height = disp.getHeight() - statusBarHeight;

        odometerView = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.widget, null);
        menuView = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.widget_menu, null);
        checkView = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.widget_check, null);
        view_check = checkView.findViewById(R.id.check);

        // Of the tariff and payment labels only the cash label starts visible.
        text_thecity = odometerView.findViewById(R.id.text_thecity);
        text_thecity.setVisibility(View.GONE);
        text_zagorod = odometerView.findViewById(R.id.text_zagorod);
        text_zagorod.setVisibility(View.GONE);
        text_gorod = odometerView.findViewById(R.id.text_gorod);
        text_gorod.setVisibility(View.GONE);
        text_prepay = odometerView.findViewById(R.id.text_prepay);
        text_prepay.setVisibility(View.GONE);
        text_paid = odometerView.findViewById(R.id.text_paid);
        text_paid.setVisibility(View.GONE);
        text_cash = odometerView.findViewById(R.id.text_cash);
        text_cash.setVisibility(View.VISIBLE);
        text_bn = odometerView.findViewById(R.id.text_bn);
        text_bn.setVisibility(View.GONE);
        text_currency = odometerView.findViewById(R.id.text_currency);
        text_currency.setText(VarApplication.ds_main_settings.getConf("currency", ""));

        widget_flipmeter_spinner_1000k = odometerView.findViewById(R.id.widget_flipmeter_spinner_1000k);
        widget_flipmeter_spinner_100k = odometerView.findViewById(R.id.widget_flipmeter_spinner_100k);
        widget_flipmeter_spinner_10k = odometerView.findViewById(R.id.widget_flipmeter_spinner_10k);
        widget_flipmeter_spinner_1k = odometerView.findViewById(R.id.widget_flipmeter_spinner_1k);
        widget_flipmeter_spinner_100 = odometerView.findViewById(R.id.widget_flipmeter_spinner_100);
        widget_flipmeter_spinner_10 = odometerView.findViewById(R.id.widget_flipmeter_spinner_10);
        widget_flipmeter_spinner_1 = odometerView.findViewById(R.id.widget_flipmeter_spinner_1);

        view_kmh = odometerView.findViewById(R.id.view_kmh);
        view_distance = odometerView.findViewById(R.id.view_distance);
        view_time_wait = odometerView.findViewById(R.id.view_time_wait);
        view_time_road = odometerView.findViewById(R.id.view_time_road);
        view_time_all = odometerView.findViewById(R.id.view_time_all);

        odometer = odometerView.findViewById(R.id.odometer);
        kmh = odometerView.findViewById(R.id.kmh);
        road = odometerView.findViewById(R.id.road);
        wait = odometerView.findViewById(R.id.wait);
        distance = odometerView.findViewById(R.id.distance);
        time_all = odometerView.findViewById(R.id.time_all);
        // The Orator font from assets is applied to every menu button.
        Typeface font = Typeface.createFromAsset(getAssets(), "fonts/OratorStd.otf");
        btn_back = menuView.findViewById(R.id.btn_back);
        btn_back.setTypeface(font);
        btn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                back(); // вызываем событие при нажатии кнопки
            }
        });
        btn_close_check = checkView.findViewById(R.id.btn_close_check);
        btn_close_check.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkView.setVisibility(View.GONE);
            }
        });
        btn_chat = menuView.findViewById(R.id.btn_chat);
        btn_chat.setTypeface(font);
        btn_chat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityMain.holderChat.show(); // вызываем событие при нажатии кнопки
            }
        });
        btn_online = menuView.findViewById(R.id.btn_online);
        btn_online.setTypeface(font);
        btn_online.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(VarApplication.context, ActivityMain.class); // открываем активити
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent); // вызываем событие при нажатии кнопки
            }
        });
        btn_park_list = menuView.findViewById(R.id.btn_park_list);
        btn_park_list.setTypeface(font);
        btn_park_list.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (VarApplication.ds_main_settings.getConf("show_parkings", 0) == 1) {
                    Intent intent = new Intent(VarApplication.context, ActivityMain.class); // открываем активити
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent); // вызываем событие при нажатии кнопки
                }
            }
        });
        btn_park_ready = menuView.findViewById(R.id.btn_park_ready);
        btn_park_ready.setTypeface(font);
        // Ready sends the park id from gps_park_id and hides the button at once; it can reappear
        // when a later park or car status update redraws the buttons.
        btn_park_ready.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                btn_park_ready.setVisibility(View.GONE); // вызываем событие при нажатии кнопки
                emit_park_ready(VarApplication.gps_park_id); // на какой парк переключиться
            }
        });
        btn_park_coffe = menuView.findViewById(R.id.btn_park_coffe);
        btn_park_coffe.setTypeface(font);
        // Coffe and Uncoffe send driver_park_coffe and driver_park_uncoffe; showButtons offers
        // Uncoffe when inStatus is 2 and Coffe otherwise.
        btn_park_coffe.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                btn_park_coffe.setVisibility(View.GONE); // вызываем событие при нажатии кнопки
                emit_park_coffe(); // стать неактивным
            }
        });
        btn_park_uncoffe = menuView.findViewById(R.id.btn_park_uncoffe);
        btn_park_uncoffe.setTypeface(font);
        btn_park_uncoffe.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                btn_park_uncoffe.setVisibility(View.GONE); // вызываем событие при нажатии кнопки
                emit_park_uncoffe(); // стать активным
            }
        });
        btn_park_home = menuView.findViewById(R.id.btn_park_home);
        btn_park_home.setTypeface(font);
        btn_park_home.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                btn_park_home.setVisibility(View.GONE); // вызываем событие при нажатии кнопки
                emit_park_home(); // уйти на базу
            }
        });
        btn_park_busy = menuView.findViewById(R.id.btn_park_busy);
        btn_park_busy.setTypeface(font);
        // Busy sends order id 0, drops any selected order, clears the online order list and tells
        // the UI the list changed.
        btn_park_busy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                btn_park_busy.setVisibility(View.GONE); // вызываем событие при нажатии кнопки
                NotificationService.emit_park_busy(0); // занять
                if (VarApplication.selectedOrder != null) {
                    VarApplication.selectedOrder = null;
                }
                VarApplication.orders_online.clear();
                BaseActivity.sendUpdateOnlineOrders(VarApplication.context, "0");
            }
        });
        // The meter buttons are found inside the odometer view, while the move handle belongs to
        // the menu overlay.
        btn_taxo_start = odometer.findViewById(R.id.btn_taxo_start);
        btn_taxo_start.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TAXO_Start(); // вызываем событие при нажатии кнопки
            }
        });
        btn_taxo_pause = odometer.findViewById(R.id.btn_taxo_pause);
        btn_taxo_pause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TAXO_Pause(); // вызываем событие при нажатии кнопки
            }
        });
        btn_taxo_stop = odometer.findViewById(R.id.btn_taxo_stop);
        btn_taxo_stop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TAXO_Stop(); // вызываем событие при нажатии кнопки
            }
        });
        btn_taxo_move = menuView.findViewById(R.id.btn_taxo_move);
        btn_taxo_move.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TAXO_Move(); // вызываем событие при нажатии кнопки
            }
        });
        btn_taxo_reset = odometer.findViewById(R.id.btn_taxo_reset);
        btn_taxo_reset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TAXO_Reset(); // вызываем событие при нажатии кнопки
            }
        });
        // Initial meter buttons: started shows Stop and Pause, paused shows Stop and Start, any
        // other state shows Start and Reset.
        btn_taxo_start.setVisibility(View.GONE);
        btn_taxo_stop.setVisibility(View.GONE);
        btn_taxo_pause.setVisibility(View.GONE);
        btn_taxo_reset.setVisibility(View.GONE);
        switch (TAXO_STATE) {
            case TAXO_STARTED:
                btn_taxo_stop.setVisibility(View.VISIBLE);
                btn_taxo_pause.setVisibility(View.VISIBLE);
                btn_taxo_start.setVisibility(View.GONE);
                btn_taxo_reset.setVisibility(View.GONE);
                break;
            case TAXO_PAUSED:
                btn_taxo_stop.setVisibility(View.VISIBLE);
                btn_taxo_pause.setVisibility(View.GONE);
                btn_taxo_start.setVisibility(View.VISIBLE);
                btn_taxo_reset.setVisibility(View.GONE);
                break;
            default:
                btn_taxo_start.setVisibility(View.VISIBLE);
                btn_taxo_stop.setVisibility(View.GONE);
                btn_taxo_pause.setVisibility(View.GONE);
                btn_taxo_reset.setVisibility(View.VISIBLE);
                break;
        }

        // All three overlays use TYPE_APPLICATION_OVERLAY from Android O and TYPE_SYSTEM_ALERT
        // before, with FLAG_NOT_FOCUSABLE so key input keeps going to the app underneath.
        params = new WindowManager.LayoutParams(WRAP_CONTENT, WRAP_CONTENT,
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_SYSTEM_ALERT,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.TRANSLUCENT
        );
        params_menu = new WindowManager.LayoutParams(WRAP_CONTENT, WRAP_CONTENT,
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_SYSTEM_ALERT,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.TRANSLUCENT
        );
        params_check = new WindowManager.LayoutParams(WRAP_CONTENT, WRAP_CONTENT,
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_SYSTEM_ALERT,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.TRANSLUCENT
        );
        // Odometer and menu are placed from the top-left corner at the saved widget_* offsets; the
        // check is centred and its offsets shift it from the centre.
        params.gravity = Gravity.TOP | Gravity.LEFT;
        params.x = VarApplication.ds_main_settings.getConf("widget_x", 0);
        params.y = VarApplication.ds_main_settings.getConf("widget_y", 0);
        params_menu.gravity = Gravity.TOP | Gravity.LEFT;
        params_menu.x = VarApplication.ds_main_settings.getConf("widget_menu_x", 0);
        params_menu.y = VarApplication.ds_main_settings.getConf("widget_menu_y", 0);
        params_check.gravity = Gravity.CENTER;
        params_check.x = VarApplication.ds_main_settings.getConf("widget_check_x", 0);
        params_check.y = VarApplication.ds_main_settings.getConf("widget_check_y", 0);
        // If the overlays cannot be added the failure is printed and the service continues without
        // them.
        try {
            manager.addView(odometerView, params);
            manager.addView(menuView, params_menu);
            manager.addView(checkView, params_check);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // When not in move mode, a press toggles the menu and the move handle with it and returns
        // false. In move mode the press falls through to return true, so the following move events
        // arrive and drag the widget. Every release stores the current position.
        odometer.setOnTouchListener((v, event) -> {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                        if (!isMoving) {
                            menuView.setVisibility(menuView.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
                            btn_taxo_move.setVisibility(menuView.getVisibility());
                            return false;
                        }
                break;
                case MotionEvent.ACTION_MOVE:
                    if (!isMoving) return false;
                    int x = (int) event.getRawX();
                    int y = (int) event.getRawY();
                    // Places the widget so the finger sits 50 px right of its horizontal centre
                    // and at its bottom edge; e.g. finger at x 500 with width 200 gives x 350.
                    params.x = x - odometer.getWidth() / 2 - 50;
                    params.y = y - odometer.getHeight();
                    manager.updateViewLayout(odometerView, params);
                break;
                case MotionEvent.ACTION_UP:
                    VarApplication.ds_main_settings.saveStr("widget_x", String.valueOf(params.x));
                    VarApplication.ds_main_settings.saveStr("widget_y", String.valueOf(params.y));
                break;
            }
            return true;
        });
        showWidgetIfNeed();
    }

    /**
     * Sums the current segment's charges minus cashless and promotion amounts, clamps at 0 and
     * rounds to a whole unit; e.g. start 100 + road 250.4 + wait 30 - promotion 20 = 360.4,
     * returned as 360. No current track gives 0.
     */
    public static double getTaxCost() {
        if (VarApplication.current_track == null) return 0;
        double summa = VarApplication.current_track.getStart_cost() + VarApplication.current_track.getAdd_cost() + VarApplication.current_track.getRoad_cost() + VarApplication.current_track.getWait_cost() + VarApplication.current_track.getZones_cost() + VarApplication.current_track.getAdd_btn_cost() + VarApplication.current_track.getBack_cost() - VarApplication.current_track.getAction_cost() - VarApplication.current_track.getBn_cost();
        if (summa < 0) summa = 0;
        return Math.round(summa);
    }

    /**
     * Posts a track JSON to /api/cars/tracker on a new thread, but only while the socket is
     * connected, which serves as the online check. On HTTP 200 with error 0 the track id from the
     * response is deleted from ds_track; on any failure the local track is kept.
     */
    public static void postSIO(final JSONObject data) {
        if ((mSocket == null) || !mSocket.connected()) return;
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    URL url = new URL("https://" + VarApplication.ds_main_settings.getConf("host", "127.0.0.1") + ":" + VarApplication.ds_main_settings.getConf("udp_port", "3000") + "/api/cars/tracker");
                    HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
                    urlConnection.setRequestMethod("POST");
                    urlConnection.setRequestProperty("Content-Type", "application/json;charset=UTF-8");
                    urlConnection.setRequestProperty("Accept", "application/json");
                    urlConnection.setDoOutput(true);
                    urlConnection.setDoInput(true);
                    VarApplication.log(data.toString());
                    DataOutputStream dos = new DataOutputStream(urlConnection.getOutputStream());
                    dos.writeBytes(data.toString());
                    dos.flush();
                    dos.close();
                    int HttpResult = urlConnection.getResponseCode();
                    if (HttpResult == HttpURLConnection.HTTP_OK) {
                        BufferedReader br = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
                        StringBuffer response = new StringBuffer();
                        String responseLine;
                        while ((responseLine = br.readLine()) != null) {
                            response.append(responseLine);
                        }
                        br.close();
                        JSONObject jObj = new JSONObject(response.toString());
                        VarApplication.log("GET REMOTE CODE: " + jObj.getInt("error"));
                        if (jObj.getInt("error") == 0) {
                            JSONObject jResponse = jObj.getJSONObject("response");
                            long track_id = jResponse.getLong("track_id");
                            VarApplication.ds_track.deleteTrack(track_id);
                        }
                    }
                    urlConnection.disconnect();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Clears showHistory on the caller's thread, then fetches the driver's orders for the period
     * on a new thread, marks each with history "true", stores the period text and broadcasts
     * sendHistoryChange. Nothing happens while the socket is disconnected.
     */
    public static void getHistory(final int client_id,final String period) {
        if ((mSocket == null) || !mSocket.connected()) return;
        VarApplication.showHistory.clear();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    URL url = new URL("https://" + VarApplication.ds_main_settings.getConf("host", "127.0.0.1") + ":" + VarApplication.ds_main_settings.getConf("udp_port", "3000") + "/api/orders/driver_history/"+client_id+"/"+period);
                    HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
                    urlConnection.setRequestMethod("GET");
                    urlConnection.setRequestProperty("Content-Type", "application/json;charset=UTF-8");
                    urlConnection.setRequestProperty("Accept", "application/json");
                    urlConnection.setDoOutput(false);
                    urlConnection.setDoInput(true);

                    VarApplication.log(url.toString());
                    int HttpResult = urlConnection.getResponseCode();
                    if (HttpResult == HttpURLConnection.HTTP_OK) {
                        BufferedReader br = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
                        StringBuffer response = new StringBuffer();
                        String responseLine;
                        while ((responseLine = br.readLine()) != null) {
                            response.append(responseLine);
                        }
                        br.close();
                        JSONObject jObj = new JSONObject(response.toString());
                        VarApplication.log("GET REMOTE CODE: " + jObj.getInt("error"));
                        if (jObj.getInt("error") == 0) {
                            JSONObject jResponse = jObj.getJSONObject("response");
                            VarApplication.log(jResponse.toString());
                            VarApplication.showHistoryText = jResponse.getString("period");
                            JSONArray jOrders = jResponse.getJSONArray("orders");
                            for (int i = 0; i < jOrders.length(); i++) {
                                JSONObject jtempObj = jOrders.getJSONObject(i);
                                ObjectModel order = new ObjectModel();
                                order.add_json(jtempObj);
                                order.set_data("history", "true");
                                VarApplication.showHistory.add(order);
                            }
                            BaseActivity.sendHistoryChange(VarApplication.context);
                        }
                    }
                    urlConnection.disconnect();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Same pattern for statistics: clears the list, fetches per-client statistics, fills
     * ObjectHistoryStatistics entries and broadcasts; a non-200 code is only logged.
     */
    public static void getHistoryStatistics(final int client_id) {
        VarApplication.log("getHistoryStatistics client_id=" + client_id);
        if ((mSocket == null) || !mSocket.connected()) return;
        VarApplication.showHistoryStatistics.clear();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    URL url = new URL("https://" + VarApplication.ds_main_settings.getConf("host", "127.0.0.1") + ":" + VarApplication.ds_main_settings.getConf("udp_port", "3000") + "/api/orders/driver_history_statistics/" + client_id);
                    VarApplication.log("getHistoryStatistics url=" + url.toString());
                    HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
                    urlConnection.setRequestMethod("GET");
                    urlConnection.setRequestProperty("Content-Type", "application/json;charset=UTF-8");
                    urlConnection.setRequestProperty("Accept", "application/json");
                    urlConnection.setDoOutput(false);
                    urlConnection.setDoInput(true);

                    int HttpResult = urlConnection.getResponseCode();
                    if (HttpResult == HttpURLConnection.HTTP_OK) {
                        VarApplication.log("getHistoryStatistics getResponseCode=200");
                        BufferedReader br = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));

                        StringBuffer response = new StringBuffer();
                        String responseLine;
                        while ((responseLine = br.readLine()) != null) {
                            response.append(responseLine);
                        }
                        br.close();
                        JSONObject jObj = new JSONObject(response.toString());
                        VarApplication.log("GET REMOTE CODE: " + jObj.getInt("error"));
                        if (jObj.getInt("error") == 0) {
                            JSONArray jArray = jObj.getJSONArray("response");
                            for (int i = 0; i < jArray.length(); i++) {
                                JSONObject jObjTemp = jArray.getJSONObject(i);
                                ObjectHistoryStatistics historyStatistics = new ObjectHistoryStatistics();
                                historyStatistics.add_data(jObjTemp);
                                VarApplication.showHistoryStatistics.add(historyStatistics);
                            }
                            BaseActivity.sendHistoryStatisticsChange(VarApplication.context);
                        }
                    } else {
                        VarApplication.log("getHistoryStatistics getResponseCode=" + urlConnection.getResponseCode());
                    }
                    urlConnection.disconnect();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Adds an extra-button charge to both tracks, but only while the meter and the summary are
     * started.
     */
    public static void addBtnCost(double cost) {
        if (TAXO_STATE != TAXO_STARTED) return;
        if (VarApplication.summary_track == null) return;
        if (VarApplication.summary_track.getTrack_status() != TAXO_STARTED) return;
        VarApplication.current_track.setAdd_btn_cost(VarApplication.current_track.getAdd_btn_cost() + cost);
        VarApplication.summary_track.setAdd_btn_cost(VarApplication.summary_track.getAdd_btn_cost() + cost);
    }

    /**
     * Sets, not adds, the return charge as v percent of each track's tax sum, e.g. 50 percent of
     * 400 gives 200. Storing taxo_back stops addCostWait and addCostRoad from charging until
     * TAXO_Start clears it on a new trip.
     */
    public static void addBackPercent(int v) {
        if (TAXO_STATE != NotificationService.TAXO_STARTED) return;
        if (VarApplication.summary_track == null) return;
        if (VarApplication.summary_track.getTrack_status() != NotificationService.TAXO_STARTED) return;
        VarApplication.current_track.setBack_cost(VarApplication.current_track.getSumTax() / 100.0 * v);
        VarApplication.summary_track.setBack_cost(VarApplication.summary_track.getSumTax() / 100.0 * v);
        VarApplication.ds_main_settings.saveStr("taxo_back", true);
    }

    /**
     * Charges count seconds at the tariff's per-minute wait price, e.g. 6 per minute for 1 second
     * adds 0.1. Nothing is charged until the summary wait time, already increased by the caller,
     * exceeds the free wait time, so with 120 free seconds the 121st second is the first paid one.
     */
    private static void addCostWait(long count) {
        if (TAXO_STATE != TAXO_STARTED) return;
        if (VarApplication.current_tariff_cost == null) return;
        if (VarApplication.ds_main_settings.getConf("taxo_back", false)) return;
        if (VarApplication.summary_track == null) return;
        if (VarApplication.summary_track.getTarif_cost() == null) return;
        if (VarApplication.summary_track.getTrack_status() != TAXO_STARTED) return;
        double cost_wait = VarApplication.current_tariff_cost.getWait_time_cost();
        double free_wait_time = VarApplication.summary_track.getTarif_cost().getFree_wait_time();
        if (VarApplication.summary_track.getWait_time() - free_wait_time <= 0) return;
        double wcost = count * (cost_wait / 60);
        VarApplication.current_track.setWait_cost(VarApplication.current_track.getWait_cost() + wcost);
        VarApplication.current_track.setCost_tax(VarApplication.current_track.getCost_tax() + wcost);

        VarApplication.summary_track.setWait_cost(VarApplication.summary_track.getWait_cost() + wcost);
        VarApplication.summary_track.setCost_tax(VarApplication.summary_track.getCost_tax() + wcost);
    }

    /**
     * Charges distance kilometres at the tariff's per-km price, e.g. 0.05 km at 20 adds 1.0. The
     * summary distance already includes this step, so the step that crosses the free kilometres is
     * charged in full: with 2 free km a step from 1.98 to 2.03 km is charged for 0.05 km.
     */
    private void addCostRoad(float distance) {
        if (TAXO_STATE != TAXO_STARTED) return;
        if (VarApplication.current_tariff_cost == null) return;
        if (VarApplication.ds_main_settings.getConf("taxo_back", false)) return;
        if (VarApplication.summary_track == null) return;
        if (VarApplication.summary_track.getTarif_cost() == null) return;
        if (VarApplication.summary_track.getTrack_status() != TAXO_STARTED) return;
        double free_km = VarApplication.summary_track.getDistance() - VarApplication.summary_track.getTarif_cost().getFree_km();
        if (free_km <= 0) return;
        double cost_km = VarApplication.current_tariff_cost.getKm_cost();
        double rcost = distance * cost_km;
        VarApplication.current_track.setRoad_cost(VarApplication.current_track.getRoad_cost() + rcost);
        VarApplication.current_track.setCost_tax(VarApplication.current_track.getCost_tax() + rcost);

        VarApplication.summary_track.setRoad_cost(VarApplication.summary_track.getRoad_cost() + rcost);
        VarApplication.summary_track.setCost_tax(VarApplication.summary_track.getCost_tax() + rcost);
    }

    /**
     * Zeroes the order link, every cost component, distances and times so a new segment starts
     * from nothing before set_track_cost fills order values.
     */
    private static void reset_track_cost(ObjectGPSTrack track) {
        track.setOrder_id(0);
        track.setOrder_status(0);
        track.setCost_tax(0);
        track.setCost(0);
        track.setZones_cost(0);
        track.setWait_cost(0);
        track.setRoad_cost(0);
        track.setStart_cost(0);
        track.setAdd_cost(0);
        track.setBack_cost(0);
        track.setAdd_btn_cost(0);
        track.setBn_cost(0);
        track.setAction_cost(0);
        track.setDistance(0);
        track.setDistance_gorod(0);
        track.setDistance_zagorod(0);
        track.setAll_time(0);
        track.setWait_time(0);
        track.setRoad_time(0);
    }

    /**
     * With an order, copies its id and status; a started meter on an order whose thecity is 0
     * (default 1) takes the fixed cost and distances from the order, otherwise a started meter
     * takes only options, cashless and promotion amounts, then cost_tax comes from getTaxCost.
     * getTaxCost reads VarApplication.current_track, the same object when called from newTrack.
     */
    private static void set_track_cost(ObjectGPSTrack track) {
        if (VarApplication.lastOrder != null) {
            track.setOrder_id(VarApplication.lastOrder.get_data("id", 0));
            track.setOrder_status(VarApplication.lastOrder.get_data("status_id", 0));
            if ((track.getTrack_status() == TAXO_STARTED) && (VarApplication.lastOrder.get_data("thecity", 1) == 0)) {
                track.setCost(VarApplication.lastOrder.get_data("cost", 0.0));
                track.setAdd_cost(VarApplication.lastOrder.get_data("podacha", 0.0));
                track.setBn_cost(VarApplication.lastOrder.get_data("cost_bn", 0.0));
                track.setAction_cost(VarApplication.lastOrder.get_data("cost_action", 0.0));
                track.setDistance(VarApplication.lastOrder.get_data("distance", 0.0));
                track.setDistance_gorod(VarApplication.lastOrder.get_data("distance_gorod", 0.0));
                track.setDistance_zagorod(VarApplication.lastOrder.get_data("distance_zagorod", 0.0));
            } else {
                if (track.getTrack_status() == TAXO_STARTED) {
                    track.setAdd_cost(VarApplication.lastOrder.get_data("podacha", 0.0));
                    track.setBn_cost(VarApplication.lastOrder.get_data("cost_bn", 0.0));
                    track.setAction_cost(VarApplication.lastOrder.get_data("cost_action", 0.0));
                }
                track.setCost_tax(NotificationService.getTaxCost());
            }
        } else {
            track.setCost_tax(NotificationService.getTaxCost());
        }
    }

    /**
     * Closes the current segment and opens a new one in taxo_state, creating the summary track
     * when the meter starts and closing it when the meter returns to free ride. Being static
     * synchronized on the class, it cannot interleave with timer ticks or location handling.
     */
    public static synchronized void newTrack(int taxo_state) {
        int old_taxo_state = TAXO_STATE;
        VarApplication.gps_log("*** newTrack :: old_taxo_state = " + old_taxo_state + " taxo_state = " + taxo_state);
        VarApplication.log("newTrack :: old_taxo_state = " + old_taxo_state + " taxo_state = " + taxo_state);
        // No change is needed when the state is the same and the track already uses the current
        // tariff cost.
        if ((old_taxo_state == taxo_state) && (VarApplication.current_track != null) && (VarApplication.current_tariff_cost != null) && (VarApplication.current_track.getTarif_cost_id() == VarApplication.current_tariff_cost.getId())) {
            VarApplication.gps_log("newTrack :: already " + StateName(taxo_state) + " and tarif not change - NOTHING TO DO");
            VarApplication.log("newTrack :: already " + StateName(taxo_state) + " and tarif not change - NOTHING TO DO");
            VarApplication.debug_tax("Новый трек: "+StateName(taxo_state));
            return;
        }
        if (VarApplication.current_track != null) {
            VarApplication.gps_log("--- current_track id: " + VarApplication.current_track.getId() + " system_track_id: " + VarApplication.current_track.getSystem_track_id());
            VarApplication.log("--- current_track id: " + VarApplication.current_track.getId() + " system_track_id: " + VarApplication.current_track.getSystem_track_id());
        } else {
            VarApplication.gps_log("--- current_track is NULL");
            VarApplication.log("--- current_track is NULL");
        }
        if (VarApplication.summary_track != null) {
            VarApplication.gps_log("--- summary_track id: " + VarApplication.summary_track.getId() + " system_track_id: " + VarApplication.summary_track.getSystem_track_id());
            VarApplication.log("--- summary_track id: " + VarApplication.summary_track.getId() + " system_track_id: " + VarApplication.summary_track.getSystem_track_id());
        } else {
            VarApplication.gps_log("--- summary_track is NULL");
            VarApplication.log("--- summary_track is NULL");
        }
        VarApplication.gps_log("newTrack :: taxo_state = " + StateName(taxo_state));
        VarApplication.log("newTrack :: taxo_state = " + StateName(taxo_state));
        String last_system_track_id = "0";
        if (VarApplication.current_track != null) {
            // Staying in free ride never splits a segment, even after a tariff change.
            if ((VarApplication.current_track.getTrack_status() == TAXO_FREERIDE) && (taxo_state == TAXO_FREERIDE)) {
                VarApplication.gps_log("newTrack :: FREE RIDE - NOTHING TO DO");
                VarApplication.log("newTrack :: FREE RIDE - NOTHING TO DO");
                return;
            }

            // The new segment inherits system_track_id, chaining the segments of one trip; the
            // closing segment gets its geometry encoded from its tracker points.
            last_system_track_id = VarApplication.current_track.getSystem_track_id();
            String geometry = PolylineEncoder.encode(VarApplication.ds_tracker.getPoints(VarApplication.current_track.getId()), 1);
            VarApplication.current_track.setGeometry(geometry);
            VarApplication.last_geometry = geometry;
            VarApplication.gps_log("newTrack :: Длина геометрии Bytes: "+geometry.length());
            VarApplication.log("newTrack :: Длина геометрии Bytes: "+geometry.length());
            TAXO_STATE = taxo_state;
            int prev_track_status = VarApplication.current_track.getTrack_status();
            // When an order state begins after free ride or taxoff, the closing segment is linked
            // to the active order.
            if (((prev_track_status == TAXO_FREERIDE) || (prev_track_status == TAXO_TAXOFF)) && ((taxo_state == TAXO_STARTED) || (taxo_state == TAXO_PAUSED) || (taxo_state == TAXO_ACCEPT) || (taxo_state == TAXO_ARRIVE))) {
                if (VarApplication.lastOrder != null) {
                    VarApplication.current_track.setOrder_id(VarApplication.lastOrder.get_data("id", 0));
                }
            }
            VarApplication.current_track.setMax_speed(VarApplication.ds_tracker.getMaxSpeed(VarApplication.current_track.getId()));
            VarApplication.current_track.setSpeed_avg(VarApplication.ds_tracker.getSpeedAvg(VarApplication.current_track.getId()));
            VarApplication.current_track.setEnd_time(System.currentTimeMillis() / 1000);
            // Closed segments are saved with code 0. Their tracker points are deleted unless the
            // old state was started, since the summary geometry is later built from all points of
            // the system track.
            if (SaveCurrentTrackToDatabase(0)) {
                if (old_taxo_state != TAXO_STARTED)
                    VarApplication.ds_tracker.deleteTracker(VarApplication.current_track.getId());
            }
            VarApplication.gps_log("newTrack :: Завершен отрезок пути: " + VarApplication.current_track.getDistance() + " м / " + VarApplication.current_track.getCost());
            VarApplication.log("newTrack :: Завершен отрезок пути: " + VarApplication.current_track.getDistance() + " м / " + VarApplication.current_track.getCost());
            VarApplication.debug_tax("Завершен отрезок пути: " + Math.round(VarApplication.current_track.getDistance()) + " м / " + VarApplication.current_track.getCost());
        }
        VarApplication.gps_log("newTrack :: Создаем новый отрезок: " + StateName(taxo_state));
        VarApplication.log("newTrack :: Создаем новый отрезок: " + StateName(taxo_state));
        VarApplication.debug_tax("Новый трек: " + StateName(taxo_state));
        // The new segment starts with code 2 and the inherited system track id; the checks below
        // give it a fresh id when free ride or accept is entered from another state, or when the
        // meter starts without an order.
        VarApplication.current_track = new ObjectGPSTrack();
        VarApplication.current_track.setCar_id(VarApplication.ds_main_settings.getConf("car_id", 0));
        VarApplication.current_track.setDriver_id(VarApplication.ds_main_settings.getConf("driver_id", 0));
        VarApplication.current_track.setTrack_status(taxo_state);
        VarApplication.current_track.setSended(2);
        VarApplication.current_track.setStart_time(System.currentTimeMillis() / 1000);
        VarApplication.current_track.setSystem_track_id(last_system_track_id);
        reset_track_cost(VarApplication.current_track);
        if (VarApplication.current_tariff_cost != null) {
            VarApplication.current_track.setTarif_cost(VarApplication.current_tariff_cost);
            VarApplication.current_track.setTarif_id(VarApplication.current_tariff_cost.getTariff_id());
            VarApplication.current_track.setTarif_cost_id(VarApplication.current_tariff_cost.getId());
        }
        if ((taxo_state == TAXO_FREERIDE)&&(taxo_state != old_taxo_state))
            VarApplication.current_track.setSystem_track_id(VarApplication.get_system_track_id());
        if ((taxo_state == TAXO_ACCEPT)) {
            if (taxo_state != old_taxo_state)
                VarApplication.current_track.setSystem_track_id(VarApplication.get_system_track_id());
            set_track_cost(VarApplication.current_track);
        }
        if ((taxo_state == TAXO_ARRIVE)) {
            set_track_cost(VarApplication.current_track);
        }
        if ((taxo_state == TAXO_STARTED)) {
            set_track_cost(VarApplication.current_track);
            if (VarApplication.lastOrder == null)
                if (taxo_state != old_taxo_state)
                    VarApplication.current_track.setSystem_track_id(VarApplication.get_system_track_id());
        }
        // createTrack stores the segment and its result replaces current_track, which is then
        // saved once more with code 2.
        VarApplication.current_track = VarApplication.ds_track.createTrack(VarApplication.current_track);
        SaveCurrentTrackToDatabase(2);

        if (old_taxo_state != taxo_state) {
            // Entering started closes any previous summary with code 0 and makes the new segment
            // the summary with code 3. The boarding cost applies unless an order has thecity other
            // than 1, zones are reset and recomputed, and the summary is stored through
            // createTrack.
            if ((taxo_state == TAXO_STARTED)) {
                if (VarApplication.summary_track != null) {
                    SaveSummaryTrackToDatabase(0);
                    VarApplication.log("+++ CLOSE PREV summary_track. taxo_state = " + StateName(VarApplication.summary_track.getTrack_status()));
                    VarApplication.summary_track = null;
                }
                VarApplication.summary_track = VarApplication.current_track;
                VarApplication.summary_track.setSended(3);
                if (VarApplication.current_tariff_cost != null) {
                    VarApplication.log("newTrack :: current_tariff_cost id = " + VarApplication.current_tariff_cost.getId() + " getPosadka_cost = " + VarApplication.current_tariff_cost.getPosadka_cost());
                    if (VarApplication.lastOrder != null) {
                        if (VarApplication.lastOrder.get_data("thecity", 1) == 1) {
                            VarApplication.summary_track.setStart_cost(VarApplication.current_tariff_cost.getPosadka_cost());
                        }
                    } else {
                        VarApplication.summary_track.setStart_cost(VarApplication.current_tariff_cost.getPosadka_cost());
                    }
                }
                VarApplication.order_zones.clear();
                VarApplication.getMyZone();
                VarApplication.summary_track = VarApplication.ds_track.createTrack(VarApplication.summary_track);
                VarApplication.debug_tax("--->>>");
                VarApplication.debug_tax("Посадка: " + Utils.formatshortmoney.format(VarApplication.summary_track.getStart_cost()));
                VarApplication.debug_tax("Зоны: " + Utils.formatshortmoney.format(VarApplication.summary_track.getZones_cost()));
                VarApplication.debug_tax("Безнал: " + Utils.formatshortmoney.format(VarApplication.summary_track.getBn_cost()));
                VarApplication.debug_tax("Акции: " + Utils.formatshortmoney.format(VarApplication.summary_track.getAction_cost()));
                VarApplication.debug_tax("Опции: " + Utils.formatshortmoney.format(VarApplication.summary_track.getAdd_cost()));
                VarApplication.debug_tax("Сумма: " + Utils.formatshortmoney.format(VarApplication.summary_track.getSumCost()));
                VarApplication.gps_log("newTrack :: CREATE NEW summary_track. taxo_state = " + StateName(VarApplication.summary_track.getTrack_status()));
                VarApplication.log("newTrack :: CREATE NEW summary_track. taxo_state = " + StateName(VarApplication.summary_track.getTrack_status()));
            }
            // Returning to free ride marks the summary as taxoff, computes speed and geometry over
            // the whole system track, saves it with code 3 (deleting its tracker points on
            // success), then saves it with code 0 and drops it.
            if (taxo_state == TAXO_FREERIDE) {
                if (VarApplication.summary_track != null) {
                    VarApplication.summary_track.setTrack_status(TAXO_TAXOFF);
                    VarApplication.summary_track.setMax_speed(VarApplication.ds_tracker.getTrackMaxSpeed(VarApplication.summary_track.getSystem_track_id()));
                    VarApplication.summary_track.setSpeed_avg(VarApplication.ds_tracker.getTrackSpeedAvg(VarApplication.summary_track.getSystem_track_id()));
                    VarApplication.summary_track.setEnd_time(System.currentTimeMillis() / 1000);
                    String geometry = PolylineEncoder.encode(VarApplication.ds_tracker.getTrackPoints(VarApplication.summary_track.getSystem_track_id()), 1);
                    VarApplication.summary_track.setGeometry(geometry);
                    VarApplication.last_geometry = geometry;
                    if (SaveSummaryTrackToDatabase(3)) {
                        VarApplication.ds_tracker.deleteTrack(VarApplication.summary_track.getSystem_track_id());
                    }
                    VarApplication.debug_tax("<<<---");
                    VarApplication.debug_tax("Посадка: " + Utils.formatshortmoney.format(VarApplication.summary_track.getStart_cost()));
                    VarApplication.debug_tax("Зоны: " + Utils.formatshortmoney.format(VarApplication.summary_track.getZones_cost()));
                    VarApplication.debug_tax("Безнал: " + Utils.formatshortmoney.format(VarApplication.summary_track.getBn_cost()));
                    VarApplication.debug_tax("Акции: " + Utils.formatshortmoney.format(VarApplication.summary_track.getAction_cost()));
                    VarApplication.debug_tax("Опции: " + Utils.formatshortmoney.format(VarApplication.summary_track.getAdd_cost()));
                    VarApplication.debug_tax("В пути: " + Utils.formatshortmoney.format(VarApplication.summary_track.getRoad_cost()));
                    VarApplication.debug_tax("Ожидание: " + Utils.formatshortmoney.format(VarApplication.summary_track.getWait_cost()));
                    VarApplication.debug_tax("Сумма: " + Utils.formatshortmoney.format(VarApplication.summary_track.getSumCost()));
                    SaveSummaryTrackToDatabase(0);
                    VarApplication.gps_log("+++ CLOSE summary_track. taxo_state = " + StateName(VarApplication.summary_track.getTrack_status()));
                    VarApplication.log("+++ CLOSE summary_track. taxo_state = " + StateName(VarApplication.summary_track.getTrack_status()));
                    VarApplication.summary_track = null;
                }
            }
        }
        VarApplication.gps_log("newTrack() COMPLITE current_tarck. id= " + VarApplication.current_track.getId() + " taxo_state = " + StateName(taxo_state));
        VarApplication.log("newTrack() COMPLITE current_tarck. id= " + VarApplication.current_track.getId() + " taxo_state = " + StateName(taxo_state));
        if (VarApplication.current_track != null) {
            VarApplication.gps_log("---current_track id: " + VarApplication.current_track.getId() + " system_track_id: " + VarApplication.current_track.getSystem_track_id());
            VarApplication.log("---current_track id: " + VarApplication.current_track.getId() + " system_track_id: " + VarApplication.current_track.getSystem_track_id());
        } else {
            VarApplication.gps_log("---current_track is NULL");
            VarApplication.log("---current_track is NULL");
        }
        if (VarApplication.summary_track != null) {
            VarApplication.gps_log("---summary_track id: " + VarApplication.summary_track.getId() + " system_track_id: " + VarApplication.summary_track.getSystem_track_id());
            VarApplication.log("---summary_track id: " + VarApplication.summary_track.getId() + " system_track_id: " + VarApplication.summary_track.getSystem_track_id());
        } else {
            VarApplication.gps_log("---summary_track is NULL");
            VarApplication.log("---summary_track is NULL");
        }
        VarApplication.log("----------------");
        // The last known location becomes the first point of the new segment.
        if (gpsLastLocation != null) {
            VarApplication.ds_tracker.createPoint(VarApplication.current_track.getId(), VarApplication.current_track.getSystem_track_id(), gpsLastLocation);
        }
    }

    /**
     * Sends a finished track through postSIO, filling car and driver ids from settings when they
     * are 0. Values are sent as strings, money and distance through the app formatters, and
     * ds_track.inc_counter is called for the track before each send.
     */
    public static void SendTrack(ObjectGPSTrack track) {
        if (track == null) return;
        if (track.getCar_id() == 0) {
            track.setCar_id(VarApplication.ds_main_settings.getConf("car_id", 0));
        }
        if (track.getDriver_id() == 0) {
            track.setDriver_id(VarApplication.ds_main_settings.getConf("driver_id", 0));
        }
        JSONObject json = new JSONObject();
        try {
            json.put("track_id", String.valueOf(track.getId()));
            json.put("system_track_id", String.valueOf(track.getSystem_track_id()));
            json.put("track_status", getTrackStatusEnum(track.getTrack_status()));
            json.put("order_id", String.valueOf(track.getOrder_id()));
            json.put("car_id", String.valueOf(track.getCar_id()));
            json.put("driver_id", String.valueOf(track.getDriver_id()));
            json.put("order_status", String.valueOf(track.getOrder_status()));
            json.put("starttime", String.valueOf(track.getStart_time()));
            json.put("endtime", String.valueOf(track.getEnd_time()));
            json.put("speed_avg", String.valueOf(track.getSpeed_avg()));
            json.put("max_speed", String.valueOf(track.getMax_speed()));
            json.put("road_time", String.valueOf(track.getRoad_time()));
            json.put("wait_time", String.valueOf(track.getWait_time()));
            json.put("all_time", String.valueOf(track.getAll_time()));
            json.put("cost", String.valueOf(track.getSumCost()));
            json.put("start_cost", Utils.formatmoney.format(track.getStart_cost()));
            json.put("add_cost", Utils.formatmoney.format(track.getAdd_cost()));
            json.put("wait_cost", Utils.formatmoney.format(track.getWait_cost()));
            json.put("road_cost", Utils.formatmoney.format(track.getRoad_cost()));
            json.put("distance", Utils.formatdist.format(track.getDistance()));
            json.put("tarif_id", String.valueOf(track.getTarif_id()));
            json.put("tarif_cost_id", String.valueOf(track.getTarif_cost_id()));
            json.put("geometry", track.getGeometry());
            VarApplication.ds_track.inc_counter(String.valueOf(track.getId()));
            postSIO(json);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * On every connect the driver joins with key, app version, operator and device name, then
     * replays orders stored in last_order: an event whose tx flag is 1 and rx flag 0 is sent
     * again, and an order completed on both sides is deleted. With nothing stored and no active
     * order, a saved last_order_id triggers an order sync.
     */
    private Emitter.Listener onConnect = new Emitter.Listener() {
        public void call(final Object... args) {
            VarApplication.debug_sio("SIO: connect");
            VarApplication.sock_connect_count++;
            VarApplication.cmd_count_rx++;
            VarApplication.cmd_last_rx = new Date().getTime();
            VarApplication.cmd_count_tx++;
            VarApplication.ds_main_settings.saveStr("error_type", "0");
            mSocket.emit("driver_join", VarApplication.ds_main_settings.getConf("client_key", ""), VarApplication.MainVer, VarApplication.MainOperator, VarApplication.MainMANUFACTURER + " " + VarApplication.MainMODEL);
            List<ObjectModel> list = VarApplication.ds_objects.getAllObjects("last_order");
            if (list.size() > 0) {
                for (int k = 0; k < list.size(); k++) {
                    ObjectModel obj = list.get(k);
                    if ((obj.get_data("tx_arrive", 0) == 1) && (obj.get_data("rx_arrive", 0) == 0)) {
                        VarApplication.log("ORDER: " + obj.get_data("id", 0) + " SEND BUFFER ARRIVE");
                        emit_order_arrive(obj.get_data("id", 0));
                    }
                    if ((obj.get_data("tx_ride", 0) == 1) && (obj.get_data("rx_ride", 0) == 0)) {
                        VarApplication.log("ORDER: " + obj.get_data("id", 0) + " SEND BUFFER RIDE");
                        emit_order_ride(obj.get_data("id", 0));
                    }
                    if ((obj.get_data("tx_complite", 0) == 1) && (obj.get_data("rx_complite", 0) == 0)) {
                        VarApplication.log("ORDER: " + obj.get_data("id", 0) + " SEND BUFFER COMLITE");
                        // Completion prefers the check cost and distance, falling back to the
                        // order's cost and distance.
                        emit_order_complete(obj.get_data("id", 0), obj.get_data("check_cost", obj.get_data("cost", "0")), obj.get_data("check_distance", obj.get_data("distance", "0")));
                    }
                    if ((obj.get_data("tx_complite", 0) == 1) && (obj.get_data("rx_complite", 0) == 1)) {
                        VarApplication.ds_objects.deleteObject("last_order", obj);
                    }
                }
            } else {
                if ((VarApplication.lastOrder == null) && (VarApplication.ds_main_settings.getConf("last_order_id", 0) > 0)) {
                    emit_order_sync(VarApplication.ds_main_settings.getConf("last_order_id", 0));
                }
            }
        }
    };

    /**
     * Counts the event and tells the UI; reconnecting is left to the socket's reconnection
     * setting.
     */
    private Emitter.Listener onDisconnect = new Emitter.Listener() {
        public void call(final Object... args) {
            VarApplication.debug_sio("SIO: disconnect");
            VarApplication.cmd_count_rx++;
            VarApplication.cmd_last_rx = new Date().getTime();
            BaseActivity.sendDisconnectAction(VarApplication.context);
        }
    };

    /**
     * The server reports a duplicate session, and a join is retried 5 seconds later through
     * startReconnect.
     */
    private Emitter.Listener onAlreadyConnected = new Emitter.Listener() {
        public void call(final Object... args) {
            VarApplication.debug_sio("SIO: already_connected");
            startReconnect();
        }
    };

    private Emitter.Listener onJoined = new Emitter.Listener() {
        public void call(final Object... args) {
            VarApplication.debug_sio("SIO: driver_joined");
            VarApplication.cmd_count_rx++;
            VarApplication.cmd_last_rx = new Date().getTime();
            VarApplication.log("onJoined");
            BaseActivity.sendConnectAction(VarApplication.context);
        }
    };

    /**
     * Orders are sorted into lists only when the payload parses into the model.
     */
    private Emitter.Listener onJorder = new Emitter.Listener() {
        public void call(final Object... args) {
            VarApplication.debug_sio("SIO: driver_jorder_online OR driver_jorder");
            VarApplication.cmd_count_rx++;
            VarApplication.cmd_last_rx = new Date().getTime();
            VarApplication.log("onJorder");
            ObjectModel obj = new ObjectModel();
            try {
                if (obj.add_json_str(args[0].toString()))
                    VarApplication.sortOrder(obj);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    private Emitter.Listener onOrderCancel = new Emitter.Listener() {
        public void call(final Object... args) {
            VarApplication.debug_sio("SIO: driver_order_cancel");
            VarApplication.cmd_count_rx++;
            VarApplication.cmd_last_rx = new Date().getTime();
            try {
                VarApplication.log("SIO :: onOrderCancel: " + args[0].toString());
                JSONObject json = new JSONObject(args[0].toString());
                int order_id = json.getInt("id");
                // A missing or null status_id is treated as 10.
                int status_id = json.isNull("status_id") ? 10 : json.getInt("status_id");
                VarApplication.deleteOrder(order_id, status_id);

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Forwards the tariff name and cost from jtarif and tariff to the UI.
     */
    private Emitter.Listener onMytarif = new Emitter.Listener() {
        public void call(final Object... args) {
            VarApplication.debug_sio("SIO: driver_mytarif");
            VarApplication.cmd_count_rx++;
            VarApplication.cmd_last_rx = new Date().getTime();
            try {
                VarApplication.log("SIO :: onMytarif: " + args[0].toString());
                JSONObject json = new JSONObject(args[0].toString());
                String tarif_name = json.getString("jtarif");
                String tarif_cost = json.getString("tariff");
                BaseActivity.sendMytarif(VarApplication.context, tarif_name, tarif_cost);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Reacts only to robo-call updates for the active order. Statuses 8, 9 and 10 are progress,
     * 11, 12 and 17 set error type 1, and any other status stores empty texts. Status and label
     * are stored on the order and a message is broadcast.
     */
    private Emitter.Listener onCallRobo = new Emitter.Listener() {
        public void call(final Object... args) {
            VarApplication.debug_sio("SIO: driver_call_robo");
            VarApplication.cmd_count_rx++;
            VarApplication.cmd_last_rx = new Date().getTime();
            VarApplication.log("SIO :: onCallRobo" + args[0].toString());
            try {
                JSONObject json = new JSONObject(args[0].toString());
                int order_id = json.getInt("order_id");
                if (VarApplication.lastOrder == null) return;
                if (order_id != VarApplication.lastOrder.get_data("id", 0)) return;
                int robo_status = json.getInt("status");
                VarApplication.log("ROBO status: " + robo_status);
                String name = "";
                String msg = "";
                String errt = "0";
                switch (robo_status) {
                    case 8: // звоним клиенту
                        name = "НАБОР";
                        msg = "Звоним клиенту...";
                        break;
                    case 9: // клиент ответил
                        name = "РАЗГОВОР";
                        msg = "Клиент ответил...";
                        break;
                    case 10: // клиент проинформирован
                        name = "ПРИГЛАСИЛИ";
                        msg = "Клиент проинформирован";
                        // With autotax 1 and main_autotax 2, an informed client starts the meter:
                        // a meter already started or paused only brings the activity forward;
                        // otherwise the order's tariff becomes current, TAXO_Start runs and the
                        // activity opens.
                        if (VarApplication.ds_main_settings.getConf("autotax", 0) == 1) {
                            if (VarApplication.ds_main_settings.getConf("main_autotax", 0) == 2) {
                                // таксометр уже запущен или на паузе
                                if ((TAXO_STATE == TAXO_STARTED) || (TAXO_STATE == TAXO_PAUSED)) {
                                    // если активити не запущенно запускаем
                                    if (!ActivityMain.isVisible) {
                                        Context context = VarApplication.context;
                                        Intent intent = new Intent(context, ActivityMain.class);
                                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        context.startActivity(intent);
                                    }
                                } else {
                                    // определяем сразу текущий тариф заказа
                                    ObjectTarif tarif = VarApplication.ds_tarif.getTarif(VarApplication.lastOrder.get_data("tariff", 0));
                                    if (tarif != null) {
                                        VarApplication.current_tariff = tarif;
                                        VarApplication.ds_main_settings.saveStr("current_tariff", "" + VarApplication.current_tariff.getId());
                                        VarApplication.setTariffCost("setOnClickListener");
                                    }
                                    // нажимаем кнопку старт
                                    TAXO_Start();
                                    // стартуем активити
                                    if (!ActivityMain.isVisible) {
                                        Context context = VarApplication.context;
                                        Intent intent = new Intent(context, ActivityMain.class);
                                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        context.startActivity(intent);
                                    }
                                }
                            }
                        }
                        break;
                    case 11: // клиент не ответил
                        name = "НЕ ОТВЕТИЛИ";
                        msg = "Клиент не ответил";
                        errt = "1";
                        break;
                    case 12: // Занято
                        name = "ЗАНЯТО";
                        msg = "Занято";
                        errt = "1";
                        break;
                    case 17: // Сбросил
                        name = "СБРОСИЛИ";
                        msg = "Клиент cбросил";
                        errt = "1";
                        break;
                }
                VarApplication.lastOrder.set_data("robo_status", robo_status);
                VarApplication.lastOrder.set_data("robo_event", name);
                VarApplication.ds_main_settings.saveStr("error_title", "Автодозвон");
                VarApplication.ds_main_settings.saveStr("error_msg", msg);
                VarApplication.ds_main_settings.saveStr("error_type", errt);
                BaseActivity.sendMessageAction(VarApplication.context);
                BaseActivity.sendOrderStatusAction(VarApplication.context);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * The payload is a plain order id; deletion uses status 0.
     */
    private Emitter.Listener onOrderDelete = new Emitter.Listener() {
        public void call(final Object... args) {
            VarApplication.debug_sio("SIO: driver_order_delete");
            VarApplication.cmd_count_rx++;
            VarApplication.cmd_last_rx = new Date().getTime();
            String order_id = args[0].toString();
            VarApplication.log("SIO :: onOrderDelete   order_id=" + order_id);
            VarApplication.deleteOrder(Integer.parseInt(order_id), 0);
        }
    };

    /**
     * An already active order sends the newly selected one to the queue; with none active the
     * selected order becomes active. Either way the active order is marked accept with status id
     * 4.
     */
    private Emitter.Listener onOrderAccept = new Emitter.Listener() {
        public void call(final Object... args) {
            VarApplication.debug_sio("SIO: driver_order_accept");
            VarApplication.cmd_count_rx++;
            VarApplication.cmd_last_rx = new Date().getTime();
            VarApplication.log("SIO :: onOrderAccept");
            if ((VarApplication.lastOrder != null) && (VarApplication.selectedOrder != null)) {
                VarApplication.addOrderQueue(VarApplication.selectedOrder);
                VarApplication.selectedOrder = null;
            }
            if ((VarApplication.lastOrder == null) && (VarApplication.selectedOrder != null)) {
                VarApplication.lastOrder = VarApplication.selectedOrder;
                VarApplication.selectedOrder = null;
            }
            if (VarApplication.lastOrder != null) {
                VarApplication.lastOrder.set_data("status", "accept");
                VarApplication.lastOrder.set_data("status_id", "4");
            }
            if (VarApplication.context != null) {
                BaseActivity.sendOrderStatusAction(VarApplication.context);
            }
        }
    };

    /**
     * Arrive, ride and complete set status ids 5, 11 and 7 on the active order; with add_time_wait
     * 1, the arrive status also makes the meter count movement as waiting.
     */
    private Emitter.Listener onOrderArrive = new Emitter.Listener() {
        public void call(final Object... args) {
            VarApplication.debug_sio("SIO: driver_order_arrive");
            VarApplication.cmd_count_rx++;
            VarApplication.cmd_last_rx = new Date().getTime();
            VarApplication.log("SIO :: onOrderArrive");
            if (VarApplication.lastOrder != null) {
                VarApplication.lastOrder.set_data("status", "arrive");
                VarApplication.lastOrder.set_data("status_id", "5");
            }
            BaseActivity.sendOrderStatusAction(VarApplication.context);
        }
    };

    private Emitter.Listener onOrderRide = new Emitter.Listener() {
        public void call(final Object... args) {
            VarApplication.debug_sio("SIO: driver_order_ride");
            VarApplication.cmd_count_rx++;
            VarApplication.cmd_last_rx = new Date().getTime();
            VarApplication.log("SIO :: onOrderRide");
            if (VarApplication.lastOrder != null) {
                VarApplication.lastOrder.set_data("status", "ride");
                VarApplication.lastOrder.set_data("status_id", "11");
            }
            BaseActivity.sendOrderStatusAction(VarApplication.context);
        }
    };

    private Emitter.Listener onOrderComplete = new Emitter.Listener() {
        public void call(final Object... args) {
            VarApplication.debug_sio("SIO: driver_order_complete");
            VarApplication.cmd_count_rx++;
            VarApplication.cmd_last_rx = new Date().getTime();
            VarApplication.log("SIO :: onOrderComplite");
            if (VarApplication.lastOrder != null) {
                VarApplication.lastOrder.set_data("status", "complite");
                VarApplication.lastOrder.set_data("status_id", "7");
            }
            BaseActivity.sendOrderStatusAction(VarApplication.context);
        }
    };

    /**
     * A refused login stores a blocking error and reports disconnection to the UI.
     */
    private Emitter.Listener onDisallowLogin = new Emitter.Listener() {
        public void call(final Object... args) {
            VarApplication.debug_sio("SIO: disallowlogin");
            VarApplication.cmd_count_rx++;
            VarApplication.cmd_last_rx = new Date().getTime();
            VarApplication.ds_main_settings.saveStr("error_title", "Внимание");
            VarApplication.ds_main_settings.saveStr("error_msg", "Доступ запрещен!");
            VarApplication.ds_main_settings.saveStr("error_type", "1");
            BaseActivity.sendMessageAction(VarApplication.context);
            BaseActivity.sendDisconnectAction(VarApplication.context);
        }
    };

    /**
     * Parses the base64-compressed park snapshot: each key is a park id and each array lists cars
     * in queue order. Queue fields are reset first, so if the driver's car is absent inQueueID,
     * inQueue and inQueueT stay 0; own car second under key "5" gives 5 and 2. Any failure resets
     * inQueueID to 0, and buttons and park views are refreshed in every case.
     */
    private Emitter.Listener onJparks = new Emitter.Listener() {
        public void call(final Object... args) {
            VarApplication.debug_sio("SIO: jparks");
            VarApplication.cmd_count_rx++;
            VarApplication.cmd_last_rx = new Date().getTime();
            VarApplication.array_cars.clear();
            int count_cars = 0;
            try {
                String json_pack = CompressString.decompressBase64(args[0].toString());
                JSONObject json = new JSONObject(json_pack);
                VarApplication.inQueueID = 0;
                VarApplication.inQueue = 0;
                VarApplication.inQueueT = 0;
                for (int i = 0; i < json.length(); i++) {
                    String inQueueIDCheck = json.names().get(i).toString();
                    JSONArray jcars = json.getJSONArray(inQueueIDCheck);
                    String total_on_park = String.valueOf(jcars.length());
                    String park_list = "";
                    if (VarApplication.ds_main_settings.getConf("mob_whoonqueue", "0").equals("1")) {
                        park_list = jcars.toString();
                    }
                    int inPos = 0;
                    for (int k = 0; k < jcars.length(); k++) {
                        count_cars++;
                        inPos++;
                        JSONObject jcar = jcars.getJSONObject(k);
                        if (jcar != null)
                            try {
                                if (!jcar.isNull("i")) {
                                    int id = jcar.getInt("i");
                                    if (id == VarApplication.ds_main_settings.getConf("car_id", 0)) {
                                        VarApplication.inQueueID = Integer.parseInt(inQueueIDCheck);
                                        VarApplication.inQueue = inPos;
                                        VarApplication.inQueueT = Integer.parseInt(jcar.getString("t"));
                                        VarApplication.inStatus = Integer.parseInt(jcar.getString("s"));

                                        // First or second place with status 1 plays its sound when
                                        // park_on is 1; when last_position already equals that
                                        // place, it repeats only if switch_sound_repeat is on
                                        // (default true).
                                        if ((inPos == 1) && (VarApplication.inStatus == 1) && (VarApplication.ds_main_settings.getConf("park_on", 0) == 1)) {
                                            if (VarApplication.last_position != 1) {
                                                VarApplication.Play("switch_sound_first");
                                            } else {
                                                if (VarApplication.ds_main_settings.getConf("switch_sound_repeat", true))
                                                    VarApplication.Play("switch_sound_first");
                                            }
                                        }
                                        if ((inPos == 2) && (VarApplication.inStatus == 1) && (VarApplication.ds_main_settings.getConf("park_on", 0) == 1)) {
                                            if (VarApplication.last_position != 2) {
                                                VarApplication.Play("switch_sound_second");
                                            } else {
                                                if (VarApplication.ds_main_settings.getConf("switch_sound_repeat", true))
                                                    VarApplication.Play("switch_sound_second");
                                            }
                                        }
                                        VarApplication.last_position = inPos;
                                        // своя машина: в режиме NAVI на карту не выводим, иначе подставляем текущие координаты
                                        if (VarApplication.NAVI == VarApplication.NAVI_ON) continue;
                                        if (gpsLastLocation != null) {
                                            jcar.put("la", gpsLastLocation.getLatitude());
                                            jcar.put("lo", gpsLastLocation.getLongitude());
                                            jcar.put("ang", Math.round(gpsLastLocation.getBearing()));
                                        }
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        // Cars are collected for the map only while the main activity is visible
                        // and no order is active, and only with a positive latitude.
                        if ((ActivityMain.isVisible) && (VarApplication.lastOrder == null)) {
                            try {
                                if (jcar.has("la")) {
                                    if (jcar.getDouble("la") > 0) {
                                        ObjectModel car = new ObjectModel();
                                        car.set_data("id", jcar.getString("i"));
                                        car.set_data("ch", jcar.getString("c"));
                                        car.set_data("poz", jcar.getString("p"));
                                        car.set_data("la", jcar.getString("la"));
                                        car.set_data("lo", jcar.getString("lo"));
                                        car.set_data("ang", jcar.getString("ang"));
                                        // PUT CAR ON ARRAY_CARS
                                        VarApplication.array_cars.add(car);
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    // Counters are updated only for parks with ids above 1.
                    if (Integer.parseInt(inQueueIDCheck) > 1) {
                        VarApplication.updateParkCounter(inQueueIDCheck, total_on_park, park_list, "0");
                    }
                }
                // With show_online_users "1" the online count is the number of cars across all
                // parks.
                if (VarApplication.ds_main_settings.getConf("show_online_users", "0").equals("1")) {
                    VarApplication.whoonline_count = String.valueOf(count_cars);
                }
            } catch (Exception e) {
                VarApplication.log("onJparks Exception inQueueID = 0");
                VarApplication.inQueueID = 0;
                e.printStackTrace();
            }
            NotificationService.sendTaxometerUpdateBut(VarApplication.context);
            BaseActivity.sendParkAction(VarApplication.context);
        }
    };

    /**
     * Only counts the event.
     */
    private Emitter.Listener onDriverParkStock = new Emitter.Listener() {
        public void call(final Object... args) {
            VarApplication.debug_sio("SIO: driver_park_stock");
            VarApplication.cmd_count_rx++;
            VarApplication.cmd_last_rx = new Date().getTime();
        }
    };

    private Emitter.Listener onUpdateNow = new Emitter.Listener() {
        public void call(final Object... args) {
            VarApplication.debug_sio("SIO: update_now");
            VarApplication.cmd_count_rx++;
            VarApplication.cmd_last_rx = new Date().getTime();
            new DownloadNewVersion().execute();
        }
    };

    private Emitter.Listener onNeedUploadDebug = new Emitter.Listener() {
        public void call(final Object... args) {
            VarApplication.debug_sio("SIO: need_upload_debug");
            ActivityMain.getInstance().uploadFile();
            VarApplication.cmd_count_rx++;
            VarApplication.cmd_last_rx = new Date().getTime();
        }
    };

    /**
     * Sets need_update and, when the activity is visible, redraws its buttons on the UI thread.
     */
    private Emitter.Listener onNeedUpdate = new Emitter.Listener() {
        public void call(final Object... args) {
            VarApplication.debug_sio("SIO: need_update");
            VarApplication.ds_main_settings.saveStr("need_update", 1);
            if (ActivityMain.isVisible) {
                ActivityMain.getInstance().runOnUiThread(() -> ActivityMain.holderButtons.show(false));
            }
            VarApplication.cmd_count_rx++;
            VarApplication.cmd_last_rx = new Date().getTime();
        }
    };

    /**
     * Applies the server's park and status, then signals penalties and home or busy transitions. A
     * penalty (negative park with status 4) plays a sound and shows its name and cause. Home (park
     * 0, status 3) and busy (park 0, status 5) sound once per transition: inHome and inBusy block
     * repeats and reset when the status changes.
     */
    private Emitter.Listener onCarStatus = new Emitter.Listener() {
        public void call(final Object... args) {
            VarApplication.debug_sio("SIO: driver_car_status");
            VarApplication.cmd_count_rx++;
            VarApplication.cmd_last_rx = new Date().getTime();
            try {
                JSONObject json = new JSONObject(args[0].toString());
                VarApplication.inQueueID = json.getInt("park");
                VarApplication.inStatus = json.getInt("park_status");
                VarApplication.penalty_id = json.getInt("penalty_id");
                VarApplication.penalty_cause_id = json.getInt("penalty_cause_id");
            } catch (Exception e) {
                VarApplication.log("driver_car_status Exception inQueueID = 0");
                VarApplication.inQueueID = 0;
                e.printStackTrace();
            }
            VarApplication.log("SIO :: onCarStatus: park=" + VarApplication.inQueueID + " park_status=" + VarApplication.inStatus);
            if ((VarApplication.inQueueID < 0) && (VarApplication.inStatus == 4)) {
                if (VarApplication.ds_main_settings.getConf("switch_sound", true))
                    VarApplication.PlaySound(R.raw.g_24, false, "onCarStatus");
                else
                    VarApplication.PlaySound(R.raw.s_penalty, false, "onCarStatus");
                String npenalty = "";
                ObjectModel penalty = VarApplication.getPenalty(VarApplication.penalty_id);
                if (penalty != null) {
                    npenalty = penalty.get_data("name", "Вы оштрафованы");
                }
                String ncause = "";
                ObjectModel cause = VarApplication.getCause(VarApplication.penalty_cause_id);
                if (cause != null) {
                    ncause = cause.get_data("name", "Вы оштрафованы");
                }
                show_message(npenalty, ncause, true);
            }
            if ((VarApplication.inQueueID == 0) && (VarApplication.inStatus == 3) && !VarApplication.inHome) {
                VarApplication.inHome = true;
                if (VarApplication.ds_main_settings.getConf("switch_sound", true))
                    VarApplication.PlaySound(R.raw.s_home, false, "onCarStatus");
                else
                    VarApplication.PlaySound(R.raw.s_home, false, "onCarStatus");
            } else {
                VarApplication.inHome = false;
            }
            if ((VarApplication.inQueueID == 0) && (VarApplication.inStatus == 5) && !VarApplication.inBusy) {
                VarApplication.inBusy = true;
                if (VarApplication.ds_main_settings.getConf("switch_sound", true))
                    VarApplication.PlaySound(R.raw.s_busy, false, "onCarStatus");
                else
                    VarApplication.PlaySound(R.raw.s_busy, false, "onCarStatus");
            } else {
                VarApplication.inBusy = false;
            }
            BaseActivity.sendParkAction(VarApplication.context);
            NotificationService.sendTaxometerUpdateBut(VarApplication.context);
        }
    };

    /**
     * Requests driver data through NetworkDCC and asks the UI to show car selection.
     */
    private Emitter.Listener onPenalty = new Emitter.Listener() {
        public void call(final Object... args) {
            VarApplication.cmd_count_rx++;
            VarApplication.cmd_last_rx = new Date().getTime();
            NetworkDCC.api("driver_get", null);
            BaseActivity.sendNeedCarSelectAction(VarApplication.context);
        }
    };

    /**
     * Stores the technical state id and value, then broadcasts sendTechState.
     */
    private Emitter.Listener onTechState = new Emitter.Listener() {
        public void call(final Object... args) {
            VarApplication.cmd_count_rx++;
            VarApplication.debug_sio("SIO: tech_state");
            VarApplication.cmd_last_rx = new Date().getTime();
            VarApplication.log("onTechState >>> " + args[0].toString());
            try {
                JSONObject json = new JSONObject(args[0].toString());
                VarApplication.ds_main_settings.saveStr("tech_id", json.getString("id"));
                VarApplication.ds_main_settings.saveStr("tech_state", json.getString("state"));
                BaseActivity.sendTechState(VarApplication.context);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Shows an info message with the first argument as title and the second, if present, as text.
     */
    private Emitter.Listener onInfo = new Emitter.Listener() {
        public void call(final Object... args) {
            VarApplication.debug_sio("SIO: info");
            VarApplication.gps_log(">>> event info " + args[0].toString());
            VarApplication.log(">>> event info " + args[0].toString());
            VarApplication.cmd_count_rx++;
            VarApplication.cmd_last_rx = new Date().getTime();
            if (args.length > 1) {
                show_message(args[0].toString(), args[1].toString(), false);
            } else {
                show_message(args[0].toString(), "", false);
            }
        }
    };

    /**
     * Only sets need_reload to 1.
     */
    private Emitter.Listener onNeedConfigReload = new Emitter.Listener() {
        public void call(final Object... args) {
            VarApplication.debug_sio("SIO: driver_need_config_reload");
            VarApplication.ds_main_settings.saveStr("need_reload", 1);
            VarApplication.cmd_count_rx++;
            VarApplication.cmd_last_rx = new Date().getTime();
        }
    };

    /**
     * 100 and 120 drop the selected order, 120 also plays a top-up sound. 101 to 105 and 116
     * delete the order named in metadata from the selected, active and stored orders and return
     * silently; unreadable metadata blanks the message instead. Other codes keep the server's
     * text. play_order_sound is then turned off and the message broadcast with error type 0.
     */
    private Emitter.Listener onDriverInfo = new Emitter.Listener() {
        public void call(final Object... args) {
            VarApplication.debug_sio("SIO: driver_error OR driver_info");
            VarApplication.log("onDriverInfo >>> " + args[0].toString());
            VarApplication.cmd_count_rx++;
            VarApplication.cmd_last_rx = new Date().getTime();
            try {
                JSONObject jobj = new JSONObject(args[0].toString());
                int err = jobj.getInt("error");
                String msg = jobj.getString("message");
                int order_id = 0;
                switch (err) {
                    case 100:
                        msg = "Ошибка заказа";
                        if (VarApplication.selectedOrder != null) {
                            VarApplication.selectedOrder = null;
                        }
                        break;
                    case 120:
                        msg = "Пополните счет";
                        if (VarApplication.selectedOrder != null) {
                            VarApplication.selectedOrder = null;
                        }
                        if (VarApplication.ds_main_settings.getConf("switch_sound", true))
                            VarApplication.PlaySound(R.raw.g_25, false, "onDriverInfo");
                        else
                            VarApplication.PlaySound(R.raw.s_29, false, "onDriverInfo");
                        break;
                    case 116:
                    case 101:
                    case 102:
                    case 103:
                    case 104:
                    case 105:
                        // ошибка по заказу из metadata: удаляем его без сообщения
                        try {
                            String metadata = jobj.getString("metadata");
                            JSONObject metaobj = new JSONObject(metadata);
                            order_id = metaobj.getInt("order_id");
                            ObjectModel order = new ObjectModel();
                            order.set_data("id", order_id);
                            if (VarApplication.selectedOrder != null) {
                                if (VarApplication.selectedOrder.get_data("id", 0) == order_id) {
                                    VarApplication.deleteOrder(order_id, 14);
                                    VarApplication.debug_tax("Удаление выбранного заказа из-за ошибки");
                                }
                            }
                            if (VarApplication.lastOrder != null) {
                                if (VarApplication.lastOrder.get_data("id", 0) == order_id) {
                                    VarApplication.deleteOrder(order_id, 14);
                                    VarApplication.debug_tax("Удаление текущего заказа из-за ошибки");
                                }
                            }
                            VarApplication.ds_objects.deleteObject("last_order", order);
                            return;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        msg = "";
                }
                VarApplication.play_order_sound = false;
                VarApplication.ds_main_settings.saveStr("error_title", "Ошибка " + err);
                VarApplication.ds_main_settings.saveStr("error_msg", msg);
                VarApplication.ds_main_settings.saveStr("error_type", "0");
                VarApplication.debug_tax("Ошибка " + err + ". " + msg + ". 0");
                BaseActivity.sendMessageAction(VarApplication.context);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Timeouts, reported as exactly "io.socket.client.SocketIOException: timeout", are ignored;
     * other errors are shown with error type 1.
     */
    private Emitter.Listener onError = new Emitter.Listener() {
        public void call(final Object... args) {
            VarApplication.debug_sio("SIO: error");
            if (!args[0].toString().equals("io.socket.client.SocketIOException: timeout")) {
                VarApplication.cmd_count_rx++;
                VarApplication.cmd_last_rx = new Date().getTime();
                if (args.length > 1) {
                    VarApplication.log("ERROR ----- " + args[0].toString() + "  ...   " + args[1].toString());
                    show_message(args[0].toString(), args[1].toString(), true);
                } else {
                    VarApplication.log("ERROR ----- " + args[0].toString());
                    show_message(args[0].toString(), "", true);
                }
            }
        }
    };

    /**
     * Stores title and message URI-decoded with error type 1 or 0 and broadcasts sendMessageAction
     * so the UI can display them.
     */
    public static void show_message(String title, String message, boolean err) {
        VarApplication.ds_main_settings.saveStr("error_title", Global.decodeURIComponent(title));
        VarApplication.ds_main_settings.saveStr("error_msg", Global.decodeURIComponent(message));
        if (err) {
            VarApplication.ds_main_settings.saveStr("error_type", "1");
        } else {
            VarApplication.ds_main_settings.saveStr("error_type", "0");
        }
        BaseActivity.sendMessageAction(VarApplication.context);
    }

    /**
     * Stores the online count only when show_online_users is "1".
     */
    private Emitter.Listener onWho = new Emitter.Listener() {
        public void call(final Object... args) {
            VarApplication.debug_sio("SIO: who");
            VarApplication.cmd_count_rx++;
            VarApplication.cmd_last_rx = new Date().getTime();
            if (VarApplication.ds_main_settings.getConf("show_online_users", "0").equals("1")) {
                VarApplication.whoonline_count = args[0].toString();

            }
        }
    };

    /**
     * Counts the event and asks the UI to show car selection.
     */
    private Emitter.Listener onNeedCarSelect = new Emitter.Listener() {
        public void call(final Object... args) {
            VarApplication.debug_sio("SIO: need_car_select");
            VarApplication.cmd_count_rx++;
            VarApplication.cmd_last_rx = new Date().getTime();
            VarApplication.log("onNeedCarSelect");
            BaseActivity.sendNeedCarSelectAction(VarApplication.context);
        }
    };

    /**
     * Every emit_* helper returns without sending while the socket is missing or disconnected, so
     * calls made offline are dropped; order events stored in last_order are replayed by onConnect.
     */
    public static void emit_park_ready(int park_id) {
        if ((mSocket == null) || !mSocket.connected()) return;
        VarApplication.cmd_count_tx++;
        mSocket.emit("driver_park_ready", park_id);
    }

    public static void emit_park_coffe() {
        if ((mSocket == null) || !mSocket.connected()) return;
        VarApplication.cmd_count_tx++;
        mSocket.emit("driver_park_coffe");
    }

    public static void emit_park_uncoffe() {
        if ((mSocket == null) || !mSocket.connected()) return;
        VarApplication.cmd_count_tx++;
        mSocket.emit("driver_park_uncoffe");
    }

    public static void emit_park_home() {
        if ((mSocket == null) || !mSocket.connected()) return;
        VarApplication.cmd_count_tx++;
        mSocket.emit("driver_park_home");
    }

    public static void emit_park_busy(int order_id) {
        if ((mSocket == null) || !mSocket.connected()) return;
        VarApplication.cmd_count_tx++;
        mSocket.emit("driver_park_busy", order_id);
    }

    public static void emit_order_sync(int order_id) {
        if ((mSocket == null) || !mSocket.connected()) return;
        VarApplication.log("SIO --> emit_order_sync() order_id = " + order_id);
        VarApplication.cmd_count_tx++;
        mSocket.emit("driver_order_sync", order_id);
    }

    public static void emit_order_accept(int order_id, int park_id) {
        if ((mSocket == null) || !mSocket.connected()) return;
        VarApplication.log("SIO --> emit_order_accept " + order_id);
        VarApplication.cmd_count_tx++;
        mSocket.emit("driver_order_accept", order_id, park_id);
    }

    public static void emit_order_arrive(int order_id) {
        if ((mSocket == null) || !mSocket.connected()) return;
        VarApplication.cmd_count_tx++;
        mSocket.emit("driver_order_arrive", order_id);
    }

    public static void emit_order_ride(int order_id) {
        if ((mSocket == null) || !mSocket.connected()) return;
        VarApplication.cmd_count_tx++;
        mSocket.emit("driver_order_ride", order_id);
    }

    /**
     * Cost and distance travel as strings exactly as formatted by the caller.
     */
    public static void emit_order_complete(int order_id, String cost, String distance) {
        if ((mSocket == null) || !mSocket.connected()) return;
        VarApplication.cmd_count_tx++;
        mSocket.emit("driver_order_complete", order_id, cost, distance);
    }

    public static void emit_order_cancel(int order_id) {
        if ((mSocket == null) || !mSocket.connected()) return;
        VarApplication.cmd_count_tx++;
        mSocket.emit("driver_order_cancel", order_id);
    }

    public static void emit_order_refuse(int order_id) {
        if ((mSocket == null) || !mSocket.connected()) return;
        VarApplication.cmd_count_tx++;
        mSocket.emit("driver_order_refuse", order_id);
    }

    /**
     * Argument order is the wire order of driver_gps: coordinates, altitude, speed, satellites,
     * bearing, meter state, tariff ids, sum, distance and park id, as passed by
     * CalculateTaxWaitTime.
     */
    public static void emit_gps(String la, String lo, int alt, int speed, int sat, int bearing, int dr_status, int tarif_id, int tarif_cost_id, String summa, String distance, int park_queue_id) {
        if ((mSocket == null) || !mSocket.connected()) return;
        VarApplication.cmd_count_tx++;
        mSocket.emit("driver_gps", la, lo, alt, speed, sat, bearing, dr_status, tarif_id, tarif_cost_id, summa, distance, park_queue_id);
    }

    public static void emit_set_car(int car_id) {
        if ((mSocket == null) || !mSocket.connected()) return;
        VarApplication.cmd_count_tx++;
        mSocket.emit("driver_set_car", car_id);
    }

    public static void emit_tax_on(String order_id, String status) {
        if ((mSocket == null) || !mSocket.connected()) return;
        VarApplication.cmd_count_tx++;
        mSocket.emit("driver_tax_on", order_id, status);
    }

    public static void emit_tech_state() {
        if ((mSocket == null) || !mSocket.connected()) return;
        VarApplication.cmd_count_tx++;
        mSocket.emit("driver_tech_state");
    }

    public static void emit_radius(int id, int radius) {
        if ((mSocket == null) || !mSocket.connected()) return;
        VarApplication.cmd_count_tx++;
        mSocket.emit("driver_radius", id, radius);
    }

    /**
     * data is the brace text built by TAXO_Stop.
     */
    public static void emit_tax_off(String data) {
        if ((mSocket == null) || !mSocket.connected()) return;
        VarApplication.cmd_count_tx++;
        mSocket.emit("driver_tax_off", data);
    }

    public static void emit_gps_tracker(String data) {
        if ((mSocket == null) || !mSocket.connected()) return;
        VarApplication.cmd_count_tx++;
        mSocket.emit("driver_gps_tracker", data);
    }

    public static void emit_chat_send(String data) {
        if ((mSocket == null) || !mSocket.connected()) return;
        VarApplication.log("*** emit_chat_send: " + data);
        VarApplication.cmd_count_tx++;
        mSocket.emit("driver_chat_send_message", data);
    }

    public static void emit_get_chat_rooms() {
        if ((mSocket == null) || !mSocket.connected()) return;
        VarApplication.cmd_count_tx++;
        mSocket.emit("get_chat_rooms");
    }

    public static void emit_get_chat_room_messages(String chat_id) {
        if ((mSocket == null) || !mSocket.connected()) return;
        VarApplication.cmd_count_tx++;
        mSocket.emit("get_chat_room_messages", chat_id);
    }

    public static void emit_gps_mock() {
        if ((mSocket == null) || !mSocket.connected()) return;
        VarApplication.log("SIO :: emit_gps_mock");
        VarApplication.cmd_count_tx++;
        mSocket.emit("driver_gps_mock");
    }

    public static void emit_call_robo(int order_id) {
        if ((mSocket == null) || !mSocket.connected()) return;
        VarApplication.log("SIO :: emit_call_robo   order_id = " + order_id);
        VarApplication.cmd_count_tx++;
        mSocket.emit("driver_call_robo", order_id);
    }

    public static void emit_call_robo2(int order_id) {
        if ((mSocket == null) || !mSocket.connected()) return;
        VarApplication.log("SIO :: emit_call_robo2   order_id = " + order_id);
        VarApplication.cmd_count_tx++;
        mSocket.emit("driver_call_robo2", order_id);
    }

    public static void emit_call_no_client(int order_id) {
        if ((mSocket == null) || !mSocket.connected()) return;
        VarApplication.log("SIO :: emit_call_no_client   order_id = " + order_id);
        VarApplication.cmd_count_tx++;
        mSocket.emit("driver_call_no_client", order_id);
    }

    public static void emit_sms_check(int order_id) {
        if ((mSocket == null) || !mSocket.connected()) return;
        VarApplication.log("SIO :: emit_sms_check   order_id = " + order_id);
        VarApplication.cmd_count_tx++;
        mSocket.emit("driver_sms_check", order_id);
    }

    public static void emit_new_poi(String data) {
        if ((mSocket == null) || !mSocket.connected()) return;
        VarApplication.cmd_count_tx++;
        mSocket.emit("driver_new_poi", data);
    }

    public static void emit_sos(String title, String msg) {
        if ((mSocket == null) || !mSocket.connected()) return;
        VarApplication.cmd_count_tx++;
        mSocket.emit("driver_sos", title, msg);
    }

    public static void emit_bye() {
        if ((mSocket == null) || !mSocket.connected()) return;
        VarApplication.cmd_count_tx++;
        mSocket.emit("driver_bye");
    }

    /**
     * Readable state names for logs; an unknown value gives a placeholder.
     */
    public static String StateName(int state) {
        switch (state) {
            case TAXO_FREERIDE:
                return "Свободный пробег";
            case TAXO_STARTED:
                return "Таксометр запущен";
            case TAXO_PAUSED:
                return "Таксометр приостановлен";
            case TAXO_ACCEPT:
                return "Заказ принят";
            case TAXO_ARRIVE:
                return "Прибыл на заказ";
            case TAXO_TAXOFF:
                return "Таксометр остановлен";
        }
        return "TAXO STATE ???";
    }

    /**
     * Server status words; paused is reported as "ride" like started, and unknown values as
     * "free".
     */
    public static String getTrackStatusEnum(int state) {
        switch (state) {
            case TAXO_FREERIDE:
                return "free";
            case TAXO_STARTED:
                return "ride";
            case TAXO_PAUSED:
                return "ride";
            case TAXO_ACCEPT:
                return "accept";
            case TAXO_ARRIVE:
                return "arrive";
            case TAXO_TAXOFF:
                return "taxoff";
        }
        return "free";
    }

    /**
     * Cancels any running tax timer and schedules a new one that calls CalculateTaxTime
     * immediately and then every 1000 ms at a fixed rate; a new Timer is needed because a
     * cancelled one cannot be rescheduled.
     */
    public static void startTaxTimer() {
        VarApplication.gps_log("--> Service :: startTaxTimer()");
        stopTaxTimer();
        mTaxTimer = new Timer();
        mTaxTimerTask = new TaxTimerTask();
        mTaxTimer.scheduleAtFixedRate(mTaxTimerTask, 0, 1000);
    }

    /**
     * Same replacement pattern for the wait timer driving CalculateTaxWaitTime.
     */
    public static void startTaxWaitTimer() {
        VarApplication.gps_log("--> Service :: startTaxWaitTimer()");
        mTaxWaitTimer.cancel();
        mTaxWaitTimer = new Timer();
        mTaxWaitTimerTask = new TaxWaitTimerTask();
        mTaxWaitTimer.scheduleAtFixedRate(mTaxWaitTimerTask, 0, 1000);
    }

    /**
     * Runs VarApplication.PlayQueue immediately and then every second.
     */
    public void startPlayTimer() {
        VarApplication.gps_log("--> Service :: startTimer()");
        mPlayTimer = new Timer();
        mPlayTimerTask = new PlayTimerTask();
        mPlayTimer.scheduleAtFixedRate(mPlayTimerTask, 0, 1000);
    }

    /**
     * One-shot task that re-emits driver_join 5000 ms later.
     */
    public static void startReconnect() {
        VarApplication.gps_log("--> Service :: startAlreadyConnect()");
        mReconnectTimer = new Timer();
        mReconnectTimerTask = new ReconnectTimerTask();
        mReconnectTimer.schedule(mReconnectTimerTask, 5000);
    }

    /**
     * Cancelling is enough to stop ticks; startTaxTimer creates the next timer.
     */
    public static void stopTaxTimer() {
        try {
            if (mTaxTimer != null) {
                mTaxTimer.cancel();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stops the meter: the summary track and active order are kept as check_track and check_order
     * for the receipt, driver_tax_off reports order, tariff and sum, then TAXO_Reset closes the
     * trip. With no summary only the timer stops. A comma decimal in the sum, such as 250,50, is
     * sent as 250.50.
     */
    public static void TAXO_Stop() {
        VarApplication.gps_log("TAXO_Stop() LAST taxo_state = " + StateName(TAXO_STATE));
        VarApplication.log("TAXO_Stop() LAST taxo_state = " + StateName(TAXO_STATE));
        stopTaxTimer();
        if (VarApplication.summary_track == null) return;
        VarApplication.check_track = VarApplication.summary_track;
        VarApplication.check_order = VarApplication.lastOrder;
        emit_tax_off("{order_id:" + VarApplication.check_track.getOrder_id() + ",tarif_id:" + VarApplication.check_track.getTarif_id() + ",cost:" + Utils.formatmoney.format(VarApplication.check_track.getSumCost()).replaceAll(",", ".") + "}");
        TAXO_Reset();
        // After the reset TAXO_STATE is free ride, so updateWakeLock releases the lock.
        updateWakeLock();
        sendTaxometerStop(VarApplication.context);
        NotificationService.sendTaxometerUpdate(VarApplication.context);
        NotificationService.sendTaxometerUpdateBut(VarApplication.context);
        BaseActivity.sendInfoTaxometer(VarApplication.context);
        VarApplication.ignore_gorod = false;
        VarApplication.setTariffCost("TAXO_Stop");
    }

    /**
     * Closes the trip into free ride and zeroes the tick and distance counters, so a later start
     * neither counts the idle gap nor carries over the last step.
     */
    public static void TAXO_Reset() {
        VarApplication.log("TAXO_Reset()");
        NotificationService.newTrack(TAXO_FREERIDE);
        gpsTime = 0;
        gpsDistance = 0;
        gpsLastTime = 0;
    }

    /**
     * Pauses in place without a new segment: the state and both tracks become paused and the
     * current segment is saved with code 2. Clearing gpsLastTime makes the first tick after
     * resuming count 0 seconds.
     */
    public static void TAXO_Pause() {
        VarApplication.log("TAXO_Pause() LAST taxo_state = " + StateName(TAXO_STATE));
        TAXO_STATE = TAXO_PAUSED;
        stopTaxTimer();
        updateWakeLock();
        gpsLastTime = 0;
        if (VarApplication.ds_main_settings.getConf("switch_sound", true))
            VarApplication.PlaySound(R.raw.g_16, false, "TAXO_Pause");
        else
            VarApplication.PlaySound(R.raw.complete, false, "TAXO_Pause");
        if (VarApplication.summary_track != null) VarApplication.summary_track.setTrack_status(TAXO_PAUSED);
        VarApplication.current_track.setTrack_status(TAXO_PAUSED);
        SaveCurrentTrackToDatabase(2);
        NotificationService.sendTaxometerUpdateBut(VarApplication.context);
        BaseActivity.sendInfoTaxometer(VarApplication.context);
    }

    /**
     * Toggles drag mode and marks the move handle yellow while it is on.
     */
    public void TAXO_Move() {
        isMoving = !isMoving;
        if (isMoving) {
            btn_taxo_move.setBackgroundColor(getResources().getColor(R.color.yellow));
        } else {
            btn_taxo_move.setBackgroundColor(getResources().getColor(R.color.transparent));
        }
    }

    /**
     * From any state but paused, new started segment and summary tracks are opened and the
     * extra-button count and taxo_back reset; from paused the same tracks resume. The wait grace
     * counter restarts, and driver_tax_on reports the order id only when the current segment
     * belongs to the active order, otherwise "0".
     */
    public static void TAXO_Start() {
        VarApplication.gps_log("TAXO_Start() LAST taxo_state = " + StateName(TAXO_STATE));
        VarApplication.log("TAXO_Start() LAST taxo_state = " + StateName(TAXO_STATE));
        if (TAXO_STATE != TAXO_PAUSED) {
            newTrack(TAXO_STARTED);
            timer_add_btn = 0;
            VarApplication.ds_main_settings.saveStr("add_btn_count", 0);
            VarApplication.ds_main_settings.saveStr("taxo_back", false);
        } else {
            VarApplication.log("UnPause");
            TAXO_STATE = TAXO_STARTED;
            if (VarApplication.current_track != null) VarApplication.current_track.setTrack_status(TAXO_STARTED);
            if (VarApplication.summary_track != null) VarApplication.summary_track.setTrack_status(TAXO_STARTED);
        }
        VarApplication.wait_timeout = 0;
        startTaxTimer();
        updateWakeLock();
        sendTaxometerStart(VarApplication.context);
        String order_id = "0";
        if (VarApplication.lastOrder != null) {
            if (VarApplication.current_track.getOrder_id() == VarApplication.lastOrder.get_data("id", 0))
                order_id = VarApplication.lastOrder.get_data("id", "0");
        }
        if (VarApplication.ds_main_settings.getConf("switch_sound", true))
            VarApplication.PlaySound(R.raw.g_42, false, "TAXO_Start");
        else
            VarApplication.PlaySound(R.raw.complete, false, "TAXO_Start");
        emit_tax_on(order_id, "0");
        NotificationService.sendTaxometerUpdate(VarApplication.context);
        NotificationService.sendTaxometerUpdateBut(VarApplication.context);
        BaseActivity.sendInfoTaxometer(VarApplication.context);
    }

    /**
     * Stores a status code in sended before writing the track; codes used in this class are 0 for
     * closed segments, 2 for the live segment and 3 for the open summary. Returns the result of
     * ds_track.updateTrack.
     */
    public static boolean SaveCurrentTrackToDatabase(int sended) {
        VarApplication.current_track.setSended(sended);
        return VarApplication.ds_track.updateTrack(VarApplication.current_track);
    }

    /**
     * Same for the summary; every caller here checks that summary_track exists first.
     */
    public static boolean SaveSummaryTrackToDatabase(int sended) {
        VarApplication.summary_track.setSended(sended);
        return VarApplication.ds_track.updateTrack(VarApplication.summary_track);
    }

    /**
     * Holds a partial wake lock only while started, releasing any earlier lock first so at most
     * one is held; any other state releases it.
     */
    private static void updateWakeLock() {
        if (TAXO_STATE == TAXO_STARTED) {
            PowerManager powerManager = (PowerManager) VarApplication.context.getSystemService(Context.POWER_SERVICE);
            if (mWakeLock != null) {
                mWakeLock.release();
                mWakeLock = null;
            }
            try {
                mWakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "myapp:myapp_wakeup");
                if (mWakeLock != null) mWakeLock.acquire();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            if (mWakeLock != null) {
                mWakeLock.release();
                mWakeLock = null;
            }
        }
    }

    /**
     * Plays queued sounds on each tick of the play timer.
     */
    class PlayTimerTask extends TimerTask {
        @Override
        public void run() {
            VarApplication.PlayQueue();
        }
    }

    static class TaxTimerTask extends TimerTask {
        @Override
        public void run() {
            CalculateTaxTime();
        }
    }

    static class TaxWaitTimerTask extends TimerTask {
        @Override
        public void run() {
            CalculateTaxWaitTime();
        }
    }

    /**
     * Counts the attempt and re-joins only while connected; the device field here is the model
     * alone, whereas onConnect sends manufacturer and model.
     */
    static class ReconnectTimerTask extends TimerTask {
        @Override
        public void run() {
            VarApplication.sock_connect_count++;
            VarApplication.cmd_count_rx++;
            VarApplication.cmd_count_tx++;
            if ((mSocket == null) || !mSocket.connected()) return;
            mSocket.emit("driver_join", VarApplication.ds_main_settings.getConf("client_key", ""), VarApplication.MainVer, VarApplication.MainOperator, VarApplication.MainMODEL);
        }
    }
}
