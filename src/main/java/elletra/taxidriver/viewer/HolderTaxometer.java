/*
 * Mirrors the taximeter state held in VarApplication and NotificationService. Seven flip digits
 * show the fare, text fields show speed, distance and times, and four buttons forward start,
 * pause, stop and reset to NotificationService. update() redraws the figures and the buttons.
 * update_tariff, update_add, update_currency, update_order and updateTicker each redraw one label.
 * config_change reapplies the tax_* settings and then calls all of them. show() does not call
 * ActivityMain.hideViews and refuses to open while tax_hide is set.
 */
package elletra.taxidriver.viewer;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import elletra.taxidriver.flipdigit.lib.FlipmeterSpinner;
import elletra.taxidriver.main.Utils;
import elletra.taxidriver.main.VarApplication;
import elletra.taxidriver.network.NotificationService;
import elletra.taxidriver.objects.ObjectGPSTrack;
import elletra.taxidriver.objects.ObjectModel;

/**
 * Taximeter on the main screen: the figures of the service's overlay widget with its controls.
 * show() does not toggle, since many events call it while it is already open.
 */
public class HolderTaxometer {

    private FrameLayout view;
    private LinearLayout close_taxometer, taxo_counters, taxo_float, taxo_buttons, view_speed, view_distance, view_wait, view_road, view_all;
    private TextView taxo_state, taxo_currency, taxo_tariff, taxo_add, taxo_order, taxo_ticker, taxo_speed, taxo_distance, taxo_wait, taxo_road, taxo_all;
    private View taxo_start, taxo_pause, taxo_stop, taxo_reset;
    /**
     * In the order of ids: index 0 is the millions place and index 6 the units.
     */
    private final FlipmeterSpinner[] digits = new FlipmeterSpinner[7];
    private boolean is_show = false;

    public HolderTaxometer(View rootView) {
        init(rootView);
    }

    private void init(View rootView) {
        view = rootView.findViewById(R.id.view_taxometer);
        close_taxometer = rootView.findViewById(R.id.close_taxometer);
        taxo_state = rootView.findViewById(R.id.taxo_state);
        taxo_counters = rootView.findViewById(R.id.taxo_counters);
        taxo_float = rootView.findViewById(R.id.taxo_float);
        taxo_buttons = rootView.findViewById(R.id.taxo_buttons);
        view_speed = rootView.findViewById(R.id.taxo_view_speed);
        view_distance = rootView.findViewById(R.id.taxo_view_distance);
        view_wait = rootView.findViewById(R.id.taxo_view_wait);
        view_road = rootView.findViewById(R.id.taxo_view_road);
        view_all = rootView.findViewById(R.id.taxo_view_all);
        taxo_currency = rootView.findViewById(R.id.taxo_currency);
        taxo_tariff = rootView.findViewById(R.id.taxo_tariff);
        taxo_add = rootView.findViewById(R.id.taxo_add);
        taxo_order = rootView.findViewById(R.id.taxo_order);
        taxo_ticker = rootView.findViewById(R.id.taxo_ticker);
        taxo_speed = rootView.findViewById(R.id.taxo_speed);
        taxo_distance = rootView.findViewById(R.id.taxo_distance);
        taxo_wait = rootView.findViewById(R.id.taxo_wait);
        taxo_road = rootView.findViewById(R.id.taxo_road);
        taxo_all = rootView.findViewById(R.id.taxo_all);
        taxo_start = rootView.findViewById(R.id.taxo_start);
        taxo_pause = rootView.findViewById(R.id.taxo_pause);
        taxo_stop = rootView.findViewById(R.id.taxo_stop);
        taxo_reset = rootView.findViewById(R.id.taxo_reset);
        int[] ids = {R.id.taxo_1000k, R.id.taxo_100k, R.id.taxo_10k, R.id.taxo_1k, R.id.taxo_100, R.id.taxo_10, R.id.taxo_1};
        for (int i = 0; i < 7; i++) digits[i] = rootView.findViewById(ids[i]);

        ViewGroup.LayoutParams params = view.getLayoutParams();
        params.width = VarApplication.ds_main_settings.getConf("screen_x", 0);
        view.setLayoutParams(params);
        view.setVisibility(View.GONE);

        close_taxometer.setOnClickListener(v -> hide());
        // Tapping the tariff label opens the tariff panel.
        taxo_tariff.setOnClickListener(v -> ActivityMain.holderTariffs.show());
        taxo_start.setOnClickListener(v -> NotificationService.TAXO_Start());
        taxo_pause.setOnClickListener(v -> NotificationService.TAXO_Pause());
        taxo_stop.setOnClickListener(v -> NotificationService.TAXO_Stop());
        taxo_reset.setOnClickListener(v -> {
            // Only reset redraws at once; after the other buttons the figures change on the next
            // update() call.
            NotificationService.TAXO_Reset();
            update();
        });
    }

    public boolean isShow() {
        return is_show;
    }

    public void show() {
        if (is_show) return;
        // "tax_hide" keeps the taximeter off the main screen.
        if (VarApplication.ds_main_settings.getConf("tax_hide", false)) return;
        is_show = true;
        update();
        view.setVisibility(View.VISIBLE);
        view.startAnimation(AnimationUtils.loadAnimation(VarApplication.context, R.anim.roll_menu_up));
    }

    public void hide() {
        hide(true);
    }

    public void hide(boolean isAnim) {
        is_show = false;
        if (isAnim) view.startAnimation(AnimationUtils.loadAnimation(VarApplication.context, R.anim.roll_menu_down));
        view.setVisibility(View.GONE);
    }

    /**
     * Same figures as NotificationService.ABR_TaxometerUpdate: the summary track while there is one,
     * otherwise the current segment.
     */
    public void update() {
        ObjectGPSTrack track = VarApplication.summary_track != null ? VarApplication.summary_track : VarApplication.current_track;
        // The fare is counted in hundredths, rounded, so a tax of 123.45 becomes 12345. Without
        // any track it is 0.
        int sum = track == null ? 0 : (int) Math.round(track.getSumTax() * 100);
        // Digits are filled from the units leftward: 12345 shows as 0012345. Only seven places
        // exist, so 100000.00 (10000000) shows as 0000000.
        for (int i = 6; i >= 0; i--, sum /= 10) digits[i].setDigit(sum % 10);
        taxo_speed.setText(VarApplication.context.getString(R.string.main_kmh, String.valueOf(NotificationService.gpsSpeed)));
        // Without a track the counters keep their earlier text; only the speed is always
        // refreshed.
        if (track != null) {
            taxo_distance.setText(VarApplication.context.getString(R.string.main_km, Utils.formatdist_short.format(track.getDistance())));
            taxo_wait.setText(Utils.formatSeconds(track.getWait_time()));
            taxo_road.setText(Utils.formatSeconds(track.getRoad_time()));
            taxo_all.setText(Utils.formatSeconds(track.getAll_time()));
        }
        int state = NotificationService.TAXO_STATE;
        taxo_state.setText(NotificationService.StateName(state));
        // Buttons as the widget's showButtons; reset as its free-ride start state.
        boolean no_order = VarApplication.lastOrder == null;
        // Start is shown when paused, or in free ride when there is an order or open_taxometer is
        // "1". In free ride with no order and open_taxometer "0", it stays hidden.
        taxo_start.setVisibility(state == NotificationService.TAXO_PAUSED || (state == NotificationService.TAXO_FREERIDE
                && (!no_order || VarApplication.ds_main_settings.getConf("open_taxometer", "0").equals("1"))) ? View.VISIBLE : View.GONE);
        taxo_pause.setVisibility(state == NotificationService.TAXO_STARTED ? View.VISIBLE : View.GONE);
        // Stop is offered only when there is no order.
        taxo_stop.setVisibility(no_order && (state == NotificationService.TAXO_STARTED || state == NotificationService.TAXO_PAUSED) ? View.VISIBLE : View.GONE);
        taxo_reset.setVisibility(state == NotificationService.TAXO_FREERIDE ? View.VISIBLE : View.GONE);
    }

    public void update_tariff() {
        // With no tariff the label shows "-". Otherwise the cost comes from current_tariff_cost
        // when set, else from the tariff's own cost string.
        if (VarApplication.current_tariff == null) {
            taxo_tariff.setText("-");
            return;
        }
        taxo_tariff.setText(VarApplication.current_tariff.getName() + " " + (VarApplication.current_tariff_cost != null
                ? VarApplication.current_tariff_cost.toShortString() : VarApplication.current_tariff.toCostString()));
    }

    public void update_add() {
        if (VarApplication.current_tariff_add == null) {
            taxo_add.setVisibility(View.GONE);
            return;
        }
        taxo_add.setText("Надбавка " + VarApplication.current_tariff_add.getStart_time() + " - " + VarApplication.current_tariff_add.getEnd_time());
        taxo_add.setVisibility(View.VISIBLE);
    }

    public void update_currency() {
        taxo_currency.setText(VarApplication.ds_main_settings.getConf("currency", ""));
    }

    public void update_order() {
        ObjectModel order = VarApplication.lastOrder;
        if (order == null) {
            taxo_order.setVisibility(View.GONE);
            return;
        }
        String text = order.get_data("adres", "");
        // The cost is added on a second line with the currency only when it is above 0.
        if (order.get_data("cost", 0D) > 0)
            text += "\n" + order.get_data("cost") + " " + VarApplication.ds_main_settings.getConf("currency", "");
        taxo_order.setText(text);
        taxo_order.setVisibility(View.VISIBLE);
    }

    public void updateTicker(String text) {
        taxo_ticker.setText(text);
        // Empty text hides the ticker. setSelected(true) is what lets a TextView marquee scroll.
        taxo_ticker.setVisibility(text.isEmpty() ? View.GONE : View.VISIBLE);
        taxo_ticker.setSelected(true);
    }

    /**
     * Reapplies the tax_* settings of HolderSettings: what is shown, digit size and theme.
     */
    public void config_change() {
        // tax_hide hides the panel without animation, but every label below is still updated.
        if (VarApplication.ds_main_settings.getConf("tax_hide", false)) hide(false);
        taxo_buttons.setVisibility(VarApplication.ds_main_settings.getConf("tax_hide_buttons", false) ? View.GONE : View.VISIBLE);
        // Counters default to hidden, while each tax_show_* part defaults to shown through
        // setShown.
        taxo_counters.setVisibility(VarApplication.ds_main_settings.getConf("tax_hide_counters", true) ? View.GONE : View.VISIBLE);
        setShown(view_speed, "tax_show_speed");
        setShown(view_distance, "tax_show_distance");
        setShown(view_wait, "tax_show_time_wait");
        setShown(view_road, "tax_show_time_road");
        setShown(view_all, "tax_show_time_all");
        setShown(taxo_float, "tax_show_float");
        // Sizes as HolderSettings.setDigitSize, the last two digits smaller.
        float size = VarApplication.ds_main_settings.getConf("tax_size", 30);
        for (int i = 0; i < 7; i++) {
            boolean big = i < 5;
            digits[i].setLayoutParams(new LinearLayout.LayoutParams(Math.round(Utils.map(size, 0, 100, big ? 75 : 40, big ? 300 : 160)),
                    Math.round(Utils.map(size, 0, 100, big ? 125 : 60, big ? 500 : 240))));
            digits[i].setDigitTheme();
        }
        update_currency();
        update_tariff();
        update_add();
        update_order();
        update();
    }

    private void setShown(View v, String key) {
        v.setVisibility(VarApplication.ds_main_settings.getConf(key, true) ? View.VISIBLE : View.GONE);
    }
}
