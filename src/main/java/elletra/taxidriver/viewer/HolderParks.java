/*
 * Runs a slide-up panel that lists the parking stands of one city, with a city label that switches
 * the same list to show cities. show() does nothing while the park_on setting is 0. Otherwise it
 * takes the city from GPS, closes the other views, fills the list through update(), sets the
 * ticker and slides the panel in. update() loads VarApplication.current_parks for current_city_id
 * and binds the park adapter only when park_on is exactly 1.
 */
package elletra.taxidriver.viewer;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import elletra.taxidriver.array_adapters.ArrayAdapterListCities;
import elletra.taxidriver.array_adapters.ArrayAdapterListPark;
import elletra.taxidriver.main.VarApplication;

public class HolderParks {

    private View rootView;
    private FrameLayout view;
    private ListView parks_list;
    private TextView parks_title;
    private TextView parks_city;
    private LinearLayout close_parks;
    private boolean is_show = false;

    /**
     * 0 means no city. show() sets it from gps_city_id only when that is positive; otherwise the
     * previous value is kept.
     */
    public int current_city_id = 0;

    public HolderParks(View rootView) {
        init(rootView);
    }


    private void init( View _rootView) {

        rootView = _rootView;

        view = (FrameLayout) rootView.findViewById(R.id.view_parks);
        parks_list = (ListView) rootView.findViewById(R.id.parks_list);
        parks_city = (TextView) rootView.findViewById(R.id.parks_city);
        close_parks = (LinearLayout) rootView.findViewById(R.id.close_parks);

        ViewGroup.LayoutParams params = view.getLayoutParams();
        params.width = VarApplication.ds_main_settings.getConf("screen_x", 0);
        view.setLayoutParams(params);
        parks_title = (TextView) rootView.findViewById(R.id.parks_title);
        view.setVisibility(View.GONE);

        close_parks.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hide();
            }
        });
        // Tapping the city label replaces the park list with the list of cities.
        parks_city.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                show_cities();
            }
        });

    }

    /**
     * Binds the cities adapter to the same ListView, so the parks disappear until update() runs
     * again; it returns early when current_parks is still null.
     */
    private void show_cities() {
        if (parks_list == null) return;
        if (VarApplication.current_parks == null) return;

        ArrayAdapterListCities adapterCityList = new ArrayAdapterListCities(VarApplication.context, R.layout.city_layout, VarApplication.cities);
        parks_list.setAdapter(adapterCityList);

    }

    public boolean isShow() {
        return is_show;
    }
    public void show() {
        // With park_on 0 the call returns before the toggle, so it neither opens nor closes the
        // panel.
        if (VarApplication.ds_main_settings.getConf("park_on", 0) == 0) {
            // Очередь отключена
            return;
        }
        if (is_show) {
            hide(false);
        } else {

            // Without a GPS city the label is hidden here, but update() shows it again if
            // current_city_id still holds an earlier city.
            if (VarApplication.gps_city_id > 0) {
                current_city_id = VarApplication.gps_city_id;
                parks_city.setText(VarApplication.getCityName(current_city_id).toUpperCase());
                parks_city.setVisibility(View.VISIBLE);
            } else {
                parks_city.setVisibility(View.GONE);
            }

            ActivityMain.hideViews();
            // The list is filled before the panel is marked shown and animated in.
            update();
            is_show = true;

            // The ticker text comes from the tiket_parks setting, with an empty default.
            ActivityMain.holderTaxometer.updateTicker(VarApplication.ds_main_settings.getConf("tiket_parks", ""));

            Animation animation = AnimationUtils.loadAnimation(VarApplication.context, R.anim.roll_menu_up);
            view.setVisibility(View.VISIBLE);
            view.startAnimation(animation);
        }
    }

    public void hide() {
        hide(true);
    }

    public void hide(boolean animation) {
        is_show = false;
        if (animation) {
            Animation anim = AnimationUtils.loadAnimation(VarApplication.context, R.anim.roll_menu_down);
            view.startAnimation(anim);
        }
        view.setVisibility(View.GONE);
    }

    /**
     * Refreshes current_parks from the current city, then binds a new park adapter. With no city
     * chosen, current_parks keeps whatever it held before.
     */
    public void update() {
        if (current_city_id > 0) {
            VarApplication.current_parks = VarApplication.getCityParks(current_city_id);
            parks_city.setText(VarApplication.getCityName(current_city_id));
            parks_city.setVisibility(View.VISIBLE);
        } else {
            parks_city.setVisibility(View.GONE);
        }

        // Only the value 1 rebinds the list; any other non-zero park_on lets show() open the panel
        // but keeps the old adapter.
        if ((VarApplication.ds_main_settings.getConf("park_on", 0) == 1)) {
            if (parks_list == null) return;
            // With no park data the previous adapter stays in place.
            if (VarApplication.current_parks == null) return;

            ArrayAdapterListPark adapterParkList = new ArrayAdapterListPark(VarApplication.context, R.layout.park_layout, VarApplication.current_parks);
            parks_list.setAdapter(adapterParkList);
        }
    }
}
