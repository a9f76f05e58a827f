/*
 * Binds one taxi order, held as an ObjectModel key-value record, to an order view and keeps its
 * live parts current. The constructor runs init, which looks up each child view of the given root
 * once and sets a bundled font on the main text views. draw_order must then be called for each
 * order. It hides the optional views, re-shows only those that the order's fields and the
 * VarApplication settings call for, and attaches click handlers that hand work to ActivityMain's
 * holders. For orders not in history, draw_order ends by calling draw_order_changes, which
 * refreshes the elapsed time and target distance and sets the shared VarApplication button flags
 * that ActivityMain.holderButtons reads on update_order.
 */
package elletra.taxidriver.viewer;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.location.Location;
import android.net.Uri;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;

import elletra.taxidriver.main.BaseActivity;
import elletra.taxidriver.main.Utils;
import elletra.taxidriver.main.VarApplication;
import elletra.taxidriver.network.NotificationService;
import elletra.taxidriver.objects.ObjectModel;
import elletra.taxidriver.objects.ObjectTarif;

public class HolderOrderItem {
    /**
     * The view passed to init; every other view field is a child found inside it, so the layout
     * must contain each of the ids looked up there for the later setText and setVisibility calls
     * to have a view to act on.
     */
    private View rootView;

    private LinearLayout nextOrderTitle, panelPhone, panelComment, panelUslugi, panelOptions;
    private LinearLayout actionOrder;
    private TextView text_thecity, text_gorod, text_zagorod, text_event;
    private TextView adresA, adresB, adresC, adresD, adresE, textPhone, textComment;
    /**
     * Public, unlike the other views, so they are reachable from outside the class; draw_order
     * rewrites the text of all four on each call with a non-null order.
     */
    public TextView date, park;
    public TextView time, park_fin;
    private TextView time_did;
    private TextView text_paid, text_prepay, text_cash, text_bn, text_bn_cost, textCost, textDistance, textUslugiCost, km_remain, textTheCity;
    private Button b_on_map, b_accept, b_call, b_robo, b_robo2, b_no_client;
    private LinearLayout panelA, panelB, panelC, panelD, panelE;
    /**
     * Icons: ios and android are toggled from who_create, clock from pr, delivery from the
     * delivery flag, and btn_complite and btn_cancel mark finished history orders.
     */
    private ImageView ios, android, clock, delivery, btn_cancel, btn_complite;

    /**
     * Binding happens at construction, so the holder is ready for draw_order as soon as it exists.
     */
    public HolderOrderItem(View root) {
        init(root);
    }

    /**
     * Can be called again to rebind the holder to another root; each call replaces every view
     * reference, clears time_did and reloads the font.
     */
    public void init(View root) {

            rootView = root;

            nextOrderTitle = rootView.findViewById(R.id.nextOrderTitle);

            b_on_map = rootView.findViewById(R.id.b_on_map);
            b_accept = rootView.findViewById(R.id.b_accept);
            b_call = rootView.findViewById(R.id.b_call);
            b_robo = rootView.findViewById(R.id.b_robo);
            b_robo2 = rootView.findViewById(R.id.b_robo2);
            b_no_client = rootView.findViewById(R.id.b_no_client);

            text_thecity = (TextView) rootView.findViewById(R.id.text_thecity2);
            text_gorod = (TextView) rootView.findViewById(R.id.text_gorod2);
            text_zagorod = (TextView) rootView.findViewById(R.id.text_zagorod2);
            text_prepay = (TextView) rootView.findViewById(R.id.text_prepay2);
            text_paid = (TextView) rootView.findViewById(R.id.text_paid2);
            text_cash = (TextView) rootView.findViewById(R.id.text_cash2);
            text_bn = (TextView) rootView.findViewById(R.id.text_bn2);
            text_bn_cost = (TextView) rootView.findViewById(R.id.text_bn_cost);

            actionOrder = rootView.findViewById(R.id.actionOrder);


            adresA = (TextView) rootView.findViewById(R.id.adresA);
            adresB = (TextView) rootView.findViewById(R.id.adresB);
            adresC = (TextView) rootView.findViewById(R.id.adresC);
            adresD = (TextView) rootView.findViewById(R.id.adresD);
            adresE = (TextView) rootView.findViewById(R.id.adresE);

            panelA = (LinearLayout) rootView.findViewById(R.id.panelA);
            panelB = (LinearLayout) rootView.findViewById(R.id.panelB);
            panelC = (LinearLayout) rootView.findViewById(R.id.panelC);
            panelD = (LinearLayout) rootView.findViewById(R.id.panelD);
            panelE = (LinearLayout) rootView.findViewById(R.id.panelE);
            panelPhone = (LinearLayout) rootView.findViewById(R.id.panelPhone);
            text_event = (TextView) rootView.findViewById(R.id.text_event);
            textPhone = (TextView) rootView.findViewById(R.id.textPhone);
            panelComment = (LinearLayout) rootView.findViewById(R.id.panelComment);
            panelUslugi = (LinearLayout) rootView.findViewById(R.id.panelUslugi);
            panelOptions = (LinearLayout) rootView.findViewById(R.id.panelOptions);
            textComment = (TextView) rootView.findViewById(R.id.textComment);
            textUslugiCost = (TextView) rootView.findViewById(R.id.textUslugiCost);
            textCost = (TextView) rootView.findViewById(R.id.textCost);
            textDistance = (TextView) rootView.findViewById(R.id.textDistance);
            clock = (ImageView) rootView.findViewById(R.id.clock);
            ios = (ImageView) rootView.findViewById(R.id.ios);
            android = (ImageView) rootView.findViewById(R.id.android);
            delivery = (ImageView) rootView.findViewById(R.id.delivery);
            btn_complite = (ImageView) rootView.findViewById(R.id.btn_complite);
            btn_cancel = (ImageView) rootView.findViewById(R.id.btn_cancel);
            km_remain = (TextView) rootView.findViewById(R.id.km_remain);
            textTheCity = (TextView) rootView.findViewById(R.id.textTheCity);

            date = (TextView) rootView.findViewById(R.id.date);
            time = (TextView) rootView.findViewById(R.id.time);
            park = (TextView) rootView.findViewById(R.id.park);
            park_fin = (TextView) rootView.findViewById(R.id.park_fin);
            time_did = (TextView) rootView.findViewById(R.id.time_did);
            // Starts the elapsed-time label empty; draw_order and draw_order_changes fill it only
            // in some cases, so an order matching none of them leaves it blank.
            time_did.setText("");

            // The font is read from the app's assets through the application context, so it
            // doesn't depend on the root view's activity; each init call creates a new Typeface
            // object.
            Typeface typeface = Typeface.createFromAsset(VarApplication.context.getAssets(), "fonts/d2.otf");
            date.setTypeface(typeface);
            time.setTypeface(typeface);
            adresA.setTypeface(typeface);
            adresB.setTypeface(typeface);
            adresC.setTypeface(typeface);
            adresD.setTypeface(typeface);
            adresE.setTypeface(typeface);
            textComment.setTypeface(typeface);
            textCost.setTypeface(typeface);
            textDistance.setTypeface(typeface);
            textPhone.setTypeface(typeface);
    }

    /**
     * Hold the dash-split parts from the most recent draw_order call; they are read only inside
     * that method.
     */
    private String[] juslugi, jtariff;

    /**
     * Redraws the whole item for one order; a null order leaves every view as it was and only the
     * two log calls run. The steps go: reset visibility, time and addresses, tariff label, payment
     * and origin icons, price and extras, parks, comment, status-specific panels and handlers,
     * then history icons or the live refresh, then the promotion banner.
     */
    public void draw_order(ObjectModel order) {

        VarApplication.log("draw_order");
        if (order != null) {
            // Every optional view is hidden first because the holder can draw one order after
            // another; without this reset a panel, button or badge shown for an earlier order
            // would stay visible for the next. Later steps mostly switch views to VISIBLE only, so
            // this sweep is what hides them.
            panelPhone.setVisibility(View.GONE);
            nextOrderTitle.setVisibility(View.GONE);
            text_thecity.setVisibility(View.GONE);
            text_gorod.setVisibility(View.GONE);
            text_zagorod.setVisibility(View.GONE);
            text_prepay.setVisibility(View.GONE);
            text_paid.setVisibility(View.GONE);
            text_cash.setVisibility(View.GONE);
            text_bn.setVisibility(View.GONE);
            text_bn_cost.setVisibility(View.GONE);
            panelA.setVisibility(View.GONE);
            panelB.setVisibility(View.GONE);
            panelC.setVisibility(View.GONE);
            panelD.setVisibility(View.GONE);
            panelE.setVisibility(View.GONE);
            panelComment.setVisibility(View.GONE);
            textDistance.setVisibility(View.GONE);
            textCost.setVisibility(View.GONE);
            delivery.setVisibility(View.GONE);
            panelUslugi.setVisibility(View.GONE);
            panelOptions.setVisibility(View.GONE);

            b_on_map.setVisibility(View.GONE);
            b_accept.setVisibility(View.GONE);
            text_event.setVisibility(View.GONE);
            b_call.setVisibility(View.GONE);
            b_robo.setVisibility(View.GONE);
            b_robo2.setVisibility(View.GONE);
            b_no_client.setVisibility(View.GONE);

            btn_complite.setVisibility(View.GONE);
            btn_cancel.setVisibility(View.GONE);
            actionOrder.setVisibility(View.GONE);
            park.setVisibility(View.GONE);
            park_fin.setVisibility(View.GONE);
            textTheCity.setVisibility(View.GONE);


            // The next-order heading appears only while both a last order and a selected order are
            // set in VarApplication; it doesn't look at the order being drawn.
            if (VarApplication.lastOrder != null && VarApplication.selectedOrder != null) {
                nextOrderTitle.setVisibility(View.VISIBLE);
            }


            // For an order with pr equal to 1 the creation date and time are blanked and time_did
            // shows either the fixed label, when prdatetime is empty, or the short form of
            // prdatetime. Otherwise date and time come from createtime and time_did is left for
            // draw_order_changes.
            if (order.get_data("pr", 0) == 1) {
                date.setText("");
                time.setText("");
                if (order.get_data("prdatetime", "").isEmpty()) {
                    time_did.setText("НА ВРЕМЯ");
                } else {
                    time_did.setText(Utils.getShortDateTime(order.get_data("prdatetime", "")));
                }
            } else {
                date.setText(Utils.getShortDate(order.get_data("createtime")));
                time.setText(Utils.getShortTime(order.get_data("createtime")));
            }

            adresA.setText(order.get_data("adres"));


            // The same configured size, orders_font_size with a default of 30, is passed to
            // Utils.map with the ranges 0 to 100 and 14 to 30 for each address line and for the
            // comment; the setting is looked up again for each view.
            adresA.setTextSize(Utils.map(VarApplication.ds_main_settings.getConf("orders_font_size", 30), 0, 100, 14, 30));
            adresB.setTextSize(Utils.map(VarApplication.ds_main_settings.getConf("orders_font_size", 30), 0, 100, 14, 30));
            adresC.setTextSize(Utils.map(VarApplication.ds_main_settings.getConf("orders_font_size", 30), 0, 100, 14, 30));
            adresD.setTextSize(Utils.map(VarApplication.ds_main_settings.getConf("orders_font_size", 30), 0, 100, 14, 30));
            adresE.setTextSize(Utils.map(VarApplication.ds_main_settings.getConf("orders_font_size", 30), 0, 100, 14, 30));
            textComment.setTextSize(Utils.map(VarApplication.ds_main_settings.getConf("orders_font_size", 30), 0, 100, 14, 30));

            // Counts how many of the extra stops adres3, adres4 and adres5 are non-empty. The
            // count, not which keys are filled, decides how many panels after B are shown, taken
            // in order C, D, E: with adres3 and adres5 filled but adres4 empty, numAdres is 2, so
            // C and D appear, D with empty text, and E stays hidden.
            int numAdres = 0;
            if (!order.get_data("adres3").equals("")) {
                numAdres++;
            }
            if (!order.get_data("adres4").equals("")) {
                numAdres++;
            }
            if (!order.get_data("adres5").equals("")) {
                numAdres++;
            }


            // Extra stops are shown only when adres2 is filled; with adres2 empty no panel past A
            // appears, whatever adres3 to adres5 hold.
            if (order.get_data("adres2", "").length() > 0) {
                switch (numAdres) {
                    case 0: {
                        adresB.setText(order.get_data("adres2"));
                        panelB.setVisibility(View.VISIBLE);
                        break;
                    }
                    case 1: {

                        adresB.setText(order.get_data("adres2"));
                        panelB.setVisibility(View.VISIBLE);

                        adresC.setText(order.get_data("adres3"));
                        panelC.setVisibility(View.VISIBLE);


                        break;
                    }
                    case 2: {
                        adresB.setText(order.get_data("adres2"));
                        panelB.setVisibility(View.VISIBLE);

                        adresC.setText(order.get_data("adres3"));
                        panelC.setVisibility(View.VISIBLE);

                        adresD.setText(order.get_data("adres4"));
                        panelD.setVisibility(View.VISIBLE);
                        break;
                    }
                    case 3: {
                        adresB.setText(order.get_data("adres2"));
                        panelB.setVisibility(View.VISIBLE);

                        adresC.setText(order.get_data("adres3"));
                        panelC.setVisibility(View.VISIBLE);

                        adresD.setText(order.get_data("adres4"));
                        panelD.setVisibility(View.VISIBLE);

                        adresE.setText(order.get_data("adres5"));
                        panelE.setVisibility(View.VISIBLE);
                        break;
                    }
                }
            }

            // Default label: the name of the tariff set as current_tariff when that id is positive
            // and found in ds_tarif, else the fixed fallback text.
            int current_tariff = VarApplication.ds_main_settings.getConf("current_tariff", 0);
            String tariff_name = "Ваш тариф!";
            if (current_tariff > 0) {
                ObjectTarif t = VarApplication.ds_tarif.getTarif(current_tariff);
                if (t != null) {
                    tariff_name = t.getName();
                }
            }
            String tariff_label = tariff_name;
            // A non-empty jtariff lists tariff ids joined by dashes and replaces the default
            // entirely. For "3-7" the parts are "3" and "7", and the label becomes the name of
            // tariff 3, then " / ", then the name of tariff 7. An id not found in ds_tarif adds an
            // empty name but keeps its separator.
            if (order.get_data("jtariff").length() > 0) {
                jtariff = order.get_data("jtariff").split("-");
                tariff_label = "";
                if (jtariff.length > 0) {
                    for (int i = 0; i < jtariff.length; i++) {
                        String sep = "";
                        if (jtariff.length - 1 > i) {
                            sep = " / ";
                        }
                        ObjectTarif jt = VarApplication.ds_tarif.getTarif(Integer.parseInt(jtariff[i]));
                        tariff_label = tariff_label + (jt != null ? jt.getName() : "") + sep;
                    }
                }
            } else {
                // Without jtariff, a positive tariff id overrides the default; an id missing from
                // ds_tarif yields an empty label instead of falling back to the default.
                if (order.get_data("tariff", 0) > 0) {
                    ObjectTarif tarif = VarApplication.ds_tarif.getTarif(order.get_data("tariff", 0));
                    if (tarif != null) {
                        tariff_label = tarif.getName();
                    } else {
                        tariff_label = "";
                    }
                }

            }
            // textTheCity is shown even when the label is empty; a non-empty label is uppercased
            // before display.
            textTheCity.setVisibility(View.VISIBLE);
            // An empty label clears the text, so the view keeps nothing from an earlier draw.
            if (tariff_label.length() > 0) {
                textTheCity.setText(tariff_label.toUpperCase());
            } else {
                textTheCity.setText("");
            }


            // The cashless amount text is always filled with cost_bn and the currency, but becomes
            // visible only when bn is 1 and cost_bn is positive. bn 0 shows the cash badge, and
            // any other bn value shows neither payment badge.
            text_bn_cost.setText(order.get_data("cost_bn", "") + " " + VarApplication.ds_main_settings.getConf("currency", ""));
            switch (order.get_data("bn", 0)) {
                case 1:
                    text_bn.setVisibility(View.VISIBLE);
                    if (order.get_data("cost_bn", 0) > 0) {
                        text_bn_cost.setVisibility(View.VISIBLE);
                    }
                    break;
                case 0:
                    text_cash.setVisibility(View.VISIBLE);
                    break;
            }

            // ios and android are not part of the reset sweep above, so they are hidden here
            // before who_create picks them: 5 shows both icons, 6 shows ios alone, and any other
            // value shows none.
            ios.setVisibility(View.GONE);
            android.setVisibility(View.GONE);
            switch (order.get_data("who_create", 0)) {
                case 5:
                    android.setVisibility(View.VISIBLE);
                    ios.setVisibility(View.VISIBLE);
                    break;
                case 6:
                    ios.setVisibility(View.VISIBLE);
                    break;
            }

            // The clock icon is also outside the reset, so both branches set it explicitly.
            if (order.get_data("pr", 0) == 1) {
                clock.setVisibility(View.VISIBLE);
            } else {
                clock.setVisibility(View.GONE);
            }

            // Only the visible case is set here; the reset has already hidden delivery for every
            // other value.
            if (order.get_data("delivery", 0) == 1) {
                delivery.setVisibility(View.VISIBLE);
            }

            // A missing zagorod key counts as 1, so the text_zagorod badge is the default and
            // text_gorod appears only for an explicit other value.
            if (order.get_data("zagorod", 1) == 1) {
                text_zagorod.setVisibility(View.VISIBLE);
            } else {
                text_gorod.setVisibility(View.VISIBLE);
            }

            // thecity also defaults to 1. In that branch distance and cost are shown only for
            // history orders, with distance printed as the raw stored string. In the other branch
            // text_prepay is shown, and distance and cost appear for any order, with distance
            // formatted through Utils.formatdist_short. In both branches a value appears only when
            // it reads as a positive double.
            if (order.get_data("thecity", 1) == 1) {

                text_thecity.setVisibility(View.VISIBLE);

                if (order.get_data("history", false)) {
                    if (order.get_data("distance", 0D) > 0) {
                        textDistance.setText(order.get_data("distance") + " км");
                        textDistance.setVisibility(View.VISIBLE);
                    }
                    if (order.get_data("cost", 0D) > 0) {
                        textCost.setText(order.get_data("cost") + " " + VarApplication.ds_main_settings.getConf("currency", ""));
                        textCost.setVisibility(View.VISIBLE);
                    }
                }
            } else {
                text_prepay.setVisibility(View.VISIBLE);
                if (order.get_data("distance", 0D) > 0) {
                    textDistance.setText(Utils.formatdist_short.format(order.get_data("distance", 0D)) + " км");
                    textDistance.setVisibility(View.VISIBLE);
                }
                if (order.get_data("cost", 0D) > 0) {
                    textCost.setText(order.get_data("cost") + " " + VarApplication.ds_main_settings.getConf("currency", ""));
                    textCost.setVisibility(View.VISIBLE);
                }
            }

            // A positive podacha shows the extras panel. Its text lists the names of options whose
            // ids appear in j_uslugi, each followed by ". ", then "+" and podacha with the
            // currency. For example, j_uslugi "2-5", with options 2 and 5 named X and Y and
            // podacha 50, gives "X. Y. +50" plus the currency. A j_uslugi of "0" or "" lists no
            // names.
            if (order.get_data("podacha", 0D) > 0) {
                panelUslugi.setVisibility(View.VISIBLE);
                String spusluga = "";
                if (!order.get_data("j_uslugi").equals("0") && !order.get_data("j_uslugi").equals("")) {
                    juslugi = order.get_data("j_uslugi").split("-");
                    if (juslugi.length > 0) {
                        for (int i = 0; i < juslugi.length; i++) {
                            // Each id is compared as a string with the id of every entry in
                            // VarApplication.options, so an id matching several entries adds each
                            // of their names and an unmatched id adds nothing.
                            for (int j = 0; j < VarApplication.options.size(); j++) {
                                if (juslugi[i].equals(VarApplication.options.get(j).getId() + "")) {
                                    spusluga = spusluga + VarApplication.options.get(j).getName() + ". ";
                                }
                            }
                        }
                    }
                }
                textUslugiCost.setText(spusluga + "+" + order.get_data("podacha") + " " + VarApplication.ds_main_settings.getConf("currency", ""));
            }


            // The park name lookup runs inside try. If any step throws, the text becomes "-" but
            // the view stays hidden, because setVisibility comes after getName. A parkid of 0 or
            // less clears the text and also keeps the view hidden.
            if (order.get_data("parkid", 0) > 0) {


                try {
                    park.setText(VarApplication.ds_parks.getPark(order.get_data("parkid")).getName());
                    park.setVisibility(View.VISIBLE);
                } catch (Exception e) {
                    park.setText("-");
                }
            } else {

                park.setText("");
            }

            // The finish park follows the same rules, keyed by parkid_fin.
            if (order.get_data("parkid_fin", 0) > 0) {

                try {
                    park_fin.setText(VarApplication.ds_parks.getPark(order.get_data("parkid_fin")).getName());
                    park_fin.setVisibility(View.VISIBLE);
                } catch (Exception e) {
                    park_fin.setText("-");
                }
            } else {

                park_fin.setText("");
            }


            // The comment text is replaced only when comm is non-empty; otherwise the old text
            // stays in textComment, but panelComment was hidden by the reset and is reopened below
            // only for a non-empty comm.
            if (order.get_data("comm", "").length() > 0) {
                textComment.setText(order.get_data("comm"));
            }

            // The status string picks which panels and buttons appear; a status not listed here,
            // including an empty one, leaves only the views switched on above.
            switch (order.get_data("status", "")) {
                case "accept":
                case "search":
                case "wait":
                    panelA.setVisibility(View.VISIBLE);
                    panelOptions.setVisibility(View.VISIBLE);
                    if (order.get_data("comm", "").length() > 0) {
                        panelComment.setVisibility(View.VISIBLE);
                    }

                    // Only for status_id 3 or 1 is the date cleared, the time redrawn from
                    // createtime, and the accept and map buttons wired; other status_ids under
                    // these statuses keep both buttons hidden.
                    if (order.get_data("status_id", 0) == 3 || order.get_data("status_id", 0) == 1) {

                        time.setText(Utils.getShortTime(order.get_data("createtime")));
                        date.setText("");

                        // When confirm_accept_order is 1, its default, a dialog showing the pickup
                        // address asks first, and its neutral button only closes it; otherwise the
                        // same action runs at once. With btn_accept 0 the button hides itself and
                        // holderButtons.order_accept receives the order and 0. With any other
                        // value the order becomes VarApplication.selectedOrder, and the online
                        // list and button panel are hidden before update_order redraws for it.
                        b_accept.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (VarApplication.ds_main_settings.getConf("confirm_accept_order", 1) == 1) {
                                    AlertDialog alertDialog = new AlertDialog.Builder(ActivityMain.getInstance(), R.style.ConfirmAlertDialogStyle).create();
                                    alertDialog.setTitle("Принять заказ?");
                                    alertDialog.setMessage(order.get_data("adres", ""));
                                    alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "Да", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            if (VarApplication.ds_main_settings.getConf("btn_accept", 0) == 0) {
                                                // Hiding the button before order_accept leaves
                                                // nothing on this item to tap a second time.
                                                b_accept.setVisibility(View.GONE);
                                                ActivityMain.holderButtons.order_accept(order, 0);
                                            } else {
                                                VarApplication.selectedOrder = order;
                                                ActivityMain.holderOrdersOnline.hide();
                                                ActivityMain.holderButtons.hide();
                                                ActivityMain.holderButtons.update_order();
                                            }
                                        }
                                    });
                                    alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, "Нет", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {

                                        }
                                    });
                                    alertDialog.show();
                                } else {
                                    if (VarApplication.ds_main_settings.getConf("btn_accept", 0) == 0) {
                                        b_accept.setVisibility(View.GONE);
                                        ActivityMain.holderButtons.order_accept(order, 0);
                                    } else {
                                        VarApplication.selectedOrder = order;
                                        ActivityMain.holderOrdersOnline.hide();
                                        ActivityMain.holderButtons.hide();
                                        ActivityMain.holderButtons.update_order();
                                    }
                                }
                            }
                        });

                        // The accept button shows only when tx_accept is 0, but its listener is
                        // attached either way.
                        if (order.get_data("tx_accept", 0) == 0) {
                            b_accept.setVisibility(View.VISIBLE);
                        }

                        // Clears the map's order markers and adds a client marker at la and lo
                        // with the pickup address, then centres via showPosition on the "la,lo"
                        // string. It then makes this the selected order and calls
                        // BaseActivity.sendOrderStatusAction before hiding the list and button
                        // panel. Missing coordinates default to "0.0".
                        b_on_map.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                ActivityMain.holderMap.drawPositionTimeout = 7;
                                ActivityMain.holderMap.clearMapOrders();
                                ActivityMain.holderMap.addMarkerClient(order.get_data("la", "0.0"), order.get_data("lo", "0.0"), order.get_data("adres", ""), 1);
                                ActivityMain.holderMap.showPosition( order.get_data("la", "0.0")+","+order.get_data("lo", "0.0"));
                                VarApplication.selectedOrder = order;
                                BaseActivity.sendOrderStatusAction(VarApplication.context);
                                ActivityMain.holderOrdersOnline.hide();
                                ActivityMain.holderButtons.hide();
                                ActivityMain.holderButtons.update_order();
                            }
                        });

                        // The map button appears only when la reads as positive.
                        if (order.get_data("la", 0) > 0) {
                            b_on_map.setVisibility(View.VISIBLE);
                        }

                    }

                    // The promotion announcement is spoken once. After it plays, action_say is
                    // saved as 1, and later draws skip it while that setting stays 1.
                    if (order.get_data("action_id", 0) > 0) {
                        if (VarApplication.ds_main_settings.getConf("action_say", 0) == 0) {
                            VarApplication.Say("Внимание! Акционный заказ!");
                            VarApplication.ds_main_settings.saveStr("action_say", 1);
                        }
                    }

                    // The direct-call handler and the phone row are set up in these statuses only
                    // when show_phone_on_accept is 1.
                    if (VarApplication.ds_main_settings.getConf("show_phone_on_accept", 0) == 1) {
                        b_call.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // ACTION_CALL places the call without a dialer confirmation and
                                // needs CALL_PHONE. Without that permission the handler asks
                                // ActivityMain for it and returns, so the driver has to tap again
                                // once it is granted.
                                String uri = "tel:" + order.get_data("phone", "");
                                Intent intent = new Intent(Intent.ACTION_CALL);
                                intent.setData(Uri.parse(uri));
                                if (ActivityCompat.checkSelfPermission(VarApplication.context, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                                    ActivityMain.getInstance().requestCALLPermissions();
                                    return;
                                }
                                // FLAG_ACTIVITY_NEW_TASK is required because the activity is
                                // started from the application context rather than from an
                                // Activity.
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                VarApplication.context.startActivity(intent);
                            }
                        });

                        // The number shows only for a non-history order with status_id 4 when
                        // mob_send_full_phone is positive; the call button additionally needs a
                        // number without an asterisk.
                        if (!order.get_data("phone", "").equals("") && !order.get_data("history", false) && order.get_data("status_id", 0) == 4) {
                            if (VarApplication.ds_main_settings.getConf("mob_send_full_phone", 0) > 0) {
                                textPhone.setText(order.get_data("phone"));
                                panelPhone.setVisibility(View.VISIBLE);

                                if (!order.get_data("phone", "").contains("*")) {
                                    b_call.setVisibility(View.VISIBLE);
                                }
                            }
                        }
                    }


                    break;

                // Finished orders get only the pickup row, options and, when present, the comment;
                // they get no buttons.
                case "complite": {
                    panelA.setVisibility(View.VISIBLE);
                    panelOptions.setVisibility(View.VISIBLE);
                    if (order.get_data("comm", "").length() > 0) {
                        panelComment.setVisibility(View.VISIBLE);
                    }
                    break;
                }

                case "arrive":
                    panelA.setVisibility(View.VISIBLE);
                    panelOptions.setVisibility(View.VISIBLE);
                    if (order.get_data("comm", "").length() > 0) {
                        panelComment.setVisibility(View.VISIBLE);
                    }

                    // Each of these three buttons hides itself and then forwards the tap through
                    // callOnClick to the matching button in ActivityMain.holderButtons, so the
                    // same handler runs as from the main panel.
                    b_robo.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            b_robo.setVisibility(View.GONE);
                            ActivityMain.holderButtons.btn_order_robo.callOnClick();
                        }
                    });

                    b_robo2.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            b_robo2.setVisibility(View.GONE);
                            ActivityMain.holderButtons.btn_order_robo2.callOnClick();
                        }
                    });
                    b_no_client.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            b_no_client.setVisibility(View.GONE);
                            ActivityMain.holderButtons.btn_order_no_client.callOnClick();
                        }
                    });


                    // In this status the call button doesn't dial. It stores the tel: URI in
                    // VarApplication.call_to and asks ActivityMain for the call permission,
                    // leaving the call itself to that path.
                    b_call.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            VarApplication.call_to = "tel:" + order.get_data("phone", "");
                            ActivityMain.getInstance().requestCALLPermissions();
                        }
                    });

                    // With status_id 5 the number is shown under the same settings as in the
                    // accept case. A number containing an asterisk gets no call button. Instead,
                    // when MENU is 1, the item shows either the robo_event text or copies the
                    // visibility of the three main-panel buttons, whose flags draw_order_changes
                    // drives.
                    if (!order.get_data("phone", "").equals("") && !order.get_data("history", false) && order.get_data("status_id", 0) == 5) {
                        if (VarApplication.ds_main_settings.getConf("mob_send_full_phone", 0) > 0) {
                            textPhone.setText(order.get_data("phone"));
                            panelPhone.setVisibility(View.VISIBLE);

                            if (!order.get_data("phone", "").contains("*")) {
                                b_call.setVisibility(View.VISIBLE);
                            } else {
                                if (VarApplication.MENU == 1) {
                                    if (order.get_data("robo_event", "").length() > 0) {
                                        text_event.setText(order.get_data("robo_event"));
                                        text_event.setVisibility(View.VISIBLE);
                                    } else {
                                        b_robo.setVisibility(ActivityMain.holderButtons.btn_order_robo.getVisibility());
                                        b_robo2.setVisibility(ActivityMain.holderButtons.btn_order_robo2.getVisibility());
                                        b_no_client.setVisibility(ActivityMain.holderButtons.btn_order_no_client.getVisibility());
                                    }
                                }
                            }
                        }
                    }
                    break;
                // Cancelled orders get the same base panels as finished ones, with no buttons.
                case "cancel":
                    panelA.setVisibility(View.VISIBLE);
                    panelOptions.setVisibility(View.VISIBLE);
                    if (order.get_data("comm", "").length() > 0) {
                        panelComment.setVisibility(View.VISIBLE);
                    }
                    break;
                // ride hides only the phone row, which the reset has already hidden.
                case "ride":
                    panelPhone.setVisibility(View.GONE);
                    break;
            }

            // History orders get a fixed marker in place of the live readout: complite and cancel
            // show their icons, and any other status is written as text in blue into km_remain.
            // Live orders go to draw_order_changes instead.
            if (order.get_data("history", false)) {
                km_remain.setText("");
                if (order.get_data("status").equals("complite")) {
                    btn_complite.setVisibility(View.VISIBLE);
                } else {
                    if (order.get_data("status").equals("cancel")) {
                        btn_cancel.setVisibility(View.VISIBLE);
                    } else {
                        km_remain.setTextColor(Color.parseColor("#7777FF"));
                        km_remain.setText(order.get_data("status"));
                    }
                }
            } else {
                draw_order_changes(order);
            }

            // The promotion banner depends on progress. Below status_id 4 it needs
            // recive_order_action set to 1; above 3 it needs accept_order_action set to 1.
            if (order.get_data("action_id", 0) > 0) {
                if (order.get_data("status_id", 0) < 4) {
                    if (VarApplication.ds_main_settings.getConf("recive_order_action", 0) == 1) {
                        actionOrder.setVisibility(View.VISIBLE);
                    }
                }
                if (order.get_data("status_id", 0) > 3) {
                    if (VarApplication.ds_main_settings.getConf("accept_order_action", 0) == 1) {
                        actionOrder.setVisibility(View.VISIBLE);
                    }
                }
            }
        }
        VarApplication.log("draw_order ok");
    }


    /**
     * Refreshes the parts that change with time and position: the elapsed time in time_did, the
     * distance in km_remain, and the VarApplication flags behind the arrive, robo and no-client
     * buttons. It leaves the other views alone, so repeated calls on the same order keep the rest
     * of the layout as draw_order set it. Every flag change that shows a button is followed by
     * holderButtons.update_order.
     */
    public void draw_order_changes(ObjectModel order) {

        if (order != null) {
            // Without a car (car_id 0), only an order with pr 0 clears the timer; a pr 1 order
            // keeps what draw_order wrote.
            if (order.get_data("car_id", 0) == 0) {
                if (order.get_data("pr", 0) == 0) {
                    time_did.setText("");
                }
            } else {
                // Elapsed seconds t are measured from changedate for status_id 4, 5 and 11, and
                // from createtime for every other status_id. Both timestamps go through
                // Utils.getMillisecond and are cut to whole seconds before subtracting.
                if (order.get_data("pr", 0) == 0) {
                    long t = 0;
                    if (order.get_data("status_id", 0) >= 4) {
                        if (order.get_data("status_id", 0) == 4) {
                            // Example: now at 1,000,060 s and changedate at 1,000,000 s gives t =
                            // 60. With show_btn_arrive_s 60 the test 60 <= 60 passes, and the
                            // arrive button is marked as shown by time, which exempts it from the
                            // distance-based hiding below. With the default 0 the test passes at
                            // once. update_order runs only when the flag was still false.
                            t = (System.currentTimeMillis() / 1000) - ((Utils.getMillisecond(order.get_data("changedate"))) / 1000);
                            if (VarApplication.ds_main_settings.getConf("show_btn_arrive_s", 0) <= t) {
                                if (!VarApplication.show_btn_arrive) {
                                    VarApplication.show_btn_arrive_by_time = true;
                                    VarApplication.show_btn_arrive = true;
                                    ActivityMain.holderButtons.update_order();
                                }
                            }
                        } else {
                            if (order.get_data("status_id", 0) == 5) {
                                t = (System.currentTimeMillis() / 1000) - ((Utils.getMillisecond(order.get_data("changedate"))) / 1000);
                                // All six robo and no-client flags are cleared on each call for
                                // status_id 5 and then set again from the timeouts, so a flag
                                // stays true only while its condition still holds on this call.
                                VarApplication.show_btn_robo1_by_time = false;
                                VarApplication.show_btn_robo1 = false;
                                VarApplication.show_btn_robo2_by_time = false;
                                VarApplication.show_btn_robo2 = false;
                                VarApplication.show_btn_no_client_by_time = false;
                                VarApplication.show_btn_no_client = false;

                                // The buttons are tried in a fixed priority: no-client first, then
                                // robo2, then robo. A later one is checked only when each earlier
                                // enabled one hasn't reached its timeout. With all three enabled
                                // and timeouts of 300, 120 and 60 s, t = 90 turns on robo1, t =
                                // 150 turns on robo2, and t = 400 turns on no-client, one flag at
                                // a time.
                                if (VarApplication.ds_main_settings.getConf("btn_no_client", 0) == 1) {
                                    if (VarApplication.ds_main_settings.getConf("btn_no_client_timeout", 0) <= t) {
                                        if (!VarApplication.show_btn_no_client) {
                                            VarApplication.show_btn_no_client_by_time = true;
                                            VarApplication.show_btn_no_client = true;
                                            ActivityMain.holderButtons.update_order();
                                        }
                                    } else {
                                        if (VarApplication.ds_main_settings.getConf("btn_start_robo2", 0) == 1) {
                                            if (VarApplication.ds_main_settings.getConf("btn_start_robo2_timeout", 0) <= t) {
                                                if (!VarApplication.show_btn_robo1) {
                                                    VarApplication.show_btn_robo2_by_time = true;
                                                    VarApplication.show_btn_robo2 = true;
                                                    ActivityMain.holderButtons.update_order();
                                                }
                                            } else {
                                                if (VarApplication.ds_main_settings.getConf("btn_start_robo", 0) == 1) {
                                                    if (VarApplication.ds_main_settings.getConf("btn_start_robo_timeout", 0) <= t) {
                                                        if (!VarApplication.show_btn_robo1) {
                                                            VarApplication.show_btn_robo1_by_time = true;
                                                            VarApplication.show_btn_robo1 = true;
                                                            ActivityMain.holderButtons.update_order();
                                                        }
                                                    }
                                                }
                                            }
                                        } else {
                                            if (VarApplication.ds_main_settings.getConf("btn_start_robo", 0) == 1) {
                                                if (VarApplication.ds_main_settings.getConf("btn_start_robo_timeout", 0) <= t) {
                                                    if (!VarApplication.show_btn_robo1) {
                                                        VarApplication.show_btn_robo1_by_time = true;
                                                        VarApplication.show_btn_robo1 = true;
                                                        ActivityMain.holderButtons.update_order();
                                                    }
                                                }
                                            }
                                        }
                                    }
                                } else {
                                    // Same robo2-then-robo cascade as above, used when the
                                    // no-client button is switched off in the settings.
                                    if (VarApplication.ds_main_settings.getConf("btn_start_robo2", 0) == 1) {
                                        if (VarApplication.ds_main_settings.getConf("btn_start_robo2_timeout", 0) <= t) {
                                            if (!VarApplication.show_btn_robo1) {
                                                VarApplication.show_btn_robo2_by_time = true;
                                                VarApplication.show_btn_robo2 = true;
                                                ActivityMain.holderButtons.update_order();
                                            }
                                        } else {
                                            if (VarApplication.ds_main_settings.getConf("btn_start_robo", 0) == 1) {
                                                if (VarApplication.ds_main_settings.getConf("btn_start_robo_timeout", 0) <= t) {
                                                    if (!VarApplication.show_btn_robo1) {
                                                        VarApplication.show_btn_robo1_by_time = true;
                                                        VarApplication.show_btn_robo1 = true;
                                                        ActivityMain.holderButtons.update_order();
                                                    }
                                                }
                                            }
                                        }
                                    } else {
                                        if (VarApplication.ds_main_settings.getConf("btn_start_robo", 0) == 1) {
                                            if (VarApplication.ds_main_settings.getConf("btn_start_robo_timeout", 0) <= t) {
                                                if (!VarApplication.show_btn_robo1) {
                                                    VarApplication.show_btn_robo1_by_time = true;
                                                    VarApplication.show_btn_robo1 = true;
                                                    ActivityMain.holderButtons.update_order();
                                                }
                                            }
                                        }
                                    }

                                }
                            } else {
                                // status_id 11 also counts from changedate, but sets no button
                                // flags.
                                if (order.get_data("status_id", 0) == 11) {
                                    t = (System.currentTimeMillis() / 1000) - ((Utils.getMillisecond(order.get_data("changedate"))) / 1000);
                                } else {
                                    t = (System.currentTimeMillis() / 1000) - ((Utils.getMillisecond(order.get_data("createtime"))) / 1000);
                                }
                            }

                        }
                    } else {
                        t = (System.currentTimeMillis() / 1000) - ((Utils.getMillisecond(order.get_data("createtime"))) / 1000);
                    }

                    // A timestamp in the future makes t negative; clamping keeps the display at
                    // zero instead.
                    if (t < 0) {
                        t = 0;
                    }
                    time_did.setText(Utils.secondsToString(t));


                }
            }

            // The distance part runs only with a GPS fix in NotificationService.gpsLastLocation;
            // without one, km_remain is cleared and no arrive flag changes.
            double lat = 0, lon = 0, dist = 0;
            if (NotificationService.gpsLastLocation != null) {
                // Before status_id 5 the target is the pickup point la and lo.
                if (order.get_data("status_id", 0) < 5) {
                    lat = order.get_data("la", 0D);
                    lon = order.get_data("lo", 0D);

                } else {
                    // target is the last filled address point
                    String active_adr = "2";

                    // The highest-numbered non-empty adres key wins, gaps included: with adres2
                    // and adres5 filled the suffix is "5", giving the keys la5 and lo5. With none
                    // filled, "2" stays.
                    if (order.get_data("adres2", "").length() > 0) {
                        active_adr = "2";
                    }
                    if (order.get_data("adres3", "").length() > 0) {
                        active_adr = "3";
                    }
                    if (order.get_data("adres4", "").length() > 0) {
                        active_adr = "4";
                    }
                    if (order.get_data("adres5", "").length() > 0) {
                        active_adr = "5";
                    }
                    lat = order.get_data("la" + active_adr, 0D);
                    lon = order.get_data("lo" + active_adr, 0D);
                }
                // Only a positive latitude counts as a target to measure.
                if (lat > 0) {
                    try {
                        // The provider string only labels this Location object; distanceTo returns
                        // the distance in metres.
                        Location dest = new Location("A");
                        dest.setLatitude(lat);
                        dest.setLongitude(lon);
                        dist = dest.distanceTo(NotificationService.gpsLastLocation);
                        // While status_id is 4 the arrive button follows distance. At or within
                        // show_btn_arrive_m metres it is shown; with the default 0 only a distance
                        // of 0 qualifies. Beyond that distance, and only with hide_btn_arrive 1,
                        // it is hidden again unless it was shown by time.
                        if (order.get_data("status_id", 0) == 4) {
                            if (VarApplication.ds_main_settings.getConf("show_btn_arrive_m", 0) >= dist) {
                                if (!VarApplication.show_btn_arrive) {
                                    VarApplication.show_btn_arrive = true;
                                    ActivityMain.holderButtons.update_order();
                                }
                            } else {
                                if (VarApplication.ds_main_settings.getConf("hide_btn_arrive", 0) == 1) {
                                    if (VarApplication.show_btn_arrive && !VarApplication.show_btn_arrive_by_time) {
                                        VarApplication.show_btn_arrive = false;
                                        ActivityMain.holderButtons.update_order();
                                    }
                                }
                            }
                        }

                        // Under 1000 m the distance is printed in metres through
                        // Utils.formatshortmoney. From 1000 m it is converted to kilometres for
                        // Utils.formatdist_short, so 2500 m becomes 2.5 before formatting.
                        if (dist < 1000) {
                            String s = Utils.formatshortmoney.format(dist);
                            km_remain.setText("R " + s + " м");
                        } else {
                            double d = (dist / 1000);
                            String s = Utils.formatdist_short.format(d);
                            km_remain.setText("R " + s + " км");
                        }
                    } catch (Exception e) {
                        km_remain.setText("");
                    }
                } else {
                    // With no positive latitude for the target there is nothing to measure; a
                    // status_id 4 order gets its arrive flag set directly, without an update_order
                    // call.
                    km_remain.setText("");
                    if (order.get_data("status_id", 0) == 4) {
                        VarApplication.show_btn_arrive = true;
                    }

                }
            } else {
                km_remain.setText("");
            }

        }
    }
}
