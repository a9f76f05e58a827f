/*
 * Builds the end-of-trip receipt overlay from the shared trip state in VarApplication.check_track
 * and, when one exists, the server order in VarApplication.check_order, then shows or hides it.
 * The constructor binds every child view under rootView, sizes the receipt frame to the configured
 * screen width and wires the close and SMS buttons. show() first hides all optional rows, then
 * works out the cash amount still due from the meter path, the estimate path or the order-less
 * track. It fills each row, speaks the amount with a currency word chosen by its last digits,
 * optionally draws a QR code and slides the frame in. While doing this it writes bn_cost back into
 * check_track and cost_action into check_order, so later readers of those objects see the adjusted
 * values.
 */
package elletra.taxidriver.viewer;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import elletra.taxidriver.main.Utils;
import elletra.taxidriver.main.VarApplication;
import elletra.taxidriver.network.NotificationService;
import elletra.taxidriver.objects.ObjectModel;
import elletra.taxidriver.objects.ObjectTarif;

import net.glxn.qrgen.android.QRCode;

//***************************** Класс чека после завершения поездки***********************************

public class HolderCheck {
    /**
     * The layout that every id is looked up in; view is the receipt frame inside it that show()
     * and hide() toggle.
     */
    private View rootView;
    private FrameLayout view;
    /**
     * Set true by show() only after check_track passes its null check, and set false by every
     * hide() call.
     */
    private boolean is_show = false;
    public TextView check_cur;
    public Button btn_close_check;
    public Button btn_sms_check;

    public TextView check_date;         //Дата
    public TextView check_tarif;        //Тариф
    public TextView check_time_wait;    //Время ожидания
    public TextView check_distance;     //Расстояние в городе
    public TextView check_add_btn;       //Платная кнопка в заказе
    public TextView check_cost;         //Стоимость поездки
    public TextView check_options;      //Опции заказа
    public TextView check_time_all;     //Сумма
    public TextView check_result_text;  //Текст обратный отчёт
    public TextView check_back;         //Стоимость обратного пути
    public TextView check_zones;        //Стоимость по зонам
    public TextView check_distance_zagorod;        //Расстояние за городом
    public TextView check_action;        //Скидка

    public TextView check_cost_bn;      //Стоимость по безналу

    public TextView check_type;         //Тип заказа

    public TextView text_action;        //Текст кэшбэк или скидка

    public LinearLayout check_distance_gorod_layout;
    public LinearLayout check_distance_zagorod_layout;
    public LinearLayout check_back_layout;
    public LinearLayout check_add_btn_layout;
    public LinearLayout check_zones_layout;

    public LinearLayout check_action_view;       //Вью стоимости акции
    public LinearLayout check_uslugi_view;      //Вью стоимости по услугам
    public LinearLayout check_cost_bn_view;     //Вью стоимости Б\Н

    public TextView check_carnr;        //Номер таксопарка
    public ImageView check_qr;        //QR код
    public TextView text_sms_status;

    /**
     * rootView must already contain every id looked up in init, because later code calls methods
     * on each bound view without null checks.
     */
    public HolderCheck(View rootView) {
        init(rootView);
    }

    private void init(View rootView) {
        this.rootView = rootView;
        view = (FrameLayout) this.rootView.findViewById(R.id.check);
        check_qr = (ImageView) this.rootView.findViewById(R.id.check_qr);
        check_cur = (TextView) this.rootView.findViewById(R.id.check_cur);
        check_carnr = (TextView) this.rootView.findViewById(R.id.check_carnr);
        btn_close_check = (Button) this.rootView.findViewById(R.id.btn_close_check);
        btn_sms_check = (Button) this.rootView.findViewById(R.id.btn_sms_check);
        check_date = (TextView) this.rootView.findViewById(R.id.check_date);
        check_tarif = (TextView) this.rootView.findViewById(R.id.check_tarif);
        check_time_wait = (TextView) this.rootView.findViewById(R.id.check_time_wait);
        check_distance = (TextView) this.rootView.findViewById(R.id.check_distance);
        check_distance_zagorod = (TextView) this.rootView.findViewById(R.id.check_distance_zagorod);
        check_time_all = (TextView) this.rootView.findViewById(R.id.check_time_all);
        check_result_text = (TextView) this.rootView.findViewById(R.id.check_result_text);
        check_cost = (TextView) this.rootView.findViewById(R.id.check_cost);
        check_options = (TextView) this.rootView.findViewById(R.id.check_options);
        check_action_view = (LinearLayout) this.rootView.findViewById(R.id.check_action_view);
        check_zones_layout = (LinearLayout) this.rootView.findViewById(R.id.check_zones_layout);
        check_distance_gorod_layout = (LinearLayout) this.rootView.findViewById(R.id.check_distance_gorod_layout);
        check_distance_zagorod_layout = (LinearLayout) this.rootView.findViewById(R.id.check_distance_zagorod_layout);
        check_add_btn_layout = (LinearLayout) this.rootView.findViewById(R.id.check_add_btn_layout);
        check_back_layout = (LinearLayout) this.rootView.findViewById(R.id.check_back_layout);
        check_cost_bn = (TextView) this.rootView.findViewById(R.id.check_cost_bn);
        check_uslugi_view = (LinearLayout) this.rootView.findViewById(R.id.check_uslugi_view);
        check_cost_bn_view = (LinearLayout) this.rootView.findViewById(R.id.check_cost_bn_view);
        check_action = (TextView) this.rootView.findViewById(R.id.check_action);
        check_type = (TextView) this.rootView.findViewById(R.id.check_type);
        text_action = (TextView) this.rootView.findViewById(R.id.text_action);
        check_back = (TextView) this.rootView.findViewById(R.id.check_back);
        check_add_btn = (TextView) this.rootView.findViewById(R.id.check_add_btn);
        check_zones = (TextView) this.rootView.findViewById(R.id.check_zones);
        text_sms_status = (TextView) this.rootView.findViewById(R.id.text_sms_status);

        // The receipt width is taken from the screen_x setting, with 0 passed as the fallback
        // value for when that setting is absent.
        ViewGroup.LayoutParams params = view.getLayoutParams();
        params.width = VarApplication.ds_main_settings.getConf("screen_x", 0);
        view.setLayoutParams(params);
        btn_close_check.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hide();
            }
        });
        // The currency label text is set once here; show() only toggles its visibility.
        check_cur.setText(VarApplication.ds_main_settings.getConf("currency", ""));

        // The order id is read from check_track when the button is clicked, not when the receipt
        // was shown. The button is then replaced by the status text, so it cannot be tapped again
        // until the next show() resets both views.
        btn_sms_check.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //Отправим смс
                NotificationService.emit_sms_check(VarApplication.check_track.getOrder_id());
                btn_sms_check.setVisibility(View.GONE);
                text_sms_status.setVisibility(View.VISIBLE);
            }
        });

        // The receipt starts hidden, and the SMS status stays hidden until a send has been
        // requested.
        view.setVisibility(View.GONE);
        text_sms_status.setVisibility(View.GONE);
    }

    public boolean isShow() {
        return is_show;
    }

    /**
     * Returns before setting is_show when check_track is null, so isShow() stays false and nothing
     * is drawn or spoken.
     */
    public void show() {
        VarApplication.log("SHOW CHECK -$$$-");
        if (VarApplication.check_track == null)
            return;
        if (ActivityMain.isVisible)
            ActivityMain.hideViews();


        long flag_add_cost = 0;     //Показывать доп. параметры заказа
        long flag_bn_cost = 0;
        long flag_action_cost = 0;

        is_show = true;
        long cost = 0;

        // The sound is played before any amounts are computed, so it is heard even when a later
        // step throws.
        VarApplication.PlaySound(R.raw.cash_register, false, "Check.show");

        String currency = VarApplication.ds_main_settings.getConf("currency", "");
        // Resets every optional element to GONE so rows from a previous showing cannot carry over;
        // later branches turn on only what applies.
        check_action_view.setVisibility(View.GONE);
        check_uslugi_view.setVisibility(View.GONE);
        check_cost_bn_view.setVisibility(View.GONE);
        text_sms_status.setVisibility(View.GONE);
        btn_sms_check.setVisibility(View.GONE);
        check_result_text.setVisibility(View.GONE);
        check_cur.setVisibility(View.GONE);
        check_qr.setVisibility(View.GONE);

        //Если указана t4.order_id >0 и в настройках включено sms (sms_check) то показываем
        if (VarApplication.check_track.getOrder_id() > 0 && VarApplication.ds_main_settings.getConf("sms_check", 0) > 0) {
            //Разрешаем отправку смс
            btn_sms_check.setVisibility(View.VISIBLE);
        }

        // Both values are rounded to whole currency units. add_cost is used only in the order-less
        // display branch further down.
        long sumtax = Math.round(VarApplication.check_track.getSumTax());
        long add_cost = Math.round(VarApplication.check_track.getAdd_cost());
        if (VarApplication.check_order != null) {
            //Если указан action_id
            if (VarApplication.check_order.get_data("action_id", 0) > 0) {
                // When an action has both cost and percent above zero, the percent branch runs
                // second and its text wins. Example for cashback: sumtax 450 and percent 10 give
                // 450 / 100.0 * 10 = 45.0, shown as 45.
                ObjectModel action = VarApplication.getAction(VarApplication.check_order.get_data("action_id", 0));
                //Если кешбэк
                if (action != null) {
                    // Cashback is only displayed and never written to cost_action, so it does not
                    // lower the amount due. A discount, by contrast, is stored in check_order and
                    // is read again both by the estimate path and by the display block further
                    // down.
                    if (action.get_data("cashback", 0) > 0) {
                        text_action.setText("Кэшбэк");
                        //Если сумма
                        if (action.get_data("cost", 0) > 0) {
                            //Кэшбэк
                            check_action.setText(action.get_data("cost", "0"));
                        }
                        if (action.get_data("percent", 0) > 0) {
                            //Кэшбэк
                            check_action.setText(Math.round(sumtax / 100.0 * action.get_data("percent", 0)) + "");
                        }
                    } else {
                        text_action.setText("Скидка");
                        //Если сумма
                        if (action.get_data("cost", 0) > 0) {
                            //Скидка
                            VarApplication.check_order.set_data("cost_action", action.get_data("cost", 0));
                            check_action.setText(action.get_data("cost", "0"));
                        }
                        if (action.get_data("percent", 0) > 0) {
                            //Скидка
                            long discount = Math.round(action.get_data("percent", 0) * (sumtax / 100.0));
                            VarApplication.check_order.set_data("cost_action", (int) discount);
                            check_action.setText(discount + "");
                        }
                    }
                    check_action_view.setVisibility(View.VISIBLE);
                }
            }

            // A missing thecity value defaults to 1, which selects the meter path based on track
            // totals. Any other value selects the estimate path based on the order's fixed cost.
            if (VarApplication.check_order.get_data("thecity", 1) == 1) {
                check_type.setText("Таксометр");
                check_type.setTextColor(VarApplication.context.getResources().getColor(R.color.green2));

                // When bn is not 1, the order's cashless amount is subtracted from the metered
                // total. Example: sumtax 800 and cost_bn 300.0 leave 500 in cash.
                if (VarApplication.check_order.get_data("bn", 1) != 1) {
                    sumtax = Math.round(sumtax - VarApplication.check_order.get_data("cost_bn", 0D));
                } else {
                    // When bn is 1, this branch sets check_track's bn_cost and then takes the cash
                    // amount from getSumCost, which is read only after these writes.
                    long cost_bn = Math.round(VarApplication.check_order.get_data("cost_bn", 0D));
                    // The client's available funds are the balance plus the credit, rounded.
                    long client_balance = Math.round(VarApplication.check_order.get_data("client_balance", 0D) + VarApplication.check_order.get_data("client_credit", 0D));

                    //Если cost_bn больше sumtax то берем sumtax
                    //Если cost_bn равен 0 то берем меньшее из sumtax и client_balance
                    if (cost_bn > VarApplication.check_track.getSumTax())
                        VarApplication.check_track.setBn_cost(VarApplication.check_track.getSumTax());

                    // With no cashless amount on the order, bn_cost becomes the smaller of the
                    // trip total and the client's funds. Example: getSumTax 700, balance 500 and
                    // credit 100 give 600, so bn_cost is 600. A positive cost_bn that does not
                    // exceed the total leaves bn_cost untouched.
                    if (cost_bn == 0 && VarApplication.check_track.getSumTax() >= client_balance)
                        VarApplication.check_track.setBn_cost(client_balance);
                    else if (cost_bn == 0 && VarApplication.check_track.getSumTax() < client_balance)
                        VarApplication.check_track.setBn_cost(VarApplication.check_track.getSumTax());

                    //Сумма за наличку
                    sumtax = Math.round(VarApplication.check_track.getSumCost());
                    // Clamped so that an overpaid trip shows as paid rather than as a negative
                    // amount.
                    if (sumtax < 0) sumtax = 0;
                    // Like the other flag_ values, this is set here but not read anywhere in this
                    // file.
                    flag_bn_cost = 1;
                }
            } else {
                // The estimate path uses the order's fixed cost instead of metered totals.
                check_type.setText("Просчёт");
                check_type.setTextColor(VarApplication.context.getResources().getColor(R.color.orange));

                //Базовая сумма минус безнал и скидка по акции
                if (VarApplication.check_order.get_data("bn", 1) != 1) {
                    // Both bn branches use the same formula, cost - cost_bn - cost_action.
                    // Example: 1000 - 200 - 150 gives 650.
                    sumtax = Math.round(VarApplication.check_order.get_data("cost", 0D) - VarApplication.check_order.get_data("cost_bn", 0D) - VarApplication.check_order.get_data("cost_action", 0D));
                } else {
                    sumtax = Math.round(VarApplication.check_order.get_data("cost", 0D) - VarApplication.check_order.get_data("cost_bn", 0D) - VarApplication.check_order.get_data("cost_action", 0D));
                    //Если на наличку денег нет то проверяем cost_bn на то, может ли он быть больше чем sumcost
                    if (sumtax < 0) {
                        // On a negative result, the track's cashless amount is capped at the
                        // track's cash sum before the amount due is set to zero.
                        if (VarApplication.check_track.getBn_cost() > VarApplication.check_track.getSumCost())
                            VarApplication.check_track.setBn_cost(VarApplication.check_track.getSumCost());
                        sumtax = 0;
                    }
                    flag_bn_cost = 1;
                }
            }
        } else {
            // Without an order, sumtax keeps the rounded track total read above.
            check_type.setText("Без заказа");
            check_type.setTextColor(VarApplication.context.getResources().getColor(R.color.red));
        }

        // cost is the final amount due in whole units; every later display and speech decision
        // depends on whether it is above zero.
        cost = Math.round(sumtax);


        // The track start time is stored in seconds, so it is multiplied by 1000 to give the
        // milliseconds that formatDateTime receives.
        long start_time = VarApplication.check_track.getStart_time() * 1000L;
        check_date.setText(Utils.formatDateTime(start_time));

        //Если есть заказ то показываем только базовое время
        if (VarApplication.check_order != null) {
            // For a server order, the order's createtime string replaces the formatted track
            // start time.
            check_date.setText(VarApplication.check_order.get_data("createtime", ""));
        }

        // The car number comes from settings, with an empty string used when the setting is
        // absent.
        check_carnr.setText(VarApplication.ds_main_settings.getConf("carnr", ""));

        // The dash stays when the track has no tariff id or when the tariff cannot be found in
        // ds_tarif.
        check_tarif.setText("-");

        if (VarApplication.check_track.getTarif_id() > 0) {
            ObjectTarif tarif = VarApplication.ds_tarif.getTarif(VarApplication.check_track.getTarif_id());
            if (tarif != null) {
                check_tarif.setText(tarif.getName() + " Посадка: " + VarApplication.check_track.getStart_cost() + " " + currency);
            }
        }

        // Each of these rows was not reset at the top, so each needs its own else branch that sets
        // it to GONE when the amount is zero.
        if (VarApplication.check_track.getDistance_gorod() > 0) {
            check_distance.setText(Utils.formatdist_short.format(VarApplication.check_track.getDistance_gorod()) + " км");
            check_distance_gorod_layout.setVisibility(View.VISIBLE);
        } else
            check_distance_gorod_layout.setVisibility(View.GONE);

        if (VarApplication.check_track.getDistance_zagorod() > 0) {
            check_distance_zagorod.setText(Utils.formatdist_short.format(VarApplication.check_track.getDistance_zagorod()) + " км");
            check_distance_zagorod_layout.setVisibility(View.VISIBLE);
        } else
            check_distance_zagorod_layout.setVisibility(View.GONE);

        if (VarApplication.check_track.getBack_cost() > 0) {
            check_back.setText(Utils.formatmoney.format(VarApplication.check_track.getBack_cost()) + " " + currency);
            check_back_layout.setVisibility(View.VISIBLE);
        } else
            check_back_layout.setVisibility(View.GONE);

        if (VarApplication.check_track.getAdd_btn_cost() > 0) {
            check_add_btn.setText(Utils.formatmoney.format(VarApplication.check_track.getAdd_btn_cost()) + " " + currency);
            check_add_btn_layout.setVisibility(View.VISIBLE);
        } else
            check_add_btn_layout.setVisibility(View.GONE);

        if (VarApplication.check_track.getZones_cost() > 0) {
            check_zones.setText(Utils.formatmoney.format(VarApplication.check_track.getZones_cost()) + " " + currency);
            check_zones_layout.setVisibility(View.VISIBLE);
        } else
            check_zones_layout.setVisibility(View.GONE);

        // The wait line shows the formatted wait seconds and the wait cost. The total line shows
        // the distance, the overall time and road plus wait plus boarding cost, which is a
        // different figure from the amount due.
        String time_wait = Utils.formatSeconds(VarApplication.check_track.getWait_time()) + " / " + Utils.formatmoney.format(VarApplication.check_track.getWait_cost()) + " " + currency;
        String time_all = Utils.formatdist_short.format(VarApplication.check_track.getDistance()) + " км / " + Utils.formatSeconds(VarApplication.check_track.getAll_time()) + " / " + Utils.formatmoney.format(VarApplication.check_track.getRoad_cost() + VarApplication.check_track.getWait_cost() + VarApplication.check_track.getStart_cost()) + " " + currency;

        check_time_wait.setText(time_wait);
        check_time_all.setText(time_all);

        //Если итого больше нуля
        if (cost > 0) {
            // A positive amount is shown in large text together with the currency and result text.
            // Otherwise a paid label is shown in smaller text and those two elements stay hidden.
            check_cost.setText(cost + "");
            check_cost.setTextSize(70);
            check_cur.setVisibility(View.VISIBLE);
            check_result_text.setVisibility(View.VISIBLE);
        } else {
            check_cost.setText("оплачено");
            check_cost.setTextSize(32);
        }


        //Если заказ с сервера
        if (VarApplication.check_order != null) {
            //Если есть скидка по акции то показываем её
            double cost_action = VarApplication.check_order.get_data("cost_action", 0D);
            if (cost_action > 0) {
                check_action_view.setVisibility(View.VISIBLE);
                check_action.setText(Math.round(cost_action) + " " + currency);
                flag_action_cost = Math.round(cost_action);
            }

            //Если стоимость доп услуг
            long cost_podacha = Math.round(VarApplication.check_order.get_data("podacha", 0D));
            if (cost_podacha > 0) {
                check_options.setText(Math.round(cost_podacha) + " " + currency);
                check_uslugi_view.setVisibility(View.VISIBLE);
                flag_add_cost = Math.round(cost_podacha);
            }

            //Если стоимость по безналу не равна 0 то показываем барьер
            double cost_bn = VarApplication.check_order.get_data("cost_bn", 0D);
            if (cost_bn > 0) {
                check_cost_bn_view.setVisibility(View.VISIBLE);
                check_cost_bn.setText(Math.round(cost_bn) + " " + currency);
                flag_bn_cost = Math.round(cost_bn);
            }
            //Если просчитано без сервера
        } else {
            //Если есть скидка по акции то показываем её
            double cost_action = VarApplication.check_track.getAction_cost();
            if (cost_action > 0) {
                check_action_view.setVisibility(View.VISIBLE);
                check_action.setText(Math.round(cost_action) + " " + currency);
                flag_action_cost = Math.round(cost_action);
            } else
                check_action_view.setVisibility(View.GONE);

            //Если стоимость доп услуг
            if (add_cost > 0) {
                check_options.setText(add_cost + " " + currency);
                check_uslugi_view.setVisibility(View.VISIBLE);
                flag_add_cost = Math.round(add_cost);
            } else
                check_uslugi_view.setVisibility(View.GONE);

            //Если стоимость по безналу не равна 0 то показываем барьер
            double cost_bn = VarApplication.check_track.getBn_cost();
            if (cost_bn > 0) {
                check_cost_bn_view.setVisibility(View.VISIBLE);
                check_cost_bn.setText(Math.round(cost_bn) + " " + currency);
                flag_bn_cost = Math.round(cost_bn);
            } else
                check_cost_bn_view.setVisibility(View.GONE);
        }

        if (cost > 0) {
            // last_char is the last decimal digit. The teens check forces the plural form: 112
            // gives 112 % 100 / 10 = 1, so "0" is used, while 21 keeps "1" and takes the singular
            // form.
            String last_char = String.valueOf(cost).substring(String.valueOf(cost).length() - 1);
            if (cost % 100 / 10 == 1) last_char = "0"; // 11 to 19 take the third form
            String cur = "";
            String rub1 = "";
            String rub234 = "";
            String rub567 = "";

            //Формы названия валюты для озвучки суммы
            switch (VarApplication.ds_main_settings.getConf("term_valuta", "")) {
                case "UAH":
                    rub1 = "гривна";
                    rub234 = "гривны";
                    rub567 = "гривен";
                    break;
                case "RUR":
                    rub1 = "рубль";
                    rub234 = "рубля";
                    rub567 = "рублей";
                    break;
                case "KZT":
                    rub1 = rub234 = rub567 = "тенге";
                    break;
            }

            // Digits 8, 9 and 0 take the same form as 5 to 7.
            switch (last_char) {
                case "1":
                    cur = rub1;
                    break;
                case "2":
                case "3":
                case "4":
                    cur = rub234;
                    break;
                case "5":
                case "6":
                case "7":
                    cur = rub567;
                    break;
                case "8":
                case "9":
                case "0":
                    cur = rub567;
            }

            if (VarApplication.check_order != null) {
                // For a cashless order, the stored cost_bn is compared with the unrounded track
                // total to choose between a surcharge message and a paid message.
                if (VarApplication.check_order.get_data("bn", 0) == 1) {
                    if (VarApplication.check_order.get_data("cost_bn", 0D) < VarApplication.check_track.getSumTax()) {

                        String text_say = "Поездка частично оплачена. Требуется доплата " + cost + " " + cur + "!";
                        VarApplication.log("SAY: " + text_say);
                        // QUEUE_ADD places the phrase after any speech already queued instead of
                        // interrupting it.
                        NotificationService.mTTS.speak(text_say, TextToSpeech.QUEUE_ADD, null);
                    } else {
                        VarApplication.log("SAY: Поездка оплачена. Спасибо!");
                        NotificationService.mTTS.speak("Поездка оплачена. Спасибо!", TextToSpeech.QUEUE_ADD, null);
                    }
                } else {
                    String text_say = "Сумма поездки " + cost + " " + cur + "!";
                    VarApplication.log("SAY: " + text_say);
                    NotificationService.mTTS.speak(text_say, TextToSpeech.QUEUE_ADD, null);
                }
            } else {
                String text_say = "Сумма поездки " + cost + " " + cur + "!";
                VarApplication.log("SAY: " + text_say);
                NotificationService.mTTS.speak(text_say, TextToSpeech.QUEUE_ADD, null);
            }

        } else if (VarApplication.check_order != null) {
            VarApplication.log("SAY: Поездка оплачена. Спасибо!");
            NotificationService.mTTS.speak("Поездка оплачена. Спасибо!", TextToSpeech.QUEUE_ADD, null);
        }

        // Any exception raised while building the QR code is printed and swallowed, so the receipt
        // still appears. The QR content falls back to account_title when qr_text is not set, and
        // the code is drawn black on transparent at a square one third of screen_x.
        try {
            if (VarApplication.ds_main_settings.getConf("qr_check", 0) == 1) {
                Bitmap myBitmap = QRCode.from(VarApplication.ds_main_settings.getConf("qr_text", VarApplication.ds_main_settings.getConf("account_title", "")))
                        .withCharset("UTF-8")
                        .withSize(VarApplication.ds_main_settings.getConf("screen_x", 0) / 3, VarApplication.ds_main_settings.getConf("screen_x", 0) / 3)
                        .withColor(0xFF000000, Color.TRANSPARENT)
                        .bitmap();
                if (myBitmap != null) {
                    check_qr.setImageBitmap(myBitmap);
                    check_qr.setVisibility(View.VISIBLE);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The frame is made visible before the slide-up animation starts, so that the animation is
        // drawn.
        Animation animation = AnimationUtils.loadAnimation(VarApplication.context, R.anim.roll_menu_up);
        view.setVisibility(View.VISIBLE);
        view.startAnimation(animation);
    }

    /**
     * The close button uses this animated variant.
     */
    public void hide() {
        hide(true);
    }

    /**
     * Clears is_show first. The frame is set to GONE right after the slide-down animation is
     * started, whether or not animation was requested.
     */
    public void hide(boolean with_animation) {
        is_show = false;
        if (with_animation) {
            Animation animation = AnimationUtils.loadAnimation(VarApplication.context, R.anim.roll_menu_down);
            view.startAnimation(animation);
        }
        view.setVisibility(View.GONE);
    }
}
