/*
 * Runs a full-width slide-up panel that lists orders in three tabs (online, timed and the driver's
 * own queue), plus a dialog for accepting an order with an arrival time in minutes. The
 * constructor binds the views once and wires the tab titles and the close control. show() toggles
 * the panel through is_show and closes the other panels via ActivityMain first. update(tab)
 * rebuilds the list from the matching VarApplication map, dismisses any open accept dialog,
 * records last_tab and refreshes the counters. show_accept_dialog builds its minute buttons either
 * from the order's remaining seconds or from fixed settings, and each button passes its minutes to
 * ActivityMain.holderButtons.order_accept.
 */
package elletra.taxidriver.viewer;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import elletra.taxidriver.array_adapters.ArrayAdapterListOrder;
import elletra.taxidriver.main.VarApplication;
import elletra.taxidriver.objects.ObjectModel;

import java.util.ArrayList;

public class HolderOrdersOnline  {
    /**
     * Replaced on every update() with a fresh adapter; an out-of-range tab keeps the previous one.
     */
    ArrayAdapter<ObjectModel> adapter;

    private View rootView;
    private FrameLayout view;
    private ListView list;
    private TextView orders_online_title;
    private TextView orders_ontime_title;
    private TextView orders_queue_title;
    private LinearLayout close_orders_online;
    /**
     * True while the panel is up; set by show(), cleared by both hide() overloads and read by
     * isShow().
     */
    private boolean is_show = false;
    /**
     * The most recently built accept dialog; update() dismisses it whenever the list is rebuilt,
     * and it is never set back to null.
     */
    private Dialog dialog;
    /**
     * Tab index last passed to update(): 0 online, 1 timed, 2 queue.
     */
    public int last_tab = 0;

    public HolderOrdersOnline(View rootView) {
        init(rootView);
    }


    private void init( View _rootView) {

        rootView = _rootView;

        view = (FrameLayout) rootView.findViewById(R.id.view_orders_online);
        list = (ListView) rootView.findViewById(R.id.orders_online_list);
        close_orders_online = (LinearLayout) rootView.findViewById(R.id.close_orders_online);

        // The panel width comes from the screen_x setting; if that setting is absent the default
        // of 0 gives a zero-width panel.
        ViewGroup.LayoutParams params = view.getLayoutParams();
        params.width = VarApplication.ds_main_settings.getConf("screen_x", 0);
        view.setLayoutParams(params);
        orders_online_title = (TextView) rootView.findViewById(R.id.orders_online_title);
        // The online title calls update(0) directly, because update() itself clears all three
        // selections and selects the tab it loads.
        orders_online_title.setOnClickListener(v -> update(0));
        orders_ontime_title = (TextView) rootView.findViewById(R.id.orders_ontime_title);
        orders_ontime_title.setOnClickListener(v -> {
            orders_online_title.setSelected(false);
            orders_ontime_title.setSelected(true);
            orders_queue_title.setSelected(false);
            update(1);
        });
        orders_queue_title = (TextView) rootView.findViewById(R.id.orders_online_queue_title);
        orders_queue_title.setOnClickListener(v -> {
            orders_online_title.setSelected(false);
            orders_ontime_title.setSelected(false);
            orders_queue_title.setSelected(true);
            update(2);
        });


        close_orders_online.setOnClickListener(v -> hide());
        // The panel starts hidden, so the first show() takes the opening branch.
        view.setVisibility(View.GONE);

    }

    public boolean isShow() {
        return is_show;
    }
    public void show() {
        // show() is a toggle: calling it while the panel is open hides it without the roll-down
        // animation.
        if (is_show) {
            hide(false);
        } else {
            // Other panels are closed before this one marks itself shown.
            ActivityMain.hideViews();
            is_show = true;

            // The ticker text comes from the tiket_online setting, with an empty default.
            ActivityMain.holderTaxometer.updateTicker(VarApplication.ds_main_settings.getConf("tiket_online", ""));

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
        // Visibility is set to GONE in both cases; the animated path only starts the roll-down
        // just before this.
        view.setVisibility(View.GONE);

    }
    private void set_online_counters() {
        // Each title shows the size of its own map, whichever tab is selected, so all three counts
        // refresh on every update().
        orders_online_title.setText("Онлайн: " + VarApplication.orders_online.size());
        orders_ontime_title.setText("На время: " + VarApplication.orders_ontime.size());
        orders_queue_title.setText("Мои: " + VarApplication.orders_queue.size());
    }
    /**
     * Loads one tab into the list. For a tab other than 0, 1 or 2, no title is selected and the
     * previous adapter is set again (null if none was ever built).
     */
    public void update(int tab) {
        orders_online_title.setSelected(false);
        orders_ontime_title.setSelected(false);
        orders_queue_title.setSelected(false);

        if (tab == 0) {
            orders_online_title.setSelected(true);

            // An empty map gets a fresh empty list; otherwise the map's values are copied into a
            // new list, so later map changes show only after the next update().
            if (VarApplication.orders_online.size() > 0) {
                adapter = new ArrayAdapterListOrder(VarApplication.context, new ArrayList<ObjectModel>(VarApplication.orders_online.values()));
            } else {
                adapter = new ArrayAdapterListOrder(VarApplication.context, new ArrayList<ObjectModel>());
            }
        }
        if (tab == 1) {
            orders_ontime_title.setSelected(true);
            if (VarApplication.orders_ontime.size() > 0) {
                adapter = new ArrayAdapterListOrder(VarApplication.context, new ArrayList<ObjectModel>(VarApplication.orders_ontime.values()));
            } else {
                adapter = new ArrayAdapterListOrder(VarApplication.context, new ArrayList<ObjectModel>());
            }
        }
        if (tab == 2) {
            orders_queue_title.setSelected(true);
            if (VarApplication.orders_queue.size() > 0) {
                adapter = new ArrayAdapterListOrder(VarApplication.context, new ArrayList<ObjectModel>(VarApplication.orders_queue.values()));
            } else {
                adapter = new ArrayAdapterListOrder(VarApplication.context, new ArrayList<ObjectModel>());
            }
        }
        list.setAdapter(adapter);
        // Asks the list to position at its end, so the newest rows are in view.
        list.setSelection(list.getCount());

        if (dialog != null) {
            VarApplication.log("dialog finalize");
            dialog.dismiss();
        }

        // Stored even when the tab was out of range.
        last_tab = tab;
        set_online_counters();

    }

    /**
     * Builds and shows a new accept dialog for the order. When btn_accept is 1 and the remaining
     * time rounds to at least one minute, up to three time-based buttons are used; otherwise the
     * fixed btn_accept_1..5 buttons are used.
     */
    public void show_accept_dialog(final ObjectModel order) {

        // The handlers below use this dialog, not the field, which a later call replaces.
        final Dialog dialog = this.dialog = new Dialog(ActivityMain.getInstance());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_accept);

        Button button1 = (Button) dialog.findViewById(R.id.dialog_btn_1);
        Button button2 = (Button) dialog.findViewById(R.id.dialog_btn_2);
        Button button3 = (Button) dialog.findViewById(R.id.dialog_btn_3);
        Button button4 = (Button) dialog.findViewById(R.id.dialog_btn_4);
        Button button5 = (Button) dialog.findViewById(R.id.dialog_btn_5);
        Button cancelButton = (Button) dialog.findViewById(R.id.dialog_cancel1);

        boolean show_button = false;
        // Seconds until pickup, read as a double with a default of 0 and rounded to an int.
        int before_time = (int) Math.round(order.get_data("before_time_sec", (double) 0));

        if (VarApplication.ds_main_settings.getConf("btn_accept", 0) == 1) {
            // Adding 30 before the integer division by 60 rounds to the nearest minute: 150 s
            // gives 180/60 = 3, while 149 s gives 179/60 = 2.
            before_time += 30;
            int before_time_min = Math.round(before_time / 60);
            // Saved to settings because the time-based click handlers read before_time_min from
            // settings at click time, not from this local.
            VarApplication.ds_main_settings.saveStr("before_time_min", before_time_min);
            // When the result is 0 minutes, show_button stays false and the fixed buttons below
            // are used instead.
            if (before_time_min > 0) {
                // The lower option appears only above 1 minute. Example: 5 minutes with
                // accept_plus_minus 2 gives buttons of 3, 5 and 7 minutes; a result of 0 or less
                // is raised to 1.
                if (before_time_min > 1) {
                    int min = before_time_min - VarApplication.ds_main_settings.getConf("accept_plus_minus", 0);
                    if (min <= 0) min = 1;
                    button1.setText(min + " мин");
                    button1.setVisibility(View.VISIBLE);
                }
                button2.setText(before_time_min + " мин");
                button2.setVisibility(View.VISIBLE);
                // The higher option appears only above 2 minutes, and its label is at least 3.
                if (before_time_min > 2) {
                    int min = before_time_min + VarApplication.ds_main_settings.getConf("accept_plus_minus", 0);
                    if (min <= 2) min = 3;

                    button3.setText(min + " мин");
                    button3.setVisibility(View.VISIBLE);
                }


                // Each handler recomputes its minutes from the saved settings, accepts the order
                // and dismisses the dialog captured above.
                button1.setOnClickListener(view -> {
                    int min = VarApplication.ds_main_settings.getConf("before_time_min", 0) - VarApplication.ds_main_settings.getConf("accept_plus_minus", 0);
                    if (min <= 0) min = 1;
                    ActivityMain.holderButtons.order_accept(order, min);
                    dialog.dismiss();
                });
                button2.setOnClickListener(view -> {
                    int min = VarApplication.ds_main_settings.getConf("before_time_min", 0);
                    if (min <= 0) min = 1;
                    ActivityMain.holderButtons.order_accept(order, min);
                    dialog.dismiss();
                });

                button3.setOnClickListener(view -> {
                    int min = VarApplication.ds_main_settings.getConf("before_time_min", 0) + VarApplication.ds_main_settings.getConf("accept_plus_minus", 0);
                    if (min <= 1) min = 2;
                    ActivityMain.holderButtons.order_accept(order, min);
                    dialog.dismiss();
                });
                // Buttons 4 and 5 stay hidden in time-based mode.
                button4.setVisibility(View.GONE);
                button5.setVisibility(View.GONE);
                show_button = true;
            }


            // end btn_accept 1
        }

        // Fixed buttons are used unless the time-based buttons were already set up
        if (VarApplication.ds_main_settings.getConf("btn_accept", 0) == 2 || !show_button) {
            //btn_accept 2

            if (VarApplication.ds_main_settings.getConf("btn_accept_1", 0) > 0) {
                // The numeric read with default 0 decides visibility, and the string read supplies
                // the label; a button is shown only when its setting is positive.
                button1.setText(VarApplication.ds_main_settings.getConf("btn_accept_1", "1") + " мин");
                button1.setVisibility(View.VISIBLE);

            }
            if (VarApplication.ds_main_settings.getConf("btn_accept_2", 0) > 0) {
                button2.setText(VarApplication.ds_main_settings.getConf("btn_accept_2", "2") + " мин");
                button2.setVisibility(View.VISIBLE);
            }
            if (VarApplication.ds_main_settings.getConf("btn_accept_3", 0) > 0) {
                button3.setText(VarApplication.ds_main_settings.getConf("btn_accept_3", "3") + " мин");
                button3.setVisibility(View.VISIBLE);
            }
            if (VarApplication.ds_main_settings.getConf("btn_accept_4", 0) > 0) {
                button4.setText(VarApplication.ds_main_settings.getConf("btn_accept_4", "4") + " мин");
                button4.setVisibility(View.VISIBLE);
            }
            if (VarApplication.ds_main_settings.getConf("btn_accept_5", 0) > 0) {
                button5.setText(VarApplication.ds_main_settings.getConf("btn_accept_5", "5") + " мин");
                button5.setVisibility(View.VISIBLE);
            }

            // Handlers are attached to all five buttons whether or not they are visible, and each
            // passes the setting's minutes as read at click time.
            button1.setOnClickListener(view -> {
                ActivityMain.holderButtons.order_accept(order, VarApplication.ds_main_settings.getConf("btn_accept_1", 0));
                dialog.dismiss();
            });
            button2.setOnClickListener(view -> {
                ActivityMain.holderButtons.order_accept(order, VarApplication.ds_main_settings.getConf("btn_accept_2", 0));
                dialog.dismiss();
            });

            button3.setOnClickListener(view -> {
                ActivityMain.holderButtons.order_accept(order, VarApplication.ds_main_settings.getConf("btn_accept_3", 0));
                dialog.dismiss();
            });

            button4 .setOnClickListener(view -> {
                ActivityMain.holderButtons.order_accept(order, VarApplication.ds_main_settings.getConf("btn_accept_4", 0));
                dialog.dismiss();
            });

            button5.setOnClickListener(view -> {
                ActivityMain.holderButtons.order_accept(order, VarApplication.ds_main_settings.getConf("btn_accept_5", 0));
                dialog.dismiss();
            });
            // END btn_accept 2
        }

        // Cancel only dismisses the dialog; no order is accepted.
        cancelButton.setOnClickListener(view -> dialog.dismiss());
        dialog.show();

    }
}
