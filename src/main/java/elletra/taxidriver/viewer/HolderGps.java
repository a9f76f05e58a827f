/*
 * Shows a GPS status panel and drives two warning lines, one for a missing GPS fix and one for a
 * lost connection. update() copies the satellite counts and the last location from
 * NotificationService into the readouts, and clears the no-GPS warning once a fix arrives. The
 * no_* methods and gps_off write and show the warnings, while gps_hide and sio_hide clear them.
 * show() toggles the panel as the other holders do.
 */
package elletra.taxidriver.viewer;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.TextView;

import elletra.taxidriver.R;
import elletra.taxidriver.main.Utils;
import elletra.taxidriver.main.VarApplication;
import elletra.taxidriver.network.NotificationService;

public class HolderGps {
    private View rootView;
    private FrameLayout view;
    /**
     * These readouts are public, so other classes can set their text directly.
     */
    public TextView gps_status;
    public TextView gps_accuracy;
    public TextView gps_location;
    public TextView gps_bearing;
    public TextView gps_altitude;
    public TextView gps_satelites;
    private TextView default_title;
    /**
     * These two warning lines are not touched by show() or hide(). Each appears only after one of
     * the warning methods runs.
     */
    private TextView textNoGPS;
    private TextView textSIO;
    private boolean is_show = false;

    public HolderGps(View v) {
        init(v);
    }

    private void init(View v) {
        rootView = v;
        view = rootView.findViewById(R.id.gps);
        textNoGPS = rootView.findViewById(R.id.textNoGPS);
        textSIO = rootView.findViewById(R.id.textSIO);
        gps_satelites = rootView.findViewById(R.id.gps_satelites);
        gps_status = rootView.findViewById(R.id.gps_status);
        gps_accuracy = rootView.findViewById(R.id.gps_accuracy);
        gps_altitude = rootView.findViewById(R.id.gps_altitude);
        gps_bearing = rootView.findViewById(R.id.gps_bearing);
        gps_location = rootView.findViewById(R.id.gps_location);
        ViewGroup.LayoutParams params = view.getLayoutParams();
        params.width = VarApplication.ds_main_settings.getConf("screen_x", 0);
        view.setLayoutParams(params);
        view.setVisibility(View.GONE);
    }

    public boolean isShow() {
        return is_show;
    }

    public void show() {
        if (is_show) {
            hide(false);
            return;
        }
        ActivityMain.hideViews();
        is_show = true;

        Animation animation = AnimationUtils.loadAnimation(VarApplication.context, R.anim.roll_menu_up);
        view.setVisibility(View.VISIBLE);
        view.startAnimation(animation);
    }

    public void hide() { hide(true); }

    public void hide(boolean with_anim) {
        is_show = false;
        if (with_anim) {
            Animation animation = AnimationUtils.loadAnimation(VarApplication.context, R.anim.roll_menu_down);
            view.startAnimation(animation);
        }
        view.setVisibility(View.GONE);
    }

    /**
     * Its getters are called directly, so a location must already be stored in
     * NotificationService.gpsLastLocation before this runs. Accuracy, bearing and altitude are
     * rounded to whole numbers, so an accuracy of 12.6 shows as 13 м.
     */
    public void update() {
        gps_satelites.setText(NotificationService.gpsSatellites + " / " + NotificationService.gpsSatellitesFix + " FIX");
        gps_accuracy.setText(Math.round(NotificationService.gpsLastLocation.getAccuracy())+" м"); // точность
        gps_location.setText(Utils.formatgpssend.format(NotificationService.gpsLastLocation.getLatitude())+" / "+Utils.formatgpssend.format(NotificationService.gpsLastLocation.getLongitude()));
        gps_bearing.setText(String.valueOf(Math.round(NotificationService.gpsLastLocation.getBearing()))); // направление
        gps_altitude.setText(String.valueOf(Math.round(NotificationService.gpsLastLocation.getAltitude()))); // высота
        // A fix changes the no-GPS line only while that line is showing: the coordinates are
        // written into it, it is hidden right away, and gps_status switches to GPS FIX. While the
        // line is hidden, gps_status is left unchanged.
        if (textNoGPS.getVisibility() == View.VISIBLE) {
            textNoGPS.setText("GPS FIX "+Utils.formatgpssend.format(NotificationService.gpsLastLocation.getLatitude())+", "+Utils.formatgpssend.format(NotificationService.gpsLastLocation.getLongitude()));
            textNoGPS.setVisibility(View.GONE);
            gps_status.setText("GPS FIX");
        }
    }


    /**
     * When sec is 0, the plain warning is shown with no time. Otherwise the elapsed time is added,
     * with a cross icon when blink is true and a warning sign when it is false.
     */
    public void no_connection(int sec, boolean blink) {
        if (sec == 0) {
            textSIO.setText("НЕТ СОЕДИНЕНИЯ \u26A0\uFE0F");
        } else {
            if (blink) {
                textSIO.setText("НЕТ СОЕДИНЕНИЯ \u274C "+ Utils.secondsToString(sec));
            } else {
                textSIO.setText("НЕТ СОЕДИНЕНИЯ \u26A0\uFE0F "+Utils.secondsToString(sec));
            }
        }
        textSIO.setVisibility(View.VISIBLE);
    }

    /**
     * Shows a fixed message with no elapsed time. It overwrites whatever no_gps_coordinate or
     * gps_off last wrote, since all three use the same line.
     */
    public void no_gps() {
        textNoGPS.setText("GPS координаты не определены");
        textNoGPS.setVisibility(View.VISIBLE);
    }

    /**
     * The elapsed time is always shown. A satellite icon marks blink true and a warning sign marks
     * it false.
     */
    public void no_gps_coordinate(int sec, boolean blink) {
        if (blink) {
            textNoGPS.setText("Нет сигнала GPS \uD83D\uDEF0 "+Utils.secondsToString(sec));
        } else {
            textNoGPS.setText("Нет сигнала GPS \u26A0\uFE0F "+Utils.secondsToString(sec));
        }
        textNoGPS.setVisibility(View.VISIBLE);
    }

    /**
     * Takes its text from a string resource rather than a literal, and writes it to the same
     * warning line as no_gps.
     */
    public void gps_off() {
        textNoGPS.setText(R.string.text_gps_disable);
        textNoGPS.setVisibility(View.VISIBLE);
    }

    /**
     * Hides only the no-GPS line; the panel and the connection line keep their state.
     */
    public void gps_hide() {
        textNoGPS.setVisibility(View.GONE);
    }

    public void sio_hide() {
        textSIO.setVisibility(View.GONE);
    }
}
