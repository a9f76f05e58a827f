/*
 * Drives the driver's main slide-up menu. init() binds its counters and buttons once and routes
 * each tap to another panel held as a static on ActivityMain. show() opens the menu only when the
 * menu mode and driver status allow it; otherwise it opens the cars panel. Every hide() ends with
 * update(), which recounts queued and online orders from VarApplication and recolours the menu,
 * orders and parking buttons. All fields that update() reads are bound in init(), which the
 * constructor runs before any show or hide.
 */
package elletra.taxidriver.viewer;

import android.graphics.Color;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import elletra.taxidriver.main.Utils;
import elletra.taxidriver.main.VarApplication;
import elletra.taxidriver.network.NotificationService;

public class HolderMenu {

    private View rootView;
    private FrameLayout view;
    private boolean is_show = false;
    private LinearLayout close_menu;
    private TextView menu_title;

    /**
     * update() rewrites these counters each time it runs.
     */
    public TextView t_active_pr_count;
    public TextView t_active_count;

    public TextView t_online_count;
    public TextView t_ontime_count;
    public TextView t_queue_count;

    public TextView t_profile;
    public TextView t_park_all_count;
    public TextView t_park_free_count;


    public LinearLayout lay_my_balance;
    public LinearLayout lay_chat;
    public LinearLayout lay_parkings;
    public LinearLayout lay_menu_online;
    public LinearLayout lay_myorders;

    public LinearLayout lay_statistics;
    public LinearLayout lay_profile;
    public ImageView btn_chat_message;
    public TextView t_my_balance;
    public TextView t_currency;

    public ImageView btn_menu;
    public ImageView btn_history_statistics;
    public ImageView btn_profile;

    public ImageView btn_myorders;
    public ImageView btn_my_balance;
    public ImageView btn_parkings;
    public ImageView btn_menu_online;

    public ImageView btn_home;
    public ImageView btn_settings;
    public ImageView btn_exit;



    public HolderMenu(View view_by) {
        init(view_by);
    }

    private void init(View rootView) {
        this.rootView = rootView;
        this.view = rootView.findViewById(R.id.view_menu);

        this.btn_menu = this.rootView.findViewById(R.id.btn_menu);
        this.btn_history_statistics = this.rootView.findViewById(R.id.btn_history_statistics);
        this.btn_chat_message = this.rootView.findViewById(R.id.btn_chat_message);
        this.btn_my_balance = this.rootView.findViewById(R.id.btn_my_balance);
        this.t_my_balance = this.rootView.findViewById(R.id.t_my_balance);
        this.t_currency = this.rootView.findViewById(R.id.t_currency);

        this.t_online_count = this.rootView.findViewById(R.id.t_online_count);
        this.t_ontime_count = this.rootView.findViewById(R.id.t_ontime_count);
        this.t_queue_count = this.rootView.findViewById(R.id.t_queue_count);

        this.t_active_count = this.rootView.findViewById(R.id.t_active_count);
        this.t_active_pr_count = this.rootView.findViewById(R.id.t_active_pr_count);

        this.t_park_free_count = this.rootView.findViewById(R.id.t_park_free_count);
        this.t_park_all_count = this.rootView.findViewById(R.id.t_park_all_count);

        this.t_profile = this.rootView.findViewById(R.id.t_profile);

        this.btn_menu_online = this.rootView.findViewById(R.id.btn_menu_online);
        this.btn_myorders = this.rootView.findViewById(R.id.btn_myorders);
        this.btn_parkings = this.rootView.findViewById(R.id.btn_parkings);
        this.btn_profile = this.rootView.findViewById(R.id.btn_profile);

        this.btn_home = this.rootView.findViewById(R.id.btn_home);
        this.btn_settings = this.rootView.findViewById(R.id.btn_settings);
        this.btn_exit = this.rootView.findViewById(R.id.btn_exit);


        this.lay_parkings = this.rootView.findViewById(R.id.lay_parkings);
        // Each listener below forwards to a panel stored statically on ActivityMain, so that panel
        // must exist by the time a tap arrives.
        this.lay_parkings.setOnClickListener(v-> ActivityMain.holderParks.show());

        this.lay_menu_online = this.rootView.findViewById(R.id.lay_menu_online);
        this.lay_menu_online.setOnClickListener(v-> ActivityMain.holderOrdersOnline.show());

        this.lay_myorders = this.rootView.findViewById(R.id.lay_myorders);
        this.lay_myorders.setOnClickListener(v-> ActivityMain.holderOrdersQueue.show());

        this.lay_my_balance = this.rootView.findViewById(R.id.lay_my_balance);
        this.lay_my_balance.setOnClickListener(v-> ActivityMain.holderBalance.show());

        this.lay_chat = this.rootView.findViewById(R.id.lay_chat);
        this.lay_chat.setOnClickListener(v-> ActivityMain.holderChat.show());

        // This listener is replaced by the one set further down, so tapping btn_menu_online opens
        // the online-orders panel, not the balance panel.
        this.btn_menu_online.setOnClickListener(v-> ActivityMain.holderBalance.show());
        this.lay_statistics = this.rootView.findViewById(R.id.lay_statistics);
        this.lay_statistics.setOnClickListener(v-> ActivityMain.holderHistoryStatistics.show());

        this.lay_profile = this.rootView.findViewById(R.id.lay_profile);
        this.lay_profile.setOnClickListener(v-> ActivityMain.holderProfile.show());

        this.btn_history_statistics.setOnClickListener(v-> ActivityMain.holderHistoryStatistics.show());
        this.btn_profile.setOnClickListener(v-> ActivityMain.holderProfile.show());

        // The home button emits the park-home event through NotificationService and then closes
        // the open views.
        this.btn_home.setOnClickListener(v->{
            NotificationService.emit_park_home();
            ActivityMain.hideViews();
        });

        this.btn_myorders.setOnClickListener(v-> ActivityMain.holderOrdersQueue.show());
        // The balance panel can be opened from three places: lay_my_balance, btn_my_balance and
        // the t_my_balance text.
        this.btn_my_balance.setOnClickListener(v-> ActivityMain.holderBalance.show());
        this.t_my_balance.setOnClickListener(v-> ActivityMain.holderBalance.show());
        this.btn_menu_online.setOnClickListener(v-> ActivityMain.holderOrdersOnline.show());
        this.btn_parkings.setOnClickListener(v-> ActivityMain.holderParks.show());
        this.btn_settings.setOnClickListener(v-> ActivityMain.holderSettings.show());

        // The menu is hidden without its roll-down animation before the chat panel opens.
        this.btn_chat_message.setOnClickListener(v->{
            hide(false);
            ActivityMain.holderChat.show();
        });
        // Exit goes through the activity singleton, so ActivityMain.getInstance() must return an
        // instance when this button is tapped.
        this.btn_exit.setOnClickListener(v-> ActivityMain.getInstance().exit());


        this.close_menu = this.rootView.findViewById(R.id.close_menu);

        this.menu_title = this.rootView.findViewById(R.id.menu_title);
        this.view.setVisibility(View.GONE);

        this.close_menu.setOnClickListener(v -> hide());
    }

    public boolean isShow() {
        return this.is_show;
    }

    public void show() {

        // A tap on an open menu closes it with the roll-down animation.
        if (is_show) {
            hide(true);
            return;
        }

        // In offline menu mode, or when inStatus is 0, 3, 4 or 7, the cars panel opens instead and
        // is_show stays false. For example, inStatus 3 never reaches the menu, while inStatus 1
        // does.
        if(VarApplication.MENU==VarApplication.MENU_OFFLINE || VarApplication.inStatus == 3 || VarApplication.inStatus == 4 || VarApplication.inStatus == 0 || VarApplication.inStatus == 7){

            ActivityMain.holderCars.show();

            return;
        }


        this.is_show = true;
        // The taxometer ticker is refreshed from "tiket_main" every time the menu opens, using an
        // empty string when the setting is unset.
        ActivityMain.holderTaxometer.updateTicker(VarApplication.ds_main_settings.getConf("tiket_main", ""));


        // When "park_on" is not 1, the parkings row becomes INVISIBLE rather than GONE, so it
        // keeps its space in the layout.
        if(VarApplication.ds_main_settings.getConf("park_on", 0)==1){
            this.lay_parkings.setVisibility(View.VISIBLE);
        }else{
            this.lay_parkings.setVisibility(View.INVISIBLE);
        }

        this.btn_menu.setImageResource(R.drawable.driver_menu_sel);

        // The title shows the stored nickname and falls back to the literal default given in the
        // call.
        this.menu_title.setText(VarApplication.ds_main_settings.getConf("nickname", "МЕНЮ"));

        // The balance is formatted through Utils.formatshortmoney from the stored double, which is
        // 0.0 when none is set.
        t_my_balance.setText(Utils.formatshortmoney.format(VarApplication.ds_main_settings.getConf("balance", 0.0)));
        t_currency.setText(VarApplication.ds_main_settings.getConf("currency", ""));

        // The profile text joins the "ch" and "poz" settings with a dash; with neither set it
        // reads just "-".
        t_profile.setText(VarApplication.ds_main_settings.getConf("ch", "") +"-"+ VarApplication.ds_main_settings.getConf("poz", ""));
        t_profile.setTextColor(Color.WHITE);

        Animation animation = AnimationUtils.loadAnimation(VarApplication.context, R.anim.roll_menu_up);
        view.setVisibility(View.VISIBLE);
        view.startAnimation(animation);

    }

    public void hide() {
        hide(true);
    }

    public void hide(boolean isAnim) {
        this.is_show = false;

        if (isAnim) {
            Animation animation = AnimationUtils.loadAnimation(VarApplication.context, R.anim.roll_menu_down);
            view.startAnimation(animation);
        }
        view.setVisibility(View.GONE);
        // update() runs after the flag is cleared. If this holder is ActivityMain.holderMenu, the
        // menu button therefore drops back from its selected icon.
        update();
    }



    public void update() {

        // The menu button has three icons: off when the server is offline, selected when
        // ActivityMain.holderMenu reports open, and plain otherwise. It reads the static holder's
        // flag, not this instance's.
        if(VarApplication.SERVER==VarApplication.SERVER_OFFLINE){
            btn_menu.setImageResource(R.drawable.driver_menu_off);
        } else {
            if(ActivityMain.holderMenu.isShow()){
                btn_menu.setImageResource(R.drawable.driver_menu_sel);
            }else{
                btn_menu.setImageResource(R.drawable.driver_menu);
            }
        }

        // This is set before the try block, so the total still shows if the priority count below
        // throws.
        this.t_active_count.setText("" + VarApplication.orders_queue.size());


        try{
            if(VarApplication.orders_queue.size()>0){
                int prcount = 0;

                // Only integer keys 0 to size-1 are visited, and missing keys are skipped. For
                // example, with keys 0, 1 and 5 and size 3, key 5 is never checked. Each visited
                // order whose "pr" value is above 0 counts once.
                for (int i = 0; i < VarApplication.orders_queue.size(); i++) {
                    if(!VarApplication.orders_queue.containsKey(i)) continue;

                    int pr = VarApplication.orders_queue.get(i).get_data("pr", 0);
                    if(pr>0)prcount++;
                }

                this.t_active_count.setText("" + VarApplication.orders_queue.size());
                this.t_active_pr_count.setText("" + prcount);

                // Any priority order switches the orders button to the _g icon; with none it gets
                // _w.
                if(prcount>0){
                    btn_myorders.setImageResource(R.drawable.btn_menu_online_g);
                }else{
                    btn_myorders.setImageResource(R.drawable.btn_menu_online_w);
                }
            } else {
                this.t_active_count.setText("0");
                this.t_active_pr_count.setText("0");
                btn_myorders.setImageResource(R.drawable.btn_menu_online_w);
            }
        }catch(Exception e){
            e.printStackTrace();
            VarApplication.log("ERROR очередь заказов в меню");
        }

        try{
            // The online button shows the _g icon whenever any online order exists, and _w
            // otherwise.
            if(VarApplication.orders_online.size()>0){
                btn_menu_online.setImageResource(R.drawable.btn_menu_online_g);
                for (int i = 0; i < VarApplication.orders_online.size(); i++) {
                    if(!VarApplication.orders_online.containsKey(i))continue;

                    int order_park_id = VarApplication.orders_online.get(i).get_data("park_id", 0);
                    int my_park_id = VarApplication.gps_park_id;
                }
            }else{
                btn_menu_online.setImageResource(R.drawable.btn_menu_online_w);
            }

            // These three counters are written after the icon branch inside the same try block, so
            // an exception earlier in the block leaves them unchanged.
            this.t_online_count.setText("" + VarApplication.orders_online.size());
            this.t_ontime_count.setText("" + VarApplication.orders_ontime.size());
            this.t_queue_count.setText("" + VarApplication.orders_queue.size());
        }catch(Exception e){
            e.printStackTrace();
            VarApplication.log("ERROR онлайны в меню");
        }


        this.t_park_all_count.setText(VarApplication.whoonline_count);
        this.t_park_free_count.setText(VarApplication.whoonline_count);

        updateParkButtonIcon();
    }


    /**
     * Maps inStatus to a parking icon: 1, 6 and 10 give _g; 2 and 5 give _o; 3 gives _w; 4, 7, 8,
     * 9 and any other value give _r.
     */
    private void updateParkButtonIcon() {

        switch (VarApplication.inStatus) {
            case 1:
                btn_parkings.setImageResource(R.drawable.btn_menu_parking_g);
                break;
            case 2:
                btn_parkings.setImageResource(R.drawable.btn_menu_parking_o);
                break;
            case 3:
                btn_parkings.setImageResource(R.drawable.btn_menu_parking_w);
                break;
            case 4:
                btn_parkings.setImageResource(R.drawable.btn_menu_parking_r);
                break;
            case 5:
                btn_parkings.setImageResource(R.drawable.btn_menu_parking_o);
                break;
            case 6:
                btn_parkings.setImageResource(R.drawable.btn_menu_parking_g);
                break;
            case 7:
                btn_parkings.setImageResource(R.drawable.btn_menu_parking_r);
                break;
            case 8:
                btn_parkings.setImageResource(R.drawable.btn_menu_parking_r);
                break;
            case 9:
                btn_parkings.setImageResource(R.drawable.btn_menu_parking_r);
                break;
            case 10:
                btn_parkings.setImageResource(R.drawable.btn_menu_parking_g);
                break;
            default:
                btn_parkings.setImageResource(R.drawable.btn_menu_parking_r);
        }
    }
}
