/*
 * Runs the driver screen's button panel. The constructor finds every button under a given root
 * view and wires click handlers. The handlers send order and parking events through
 * NotificationService and report changes through BaseActivity helpers. show picks the idle, queue
 * and parking buttons from static state in VarApplication and ActivityMain. update_order picks the
 * buttons for the offered or current order from its status_id, and hide clears the panel. The
 * handlers read and change VarApplication.lastOrder and selectedOrder, so the order of status
 * writes, persistence and notification calls matters.
 */
package elletra.taxidriver.viewer;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;

import elletra.taxidriver.main.BaseActivity;
import elletra.taxidriver.main.Utils;
import elletra.taxidriver.main.VarApplication;
import elletra.taxidriver.network.NotificationService;
import elletra.taxidriver.objects.ObjectModel;
import elletra.taxidriver.objects.ObjectTarif;

import java.util.List;

/**
 * Per-instance state is only the view references, is_show and the three *_pressed flags. Every
 * visibility decision otherwise reads static VarApplication, NotificationService and ActivityMain
 * fields.
 */
public class HolderButtons {

    private View rootView;
    private FrameLayout view;
    public Button btn_map,btn_driver;
    public Button btn_gps;
    public Button btn_debug;
    public Button btn_sock;
    public Button btn_tariffs;
    public Button btn_track;
    private Button btn_chat;
    /**
     * btn_order_accept_1..5 serve two modes chosen in show_accept_buttons. In prediction mode,
     * _1.._3 hold the earlier, predicted and later minute values. In fixed mode, each shows its
     * own configured minute value from btn_accept_1..btn_accept_5.
     */
    public Button btn_order, btn_order_onmap,btn_order_accept, btn_order_accept_1, btn_order_accept_2, btn_order_accept_3, btn_order_accept_4, btn_order_accept_5;
    public Button btn_order_cancel,btn_order_arrive,btn_order_ride,btn_order_ok;
    public Button btn_order_robo;
    public Button btn_order_robo2;
    public Button btn_order_no_client;
    public Button btn_order_call;
    public Button btn_order_reject;
    public Button btn_online;
    public LinearLayout lay_online;
    public TextView t_online_count,t_ontime_count,t_queue_count;
    public Button btn_park_list,btn_park_ready,btn_park_coffe,btn_park_uncoffe,btn_park_home,btn_park_busy;
    public Button btn_update;
    public Button btn_radius;
    /**
     * These flags remember which of the robo, second robo and no-client buttons were pressed while
     * the driver waits at pickup. update_order skips a pressed one in status 5, and the arrive
     * handler resets all three.
     */
    private boolean btn_order_robo1_pressed = false;
    private boolean btn_order_robo2_pressed = false;
    private boolean btn_order_no_client_pressed = false;

    /**
     * Set to true at the very start of show, before any early return. isShow therefore reports
     * that show was requested, not that the container is visible.
     */
    private boolean is_show = false;

    /**
     * All lookups and listeners are set up once here, and the panel ends hidden with every button
     * gone.
     */
    public HolderButtons(View v) {
        init(v);
    }

    private void init(View v) {
        rootView = v;
        // The container whose width is forced from the screen_x setting and whose visibility
        // stands for the whole panel's visibility.
        view = rootView.findViewById(R.id.view_buttons);
        btn_map = rootView.findViewById(R.id.btn_ymap);
        btn_chat = rootView.findViewById(R.id.btn_chat);
        btn_driver = rootView.findViewById(R.id.btn_driver);
        btn_radius = rootView.findViewById(R.id.btn_radius);
        btn_order = rootView.findViewById(R.id.btn_order);
        btn_order_onmap = rootView.findViewById(R.id.btn_order_onmap);
        btn_order_accept = rootView.findViewById(R.id.btn_order_accept);
        btn_order_accept_1 = rootView.findViewById(R.id.btn_order_accept_1);
        btn_order_accept_2 = rootView.findViewById(R.id.btn_order_accept_2);
        btn_order_accept_3 = rootView.findViewById(R.id.btn_order_accept_3);
        btn_order_accept_4 = rootView.findViewById(R.id.btn_order_accept_4);
        btn_order_accept_5 = rootView.findViewById(R.id.btn_order_accept_5);
        btn_order_cancel = rootView.findViewById(R.id.btn_order_cancel);
        btn_order_arrive = rootView.findViewById(R.id.btn_order_on_place);
        btn_order_ride = rootView.findViewById(R.id.btn_order_ride);
        btn_order_ok = rootView.findViewById(R.id.btn_order_ok);
        btn_order_robo = rootView.findViewById(R.id.btn_order_robo);
        btn_order_robo2 = rootView.findViewById(R.id.btn_order_robo2);
        btn_order_no_client = rootView.findViewById(R.id.btn_order_no_client);
        btn_order_call = rootView.findViewById(R.id.btn_order_call);
        btn_order_reject = rootView.findViewById(R.id.btn_order_reject);
         // ОНЛАЙН
        btn_online = rootView.findViewById(R.id.btn_online1);
        lay_online = rootView.findViewById(R.id.lay_online1);
        t_online_count = rootView.findViewById(R.id.t_online_count);
        t_ontime_count = rootView.findViewById(R.id.t_ontime_count);
        t_queue_count = rootView.findViewById(R.id.t_queue_count);

        // ПАРКИНГ
        btn_park_list = rootView.findViewById(R.id.btn_park_list);
        btn_park_ready = rootView.findViewById(R.id.btn_park_ready);
        btn_park_coffe = rootView.findViewById(R.id.btn_park_coffe);
        btn_park_uncoffe = rootView.findViewById(R.id.btn_park_uncoffe);
        btn_park_home = rootView.findViewById(R.id.btn_park_home);
        btn_park_busy = rootView.findViewById(R.id.btn_park_busy);


        btn_track = rootView.findViewById(R.id.btn_track);
        btn_tariffs = rootView.findViewById(R.id.btn_tariffs);
        btn_gps = rootView.findViewById(R.id.btn_gps);
        btn_debug = rootView.findViewById(R.id.btn_debug);
        btn_sock = rootView.findViewById(R.id.btn_sock);
        btn_update = rootView.findViewById(R.id.btn_update);
        // VarApplication.update_now blocks a second sendUpdate while the flag is set. The flag is
        // not cleared in this class, and the button hides itself after sending.
        btn_update.setOnClickListener(v1 -> {
            if(!VarApplication.update_now) {
                VarApplication.update_now = true;
                BaseActivity.sendUpdate(VarApplication.context);
                btn_update.setVisibility(View.GONE);
            }
        });

        // Must run after all findViewById calls, because set_buttons_size dereferences most of the
        // button fields.
        set_buttons_size();
        // The label joins the "ch" and "poz" settings with a dash. When both are missing, the
        // label is just "-".
        btn_driver.setText(VarApplication.ds_main_settings.getConf("ch", "") + "-" + VarApplication.ds_main_settings.getConf("poz", ""));

        // The container width comes from the stored screen_x value, which falls back to 0 when the
        // value is absent.
        ViewGroup.LayoutParams params = view.getLayoutParams();
        params.width = VarApplication.ds_main_settings.getConf("screen_x", 0);
        view.setLayoutParams(params);

        // The diagnostic buttons (tariffs, GPS, debug, socket) each open the matching ActivityMain
        // holder. Their visibility is governed by debug_screen in show.
        btn_tariffs.setOnClickListener(view -> {
                    ActivityMain.holderTariffs.show();
                }
        );
        btn_gps.setOnClickListener(view -> {
                    ActivityMain.holderGps.show();
                }
        );
        btn_debug.setOnClickListener(view -> {
                    ActivityMain.holderDebug.show();
                }
        );
        btn_sock.setOnClickListener(view -> {
                    ActivityMain.holderSock.show();
                }
        );
        btn_chat.setOnClickListener(view -> {
                    ActivityMain.holderChat.show();
                }
        );
        // Toggles radius_on between 0 and 1, recolours the button and sends the new state with a
        // distance. The distance is radius_distance, falling back to radius_max_distance, then 0.
        // For example, with radius_on=1, no radius_distance and radius_max_distance=5, the stored
        // flag becomes 0 and emit_radius(0, 5) is sent.
        btn_radius.setOnClickListener(view -> {
            if(VarApplication.ds_main_settings.getConf("radius_on", 0)==1){
                VarApplication.ds_main_settings.saveStr("radius_on", 0);
                btn_radius.setTextColor(VarApplication.context.getResources().getColor(R.color.silver));
                NotificationService.emit_radius(0, VarApplication.ds_main_settings.getConf("radius_distance", VarApplication.ds_main_settings.getConf("radius_max_distance", 0)));
            }else{
                VarApplication.ds_main_settings.saveStr("radius_on", 1);
                btn_radius.setTextColor(VarApplication.context.getResources().getColor(R.color.d_blue));
                NotificationService.emit_radius(1, VarApplication.ds_main_settings.getConf("radius_distance", VarApplication.ds_main_settings.getConf("radius_max_distance", 0)));
            }
        });
        // btn_driver and btn_map swap visibility with each other. Pressing the map side also opens
        // holderMap.
        btn_driver.setOnClickListener(view ->{
            btn_driver.setVisibility(View.GONE);
            btn_map.setVisibility(View.VISIBLE);
        });

        // The ready button hides itself, so it cannot be pressed again before the next show. It
        // reports the park from VarApplication.gps_park_id.
        btn_park_ready.setOnClickListener(view -> {
                    btn_park_ready.setVisibility(View.GONE);
                    NotificationService.emit_park_ready(VarApplication.gps_park_id);
        });

        // The parking list opens only when show_parkings is 1. Otherwise ActivityMain shows the
        // park-disabled toast.
        btn_park_list.setOnClickListener(view -> {
                    if(VarApplication.ds_main_settings.getConf("show_parkings", 0)==1)
                        ActivityMain.holderParks.show();
                    else
                        ActivityMain.getInstance().showMessage(R.string.toast_park_disable);
        });

        btn_park_coffe.setOnClickListener(view ->{
            btn_park_coffe.setVisibility(View.GONE);
            NotificationService.emit_park_coffe();
        });

        btn_park_uncoffe.setOnClickListener(view -> {
            btn_park_uncoffe.setVisibility(View.GONE);
            NotificationService.emit_park_uncoffe();
        });

        // Going home also hides other screens through ActivityMain.hideViews, besides hiding this
        // button.
        btn_park_home.setOnClickListener(view -> {
            btn_park_home.setVisibility(View.GONE);
            NotificationService.emit_park_home();
            ActivityMain.hideViews();
        });

        // Asks for confirmation before leaving the queue as busy. On OK it sends
        // emit_park_busy(0), drops the selected order, empties the online order list and calls
        // sendUpdateOnlineOrders with "0".
        btn_park_busy.setOnClickListener(view -> {

            try {

                final Dialog dialog = new Dialog(ActivityMain.getInstance());
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.dialog_busy);
                Button ok = (Button) dialog.findViewById(R.id.dialog_ok);
                Button cancel = (Button) dialog.findViewById(R.id.dialog_cancel);
                ok.setOnClickListener(view1 -> {
                    btn_park_busy.setVisibility(View.GONE);
                    NotificationService.emit_park_busy(0);
                    if(VarApplication.selectedOrder!=null) {
                        VarApplication.selectedOrder = null;
                    }
                    VarApplication.orders_online.clear();
                    BaseActivity.sendUpdateOnlineOrders(VarApplication.context, "0");
                    dialog.dismiss();
                });
                // Cancel only dismisses; no state changes and the busy button stays visible.
                cancel.setOnClickListener(view1 -> dialog.dismiss());
                dialog.show();

            }catch(Exception e){
                // If building or showing the dialog throws, the same busy steps run without
                // confirmation, so the driver's press still takes effect.
                e.printStackTrace();
                btn_park_busy.setVisibility(View.GONE);
                NotificationService.emit_park_busy(0);
                if(VarApplication.selectedOrder!=null) {
                    VarApplication.selectedOrder = null;
                }
                VarApplication.orders_online.clear();
                BaseActivity.sendUpdateOnlineOrders(VarApplication.context, "0");
            }
        });
        btn_map.setOnClickListener(view -> {
            btn_map.setVisibility(View.GONE);
            btn_driver.setVisibility(View.VISIBLE);
            ActivityMain.holderMap.show();
        });
        // The track view opens only when debug_screen is above 0; otherwise the press is just
        // logged.
        btn_track.setOnClickListener(view -> {
                    if (VarApplication.ds_main_settings.getConf("debug_screen", 0) > 0) {
                        ActivityMain.holderTrack.show();
                    } else {
                        VarApplication.log("debug_off");
                    }
                }
        );
        // Both the online counter layout and its button open the online orders list.
        lay_online.setOnClickListener(view -> {
            ActivityMain.holderOrdersOnline.show();
        });
        btn_online.setOnClickListener(view -> {
            ActivityMain.holderOrdersOnline.show();
        });

        btn_order.setOnClickListener(view -> {

        });

        // confirm_accept_order defaults to 1, so the confirmation appears unless the setting is
        // explicitly 0. The dialog text is the "adres" of the selected order, or of lastOrder when
        // nothing is selected. Acceptance passes 0 minutes as to_time.
        btn_order_accept.setOnClickListener(view -> {
            if(VarApplication.ds_main_settings.getConf("confirm_accept_order", 1)==1) {
                AlertDialog alertDialog = new AlertDialog.Builder(ActivityMain.getInstance(), R.style.ConfirmAlertDialogStyle).create();
                alertDialog.setTitle("Принять заказ?");
                alertDialog.setMessage((VarApplication.selectedOrder != null ? VarApplication.selectedOrder : VarApplication.lastOrder).get_data("adres", ""));
                alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "Да",
                        (dialog, id) -> {
                            // Order buttons are hidden before order_accept runs. They stay gone
                            // until update_order shows them again.
                            hide_order_buttons();
                            order_accept(VarApplication.selectedOrder, 0);
                        });
                alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, "Нет",
                        (dialog, id) -> {

                        });

                alertDialog.show();
            }else{
                hide_order_buttons();
                order_accept(VarApplication.selectedOrder, 0);
            }
        });

        // Arrival at pickup: hides the panel, moves the track to status 4, may stop an old meter
        // or auto-start a new one, then writes and reports the arrive status.
        btn_order_arrive.setOnClickListener(view -> {
            hide();
            try {
                // Starts a status-4 track unless the current one already has that status. Any
                // exception, such as a missing current track, is printed and arrival continues.
                if (VarApplication.current_track.getTrack_status()!=4) {
                    NotificationService.newTrack(4);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                // When the running track (status 1 or 2) belongs to a different order id, the
                // meter is stopped first. The autotax step below then sees a stopped meter and can
                // start one for this order.
                if (VarApplication.lastOrder != null) {
                    if (VarApplication.lastOrder.get_data("id", 0) != VarApplication.current_track.getOrder_id()) {
                        if (VarApplication.current_track.getTrack_status() == 1 || VarApplication.current_track.getTrack_status() == 2) {
                            VarApplication.log("Останавливаем предыдущую поездку!");
                            NotificationService.TAXO_Stop();
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // On arrival the meter auto-starts only when autotax is 1 and main_autotax is exactly
            // 1; the ride handler uses main_autotax 2 or 3 instead. If the meter is already in
            // state 1 or 2, only ActivityMain is brought forward.
            if(VarApplication.ds_main_settings.getConf("autotax", 0)==1) {// try autotax
                if(VarApplication.ds_main_settings.getConf("main_autotax", 0)==1) {// try autotax

                    if ((NotificationService.TAXO_STATE == 1 || NotificationService.TAXO_STATE == 2)) {
                        if (!ActivityMain.isVisible) {
                            Context ctx = VarApplication.context;
                            // FLAG_ACTIVITY_NEW_TASK is needed because the activity is started
                            // from the application context, not from an activity.
                            Intent intent = new Intent(ctx, ActivityMain.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            ctx.startActivity(intent);
                        }
                    } else {

                        // Applies the order's "tariff" id when ds_tarif knows it and persists it
                        // as current_tariff. An unknown id leaves the current tariff in place, but
                        // the meter still starts.
                        ObjectTarif current_tarif_obj = VarApplication.ds_tarif.getTarif(VarApplication.lastOrder.get_data("tariff", 0));
                        if (current_tarif_obj != null) {
                            VarApplication.current_tariff = current_tarif_obj;
                            VarApplication.ds_main_settings.saveStr("current_tariff", "" + VarApplication.current_tariff.getId());
                            VarApplication.setTariffCost("setOnClickListener");
                        }

                        NotificationService.TAXO_Start();
                        if (!ActivityMain.isVisible) {
                            Context ctx = VarApplication.context;
                            Intent intent = new Intent(ctx, ActivityMain.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            ctx.startActivity(intent);
                        }
                    }


                }
            }

            // Clearing the pressed flags lets update_order show the robo and no-client buttons
            // afresh for this arrival.
            btn_order_robo1_pressed = false;
            btn_order_robo2_pressed = false;
            btn_order_no_client_pressed = false;
            // status_id 5 is the case in update_order that shows the robo, no-client and ride
            // buttons. The order is persisted under "last_order" before sendOrderStatusAction
            // runs.
            VarApplication.lastOrder.set_data("tx_arrive", "1");
            VarApplication.lastOrder.set_data("status", "arrive");
            VarApplication.lastOrder.set_data("status_id", "5");
            VarApplication.ds_objects.updateObject("last_order", VarApplication.lastOrder);
            BaseActivity.sendOrderStatusAction(VarApplication.context);
            NotificationService.gpsFirstFix = true;
            NotificationService.emit_order_arrive(VarApplication.lastOrder.get_data("id", 0));
        });

        // Start of the ride: hides the panel, may stop a meter left from another order, may
        // auto-start the meter with a chosen tariff, then writes and reports the ride status.
        btn_order_ride.setOnClickListener(view -> {
            NotificationService.gpsFirstFix = true;
            hide();
            try {
                if (VarApplication.lastOrder != null) {
                    if (VarApplication.lastOrder.get_data("id", 0) != VarApplication.current_track.getOrder_id()) {
                        if (VarApplication.current_track.getTrack_status() == 1 || VarApplication.current_track.getTrack_status() == 2) {
                            VarApplication.log("Останавливаем предыдущую поездку!");
                            NotificationService.TAXO_Stop();
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Auto-start on ride happens when autotax is 1 and main_autotax is 2 or 3. If the
            // meter already runs, only ActivityMain is brought forward.
            if(VarApplication.ds_main_settings.getConf("autotax", 0)==1) {// try autotax
                if(VarApplication.ds_main_settings.getConf("main_autotax", 0)==3 || VarApplication.ds_main_settings.getConf("main_autotax", 0)==2) {// try autotax авто применение тарифа и старт авто таксометра
                    if(NotificationService.TAXO_STATE==1 || NotificationService.TAXO_STATE==2 ){
                        if(!ActivityMain.isVisible) {
                            Context ctx = VarApplication.context;
                            Intent intent = new Intent(ctx, ActivityMain.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            ctx.startActivity(intent);
                        }
                    }else {
                        // jtariff is a dash-separated list of tariff ids searched for the driver's
                        // my_tariff. Only lists with two or more entries are searched. For
                        // example, "3-7-9" with my_tariff 7 applies tariff 7. An empty or
                        // single-id jtariff gives a one-element array, so the order's "tariff" is
                        // used. A non-numeric entry makes Integer.parseInt throw
                        // NumberFormatException.
                        String[] arr = VarApplication.lastOrder.get_data("jtariff").split("-");
                        boolean is_my_tarif=false;
                        if(arr.length>1 ){// если ли наш тариф на этом заказе?
                            for(int i=0; i<arr.length; i++){
                                int tarif_id = Integer.parseInt(arr[i]);
                                if(tarif_id==VarApplication.ds_main_settings.getConf("my_tariff", 0)){
                                    ObjectTarif current_tarif_obj = VarApplication.ds_tarif.getTarif(Integer.parseInt(arr[i]));
                                    if (current_tarif_obj != null) {
                                        VarApplication.current_tariff = current_tarif_obj;
                                        VarApplication.ds_main_settings.saveStr("current_tariff", "" + VarApplication.current_tariff.getId());
                                        VarApplication.setTariffCost("setOnClickListener def tarif");
                                    }
                                    // is_my_tarif becomes true even when ds_tarif has no such
                                    // tariff. In that case the fallback below is skipped and the
                                    // current tariff stays.
                                    is_my_tarif=true;
                                    break;
                                }
                            }
                        }
                        if(!is_my_tarif) { // нашего тарифа нет- ставим тариф, указанный в заказе
                            ObjectTarif current_tarif_obj = VarApplication.ds_tarif.getTarif(VarApplication.lastOrder.get_data("tariff", 0));
                            if (current_tarif_obj != null) {
                                VarApplication.current_tariff = current_tarif_obj;
                                VarApplication.ds_main_settings.saveStr("current_tariff", "" + VarApplication.current_tariff.getId());
                                VarApplication.setTariffCost("setOnClickListener");
                            }
                        }

                        // The two wait adjustments run in this order on the shared current_tariff
                        // object. With both set, free wait ends up exactly add_ride_wait_time. For
                        // example, free wait 5, clear_time_wait 1 and add_ride_wait_time 3 give 0
                        // and then 3.
                        if(VarApplication.ds_main_settings.getConf("clear_time_wait", 0)==1) {
                            VarApplication.current_tariff.setFree_wait_time(0);
                        }
                        if(VarApplication.ds_main_settings.getConf("add_ride_wait_time", 0)>0) {
                            VarApplication.current_tariff.setFree_wait_time(VarApplication.current_tariff.getFree_wait_time() + VarApplication.ds_main_settings.getConf("add_ride_wait_time", 0));
                        }


                        NotificationService.TAXO_Start();
                        if(!ActivityMain.isVisible) {
                            Context ctx = VarApplication.context;
                            Intent intent = new Intent(ctx, ActivityMain.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            ctx.startActivity(intent);
                        }
                    }


                }
            }

            // status_id 11 is the case in update_order that shows the finish button and navigation
            // to la2.
            VarApplication.lastOrder.set_data("tx_ride", "1");
            VarApplication.lastOrder.set_data("status", "ride");
            VarApplication.lastOrder.set_data("status_id", "11");
            VarApplication.ds_objects.updateObject("last_order", VarApplication.lastOrder);
            BaseActivity.sendOrderStatusAction(VarApplication.context);
            NotificationService.emit_order_ride(VarApplication.lastOrder.get_data("id", 0));
        });

        // Completing the order: reports cost and distance, stores them on lastOrder, frees the
        // ride and clears the active order.
        btn_order_ok.setOnClickListener(view -> {
            hide();
            double cost = 0;
            double distance = 0;
            // A track status of 1, 2, 3 or 4 counts as a metered trip. Its cost and distance come
            // from summary_track when present; otherwise "0" is sent for both.
            if (VarApplication.current_track.getTrack_status() == 1 || VarApplication.current_track.getTrack_status() == 3 || VarApplication.current_track.getTrack_status()==4
            || VarApplication.current_track.getTrack_status() == 2) {
                if (VarApplication.summary_track != null) {
                    cost = VarApplication.summary_track.getSumCost();
                    distance = VarApplication.summary_track.getDistance();
                    // Commas are replaced with dots, so the server gets a point as the decimal
                    // separator whatever the formatter's locale.
                    NotificationService.emit_order_complete(VarApplication.lastOrder.get_data("id", 0), Utils.formatmoney.format(cost).replaceAll(",", "."), Utils.formatdist.format(distance).replaceAll(",","."));
                } else {
                    NotificationService.emit_order_complete(VarApplication.lastOrder.get_data("id", 0), "0", "0");
                }
                NotificationService.gpsFirstFix=true;
            }else{
                // Without a metered track, completion is sent with zero cost and distance, and
                // only when an order exists.
                if (VarApplication.lastOrder != null) {
                    NotificationService.emit_order_complete(VarApplication.lastOrder.get_data("id", 0), "0", "0");
                }
            }
            // check_cost and check_distance stay at "0" formatting when there was no track or
            // summary, because cost and distance start at 0.
            if(VarApplication.lastOrder != null) {
                VarApplication.lastOrder.set_data("tx_complite", "1");
                VarApplication.lastOrder.set_data("status", "complite");
                VarApplication.lastOrder.set_data("status_id", "7");
                VarApplication.lastOrder.set_data("check_cost", Utils.formatmoney.format(cost).replaceAll(",", "."));
                VarApplication.lastOrder.set_data("check_distance", Utils.formatdist.format(distance).replaceAll(",","."));
                VarApplication.ds_objects.updateObject("last_order", VarApplication.lastOrder);
            }
            // After free_ride, the persisted last order id and status are reset to 0. lastOrder is
            // nulled before sendOrderStatusAction, so the notification reflects no active order.
            VarApplication.free_ride();
            VarApplication.ds_main_settings.saveStr("last_order_id", 0);
            VarApplication.ds_main_settings.saveStr("last_order_status_id", 0);
            VarApplication.lastOrder = null;
            BaseActivity.sendOrderStatusAction(VarApplication.context);
        });

        // The robo call hides its button and marks it pressed, so update_order does not re-show it
        // until the next arrival. The order holder is refreshed with the button's tag.
        btn_order_robo.setOnClickListener(view -> {
            btn_order_robo.setVisibility(View.GONE);
            btn_order_robo1_pressed=true;
            NotificationService.emit_call_robo(VarApplication.lastOrder.get_data("id", 0));
            ActivityMain.holderOrder.show("btn_order_robo", false);
        });

        btn_order_robo2.setOnClickListener(view -> {
            btn_order_robo2.setVisibility(View.GONE);
            btn_order_robo2_pressed=true;
            NotificationService.emit_call_robo2(VarApplication.lastOrder.get_data("id", 0));
            ActivityMain.holderOrder.show("btn_order_robo2", false);
        });

        btn_order_no_client.setOnClickListener(view -> {
            btn_order_no_client.setVisibility(View.GONE);
            btn_order_no_client_pressed = true;
            NotificationService.emit_call_no_client(VarApplication.lastOrder.get_data("id", 0));
            ActivityMain.holderOrder.show("btn_order_no_client", false);
        });

        // Places a direct call with ACTION_CALL to "tel:" plus the order's phone. Without
        // CALL_PHONE permission, the handler returns and nothing happens.
        btn_order_call.setOnClickListener(view -> {
            String phone  = "tel:" + VarApplication.lastOrder.get_data("phone", "");
            Intent i = new Intent(Intent.ACTION_CALL);
            i.setData(Uri.parse(phone));

            int permissionCheck = ActivityCompat.checkSelfPermission(VarApplication.context,
                    Manifest.permission.CALL_PHONE);
            if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
               return;
            }
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            VarApplication.context.startActivity(i);
        });

        // Picks the navigation target from the order status. Status 4 uses the pickup la/lo.
        // Statuses 5 and 11 use the last non-zero point among la2..la5, with later points
        // overriding earlier ones. For example, la2>0, la3=0 and la4>0 select la4/lo4, and with no
        // such point the target stays empty. Other statuses use the pickup.
        btn_order_onmap.setOnClickListener(view -> {
            String to_la = "";
            String to_lo = "";

            int status_id=1;
                if(VarApplication.lastOrder==null) return;
                    status_id = VarApplication.lastOrder.get_data("status_id", 0);
                   switch (status_id) {
                        case 4:
                            to_la = VarApplication.lastOrder.get_data("la");
                            to_lo = VarApplication.lastOrder.get_data("lo");
                            break;
                        case 5:
                        case 11:

                            if (VarApplication.lastOrder.get_data("la2", 0.0) > 0) {
                                to_la = VarApplication.lastOrder.get_data("la2");
                                to_lo = VarApplication.lastOrder.get_data("lo2");
                            }
                            if (VarApplication.lastOrder.get_data("la3", 0.0) > 0) {
                                to_la = VarApplication.lastOrder.get_data("la3");
                                to_lo = VarApplication.lastOrder.get_data("lo3");
                            }
                            if (VarApplication.lastOrder.get_data("la4", 0.0) > 0) {
                                to_la = VarApplication.lastOrder.get_data("la4");
                                to_lo = VarApplication.lastOrder.get_data("lo4");
                            }
                            if (VarApplication.lastOrder.get_data("la5", 0.0) > 0) {
                                to_la = VarApplication.lastOrder.get_data("la5");
                                to_lo = VarApplication.lastOrder.get_data("lo5");
                            }
                            break;

                        default:
                            to_la = VarApplication.lastOrder.get_data("la");
                            to_lo = VarApplication.lastOrder.get_data("lo");
                   }

            Intent intent;
            // navigator 0 is Yandex Navigator, 1 is a Google Maps URL and 2 is a Waze link. Any
            // other value starts nothing.
            switch (VarApplication.ds_main_settings.getConf("navigator", 0)) {
                case 0:
                    intent = new Intent("ru.yandex.yandexnavi.action.BUILD_ROUTE_ON_MAP");
                    intent.setPackage("ru.yandex.yandexnavi");
                    PackageManager packageManager = VarApplication.context.getPackageManager();
                    // If no activity handles the Yandex route intent, the store page is opened
                    // instead and the coordinates are not attached.
                    List<ResolveInfo> list = packageManager.queryIntentActivities(intent, 0);
                    if (list == null || list.size() == 0) {
                        intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse("market://details?id=ru.yandex.yandexnavi"));
                    } else {
                        intent.putExtra("lat_to", to_la);
                        intent.putExtra("lon_to", to_lo);
                    }
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    VarApplication.context.startActivity(intent);
                    break;
                case 1:
                    // The Google Maps route starts from the last GPS fix. With no fix yet, nothing
                    // is launched.
                    if (NotificationService.gpsLastLocation != null)
                        intent = new Intent(Intent.ACTION_VIEW,
                                Uri.parse("http://maps.google.com/maps?saddr=" + NotificationService.gpsLastLocation.getLatitude() + "," + NotificationService.gpsLastLocation.getLongitude() + "&daddr=" + to_la + "," + to_lo));
                    else {
                        return;
                    }

                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    VarApplication.context.startActivity(intent);
                    break;
                case 2:
                    // startActivity throws ActivityNotFoundException when nothing handles the Waze
                    // link, and the catch opens the store page.
                    try {
                        String url = "https://waze.com/ul?ll=" + to_la + "," + to_lo + "&navigate=yes";
                        intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        VarApplication.context.startActivity(intent);
                    } catch (ActivityNotFoundException ex) {
                        // If Waze is not installed, open it in Google Play:
                        intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.waze"));
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        VarApplication.context.startActivity(intent);
                    }
                    break;
            }
         });

        // Refusing a selected order also deletes it locally, with the same 14 the accept path
        // passes to deleteOrder. Refusing lastOrder only sends the refusal and leaves lastOrder
        // set.
        btn_order_reject.setOnClickListener(view1 -> {
            hide();
            if(VarApplication.selectedOrder!=null) {
                NotificationService.emit_order_refuse(VarApplication.selectedOrder.get_data("id", 0));
                VarApplication.deleteOrder(VarApplication.selectedOrder.get_data("id", 0), 14);
            }else if(VarApplication.lastOrder!=null) {
                NotificationService.emit_order_refuse(VarApplication.lastOrder.get_data("id", 0));
            }
        });

        view.setVisibility(View.GONE);
        hide_all_buttons();
    }

    /**
     * Accepts an order with a promised arrival time in minutes. A global selectedOrder wins and is
     * accepted without touching lastOrder, so the parameter is not read then. With no lastOrder,
     * the parameter becomes lastOrder and a status-3 track starts if the track is idle. Otherwise
     * the acceptance is resent for the parameter's id, or lastOrder's when the parameter is null.
     * Then ActivityMain is brought forward and both order lists are hidden.
     */
    public void order_accept (ObjectModel selectedOrder, int to_time){
        NotificationService.gpsFirstFix = true;
        if(VarApplication.selectedOrder!=null){
            int id = VarApplication.selectedOrder.get_data("id", 0);
            VarApplication.log("holderButtons :: order_accept SELECTED order = " + id);
            VarApplication.deleteOrder(id, 14);
            NotificationService.emit_order_accept(id, to_time);
            BaseActivity.sendCloseSelectedOrderAction(VarApplication.context);
        }else {
            if(VarApplication.lastOrder==null) {
                int id = selectedOrder.get_data("id", 0);
                VarApplication.log("holderButtons :: order_accept NEW order = " + id);
                VarApplication.lastOrder = selectedOrder;
                NotificationService.gpsFirstFix = true;
                try {
                    // A new track is opened only when the current one has status 0. Failures are
                    // printed and acceptance still goes through.
                    if (VarApplication.current_track.getTrack_status()==0) {
                        NotificationService.newTrack(3);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                VarApplication.deleteOrder(id, 14);
                NotificationService.emit_order_accept(id, to_time);
                BaseActivity.sendCloseSelectedOrderAction(VarApplication.context);
            }else {
                int id = selectedOrder == null ? VarApplication.lastOrder.get_data("id", 0) : selectedOrder.get_data("id", 0);
                VarApplication.log("holderButtons :: order_accept AGAIN order = " + id);
                VarApplication.deleteOrder(id, 14);
                NotificationService.emit_order_accept(id, to_time);
            }
            // update_order checks tx_accept for statuses 2 and 3, so setting it stops the accept
            // buttons from reappearing for this order.
            VarApplication.lastOrder.set_data("tx_accept", "1");
        }

        if(!ActivityMain.isVisible) {
            Intent intent = new Intent(VarApplication.context, ActivityMain.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            VarApplication.context.startActivity(intent);
        }

        ActivityMain.holderOrdersOnline.hide(false);
        ActivityMain.holderOrdersQueue.hide(false);
    }

    /**
     * Reads buttons_size (default 30) and passes it with the ranges 0..100 and 10..30 to Utils.map
     * for the text size in sp. btn_map, btn_driver and the diagnostic buttons keep their layout
     * size.
     */
    public void set_buttons_size(){
        int size = VarApplication.ds_main_settings.getConf("buttons_size", 30);
        float mainproc = Utils.map(size, 0f, 100f, 10f, 30f);
        btn_radius.setTextSize(mainproc);
        btn_order.setTextSize(mainproc);
        btn_order_onmap.setTextSize(mainproc);
        btn_order_accept.setTextSize(mainproc);
        btn_order_accept_1.setTextSize(mainproc);
        btn_order_accept_2.setTextSize(mainproc);
        btn_order_accept_3.setTextSize(mainproc);
        btn_order_accept_4.setTextSize(mainproc);
        btn_order_accept_5.setTextSize(mainproc);
        btn_order_cancel.setTextSize(mainproc);
        btn_order_arrive.setTextSize(mainproc);
        btn_order_ride.setTextSize(mainproc);
        btn_order_ok.setTextSize(mainproc);
        btn_order_robo.setTextSize(mainproc);
        btn_order_robo2.setTextSize(mainproc);
        btn_order_no_client.setTextSize(mainproc);
        btn_order_call.setTextSize(mainproc);
        btn_order_reject.setTextSize(mainproc);
        btn_online.setTextSize(mainproc);
        btn_park_list.setTextSize(mainproc);
        btn_park_ready.setTextSize(mainproc);
        btn_park_coffe.setTextSize(mainproc);
        btn_park_uncoffe.setTextSize(mainproc);
        btn_park_home.setTextSize(mainproc);
        btn_park_busy.setTextSize(mainproc);
        btn_chat.setTextSize(mainproc);
        btn_update.setTextSize(mainproc);
    }

    public boolean isShow() {
        return is_show;
    }

    /**
     * Builds the idle panel: clears the parking-side buttons, then returns early when buttons are
     * hidden by setting, when an order is active, or when MENU is not 1. Those returns leave the
     * container's visibility as it was.
     */
    public void show(boolean is_restore){
        hide_parks_buttons();
        is_show = true;
        boolean hide_buttons=VarApplication.ds_main_settings.getConf("tax_hide_buttons", false);
        if(hide_buttons){
            return;
        }
        if(VarApplication.lastOrder!=null) return; // на заказе не показываем все другие кнопки
        if(VarApplication.MENU!=1) return;// в других меню не показываем кнопки

        if(VarApplication.ds_main_settings.getConf("chat", 0)==1) {
            btn_chat.setVisibility(View.VISIBLE);
        }

        set_online_counters();

        // inQueueID 0 means not in a park, 1 means in our queue and above 1 means in another
        // queue. A negative value skips all queue buttons but still runs the debug, update and
        // radius steps.
        if(VarApplication.inQueueID>=0){
            if(VarApplication.inQueueID==0) {// не в парке
                // While the driver status is 3, 4 or 11, show returns here. The debug, update and
                // radius buttons stay hidden and the container is not made visible.
                if(VarApplication.inStatus==3 || VarApplication.inStatus==4 || VarApplication.inStatus==11){
                    return;
                }else {
                    if(VarApplication.ds_main_settings.getConf("show_online", 0)==1) {
                        lay_online.setVisibility(View.VISIBLE);
                    }

                    // A nonzero gps_park_id means the driver is inside a park area, so the ready
                    // button is offered as well as the list.
                    if (VarApplication.gps_park_id == 0) {
                        if (VarApplication.ds_main_settings.getConf("park_on", 0) == 1) {
                            if (VarApplication.ds_main_settings.getConf("show_parkings", 0) == 1) {
                                btn_park_list.setVisibility(View.VISIBLE);
                            }
                        }
                    } else {
                        if (VarApplication.ds_main_settings.getConf("park_on", 0) == 1) {
                            if (VarApplication.ds_main_settings.getConf("show_parkings", 0) == 1) {
                                btn_park_list.setVisibility(View.VISIBLE);
                            }
                        }
                        btn_park_ready.setVisibility(View.VISIBLE);
                    }
                }
            }else if(VarApplication.inQueueID==1) {// в наше очереди
                if (VarApplication.lastOrder == null) {
                    if(VarApplication.ds_main_settings.getConf("show_online", 0)==1) {
                        lay_online.setVisibility(View.VISIBLE);
                    }

                    if (VarApplication.gps_park_id == 0) {
                        if (VarApplication.ds_main_settings.getConf("park_on", 0) == 1) {
                            if (VarApplication.ds_main_settings.getConf("show_parkings", 0) == 1) {
                                btn_park_list.setVisibility(View.VISIBLE);
                            }
                        }
                    } else {
                        if (VarApplication.ds_main_settings.getConf("park_on", 0) == 1) {
                            if (VarApplication.ds_main_settings.getConf("show_parkings", 0) == 1) {
                                btn_park_list.setVisibility(View.VISIBLE);
                            }
                        }
                        btn_park_ready.setVisibility(View.VISIBLE);
                    }
                } else {
                    if(VarApplication.ds_main_settings.getConf("show_online", 0)==1) {
                        lay_online.setVisibility(View.VISIBLE);
                    }
                    if (VarApplication.ds_main_settings.getConf("park_on", 0) == 1) {
                        if (VarApplication.ds_main_settings.getConf("show_parkings", 0) == 1) {
                            btn_park_list.setVisibility(View.VISIBLE);
                        }
                    }
                }
            }else if(VarApplication.inQueueID>1) {// уже в другой очереди
                if(VarApplication.ds_main_settings.getConf("show_online", 0)==1) {
                    lay_online.setVisibility(View.VISIBLE);
                }
                if (VarApplication.ds_main_settings.getConf("park_on", 0) == 1) {
                    if (VarApplication.ds_main_settings.getConf("show_parkings", 0) == 1) {
                        btn_park_list.setVisibility(View.VISIBLE);
                    }
                }

                // inStatus 2 offers leaving the break (uncoffe). Otherwise a break is offered only
                // when park_queue_coffe is 1. Busy is offered in both cases.
                if(VarApplication.inStatus==2) {
                    btn_park_uncoffe.setVisibility(View.VISIBLE);
                    btn_park_busy.setVisibility(View.VISIBLE);
                }else {
                    if (VarApplication.ds_main_settings.getConf("park_queue_coffe", 0) == 1) {
                        btn_park_coffe.setVisibility(View.VISIBLE);
                    }

                    btn_park_busy.setVisibility(View.VISIBLE);
                }
            }
        }

        // Only the tariffs button is turned on here. Track, GPS, debug and socket buttons are only
        // ever hidden in this method.
        if(VarApplication.ds_main_settings.getConf("debug_screen", 0) == 1) {
            btn_tariffs.setVisibility(View.VISIBLE);
        }else{
            btn_tariffs.setVisibility(View.GONE);
            btn_track.setVisibility(View.GONE);
            btn_gps.setVisibility(View.GONE);
            btn_debug.setVisibility(View.GONE);
            btn_sock.setVisibility(View.GONE);
        }

        if(VarApplication.lastOrder==null && VarApplication.ds_main_settings.getConf("need_update", 0)==1){
            btn_update.setVisibility(View.VISIBLE);
        }else{
            btn_update.setVisibility(View.GONE);
        }

        if(VarApplication.lastOrder==null) {
            if (VarApplication.ds_main_settings.getConf("select_driver_radius", 0) == 1) {
                btn_radius.setVisibility(View.VISIBLE);
                // The radius text colour mirrors the stored radius_on flag, matching the toggle
                // handler's colours.
                if (VarApplication.ds_main_settings.getConf("radius_on", 0) == 1)
                    btn_radius.setTextColor(VarApplication.context.getResources().getColor(R.color.d_blue));
                else
                    btn_radius.setTextColor(VarApplication.context.getResources().getColor(R.color.silver));
            } else {
                btn_radius.setVisibility(View.GONE);
            }
        }

        // Set last, so the container appears only when none of the early returns above fired.
        view.setVisibility(View.VISIBLE);
    }

    public void hide(){
        hide(true);
    }

    /**
     * Clears is_show and hides the container together with every order and parking button.
     */
    public void hide(boolean OnlyOrderButtons){
        is_show = false;
        view.setVisibility(View.GONE);
        hide_all_buttons();
    }

    private void hide_all_buttons() {
        hide_order_buttons();
        hide_parks_buttons();
    }

    private void hide_order_buttons(){
        btn_order_onmap.setVisibility(View.GONE);
        btn_order_accept.setVisibility(View.GONE);
        btn_order_accept_1.setVisibility(View.GONE);
        btn_order_accept_2.setVisibility(View.GONE);
        btn_order_accept_3.setVisibility(View.GONE);
        btn_order_accept_4.setVisibility(View.GONE);
        btn_order_accept_5.setVisibility(View.GONE);
        btn_order_cancel.setVisibility(View.GONE);
        btn_order_arrive.setVisibility(View.GONE);
        btn_order_ride.setVisibility(View.GONE);
        btn_order_ok.setVisibility(View.GONE);
        btn_order_robo.setVisibility(View.GONE);
        btn_order_robo2.setVisibility(View.GONE);
        btn_order_no_client.setVisibility(View.GONE);
        btn_order_call.setVisibility(View.GONE);
        btn_order_reject.setVisibility(View.GONE);
    }

    /**
     * Despite the name, this also hides the update, radius, driver, map, chat, order and online
     * controls. The diagnostic buttons are left alone.
     */
    private void hide_parks_buttons(){
        btn_update.setVisibility(View.GONE);
        btn_radius.setVisibility(View.GONE);
        btn_driver.setVisibility(View.GONE);
        btn_map.setVisibility(View.GONE);
        btn_chat.setVisibility(View.GONE);
        btn_order.setVisibility(View.GONE);
        lay_online.setVisibility(View.GONE);
        btn_park_coffe.setVisibility(View.GONE);
        btn_park_uncoffe.setVisibility(View.GONE);
        btn_park_busy.setVisibility(View.GONE);
        btn_park_ready.setVisibility(View.GONE);
        btn_park_home.setVisibility(View.GONE);
        btn_park_list.setVisibility(View.GONE);
    }

    /**
     * Each counter shows the current size of one of the three shared order collections.
     */
    public void set_online_counters() {
        btn_online.setText("ОНЛАЙН");
        t_online_count.setText(""+VarApplication.orders_online.size());
        t_ontime_count.setText(""+VarApplication.orders_ontime.size());
        t_queue_count.setText(""+VarApplication.orders_queue.size());
    }

    /**
     * btn_accept 0 shows the single accept button. btn_accept 1 offers minutes around the
     * predicted arrival time. Any other value, or a prediction of 0 minutes, falls to the fixed
     * per-button minutes.
     */
    public void show_accept_buttons(int seconds){
        if(VarApplication.ds_main_settings.getConf("btn_accept", 0) ==0) {
            btn_order_accept.setVisibility(View.VISIBLE);
            return;
        }
        if(VarApplication.ds_main_settings.getConf("btn_accept", 0) ==1) {

            // (seconds + 30) / 60 is integer division, so adding 30 rounds to the nearest minute
            // before Math.round sees it. For example, 89 s gives 119 / 60 = 1 and 90 s gives 2.
            // Anything under 30 s gives 0, which skips this block and falls through to the fixed
            // btn_accept_1..5 buttons below.
            int m = Math.round((seconds + 30) / 60);
            // The rounded prediction is stored as before_time_min even when it is 0.
            VarApplication.ds_main_settings.saveStr("before_time_min", m);
            if (m > 0) {
                // The earlier choice needs m of at least 2 and is clamped to at least 1 minute.
                // For example, m=10 with accept_plus_minus 3 gives 7, and m=2 gives 1.
                if (m > 1) {
                    // раньше чем прогноз
                    int m1 = m - VarApplication.ds_main_settings.getConf("accept_plus_minus", 0);
                    if(m1<=0) {
                        m1=1;
                    }
                    btn_order_accept_1.setText(m1+" мин");
                    btn_order_accept_1.setVisibility(View.VISIBLE);
                    btn_order_accept_1.setOnClickListener(view -> {
                        hide_order_buttons();
                        order_accept(VarApplication.selectedOrder, Math.max(1, m-VarApplication.ds_main_settings.getConf("accept_plus_minus", 0)));
                    });
                }
                // по прогнозу
                btn_order_accept_2.setText(m+" мин");
                btn_order_accept_2.setVisibility(View.VISIBLE);
                btn_order_accept_2.setOnClickListener(view -> {
                    hide_order_buttons();
                    order_accept(VarApplication.selectedOrder, m);
                });

                // The later choice appears only for m of at least 3, and its label is clamped to
                // at least 3. For example, m=10 with accept_plus_minus 3 shows 13.
                if (m > 2) {
                    // позже чем прогноз
                    int m3 = m + VarApplication.ds_main_settings.getConf("accept_plus_minus", 0);
                    if(m3<=2) {
                        m3=3;
                    }
                    btn_order_accept_3.setText(m3+" мин");
                    btn_order_accept_3.setVisibility(View.VISIBLE);
                    btn_order_accept_3.setOnClickListener(view -> {
                        hide_order_buttons();
                        order_accept(VarApplication.selectedOrder, m+VarApplication.ds_main_settings.getConf("accept_plus_minus", 0));
                    });
                }

                // Returning here skips the fixed buttons and the cancel button, so prediction mode
                // never offers cancel.
                btn_order_accept_4.setVisibility(View.GONE);
                btn_order_accept_5.setVisibility(View.GONE);
                return;
            }
        }

        // Each btn_accept_N above 0 shows that many minutes. The listeners read the setting again
        // at click time, so a change after display is what gets sent.
        if(VarApplication.ds_main_settings.getConf("btn_accept_1", 0) >0) {
            btn_order_accept_1.setText(VarApplication.ds_main_settings.getConf("btn_accept_1", "1") + " мин");
            btn_order_accept_1.setVisibility(View.VISIBLE);
            btn_order_accept_1.setOnClickListener(view -> {
                hide_order_buttons();
                order_accept(VarApplication.selectedOrder, VarApplication.ds_main_settings.getConf("btn_accept_1", 1));
            });
        }
        if(VarApplication.ds_main_settings.getConf("btn_accept_2", 0) >0) {
            btn_order_accept_2.setText(VarApplication.ds_main_settings.getConf("btn_accept_2", "2") + " мин");
            btn_order_accept_2.setVisibility(View.VISIBLE);
            btn_order_accept_2.setOnClickListener(view -> {
                hide_order_buttons();
                order_accept(VarApplication.selectedOrder, VarApplication.ds_main_settings.getConf("btn_accept_2", 2));
            });
        }
        if(VarApplication.ds_main_settings.getConf("btn_accept_3", 0) >0) {
            btn_order_accept_3.setText(VarApplication.ds_main_settings.getConf("btn_accept_3", "3") + " мин");
            btn_order_accept_3.setVisibility(View.VISIBLE);
            btn_order_accept_3.setOnClickListener(view -> {
                hide_order_buttons();
                order_accept(VarApplication.selectedOrder, VarApplication.ds_main_settings.getConf("btn_accept_3", 3));
            });
        }
        if(VarApplication.ds_main_settings.getConf("btn_accept_4", 0) >0) {
            btn_order_accept_4.setText(VarApplication.ds_main_settings.getConf("btn_accept_4", "4") + " мин");
            btn_order_accept_4.setVisibility(View.VISIBLE);
            btn_order_accept_4.setOnClickListener(view -> {
                hide_order_buttons();
                order_accept(VarApplication.selectedOrder, VarApplication.ds_main_settings.getConf("btn_accept_4", 4));
            });
        }
        if(VarApplication.ds_main_settings.getConf("btn_accept_5", 0) >0) {
            btn_order_accept_5.setText(VarApplication.ds_main_settings.getConf("btn_accept_5", "5") + " мин");
            btn_order_accept_5.setVisibility(View.VISIBLE);
            btn_order_accept_5.setOnClickListener(view -> {
                hide_order_buttons();
                order_accept(VarApplication.selectedOrder, VarApplication.ds_main_settings.getConf("btn_accept_5", 5));
            });
        }

        // Cancel clears only the selection and calls sendOrderStatusAction. It does not hide the
        // buttons itself.
        if (VarApplication.selectedOrder != null) {
            btn_order_cancel.setVisibility(View.VISIBLE);
            btn_order_cancel.setOnClickListener(view -> {
                VarApplication.selectedOrder = null;
                BaseActivity.sendOrderStatusAction(VarApplication.context);
            });
        }

    }

    /**
     * Rebuilds the order buttons from scratch. Outside menu 1, an active order below status 4 is
     * left without buttons. A selected order takes priority over lastOrder.
     */
    public void update_order(){
        VarApplication.log("holderButtons --> update_order()");
        hide_order_buttons();
        if(VarApplication.MENU!=1) {
            if(VarApplication.lastOrder!=null) {
                if (VarApplication.lastOrder.get_data("status_id", 0) < 4) {
                    return;
                }
            }

        }
        
        if (VarApplication.selectedOrder != null) {
            // before_time_sec is stored as a double and rounded to whole seconds for
            // show_accept_buttons.
            int order_before_time_sec = (int) Math.round(VarApplication.selectedOrder.get_data("before_time_sec", 0D));
            show_accept_buttons(order_before_time_sec);

            // Reject is offered for a selected order only while its status_id is 2.
            if (VarApplication.selectedOrder != null && VarApplication.selectedOrder.get_data("status_id", 0)==2) {
                btn_order_reject.setVisibility(View.VISIBLE);
            }

            view.setVisibility(View.VISIBLE);

        } else {
            if(VarApplication.lastOrder!=null) {
                if(VarApplication.ds_main_settings.getConf("hide_btn_arrive", 0)==1) {
                    btn_order_arrive.setVisibility(View.GONE);
                }

                // Statuses 2 and 3 show accept choices until tx_accept is set. Reject appears
                // there only when mob_disable_cancel_order is explicitly 0, since it defaults to
                // 1. Status 4 shows arrive and pickup navigation, 21 ride and call, 5 the waiting
                // actions and ride, and 11 finish and destination navigation.
                switch (VarApplication.lastOrder.get_data("status_id", 0)) {
                    case 2:
                        if(VarApplication.lastOrder.get_data("tx_accept", 0)==0) {
                            int order_before_time_sec = (int) Math.round(VarApplication.lastOrder.get_data("before_time_sec", 0D));
                            show_accept_buttons(order_before_time_sec);
                            BaseActivity.sendHideAll(VarApplication.context);

                            if(VarApplication.ds_main_settings.getConf("mob_disable_cancel_order", 1)==0) {
                                btn_order_reject.setVisibility(View.VISIBLE);
                            }
                        }
                        break;
                    case 3:
                        if(VarApplication.lastOrder.get_data("tx_accept", 0)==0) {
                            int order_before_time_sec = (int) Math.round(VarApplication.lastOrder.get_data("before_time_sec", 0D));
                            show_accept_buttons(order_before_time_sec);
                            BaseActivity.sendHideAll(VarApplication.context);
                            if(VarApplication.ds_main_settings.getConf("mob_disable_cancel_order", 1)==0) {
                                btn_order_reject.setVisibility(View.VISIBLE);
                            }
                        }
                        break;
                    case 4:
                        // Arrive depends only on VarApplication.show_btn_arrive here, whatever
                        // hide_btn_arrive did above. Navigation needs a pickup la other than "0"
                        // or empty and switch_navigator on.
                        if(VarApplication.show_btn_arrive) {
                            btn_order_arrive.setVisibility(View.VISIBLE);
                        }
                        if(!VarApplication.lastOrder.get_data("la").equals("0") && !VarApplication.lastOrder.get_data("la").equals("") && VarApplication.ds_main_settings.getConf("switch_navigator", true))
                            btn_order_onmap.setVisibility(View.VISIBLE);
                        break;
                    case 21:
                        btn_order_ride.setVisibility(View.VISIBLE);

                        // Calling is offered only for an unmasked phone (non-empty, no "*") and
                        // only when mob_send_full_phone is "1".
                        if(!VarApplication.lastOrder.get_data("phone").equals("")
                                && !VarApplication.lastOrder.get_data("phone").contains("*")) {
                            if (VarApplication.ds_main_settings.getConf("mob_send_full_phone", "0").equals("1")) btn_order_call.setVisibility(View.VISIBLE);
                        }else {
                            btn_order_call.setVisibility(View.GONE);
                        }

                        break;
                    case 5:
                        if(VarApplication.show_btn_robo1 && !btn_order_robo1_pressed) {
                            btn_order_robo.setVisibility(View.VISIBLE);
                        }

                        if(VarApplication.show_btn_robo2 && !btn_order_robo2_pressed) {
                            btn_order_robo2.setVisibility(View.VISIBLE);
                        }

                        if(VarApplication.show_btn_no_client && !btn_order_no_client_pressed) {
                            btn_order_no_client.setVisibility(View.VISIBLE);
                        }
                        btn_order_ride.setVisibility(View.VISIBLE);
                        break;
                    case 11:
                        btn_order_ok.setVisibility(View.VISIBLE);

                        if(VarApplication.lastOrder.get_data("la2",0D)>0 && VarApplication.ds_main_settings.getConf("switch_navigator", true))
                            btn_order_onmap.setVisibility(View.VISIBLE);
                        break;
                }


                // The container is shown for any lastOrder, even when its status matched no case
                // and no button is visible.
                view.setVisibility(View.VISIBLE);
            }
        }
    }

}
