/*
 * Shows a full-width slide-up list of the driver's cars and, when one is tapped, stores its fields
 * in the main settings and sends its id to the server. The is_show flag is the only state shared
 * between show() and hide(). Each show() builds a fresh adapter from VarApplication.carList. Only
 * the first opening calls ActivityMain.hideViews and runs the slide-up animation. The item
 * listener checks the car's status before it writes anything or emits anything.
 */
package elletra.taxidriver.viewer;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;

import elletra.taxidriver.array_adapters.ArrayAdapterListCars;
import elletra.taxidriver.main.VarApplication;
import elletra.taxidriver.network.NotificationService;
import elletra.taxidriver.objects.ObjectCar;

/**
 * Car choice: VarApplication.carList from driver_get; the chosen car is stored and sent to the
 * server. show() does not toggle, since need_car_select may arrive again while it is open.
 */
public class HolderCars {

    private FrameLayout view;
    private LinearLayout close_cars;
    private ListView cars_list;
    /**
     * True from the first show() until hide(); show() uses it to tell a first opening from a
     * repeated one.
     */
    private boolean is_show = false;

    public HolderCars(View rootView) {
        init(rootView);
    }

    private void init(View rootView) {
        view = rootView.findViewById(R.id.view_cars);
        close_cars = rootView.findViewById(R.id.close_cars);
        cars_list = rootView.findViewById(R.id.cars_list);
        ViewGroup.LayoutParams params = view.getLayoutParams();
        // The panel is sized to the width saved under screen_x, with 0 as the fallback when
        // nothing is saved.
        params.width = VarApplication.ds_main_settings.getConf("screen_x", 0);
        view.setLayoutParams(params);
        // Starts hidden; only show() makes it visible.
        view.setVisibility(View.GONE);
        close_cars.setOnClickListener(v -> hide());
        // The rule of ActivityProfile.OnSubItemClickListener, then the server is told.
        cars_list.setOnItemClickListener((parent, v, position, id) -> {
            ObjectCar oc = (ObjectCar) parent.getItemAtPosition(position);
            // Cars with status "4", "7" or "8" get a toast and an early return, so nothing is
            // saved, sent or closed.
            if (oc.getStatus().equals("4") || oc.getStatus().equals("7") || oc.getStatus().equals("8")) {
                VarApplication.toast_long("Нет доступа!");
                return;
            }
            // The id is written under both selected_car_id and car_id. The keys ch, poz, mark,
            // model and carnr are the ones HolderProfile reads for its car line.
            VarApplication.ds_main_settings.saveStr("selected_car_id", oc.getId());
            VarApplication.ds_main_settings.saveStr("car_id", oc.getId());
            VarApplication.ds_main_settings.saveStr("ch", oc.getCh());
            VarApplication.ds_main_settings.saveStr("poz", oc.getPoz());
            VarApplication.ds_main_settings.saveStr("carnr", oc.getCarnr());
            VarApplication.ds_main_settings.saveStr("mark", oc.getMark());
            VarApplication.ds_main_settings.saveStr("model", oc.getModel());
            VarApplication.ds_main_settings.saveStr("color", oc.getColor());
            VarApplication.ds_main_settings.saveStr("park_status", oc.getStatus());
            VarApplication.toast_long("Выбран " + oc.getCh() + "-" + oc.getPoz() + " " + oc.getMark() + " " + oc.getModel() + " (" + oc.getCarnr() + ")");
            // The id string must parse as an int. A non-numeric id throws here, after every
            // setting above has already been saved.
            NotificationService.emit_set_car(Integer.parseInt(oc.getId()));
            hide();
        });
    }

    public boolean isShow() {
        return is_show;
    }

    public void show() {
        // A repeated call only rebuilds the list, so a new carList shows up without a second
        // animation or hideViews call.
        if (is_show) {
            update();
            return;
        }
        // Other panels are closed through ActivityMain.hideViews before this one is marked shown.
        ActivityMain.hideViews();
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

    public void update() {
        // A new adapter on each call binds the list to whatever list object VarApplication.carList
        // holds now.
        cars_list.setAdapter(new ArrayAdapterListCars(VarApplication.context, R.layout.row_car, VarApplication.carList));
    }
}
