/*
 * Shows the car queue of one parking stand, held in VarApplication.temp_park, and the buttons to
 * join or leave it. Each show() parses the stand's stock JSON into numbered lines and notes
 * whether this car (the car_id setting) is queued. It then picks which buttons are visible from
 * that result and from the GPS settings. Each button emits a park event through
 * NotificationService, closes this panel and reopens the parks list via ActivityMain.holderParks;
 * the close control also returns to that list.
 */
package elletra.taxidriver.viewer;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import elletra.taxidriver.array_adapters.ArrayAdapterListStock;
import elletra.taxidriver.main.Utils;
import elletra.taxidriver.main.VarApplication;
import elletra.taxidriver.network.NotificationService;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class HolderPark {

    private View rootView;
    private FrameLayout view;
    private ListView park_queue_list;
    private TextView park_title;
    private LinearLayout close_park;
    /**
     * Reused across show() calls and cleared at the start of each one; the new adapter receives
     * this same list.
     */
    final ArrayList<String> stock_list = new ArrayList<String>();
    private boolean is_show = false;

    public HolderPark(View rootView) {
        init(rootView);
    }


    private void init( View _rootView) {

        rootView = _rootView;

        view = (FrameLayout) rootView.findViewById(R.id.view_park);
        park_queue_list = (ListView) rootView.findViewById(R.id.park_queue_list);
        close_park = (LinearLayout) rootView.findViewById(R.id.close_park);

        ViewGroup.LayoutParams params = view.getLayoutParams();
        params.width = VarApplication.ds_main_settings.getConf("screen_x", 0);
        view.setLayoutParams(params);
        park_title = (TextView) rootView.findViewById(R.id.park_title);
        view.setVisibility(View.GONE);

        // Closing returns to the parks list rather than to the map.
        close_park.setOnClickListener(view1 -> {
            hide();
            ActivityMain.holderParks.show();
        });

    }

    public boolean isShow() {
        return is_show;
    }
    public void show() {
        if (is_show) {
            hide(false);
        } else {
            ActivityMain.hideViews();
            is_show = true;

            // Очередь стоянок
            stock_list.clear();
            // Set only when an entry's "i" matches this car, and it decides which buttons show.
            boolean in_stock = false;
            try {
                String stock_str = VarApplication.temp_park.getStock();
                // An empty string leaves the list empty. A null string throws inside this try and
                // is caught below, which also leaves the list empty.
                if (!stock_str.equals("")) {
                    JSONArray stock = new JSONArray(stock_str);
                    // Lines are numbered from the array index, so a skipped entry leaves a gap in
                    // the numbering.
                    for (int i = 0; i < stock.length(); i++) {
                        JSONObject o = stock.getJSONObject(i);
                        try {
                            // Entries missing any of "i", "c", "p" or "t" are skipped.
                            if (o.has("i") && o.has("c") && o.has("p") && o.has("t")) {
                                // The id is compared as a string against the car_id setting, which
                                // defaults to "0".
                                boolean this_car = o.get("i").toString().equals(VarApplication.ds_main_settings.getConf("car_id", "0"));
                                if (this_car) {

                                    stock_list.add((i + 1) + ": " + o.getString("c") + "-" + o.getString("p") + " (" + Utils.minToStr(o.getInt("t")) + ") - Вы");
                                    in_stock = true;
                                } else {
                                    stock_list.add((i + 1) + ": " + o.getString("c") + "-" + o.getString("p") + " (" + Utils.minToStr(o.getInt("t")) + ")");
                                }

                            }
                        } catch (Exception e) {
                            // A malformed entry skips only itself; the loop goes on with the next
                            // one.
                            e.printStackTrace();
                        }
                    }
                }
            } catch (Exception e) {
                // A parse failure of the whole array keeps the lines already added and still shows
                // the panel.
                e.printStackTrace();
            }
            ArrayAdapterListStock adapterListStock =  new ArrayAdapterListStock(VarApplication.context, R.layout.park_layout, stock_list);
            park_queue_list.setAdapter(adapterListStock);



            // The listeners are reassigned on every show(), replacing those set by the previous
            // call.
            Button set_sector = (Button) rootView.findViewById(R.id.set_sector);
            set_sector.setOnClickListener(view -> {
                NotificationService.emit_park_ready(VarApplication.temp_park.getPark_id());
                hide();
                ActivityMain.holderParks.show();
            });

            Button unset_sector = (Button) rootView.findViewById(R.id.unset_sector);
            unset_sector.setOnClickListener(view -> {
                // Leaving the queue sends the busy event with 0, while unset_parking sends it with
                // this stand's id.
                NotificationService.emit_park_busy(0);
                hide();
                ActivityMain.holderParks.show();
            });

            Button unset_parking = (Button) rootView.findViewById(R.id.unset_parking);
            unset_parking.setOnClickListener(view -> {
                NotificationService.emit_park_busy(VarApplication.temp_park.getPark_id());
                hide();
                ActivityMain.holderParks.show();
            });

            // When this car is queued, the join button is hidden and leave is shown; unset_parking
            // is made visible only when park_queue_multi is positive, otherwise its visibility is
            // left unchanged.
            if (in_stock) {
                set_sector.setVisibility(View.GONE);
                unset_sector.setVisibility(View.VISIBLE);

                if (VarApplication.ds_main_settings.getConf("park_queue_multi", 0) > 0) {
                    unset_parking.setVisibility(View.VISIBLE);
                }
            } else {
                // The join button is hidden only when open_if_gps_parking is "1", the stand has
                // gpscheck 1, and the GPS stand id differs from this stand's id.
                if (VarApplication.ds_main_settings.getConf("open_if_gps_parking", "0").equals("1")) {
                    if (VarApplication.temp_park.getGpscheck() == 1) {
                        if (VarApplication.gps_park_id == VarApplication.temp_park.getPark_id()) {
                            set_sector.setVisibility(View.VISIBLE);
                        } else {
                            set_sector.setVisibility(View.GONE);
                        }
                    } else {
                        set_sector.setVisibility(View.VISIBLE);
                    }
                } else {
                    set_sector.setVisibility(View.VISIBLE);
                }

                unset_sector.setVisibility(View.GONE);
                unset_parking.setVisibility(View.GONE);

            }

            // The title shows the driver's position text from VarApplication.
            park_title.setText(VarApplication.getYourPosition());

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

}
