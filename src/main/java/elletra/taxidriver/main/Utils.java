/*
 * Static helpers shared across the app: a stored flag for location updates, checks for mock
 * locations, status texts built from NotificationService.TAXO_STATE and VarApplication order
 * fields, theme choice from stored settings, a small HTTP client for GET and multipart POST, many
 * date and duration formatters, MD5 hex hashing, local address lookup, linear range mapping and
 * storage size queries. Most methods stand alone; the only shared state they read lives in
 * VarApplication, NotificationService and the default SharedPreferences. changeToTheme finishes
 * and relaunches the same activity class, and the theme itself is chosen by
 * onActivityCreateSetTheme, which must run before the activity inflates its views for setTheme to
 * take effect.
 */
package elletra.taxidriver.main;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.os.Environment;
import android.os.StatFs;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.text.format.DateFormat;
import android.util.Log;

import elletra.taxidriver.network.NotificationService;
import elletra.taxipr.viewer.R;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public class Utils {

    public static final int THEME_DAY = 0;
    public static final int THEME_NIGHT = 1;

    /**
     * The getter and setter below share this preference key; changing its text makes previously
     * stored values unreachable.
     */
    public static final String KEY_REQUESTING_LOCATION_UPDATES = "requesting_locaction_updates";

    /**
     * In these patterns # is an optional digit and 0 a forced one: formatdist renders 1.5 as 1.500
     * and formatdist_short as 1.5, formatshortmoney rounds to whole units with DecimalFormat's
     * default half-even rule (1.5 gives 2, 2.5 gives 2), and formatgpssend keeps up to six
     * decimals and drops trailing zeros.
     */
    public static final DecimalFormat formatdist = new DecimalFormat("#####0.000");
    public static final DecimalFormat formatdist_short = new DecimalFormat("#####0.0");
    public static final DecimalFormat formatshortmoney = new DecimalFormat("######0");
    public static final DecimalFormat formatmoney = new DecimalFormat("######0.00");
    public static final DecimalFormat formatgpssend = new DecimalFormat("##.######");
    public static final DecimalFormat formatalt = new DecimalFormat("###0");

    public static boolean requestingLocationUpdates(Context context) {
        // Returns false until the setter has stored a value.
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getBoolean(KEY_REQUESTING_LOCATION_UPDATES, false);
    }

    public static void setRequestingLocationUpdates(Context context, boolean requestingLocationUpdates) {
        // apply() updates the in-memory preferences at once and writes to disk in the background,
        // so a read right after this call already sees the new value.
        PreferenceManager.getDefaultSharedPreferences(context)
                .edit()
                .putBoolean(KEY_REQUESTING_LOCATION_UPDATES, requestingLocationUpdates)
                .apply();
    }

    public static boolean isMockSettingsON(Context context) {
        VarApplication.log("TEST FAKE >>");
        // Any stored value other than "0" counts as mock locations allowed; no stored value does not.
        String mock = android.provider.Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ALLOW_MOCK_LOCATION);
        return mock != null && !mock.equals("0");
    }

    /**
     * Unix time in whole seconds; integer division truncates, so 12345 ms gives "12".
     */
    public static String getTimeStamp() {
        return Long.valueOf(System.currentTimeMillis()/1000).toString();
    }

    public static String getDateTime() {
        SimpleDateFormat mdformat = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss", Locale.getDefault());
        return mdformat.format(new Date());
    }

    public static String getTime() {
        SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());
        return dateFormat.format(new Date());
    }

    /**
     * Asks the package manager for the requested permissions of every installed package and counts
     * those, other than this app, that request ACCESS_MOCK_LOCATION. A package removed between the
     * listing and the lookup throws NameNotFoundException, which is logged and skipped. The result
     * is true when the count is above zero.
     */
    public static boolean areThereMockPermissionApps(Context context) {
        int count = 0;
        PackageManager pm = context.getPackageManager();
        List<ApplicationInfo> packages =
                pm.getInstalledApplications(PackageManager.GET_META_DATA);
        for (ApplicationInfo applicationInfo : packages) {
            try {
                PackageInfo packageInfo = pm.getPackageInfo(applicationInfo.packageName,
                        PackageManager.GET_PERMISSIONS);
                // Get Permissions
                String[] requestedPermissions = packageInfo.requestedPermissions;
                if(requestedPermissions != null) {
                    for (int i = 0; i < requestedPermissions.length; i++) {
                        if (requestedPermissions[i]
                                .equals("android.permission.ACCESS_MOCK_LOCATION")
                                && !applicationInfo.packageName.equals(context.getPackageName())) {
                            count++;
                        }
                    }
                }
            } catch (PackageManager.NameNotFoundException e) {
                Log.e("Got exception " , e.getMessage());
            }
        }
        if (count>0)
            return true;
        return false;
    }

    /**
     * The result depends only on VarApplication state: the "with order" text appears only when no
     * summary_track exists and lastOrder is set; every other combination gives "without order".
     */
    public static String getLocationText(Location location) {
        String str = "Без заказа";
        if (VarApplication.summary_track == null && VarApplication.lastOrder != null) {
            str = "С заказом";
        }
        return str;
    }

    public static String getLocationTitle(Context context) {
        String title = null;
        // Maps the service's current state to a label; FREERIDE and TAXOFF share the same "free"
        // label, and any state not listed falls back to "not ready".
        switch (NotificationService.TAXO_STATE) {
            case NotificationService.TAXO_FREERIDE:
                title = "Свободен";
                break;
            case NotificationService.TAXO_PAUSED:
                title = "Пауза";
                break;
            case NotificationService.TAXO_ACCEPT:
                title = "Заказ принят";
                break;
            case NotificationService.TAXO_ARRIVE:
                title = "Прибыл";
                break;
            case NotificationService.TAXO_TAXOFF:
                title = "Свободен";
                break;
            case NotificationService.TAXO_STARTED:
                title = "Таксометр запущен";
                break;
            default:
                title = "Не готов";
        }
        return title;
    }


    public static void changeToTheme(Activity activity) {
        // The old instance is finished and a new one of the same class is started with an empty
        // intent, so any extras of the original launch are not carried over; the new instance goes
        // through creation again and so picks up the current theme setting.
        activity.finish();
        activity.startActivity(new Intent(activity, activity.getClass()));
    }

    public static void onActivityCreateSetTheme(Activity activity) {
        // Only the first character of the stored value matters: '1' (also the default when nothing
        // is stored) selects the night theme, anything else the day theme. The value must be
        // non-empty, because charAt(0) on an empty string throws.
        String currentTheme = VarApplication.ds_main_settings.getConf("pref_background", "1");

        if (currentTheme.charAt(0) == '1') {
            activity.setTheme(R.style.Theme_Night);
        } else {
            activity.setTheme(R.style.Theme_Day);
        }
    }


    /**
     * Any method other than "GET" is sent as a multipart POST. Only byte[] values of params are
     * sent; values of other types are ignored. For GET, params is never read. Response lines are
     * joined without line breaks by read(); a failing response status makes getInputStream throw,
     * and the exception reaches the caller.
     */
    public static String openUrl(String url, String method, Bundle params) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        if (!method.equals("GET")) {
            Bundle photos = new Bundle();
            for (String key : params.keySet()) {
                if (params.get(key) instanceof byte[]) {
                    photos.putByteArray(key, (byte[]) params.get(key));
                }
            }

            connection.setRequestMethod("POST");
            // The boundary "*****" declared here must match the "--*****" part markers and the
            // closing "--*****--" written below, or the server cannot split the body.
            connection.setRequestProperty("Content-Type", "multipart/form-data;boundary=*****");
            connection.setRequestProperty("Connection", "keep-alive");
            connection.setDoOutput(true);
            connection.setDoInput(true);
            // Request headers must be set before connect(); the output stream is opened only after
            // it.
            connection.connect();

            OutputStream os = new BufferedOutputStream(connection.getOutputStream());
            // Every byte array goes out as a part named "photo" typed image/jpeg, whatever its
            // key. With no byte arrays the body is empty and no closing boundary is written.
            if (!photos.isEmpty()) {
                for (String key : photos.keySet()) {
                    os.write("--*****\r\n".getBytes());
                    os.write("Content-Disposition: form-data; name=\"photo\"; filename=\"filename\"\r\n".getBytes());
                    os.write("Content-Type: image/jpeg\r\n\r\n".getBytes());
                    os.write(photos.getByteArray(key));
                    os.write("\r\n".getBytes());
                }
                os.write("--*****--\r\n".getBytes());
            }
            os.flush();
            os.close();
        }

        String response;
        try {
            response = read(connection.getInputStream());
        } finally {
            connection.disconnect();
        }

        return response;
    }

    /**
     * Reads with the platform default charset and drops the line separators, so "a\nb" comes back
     * as "ab". Closes the stream when done.
     */
    private static String read(InputStream in) throws Exception {
        StringBuilder sb = new StringBuilder();
        BufferedReader r = new BufferedReader(new InputStreamReader(in), 1000);
        for (String line = r.readLine(); line != null; line = r.readLine()) {
            sb.append(line);
        }
        in.close();
        return sb.toString();
    }


    /**
     * Negatives are shown raw in ms, under a minute as whole seconds, and beyond that without zero
     * padding: 125000 gives min 2, sec 5, so "2:5 с"; 3725000 gives hour 1, min 2, sec 5, so
     * "1:2:5 с".
     */
    public static String formatMilliSeconds(long milliSeconds) {

        String ret_str = new String();

        if (milliSeconds < 0) {
            ret_str += milliSeconds + " мс";
        } else if (milliSeconds < 60000) { // seconds
            ret_str += (milliSeconds / 1000) + " сек";
        } else if (milliSeconds < 3600000) { // minutes
            long min = milliSeconds / 60000;
            long sec = (milliSeconds - min * 60000) / 1000;

            ret_str += min + ":";
            ret_str += sec + " с";
        } else {
            long min = milliSeconds / 60000;
            long hour = min / 60;
            min = min - hour * 60;
            long sec = (milliSeconds -
                    hour * 60 * 60000 -
                    min * 60000) / 1000;

            ret_str += hour + ":";
            ret_str += min + ":";
            ret_str += sec + " с";
        }

        return ret_str;
    }


    /**
     * Minutes and seconds are padded to two digits, hours are not: 65 gives "1:05" and 3725 gives
     * "1:02:05". Negative values are returned raw with " с".
     */
    public static String formatSeconds(long Seconds) {

        String ret_str = new String();

        if (Seconds < 0) {
            ret_str += Seconds + " с";
        } else if (Seconds < 0) {
            ret_str += Seconds + " с";
        } else if (Seconds < 3600) { // minutes
            long min = Seconds / 60;
            long sec = Seconds - (min * 60);

            ret_str += min + ":";
            if (sec < 10) {
                ret_str += "0";
            }
            ret_str += sec;
        } else {
            long min = Seconds / 60;
            long hour = min / 60;
            min = min - hour * 60;
            long sec = Seconds -
                    (hour * 60 * 60) -
                    (min * 60);

            ret_str += hour + ":";
            if (min < 10) {
                ret_str += "0";
            }
            ret_str += min + ":";
            if (sec < 10) {
                ret_str += "0";
            }
            ret_str += sec;
        }
        return ret_str;
    }

    /**
     * Below an hour only minutes are shown (59 gives "59 мин"), up to a day hours plus padded
     * minutes (125 gives "2ч 05 мин"), and 1440 or more collapses to "> 24 ч". Negative input
     * takes the first branch.
     */
    public static String formatMinutes(long minutes) {
        String ret_str = new String();
        if (minutes < 60) {
            ret_str += minutes + " мин";
        } else if (minutes < 24 * 60) {
            long hours = minutes / 60;
            long mins = minutes - hours * 60;

            ret_str += hours + "ч ";
            if (mins < 10) {
                ret_str += "0";
            }
            ret_str += mins + " мин";
        } else {
            ret_str += "> 24 ч";
        }
        return ret_str;
    }

    public static long getMillisecond(String val) {
        // The input is read in the device's default time zone, so the same string yields different
        // epoch values on devices set to different zones.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        long milliseconds = 0;//if return 0, there is error
        try {
            Date d = dateFormat.parse(val);
            milliseconds = d.getTime();

        } catch (ParseException e) {
            e.printStackTrace();
        }
        return milliseconds;
    }


    /**
     * The month abbreviation comes from the device locale. Input that does not match yyyy-MM-dd
     * HH:mm:ss gives "-".
     */
    public static String getMonth(String val) {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String month="-";
        try {
            Date d = dateFormat.parse(val);
            month = (String) DateFormat.format("MMM yyyy",d);

        } catch (ParseException e) {
            e.printStackTrace();
        }
        return month;
    }

    /**
     * Same parsing as getMonth, returning day.month with "-" when parsing fails.
     */
    public static String getShortDate(String val) {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String formatted="-";
        try {
            Date d = dateFormat.parse(val);
            formatted = (String) DateFormat.format("dd.MM",d);

        } catch (ParseException e) {
            e.printStackTrace();
        }
        return formatted;
    }

    public static String getShortDateTime(String val) {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String formatted="-";
        try {
            Date d = dateFormat.parse(val);
            formatted = (String) DateFormat.format("dd.MM HH:mm",d);

        } catch (ParseException e) {
            e.printStackTrace();
        }
        return formatted;
    }

    /**
     * Same parsing, returning 24-hour hour:minute, or "-" when parsing fails.
     */
    public static String getShortTime(String val) {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String formatted="-";
        try {
            Date d = dateFormat.parse(val);
            formatted = (String) DateFormat.format("HH:mm",d);

        } catch (ParseException e) {
            e.printStackTrace();
        }
        return formatted;
    }

    public static  String getShortTime2(String val) {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String formatted="-";
        try {
            Date d = dateFormat.parse(val);
            formatted = (String) DateFormat.format("HH:mm",d);

        } catch (ParseException e) {
            e.printStackTrace();
        }
        return formatted;
    }

    /**
     * Every part is padded to two digits, and leading zero parts are dropped: 3725 gives
     * "01:02:05", 125 gives "02:05", and 5 gives "05 сек".
     */
    public static String secondsToString(long seconds) {
        long hour = seconds / 60 / 60;
        long min = (seconds - (hour * 60 * 60)) / 60;
        long sec = (seconds - (hour * 60 * 60) - min * 60);

        String sMin = placeZeroIfNeede(min);
        String sSec = placeZeroIfNeede(sec);
        String sHour = placeZeroIfNeede(hour);

        if (hour == 0 && min == 0) {
            return String.format("%s сек", sSec);
        } else if (hour == 0) {
            return String.format("%s:%s", sMin, sSec);
        } else {
            return String.format("%s:%s:%s", sHour, sMin, sSec);
        }
    }


    /**
     * 125 gives hour 2 and minute 5, so "02:05"; 45 gives "45 мин".
     */
    public static String minToStr(long min) {
        long hour = min / 60;
        String sMin = placeZeroIfNeede(min - hour * 60);
        String sHour = placeZeroIfNeede(hour);

        if (hour == 0) {
            return String.format("%s мин", sMin);
        } else {
            return String.format("%s:%s", sHour, sMin);
        }
    }


    private static String placeZeroIfNeede(long number) {
        // Any value below 10, negatives included, gets a leading "0".
        return (number >= 10) ? Long.toString(number) : String.format("0%s", Long.toString(number));
    }

    public static String now() {
        SimpleDateFormat mdformat = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss", Locale.getDefault());
        return mdformat.format(new Date());
    }


    /**
     * An instance method, so callers need a Utils object. Formatting in GMT treats millis as an
     * elapsed duration: 3725000 gives "01:02:05". The hour wraps after a day, so 90000000 (25 h)
     * gives "01:00:00".
     */
    public String formatDuration(long millis) {
        Date date = new Date();
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");
        date.setTime(millis);
        sdf.setTimeZone(TimeZone.getTimeZone("GMT+00:00"));
        return sdf.format(date);
    }


    public static  String formatTime(long millis) {
        // The raw value is logged first; the time is then shown in the device's default zone.
        VarApplication.log(String.valueOf(millis));

        Date date = new Date();
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
        date.setTime(millis);
        sdf.setTimeZone(TimeZone.getDefault());
        return sdf.format(date);
    }


    public static String formatDateTime(long millis) {
        VarApplication.log(String.valueOf(millis));

        Date date = new Date();
        SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy HH:mm");
        date.setTime(millis);
        // The zone is fixed to Europe/Kiev whatever the device is set to, so this can differ from
        // formatTime for the same millis.
        sdf.setTimeZone(TimeZone.getTimeZone("Europe/Kiev"));
        return sdf.format(date);
    }

    /**
     * The argument is epoch seconds as text, scaled by 1000 to ms and shown as local hour:minute.
     * Any failure, such as null or non-numeric text, leaves the result "xx".
     */
    public static String getDate(String time) {
        String notificationText = "xx";
        try {

            java.text.DateFormat simpleDateFormat = new SimpleDateFormat("HH:mm");
            simpleDateFormat.setTimeZone(TimeZone.getDefault());
            notificationText = simpleDateFormat.format(new Date(Long.parseLong(time) * 1000));
        } catch (Exception e) {
        }
        return notificationText;
    }


    public static String md5(final String s) {
        final String MD5 = "MD5";
        try {
            // Create MD5 Hash
            MessageDigest digest = MessageDigest
                    .getInstance(MD5);
            // getBytes() uses the platform default charset, so non-ASCII input hashes according to
            // that charset. The result is 32 lowercase hex characters, or null when MD5 is
            // unavailable.
            digest.update(s.getBytes());
            byte messageDigest[] = digest.digest();

            // Create Hex String
            StringBuffer hexString = new StringBuffer();
            for (int i = 0; i < messageDigest.length; i++) {
                // 0x100 keeps a leading zero, which substring(1, 3) then cuts off the marker
                String h = Integer.toHexString(messageDigest[i] & 0xFF | 0x100);
                hexString.append(h.substring(1,3));
            }
            return hexString.toString();

        } catch (NoSuchAlgorithmException e) {
            return null;
        }
    }

    public static String getFileSize(long size) {
        if (size <= 0)
            return "0";

        final String[] units = new String[] { "B", "KB", "MB", "GB", "TB" };
        // digitGroups is the whole part of the base-1024 logarithm: 1536 gives 1.06, so group 1,
        // and 1536/1024 is printed as "1.5 KB". The units array ends at TB, so this holds for
        // sizes below 1024^5.
        int digitGroups = (int) (Math.log10(size)/Math.log10(1024));
        return new DecimalFormat("#,##0.#").format(size/Math.pow(1024, digitGroups)) + " " + units[digitGroups];
    }


    public static String getIPAddress(boolean useIPv4) {
        try {
            // Returns the first non-loopback address of the requested family, in the order the
            // interfaces and addresses are listed.
            List<NetworkInterface> interfaces = java.util.Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface intf : interfaces) {
                List<InetAddress> addrs = Collections.list(intf.getInetAddresses());
                for (InetAddress addr : addrs) {
                    if (!addr.isLoopbackAddress()) {
                        String sAddr = addr.getHostAddress();
                        // IPv6 text always contains ':', while IPv4 dotted text never does.
                        boolean isIPv4 = sAddr.indexOf(':') < 0;

                        if (useIPv4) {
                            if (isIPv4)
                                return sAddr;
                        } else {
                            if (!isIPv4) {
                                int delim = sAddr.indexOf('%'); // drop IPv6 zone suffix
                                return delim<0 ? sAddr.toUpperCase() : sAddr.substring(0, delim).toUpperCase();
                            }
                        }
                    }
                }
            }
        } catch (Exception ignored) { } // errors are ignored
        return "";
    }


    /**
     * Input ranges narrower than this count as zero-width in map().
     */
    static final double EPSILON = 0.000000000001;

    /**
     * Linear mapping without clamping: x=5 with input 0..10 and output 0..100 gives 50, and x=15
     * gives 150. A reversed output range flips the direction.
     */
    public static float map(float x, float in_min, float in_max, float out_min, float out_max) {

        float in_range = in_max - in_min;
        if(Math.abs(in_range) < EPSILON)
            throw new ArithmeticException("/ 0");

        float slope = (out_max - out_min) / in_range;

        return out_min + slope * (x - in_min);
    }



    public static long totalMemory() {
        // Environment.getRootDirectory() is the system partition, so all three of these methods
        // measure that partition, not app data.
        StatFs stat = new StatFs(Environment.getRootDirectory().getAbsolutePath());

        // Both factors are cast to long before multiplying: 1,000,000 blocks of 4096 bytes is
        // 4,096,000,000, which is more than an int can hold.
        long totalSize = ((long) stat.getBlockCount())
                * ((long) stat.getBlockSize());
        return totalSize;
    }

    /**
     * 1 GB = 1 073 741 824 bytes
     * 1 MB = 1 048 576 bytes
     * 1 KB = 1024 bytes
     */
    public static long freeMemory() {
        // Counts only blocks available to apps, so reserved blocks are excluded.
        StatFs stat = new StatFs(Environment.getRootDirectory().getAbsolutePath());

        long sdAvailSize = ((long) stat.getAvailableBlocks())
                * ((long) stat.getBlockSize());
        return sdAvailSize;
    }

    public static long busyMemory() {
        StatFs stat = new StatFs(Environment.getRootDirectory().getAbsolutePath());

        // Total minus app-available space, so blocks reserved for the system count as busy.
        long busySize = ((long) stat.getBlockCount())
                * ((long) stat.getBlockSize())
                - ((long) stat.getAvailableBlocks())
                * ((long) stat.getBlockSize());
        return busySize;
    }


    public static String floatForm(double d)
    {
        // Up to two decimals with trailing zeros dropped: 1.5 gives "1.5" and 2.0 gives "2";
        // rounding is half-even.
        return new DecimalFormat("#.##").format(d);
    }

    public static String bytesToHuman (long size)
    {
        long Kb = 1  * 1024;
        long Mb = Kb * 1024;
        long Gb = Mb * 1024;
        long Tb = Gb * 1024;
        long Pb = Tb * 1024;
        long Eb = Pb * 1024;

        // Each branch divides by the largest unit not above size: 1536 gives "1.5 Kb" and 500
        // gives "500 byte". A negative size takes the first branch, e.g. "-5 byte".
        if (size <  Kb)                 return floatForm(        size     ) + " byte";
        if (size >= Kb && size < Mb)    return floatForm((double)size / Kb) + " Kb";
        if (size >= Mb && size < Gb)    return floatForm((double)size / Mb) + " Mb";
        if (size >= Gb && size < Tb)    return floatForm((double)size / Gb) + " Gb";
        if (size >= Tb && size < Pb)    return floatForm((double)size / Tb) + " Tb";
        if (size >= Pb && size < Eb)    return floatForm((double)size / Pb) + " Pb";
        if (size >= Eb)                 return floatForm((double)size / Eb) + " Eb";

        return "???";
    }




    /**
     * получить размер свободной памяти
     *
     * @return возвращает число в байтах
     */
    public static long getFreeInternalMemory() {
        return getFreeMemory(Environment.getDataDirectory());
    }

    /**
     * получить размер свободной памяти карты памяти
     *
     * @return возвращает число в байтах
     */
    public static long getFreeExternalMemory() {
        return getFreeMemory(Environment.getExternalStorageDirectory());
    }

    /**
     * получить размер свободной памяти операционной системы
     *
     * @return возвращает число в байтах
     */
    public static long getFreeSystemMemory() {
        return getFreeMemory(Environment.getRootDirectory());
    }

    /**
     * получить размер свободной памяти
     *
     * @param path путь для поиска
     * @return возвращает число в байтах
     */
    public static long getFreeMemory(File path) {

        final StatFs stat = new StatFs(path.getAbsolutePath());

        // The long variants avoid int overflow without casts; the result is the bytes available to
        // apps on the filesystem that holds path.
        return stat.getAvailableBlocksLong() * stat.getBlockSizeLong();
    }

}
