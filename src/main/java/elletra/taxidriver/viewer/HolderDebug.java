/*
 * Drives a debug panel that lists the selected and current order plus the stored settings, and
 * offers a button that empties every local store. The constructor finds the views and hides the
 * panel. show() toggles the panel, refreshing its text through update() before sliding it in, and
 * hide() slides it out. The is_show flag records whether the panel was last opened or closed.
 */
package elletra.taxidriver.viewer;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.TextView;

import elletra.taxidriver.R;
import elletra.taxidriver.main.BaseActivity;
import elletra.taxidriver.main.VarApplication;

public class HolderDebug {
    private View rootView;
    private FrameLayout view;
    private TextView default_title;
    private TextView btn_delete;
    private TextView textDebug;
    private boolean is_show = false;

    public HolderDebug(View v) {
        init(v);
    }

    /**
     * The width comes from the saved "screen_x" setting. If that setting was never saved, getConf
     * returns the 0 default and the panel is laid out zero pixels wide.
     */
    private void init(View v) {
        rootView = v;
        view = rootView.findViewById(R.id.view_debug);
        btn_delete = rootView.findViewById(R.id.btn_delete);
        textDebug = rootView.findViewById(R.id.textDebug);

        ViewGroup.LayoutParams params = view.getLayoutParams();
        params.width = VarApplication.ds_main_settings.getConf("screen_x", 0);
        view.setLayoutParams(params);
        view.setVisibility(View.GONE);
    }

    public boolean isShow() {
        return is_show;
    }

    /**
     * Works as a toggle: a second call while the panel is open closes it at once, with no
     * slide-out animation.
     */
    public void show() {
        if (is_show) {
            hide(false);
            return;
        }
        // hideViews runs before is_show is set, so the flag ends true whatever that call does to
        // this panel.
        ActivityMain.hideViews();
        is_show = true;

        // Each opening attaches a fresh listener, replacing the earlier one. The toast is queued
        // first and every data store is then emptied, with settings cleared last. The finish
        // action is sent only after all stores are empty.
        btn_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VarApplication.toast_long("Аккаунт удален!");
                VarApplication.ds_balance.deleteAllbalance();
                VarApplication.ds_list.deleteAll();
                VarApplication.ds_parks.deleteParks();
                VarApplication.ds_tarif.deleteAllTarifs();
                VarApplication.ds_tarif_cost.deleteAllTarifs();
                VarApplication.ds_track.deleteAllTracks();
                VarApplication.ds_tracker.deleteAllTracker();
                VarApplication.ds_main_settings.deleteAll();
                BaseActivity.sendFinishAction(VarApplication.context);
            }
        });
        update();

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
     * Rebuilds the whole text on each call, using CRLF line breaks. A null selected order prints
     * NULL and a missing id prints "-". The online and queue counts and the get_list() dump appear
     * only while lastOrder is set, and the loadAll() settings dump always ends the text.
     */
    public void update() {
        String str = "";
        if (VarApplication.selectedOrder != null) {
            str += "Selected Order: "+VarApplication.selectedOrder.get_data("id", "-")+"\r\n";
        } else {
            str += "Selected Order: NULL\r\n";
        }
        if (VarApplication.lastOrder != null) {
            str += "Online Orders: "+VarApplication.orders_online.size()+"\r\n";
            str += "Queue Orders: "+VarApplication.orders_queue.size()+"\r\n";
            str += "Current Order: "+VarApplication.lastOrder.get_data("id", "-")+"\r\n";
            str += VarApplication.lastOrder.get_list();
            str += "\r\n";
        } else {
            str += "Current Order: NULL\r\n";
        }
        str += "\r\n";
        str += VarApplication.ds_main_settings.loadAll()+"\r\n";
        textDebug.setText(str);
    }
}
